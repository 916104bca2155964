/*
 * Shows saved businesses as cells with an icon, a short name and a category name, each with three
 * buttons bordered in the accent color. Open rebuilds the business's start arguments from its map
 * and launches a screen class chosen by "biz_layout", falling back to layout 1 with a Menu view
 * when that key is absent. Add Icon asks appShortcuts to save a shortcut. Remove gets only a
 * label, a tag and a border here. Rows are recycled through ViewHolder, and each click reads its
 * row from the button's tag.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoGridAdapter extends BaseAdapter
{

    // grid vars
    private Activity activity;
    /**
     * Each map must carry "biz_icon", "biz_id", "biz_short_name", "biz_category_name",
     * "biz_first_id", "biz_num_mod", "biz_mod_mod_name" and "ms_view_type". Only "biz_layout" may
     * be missing, because every other value is trimmed without a null check.
     */
    ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();

    public boolean isScrolling;
    View vi;
    /**
     * Becomes true after Open has started a screen; this class never sets it back to false.
     */
    boolean activitySwitchFlag = false;

    /**
     * Each adapter keeps its own inflater, taken from the activity it was constructed with.
     */
    private LayoutInflater inflater = null;

    public  Typeface talnonorFont;

    /**
     * One loader per adapter, created with the activity, serves every row's icon.
     */
    public myImageLoader imageLoader;

    public MarketObject marketData;

    public FavoGridAdapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        bizList = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        talnonorFont=Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf" );
        imageLoader =new myImageLoader(activity);
    }

    @Override
    public int getCount() {
        return bizList.size();
    }

    @Override
    public Object getItem(int position)
    {

        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;  }

    /**
     * Caches the six child views of one cell so a recycled view skips the findViewById lookups.
     */
    public static class ViewHolder
    {
        public TextView txtGrid;
        public ImageView imgGrid;
        public TextView griditemsubtext;

        public TextView btnAddIcon;
        public TextView btnOpen;
        public TextView btnRemove;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        vi = convertView;
        final ViewHolder holder;

        if (convertView == null) {

            vi = inflater.inflate(R.layout.biz_favorites_layout, null);
            holder = new ViewHolder();

            holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
            holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
            holder.griditemsubtext=(TextView)vi.findViewById(R.id.griditemsubtext);
            holder.btnRemove=(TextView)vi.findViewById(R.id.btnRemove);
            holder.btnAddIcon=(TextView)vi.findViewById(R.id.btnAddIcon);
            holder.btnOpen=(TextView)vi.findViewById(R.id.btnOpen);

            vi.setTag(holder);

        } else {

            holder = (ViewHolder) vi.getTag();

        }


        // The icon string is set as the image view's tag before loading starts. The loader then
        // gets the same string, a key built from the id (biz_id "12" gives "icon/12") and two
        // values of 60.
        holder.imgGrid.setTag(bizList.get(position).get("biz_icon").trim());
        imageLoader.DisplayLocalImage(bizList.get(position).get("biz_icon").trim(),holder.imgGrid, String.format("icon/%s",
                bizList.get(position).get("biz_id").trim()),60,60);


        String biz_short_name=bizList.get(position).get("biz_short_name").trim();
        // The regex \\' matches a backslash followed by a quote, so a stored name such as Joe\'s
        // is shown as Joe's. The next line does the same for escaped double quotes.
        biz_short_name=biz_short_name.replaceAll("\\\\'","'");
        biz_short_name=biz_short_name.replaceAll("\\\\\"","\"") ;

        holder.txtGrid.setText(biz_short_name);
        holder.txtGrid.setTypeface(talnonorFont);

        // The category name gets the same unescaping as the short name before it is displayed.
        String biz_category_name=bizList.get(position).get("biz_category_name").trim();
        biz_category_name=biz_category_name.replaceAll("\\\\'","'");
        biz_category_name=biz_category_name.replaceAll("\\\\\"","\"") ;

        holder.griditemsubtext.setText(biz_category_name);
        holder.griditemsubtext.setTypeface(talnonorFont);

        // btnOpen
        holder.btnOpen.setTag(position);
        // Button labels come from string resources and are set again on every bind, whether the
        // view is new or recycled.
        holder.btnOpen.setText(activity.getResources().getString(R.string.menu_label_137));
        holder.btnOpen.setTypeface(talnonorFont);
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     // The position comes from the tag set when the row
                                                     // was last bound, so a recycled row opens the
                                                     // business it now shows.
                                                     final int position = (Integer) v.getTag();

                                                     String biz_id = bizList.get(position).get("biz_id").trim();

                                                     String biz_first_id = bizList.get(position).get("biz_first_id").trim();

                                                     String biz_num_mod = bizList.get(position).get("biz_num_mod").trim();

                                                     String biz_mod_mod_name=bizList.get(position).get("biz_mod_mod_name").trim();
                                                     biz_mod_mod_name=biz_mod_mod_name.replaceAll("\\\\'","'");
                                                     biz_mod_mod_name=biz_mod_mod_name.replaceAll("\\\\\"","\"") ;

                                                     String ms_view_type = bizList.get(position).get("ms_view_type").trim();

                                                     // This is the only key that is null-checked, and its
                                                     // absence is what triggers the default layout below.
                                                     String biz_layout = bizList.get(position).get("biz_layout") == null ? null : bizList.get(position).get("biz_layout").trim();

                                                     // Clears the biz id held in the static BizInfo state
                                                     // before launching. Anything that reads it sees an
                                                     // empty string until it is set again.
                                                     BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");

                                                     // The session value "fromShortcut" is set to "0" on
                                                     // every open from this list.
                                                     appHelpers.setSession("fromShortcut", "0", activity);


                                                     // When offline, the first-screen name is set to
                                                     // "favorites.Favorites"; when online, it is left
                                                     // unchanged.
                                                     if (!appHelpers.isOnline(activity)) {
                                                         BizInfo.BizProperty.set_biz_first_name("favorites.Favorites");

                                                     }


                                                     // Example: a map without "biz_layout" opens Layout1
                                                     // with ms_view_type "Menu" and sets must_update to
                                                     // true, whatever "ms_view_type" the map held.
                                                     if (biz_layout == null) {

                                                         // fall back to the default layout
                                                         biz_layout = "1";
                                                         ms_view_type = "Menu";
                                                         BizInfo.BizProperty.set_must_update(true);



                                                     }

                                                     Bundle extras = new Bundle();
                                                     extras.putString("biz_id", biz_id);
                                                     extras.putString("biz_num_mod", biz_num_mod);
                                                     extras.putString("modID", biz_first_id);
                                                     extras.putString("biz_mod_mod_name", biz_mod_mod_name);
                                                     // Level "1" and parent "0" are fixed for every open
                                                     // from this list, and "modID" carries
                                                     // "biz_first_id".
                                                     extras.putString("ms_level_no", "1");
                                                     extras.putString("md_parent", "0");
                                                     extras.putString("ms_view_type", ms_view_type);
                                                     extras.putString("fromMenu", "0");

                                                     // launch
                                                     Class<?> nextActivity = null;
                                                     try {
                                                         // The screen class is chosen by name, e.g.
                                                         // biz_layout "1" gives com.jaltaTix.Layout1. An
                                                         // unknown value throws ClassNotFoundException, so
                                                         // nothing opens.
                                                         nextActivity = Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout));

                                                         // The intent is built only after Class.forName
                                                         // succeeds, and request code 101 is used for the
                                                         // result.
                                                         Intent iniIntent = new Intent(activity, nextActivity);


                                                         iniIntent.putExtras(extras);

                                                         ((Activity) v.getContext()).startActivityForResult(iniIntent, 101);

                                                         // This line runs only when no exception was thrown,
                                                         // so a failed class lookup leaves the flag
                                                         // unchanged.
                                                         activitySwitchFlag = true;

                                                     } catch (ClassNotFoundException e) {
                                                         // A missing layout class is only printed as a stack
                                                         // trace. The user sees no message and stays on this
                                                         // screen.
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             }
        );


        // btnAddIcon
        holder.btnAddIcon.setTag(position);
        holder.btnAddIcon.setText(activity.getResources().getString(R.string.menu_label_188));
        holder.btnAddIcon.setTypeface(talnonorFont);
        holder.btnAddIcon.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     // The position again comes from the tag, giving the
                                                     // name, id and icon of the row currently shown.
                                                     final int position = (Integer) v.getTag();

                                                     String biz_id=bizList.get(position).get("biz_id").trim();

                                                     String biz_short_name = bizList.get(position).get("biz_short_name").trim();

                                                     String biz_icon = bizList.get(position).get("biz_icon").trim();

                                                     new appShortcuts(activity).saveShortcut(biz_short_name, biz_id, biz_icon);


                                                 }
                                             }
        );




        // btnRemove
        holder.btnRemove.setTag(bizList.get(position).get("biz_id").trim());
        // Unlike the other two buttons, Remove is tagged with the trimmed biz id string instead of
        // the position.
        holder.btnRemove.setText(activity.getResources().getString(R.string.menu_label_202));
        holder.btnRemove.setTypeface(talnonorFont);

        // shape object
        GradientDrawable shape = (GradientDrawable)holder.btnRemove.getBackground();
        // Each button's background must be a GradientDrawable, or the cast throws
        // ClassCastException. The stroke is 3 pixels wide in the market accent color, and
        // parseColor throws IllegalArgumentException for an unreadable color string. marketData
        // must be set before the first getView, or this line throws NullPointerException.
        shape.setStroke(3,  Color.parseColor(marketData.getAccentColor()));
        // setshape
        GradientDrawable shape2 = (GradientDrawable)holder.btnAddIcon.getBackground();
        shape2.setStroke(3, Color.parseColor(marketData.getAccentColor()));
        // setshape
        GradientDrawable shape3 = (GradientDrawable)holder.btnOpen.getBackground();
        shape3.setStroke(3, Color.parseColor(marketData.getAccentColor()));
        return vi;
    }
}
