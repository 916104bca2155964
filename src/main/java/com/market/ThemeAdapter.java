/*
 * Binds a list of string maps to cells that each show one theme image, loaded from the row's
 * tmpl_image value at 80 by 142. A new cell is inflated from theme_layout with its image view
 * cached in a ViewHolder tag, and a recycled cell takes the holder back from its tag.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talnonor.R;

import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeAdapter extends BaseAdapter {

    ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String,String>>();

    public myImageLoader imageLoader;
    View vi;

    private Activity activity;
    private static LayoutInflater inflater=null;

    public boolean activitySwitchFlag = false;
    public boolean isScrolling;

    public ThemeAdapter(Activity a, ArrayList<HashMap<String, String>> bl) {
        activity = a;
        bizList = bl;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
    }

    /**
     * getItem and getItemId return the position itself, so callers must index bizList to reach the
     * row's map.
     */
    public int getCount() {
        return bizList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder{
        public ImageView tmpl_image;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThemeAdapter.ViewHolder holder;
        vi=convertView;

        if(convertView == null) {
            vi = inflater.inflate(R.layout.theme_layout, null);

            holder = new ThemeAdapter.ViewHolder();
            holder.tmpl_image = (ImageView)vi.findViewById(R.id.theme_image);
            vi.setTag(holder);
        }
        else {
            holder = (ThemeAdapter.ViewHolder)vi.getTag();
        }

        // The image view is tagged with the row's tmpl_image before loading, so a recycled cell's
        // tag names the image it should now show.
        holder.tmpl_image.setTag(bizList.get(position).get("tmpl_image"));
        // A failure in the loader is logged under "ThemeAdapter - Error", and the cell is still
        // returned.
        try {
            imageLoader.DisplayLiveImage(bizList.get(position).get("tmpl_image"), activity, holder.tmpl_image, 80, 142);
        } catch (Exception e) {
            Log.e("ThemeAdapter - Error", e.getMessage());
        }

        return vi;
    }
}
