/*
 * Binds a list of string maps to a spinner, reading the "_value" key for the label and using "_id"
 * as the row tag in the closed view. Drop-down rows are built by SimpleAdapter's own binding from
 * the given layout and keys, then restyled. fromCart switches the styling: when false, theme
 * colours from BizInfo are applied; when true, the divider uses a fixed gray and text colours stay
 * as the layout sets them.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class spinnerAdapter extends SimpleAdapter {
    private Activity activity;
    public boolean activitySwitchFlag = false, isScrolling, fromCart;

    public spinnerAdapter(Activity activity, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean fromCart) {
        super(activity, data, resource, from, to);

        this.fromCart = fromCart;
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = this.activity.getLayoutInflater().inflate(R.layout.custom_spinner_item_text, parent, false);

        // Each data element must be a HashMap with String values, or the cast fails.
        HashMap<String, String> item = (HashMap)getItem(position);

        TextView tv1 = ((TextView)row.findViewById(R.id.text1));
        tv1.setText(item.get("_value"));


        if(!this.fromCart){
            tv1.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        // The tag holds the element's "_id", so code holding the row view can read the id without
        // going through the adapter.
        row.setTag(item.get("_id"));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        // The parent must be the drop-down ListView; its divider is set again each time a row is
        // bound.
        ListView lv = (ListView)parent;

        if(!this.fromCart){
            lv.setDivider(new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2())));
        } else {
            lv.setDivider(new ColorDrawable(ContextCompat.getColor(this.activity, R.color.purchaceGrayLight)));
        }
        lv.setDividerHeight(1);

        TextView tv1 = ((TextView)row.findViewById(R.id.text1));
        tv1.setPadding(10, 5, 10, 5);

        if(!this.fromCart){
            tv1.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            parent.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        }

        return row;
    }
}
