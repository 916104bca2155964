/*
 * Binds a JSONArray of business entries to list cells whose layout is picked by resource name when
 * the adapter is built. getView reuses cells through a ViewHolder kept in the view's tag. It then
 * fills each cell with the short name and category in a font loaded from the app's assets. It also
 * shows a category picture loaded from the app's bundled assets and an icon loaded from a URL
 * built from the session value "talnonorUrl". Any JSON or other error while binding is logged, and
 * the cell is still returned.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class FeaturedAdapter extends BaseAdapter {

    JSONArray bizList = new JSONArray();
    private Activity activity;

    public myImageLoader imageLoader;
    View vi;

    private static LayoutInflater inflater=null;

    public boolean activitySwitchFlag = false;

    Random random;
    public String ASSET_GRAPHICS_PATH = "graphics/category/";

    private int innerViewID = 0;
    public boolean isScrolling;

    public Typeface talnonorFont;

    /**
     * layout is the name of a layout resource, not an ID. getIdentifier turns it into the ID used
     * for every inflate, and it returns 0 when no layout has that name.
     */
    public FeaturedAdapter(Activity a, JSONArray bl, String layout) {
        activity = a;

        bizList = bl;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        talnonorFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");

        innerViewID = a.getResources().getIdentifier(layout, "layout", activity.getPackageName());

        //Create ImageLoader object to download and show image in list
        imageLoader = new myImageLoader(activity);
        random = new Random();
    }

    /**
     * The count follows the array length. getItem and getItemId both return the position itself,
     * so callers that need the entry must read bizList at that index.
     */
    public int getCount() {
        return bizList.length();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder{
        public ImageView featuredFavImage;
        public ImageView featuredFavIcon;
        public TextView featuredFavAppName;
        public TextView featuredFavAppCategory;
    }

    /**
     * A new cell is inflated and its four views cached in a ViewHolder set as its tag; a recycled
     * cell takes the holder back from its tag. Because the try covers all of the binding, a
     * missing key throws a JSONException part way through, and the cell comes back only partly
     * filled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final FeaturedAdapter.ViewHolder holder;
        vi=convertView;

        try {
            if (convertView == null) {
                vi = inflater.inflate(innerViewID, null);

                holder = new FeaturedAdapter.ViewHolder();
                holder.featuredFavImage = (ImageView) vi.findViewById(R.id.featuredFavImage);

                holder.featuredFavIcon = (ImageView) vi.findViewById(R.id.featuredFavIcon);

                holder.featuredFavAppName = (TextView) vi.findViewById(R.id.featuredFavAppName);

                holder.featuredFavAppCategory = (TextView) vi.findViewById(R.id.featuredFavAppCategory);

                vi.setTag(holder);
            } else {
                holder = (FeaturedAdapter.ViewHolder) vi.getTag();
            }

            holder.featuredFavAppName.setTypeface(talnonorFont);
            // Undoes backslash escaping of quotes: \' becomes ' and \" becomes ", so Joe\'s shows
            // as Joe's.
            holder.featuredFavAppName.setText(bizList.getJSONObject(position).getString("biz_short_name").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            holder.featuredFavAppCategory.setTypeface(talnonorFont);
            holder.featuredFavAppCategory.setText(bizList.getJSONObject(position).getString("cat_name"));

            // With cat_id 12 and randNumber 3, the name is cat_id_12_3.png and the path below is
            // graphics/category/12/cat_id_12_3.png.
            String tmpImgName = String.format("cat_id_%s_%s.png", bizList.getJSONObject(position).getString("cat_id"), bizList.getJSONObject(position).getString("randNumber"));

            // Each image view is tagged with the name or URL of the row it now shows before the
            // loader is called, so the tag follows the row through recycling.
            holder.featuredFavImage.setTag(tmpImgName);
            imageLoader.DisplayAssetImage(String.format("%s%s/%s", ASSET_GRAPHICS_PATH, bizList.getJSONObject(position).getString("cat_id"), tmpImgName), activity, holder.featuredFavImage, 180, 180);

            // The icon URL is the session base URL, then "/icon/", then the trimmed biz_icon
            // value; returnImageURL also gets the bare icon name.
            String icon = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), bizList.getJSONObject(position).getString("biz_icon").trim()), bizList.getJSONObject(position).getString("biz_icon").trim());

            holder.featuredFavIcon.setTag(icon);
            imageLoader.DisplayLiveImage(icon, activity, holder.featuredFavIcon, 60, 60);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        return vi;
    }
}
