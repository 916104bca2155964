/*
 * Grid adapter that turns a list of business rows, each a map of string fields, into icon tiles
 * and opens a business screen when a tile is tapped. getView reuses recycled views through
 * ViewHolder, loads each icon through myImageLoader, and styles the label with the pack font and
 * icon text colour from PackInfo.PackProperty. PackInfo.fillData therefore has to run before the
 * grid is drawn. A tap reads the row index from the tile's tag, resets shared business state in
 * BizInfo and the session, and starts that row's layout activity for a result.
 */
package com.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PackGridAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced by the list passed to the constructor. Every row needs biz_icon, biz_short_name,
     * biz_id, biz_first_id, biz_num_mod, ms_view_type and biz_layout, because each value is
     * trimmed without a null check.
     */
    ArrayList<HashMap<String, String>> bizList = new ArrayList<>();
    /**
     * The inflater is static, so each new adapter replaces the one shared by all instances.
     */
    private static LayoutInflater inflater = null;
    public myImageLoader imageLoader;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    View vi;

    public PackGridAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        bizList = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return bizList.size();
    }

    /**
     * Returns the position itself, not the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView imgGrid;
        public TextView txtGrid;
        public LinearLayout layoutGrid;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        vi = convertView;
        // The icon URL is built as "<session talnonorUrl>/icon/<biz_icon>" with the icon name
        // trimmed.
        String icon_name = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), bizList.get(position).get("biz_icon").trim()), bizList.get(position).get("biz_icon").trim());;

        // A new tile is inflated and its views are cached in a ViewHolder only when there is no
        // recycled view to reuse.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.pack_icon_layout, null);
            holder = new ViewHolder();

            holder.layoutGrid = (LinearLayout) vi.findViewById(R.id.layoutGridbtn);
            holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
            holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // The tag is rewritten on every bind, so a recycled tile reports its current row when
        // clicked.
        holder.layoutGrid.setTag(position);
        holder.imgGrid.setTag(icon_name);

        try {
            imageLoader.DisplayLocalImage(icon_name, holder.imgGrid, String.format("%s/%s", "bizImages", bizList.get(position).get("biz_id")), 80, 80);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The typeface is created from assets on every bind, from the path fonts/<pack_font>.
        Typeface type = Typeface.createFromAsset(activity.getAssets(), String.format("fonts/%s", PackInfo.PackProperty.get_pack_font())); // Load the custom font for the text

        String tmpString = bizList.get(position).get("biz_short_name").trim();
        // Turns escaped quotes back into plain ones, so Joe\'s becomes Joe's and \"A\" becomes
        // "A".
        tmpString = tmpString.replaceAll("\\\\'", "'");
        tmpString = tmpString.replaceAll("\\\\\"", "\"");

        holder.txtGrid.setText(tmpString);
        // Color.parseColor throws IllegalArgumentException if the stored colour text is not a
        // format it accepts.
        holder.txtGrid.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_icon_text_color()));
        holder.txtGrid.setTypeface(type);
        //Set the icon click function
        holder.layoutGrid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = (int) view.getTag();

                String Bid = bizList.get(pos).get("biz_id").trim();
                String Fid = bizList.get(pos).get("biz_first_id").trim();
                String biz_num_mod = bizList.get(pos).get("biz_num_mod").trim();
                String ms_view_type = bizList.get(pos).get("ms_view_type").trim();
                String biz_layout = bizList.get(pos).get("biz_layout").trim();
                //Set the first module name
                BizInfo.BizProperty.set_biz_first_name("category.Category");
                // Empties the stored biz id before the chosen business is opened.
                BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
                //Set the from shortcut as false.
                appHelpers.setSession("fromShortcut", "0", activity);
                customerManager.registerGuestCustomer(Bid);

                Bundle bundle = new Bundle();
                bundle.putString("biz_id", Bid);
                bundle.putString("biz_num_mod", biz_num_mod);
                bundle.putString("modID", Fid);
                bundle.putString("biz_mod_mod_name", "");
                bundle.putString("ms_level_no", "1");
                bundle.putString("md_parent", "0");
				bundle.putString("ms_view_type", ms_view_type);
                bundle.putString("fromMenu", "0");
                try {
                    // The target activity class is chosen by name as
                    // com.jaltaTix.Layout<biz_layout>. An unknown value is only logged and nothing
                    // opens.
                    Intent btnLyt = new Intent(activity, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
                    btnLyt.putExtras(bundle);
                    ((Activity) view.getContext()).startActivityForResult(btnLyt, 101);
                    // Reached only when the layout class was found and the activity started. The
                    // request code 101 comes back to the calling activity's onActivityResult.
                    activitySwitchFlag = true;

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return vi;
    }
}
