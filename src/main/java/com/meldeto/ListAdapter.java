/*
 * Fills ListView rows from PTBizLevelData items, styled with the colors of the current theme in
 * BizProperty.themeObject. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * then sets optional decorations, header, description and image for the row. Many views are
 * checked for null, so one adapter can serve layouts that lack some ids. modID picks the variant:
 * "4" and "24" use theme color1, count-based descriptions and 200x124 thumbnails, while other
 * values use color2 and an optional 100x100 avatar controlled by displayAvatar. For modID "24",
 * rows whose next view type is "YouTube" hide the stacked back images and show play and share
 * controls instead.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class ListAdapter extends BaseAdapter {

    // Replaced by the constructor with the caller's list, which is kept by reference.
    private ArrayList< PTBizLevelData > levelsList = new ArrayList<>();
    private Activity activity;
    public boolean activitySwitchFlag = false;
    public boolean displayAvatar;
    private int layoutID;
    public myImageLoader imageLoader;
    public String modID = "0";

    // Static, so every new adapter reassigns the one inflater shared by all instances.
    private static LayoutInflater inflater = null;
    // Holds the view most recently returned by getView.
    View vi;

    public ListAdapter(Activity a, ArrayList< PTBizLevelData > d, int id) {
        activity = a;
        levelsList = d;
        this.layoutID = id;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader( activity );
    }

    public int getCount() {
        return levelsList.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position rather than the data object; callers must index levelsList
        // themselves.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder holder;
        vi = convertView;

        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in their tag.
        if ( convertView == null ) {
            // With a null root the layout's own root layout params are not applied.
            vi = inflater.inflate( this.layoutID, null );
            holder = new ViewHolder();

            holder.cellLayout = vi.findViewById(R.id.cellLayout);
            holder.txt=(TextView) vi.findViewById(R.id.txtHeader);
            holder.txtDescription=(TextView) vi.findViewById(R.id.txtDescription);
            holder.img = vi.findViewById(R.id.imgButton);
            holder.playOnVideo = vi.findViewById(R.id.playOnVideo);
            holder.shareVideo = vi.findViewById(R.id.shareVideo);
            holder.listSaperator = vi.findViewById(R.id.listSaperator);
            holder.itemSpace = vi.findViewById(R.id.itemSpace);
            holder.firstBackImage = vi.findViewById(R.id.firstBackImage);
            holder.secondBackImage = vi.findViewById(R.id.secondBackImage);
            // Any of these fields is null when the layout lacks that id, which is why later steps
            // check several of them.
            holder.flahOnImage = vi.findViewById(R.id.flahOnImage);

            vi.setTag(holder);
        } else {
            holder=(ViewHolder)vi.getTag();
        }

        // The presence of firstBackImage marks the stacked-image layout, in which secondBackImage
        // and flahOnImage are also dereferenced without checks.
        if ( holder.firstBackImage != null ) {
            // Only YouTube rows in modID "24" take the video branch; every other row gets the
            // stacked look.
            if (modID.equals("24") && levelsList.get(position).getLd_nextViewType().equals( "YouTube" )) {
                holder.firstBackImage.setVisibility(View.GONE);
                holder.secondBackImage.setVisibility(View.GONE);

                if ( holder.playOnVideo != null )
                    holder.playOnVideo.setVisibility(View.VISIBLE);

                if ( holder.shareVideo != null )
                    holder.shareVideo.setVisibility(View.VISIBLE);
            } else {
                holder.firstBackImage.setVisibility(View.VISIBLE);
                holder.secondBackImage.setVisibility(View.VISIBLE);

                if ( holder.playOnVideo != null )
                    holder.playOnVideo.setVisibility(View.GONE);

                if ( holder.shareVideo != null )
                    holder.shareVideo.setVisibility(View.GONE);

                // Rotating the two back layers by 3 and 6 degrees fans them out behind the main
                // image.
                holder.firstBackImage.setRotation( 3 );
                holder.secondBackImage.setRotation( 6 );

                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
                drawable.setStroke(1, appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
                // This later setColor replaces the theme color set above, so the fill ends up
                // white with a 1px stroke taken from transColor of color2.
                drawable.setColor( Color.WHITE );

                // Both back layers receive the same drawable instance.
                appHelpers.setBackgroundDrawableToObject( holder.firstBackImage, drawable );
                appHelpers.setBackgroundDrawableToObject( holder.secondBackImage, drawable );
            }

            // The overlay takes theme color2 at 60 percent opacity.
            holder.flahOnImage.setBackgroundColor( Color.parseColor( BizProperty.themeObject.getBiz_theme_color2() ) );
            holder.flahOnImage.setAlpha( 0.6f );
        }

        // Setting all values in listview
        String header = levelsList.get(position).getLd_header().trim();
        // Backslash-escaped quotes are unescaped, e.g. Tom\"s becomes Tom"s; the result is also
        // captured by the share click handler.
        final String headerFinal = header.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        if ( holder.shareVideo != null ) {
            // The share icon URL is built from the session themeUrl and the theme name, e.g.
            // themeUrl X and theme blue give X/templates/blue/share.svg, tinted with color1 and
            // drawn at 36 by 36.
            imageLoader.DisplaySVG( String.format( "%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity), BizProperty.themeObject.getBiz_theme_name() ), "share.svg", holder.shareVideo, String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name()), BizProperty.themeObject.getBiz_theme_color1(), 36, 36 );

            // The link is kept in the tag so the click reads the link of the row currently bound,
            // even after the view is recycled.
            holder.shareVideo.setTag( levelsList.get(position).getMd_link() );
            holder.shareVideo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    String link = v.getTag().toString();

                    appHelpers.onShareClick( activity, headerFinal, link, headerFinal, link );
                }
            });
        }

        if ( holder.listSaperator != null )
            holder.listSaperator.setBackgroundColor( appHelpers.transColor( BizProperty.themeObject.getBiz_theme_color2() ) );

        // An empty header hides the text view, so the row takes no space for it.
        if ( !headerFinal.equals("") ) {
            holder.txt.setVisibility(View.VISIBLE);
            holder.txt.setText(headerFinal);

            if (modID.equals("4") || modID.equals("24"))
                holder.txt.setTextColor(Color.parseColor( BizProperty.themeObject.getBiz_theme_color1() ));
            else
                holder.txt.setTextColor(Color.parseColor( BizProperty.themeObject.getBiz_theme_color2() ));
        } else {
            holder.txt.setVisibility(View.GONE);
        }

        String desc = levelsList.get(position).getLd_desc().trim();
        // For modID "4" the description is replaced by counts, e.g. photos 12 and albums 3 give
        // "(12 photos, 3 albums)"; non-YouTube rows in modID "24" show the same photo count
        // labelled as videos.
        if ( modID.equals("4") )
            desc = String.format("(%s photos, %s albums)", levelsList.get(position).getMd_photos(), levelsList.get(position).getMd_albums());
        else if (modID.equals( "24" ) && !levelsList.get(position).getLd_nextViewType().equals( "YouTube" ) )
            desc = String.format("(%s videos, %s albums)", levelsList.get(position).getMd_photos(), levelsList.get(position).getMd_albums());

        // The same unescaping as for the header is applied after any count text has replaced the
        // description.
        final String descFinal = desc.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        if ( !descFinal.equals("") ) {
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.txtDescription.setText(descFinal);

            if (modID.equals("4") || modID.equals("24"))
                holder.txtDescription.setTextColor(Color.parseColor( BizProperty.themeObject.getBiz_theme_color1() ));
            else
                holder.txtDescription.setTextColor(appHelpers.transColor( BizProperty.themeObject.getBiz_theme_color2() ));
        } else {
            holder.txtDescription.setVisibility(View.GONE);
        }

        // When an item has no icon, its first image is used instead.
        String imageName = levelsList.get(position).getLd_icon().trim();
        if ( imageName.equals("") )
            imageName = levelsList.get(position).getMd_first_img().trim();

        if ( modID.equals("4") || modID.equals("24") ) {
            // Images are loaded from the session talnonorUrl under bizImages, with the business id
            // passed as a folder argument.
            if ( !imageName.equals("") )
                imageLoader.DisplayImage(appHelpers.returnImageURL( String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), imageName), imageName ), activity, holder.img, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()), 200, 124, false);
            else if ( modID.equals("4") || !levelsList.get(position).getLd_nextViewType().equals( "YouTube" ) )
                holder.img.setImageResource(R.drawable.gallery_placeholder);
            else
                holder.img.setImageResource(R.drawable.gallery_placeholder);
        } else {
            if ( displayAvatar ) {
                if ( !imageName.equals("") )
                    imageLoader.DisplayImage(appHelpers.returnImageURL( String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), imageName), imageName ), activity, holder.img, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                else
                    holder.img.setImageResource(R.drawable.list_no_image);
            } else {
                // Without avatars the image is hidden and, when the layout has it, a spacer view
                // is shown in its place.
                holder.img.setVisibility( View.GONE );

                if ( holder.itemSpace != null )
                    holder.itemSpace.setVisibility( View.VISIBLE );
            }
        }

        return vi;
    }

    // Caches the row's subviews so recycled rows skip the findViewById lookups.
    public static class ViewHolder {
        public RelativeLayout cellLayout;
        TextView txt, txtDescription ;
        ImageView img, playOnVideo, shareVideo;
        LinearLayout listSaperator, itemSpace, firstBackImage, secondBackImage, flahOnImage;
    }
}
