/*
 * Binds a list of level records to rows that show each record's trimmed header and a right-arrow
 * SVG, all coloured from the global theme object. The list and the row layout come from the
 * constructor. getView recycles rows through a ViewHolder kept in the row's tag, so every layout
 * passed in must contain the three ids it looks up.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class MobileShopCatAdapter extends BaseAdapter {

    public  myImageLoader             imageLoader;
    ArrayList<PTBizLevelData> levelsList = new ArrayList<PTBizLevelData>();
    public boolean isScrolling;
    View vi;
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;

    // Static, so one inflater is shared by every instance, and each constructor overwrites it with
    // one taken from its own activity.
    private static LayoutInflater inflater = null;



    public MobileShopCatAdapter(Activity a, ArrayList<PTBizLevelData> levels, int loID) {

        activity = a;
        levelsList = levels;
        layoutID = loID;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);


    }

    public int getCount() {
        return levelsList.size();
    }

    // Returns the position boxed as an Integer, not the level record, so callers must index
    // levelsList themselves.
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return (long) position;
    }


    public View getView(final int position, View convertView, final ViewGroup parent) {

        vi = convertView;
        final ViewHolder holder;

            if (convertView == null) {

                // Inflated with a null parent, so layout_ attributes on the layout's root are not
                // resolved against the list.
                vi = inflater.inflate(layoutID, null);
                holder = new ViewHolder();
                holder.cellLayout = (RelativeLayout) vi.findViewById(R.id.cellLayout);
                holder.catName   = (TextView) vi.findViewById(R.id.catName);
                holder.imgArrtow   = (ImageView) vi.findViewById(R.id.imgArrtow);
                vi.setTag(holder);


            } else {
                holder = (ViewHolder) vi.getTag();
            }


           holder.cellLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // Removes escaping from the header: after trimming, each backslash followed by an
            // apostrophe becomes an apostrophe, and each backslash followed by a double quote
            // becomes a double quote. For example, It\'s becomes It's.
            String headerTitle = levelsList.get(position).getLd_header().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            holder.catName.setText(headerTitle);
            holder.catName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            imageLoader.DisplaySVG(String.format("%s/templates/%s/right.svg",appHelpers.getSession("themeUrl",activity) ,BizInfo.BizProperty.themeObject.getBiz_theme_name()), "right.svg", holder.imgArrtow, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 15, 15);



        return vi;

}

    public static class ViewHolder {
        public RelativeLayout cellLayout;

        public TextView catName;
        public ImageView imgArrtow;

    }

}
