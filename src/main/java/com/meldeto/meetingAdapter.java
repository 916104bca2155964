/*
 * Lists PTMeetingDetail entries in a spinner by name, using the spinner_meeting_element layout for
 * both the closed view and the drop-down rows. Colours come from the current business theme: the
 * text uses theme colour 2, and the selected drop-down row gets theme colour 5 as its background.
 * Row views are cached through a ViewHolder stored in each view's tag.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingDetail;
import com.talnonor.R;

import java.util.ArrayList;

public class meetingAdapter extends BaseAdapter {

    private ArrayList<PTMeetingDetail> data;
    /**
     * Shared by all instances; each constructor call replaces it with the inflater of the activity
     * passed in.
     */
    private static LayoutInflater inflater = null;
    private int selID;
    public boolean activitySwitchFlag = false, isScrolling;

    public meetingAdapter(Activity activity, ArrayList<PTMeetingDetail> data, int sId) {
        this.data = data;
        selID = sId;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so positions are the only way to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder = null;
        if (vi == null) {
            vi = inflater.inflate(R.layout.spinner_meeting_element, parent, false);

            holder = new ViewHolder();
            holder.meetingType = (TextView) vi.findViewById(R.id.meetingType);
            holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.meetingType.setText(this.data.get(position).getName());
        // The theme colour is parsed on each bind, so BizInfo.BizProperty.themeObject must be set
        // and its colour must be a string Color.parseColor accepts, or this throws.
        holder.meetingType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        return vi;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder = null;
        if (vi == null) {
            vi = inflater.inflate(R.layout.spinner_meeting_element, parent, false);

            holder = new ViewHolder();
            holder.meetingType = (TextView) vi.findViewById(R.id.meetingType);
            holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.meetingType.setText(this.data.get(position).getName());
        holder.meetingType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Row selID is highlighted unless it is position 0, and every other row is reset to
        // transparent so a recycled view drops an old highlight.
        if(selID == position && position != 0)
        {
            holder.spinnerElement.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        }
        else
            holder.spinnerElement.setBackgroundColor(0);
        return vi;
    }

    public static class ViewHolder{
        TextView meetingType;
        public LinearLayout spinnerElement;
    }
}
