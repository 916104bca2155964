/*
 * Binds a list of meeting objects into rows of a classic ListView-style adapter, recycling row
 * views through a ViewHolder stored as each view's tag. For each position, getView fills labels
 * from string resources and shows the employee name, the start time and date, and the meeting
 * type. It tints text and backgrounds with colours from the global BizInfo theme object. The
 * employee photo is loaded through myImageLoader, or replaced by a default avatar when the picture
 * string is empty. Tapping the choose button hands the meeting at that row back through
 * OnItemClickListener.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class AppointmentAdapter extends BaseAdapter
{
    // Static, so it is shared by every instance and reassigned by each constructor; getView
    // inflates with whichever activity's inflater was stored last.
    private static LayoutInflater inflater = null;
    // Holds the caller's list as given; getCount and getView read it directly, so changes to it
    // appear once the list view refreshes.
    private ArrayList<PTMeetingObject> meetingsList = new ArrayList<>();

    public myImageLoader imageLoader;
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    public boolean isScrolling;
    private final OnItemClickListener listener;
    View vi;

    public AppointmentAdapter(Activity objact, ArrayList<PTMeetingObject> list, int layout, OnItemClickListener listener)
    {
        this.activity = objact;
        this.meetingsList = list;
        this.layoutID = layout;
        this.listener = listener;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new myImageLoader(this.activity);
    }

    public int getCount()
    {
        return meetingsList.size();
    }

    // Returns the position itself, not the meeting object; callers that want the meeting must
    // index meetingsList.
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    // A null convertView means no recycled row is available, so the layout is inflated and its
    // child views are looked up once; otherwise the holder cached in the tag is reused. Every
    // field is rewritten on each call, because a recycled row still shows the previous item's
    // values.
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        vi = convertView;
        final ViewHolder viewHolder;

        if (convertView == null)
        {
            vi = inflater.inflate(layoutID, null);

            viewHolder = new ViewHolder();

            viewHolder.txtDateFrom = (TextView) vi.findViewById(R.id.txtDateFrom);
            viewHolder.txtEventName = (TextView) vi.findViewById(R.id.txtEventName);
            viewHolder.txtWith = (TextView) vi.findViewById(R.id.txtWith);
            viewHolder.txtWithContent = (TextView) vi.findViewById(R.id.txtWithContent);
            viewHolder.txtName = (TextView) vi.findViewById(R.id.txtName);
            viewHolder.txtAddress = (TextView) vi.findViewById(R.id.txtAddress);
            viewHolder.txtAddressContent = (TextView) vi.findViewById(R.id.txtAddressContent);
            viewHolder.employeePic = (ImageView) vi.findViewById(R.id.employeePic);
            viewHolder.btn_choose = (TextView) vi.findViewById(R.id.btn_choose);
            viewHolder.txtDateLabel = (TextView) vi.findViewById(R.id.txtDateLabel);
            viewHolder.employeBorder = (LinearLayout) vi.findViewById(R.id.employeBorder);
            viewHolder.card_view = (CardView) vi.findViewById(R.id.card_view);
            // Records only the position the row was first created for; later bindings of a
            // recycled row do not update it.
            viewHolder.pos = pos;
            vi.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String txtDate = this.activity.getResources().getString(R.string.menu_label_398);
        viewHolder.txtDateLabel.setText(String.format("%s:", txtDate));
        viewHolder.txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        String txtWith = this.activity.getResources().getString(R.string.menu_label_209);
        viewHolder.txtWith.setText(String.format("%s:", txtWith));
        viewHolder.txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        String empName = meetingsList.get(pos).getEmployeName().trim();
        viewHolder.txtWithContent.setText(empName);
        viewHolder.txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        String txtName = this.activity.getResources().getString(R.string.menu_label_400);
        viewHolder.txtName.setText(String.format("%s:", txtName));
        viewHolder.txtName.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The start timestamp is converted with Long.valueOf, and the same value feeds both the
        // date and the time, which are shown as "time, date".
        String dateFrom = appHelpers.getDateFromTimestamp(Long.valueOf(meetingsList.get(pos).getStartTimeStamp()));
        String timeFrom = appHelpers.getTimeFromTimestamp(Long.valueOf(meetingsList.get(pos).getStartTimeStamp()));

        viewHolder.txtDateFrom.setText(String.format("%s, %s", timeFrom, dateFrom));
        viewHolder.txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        viewHolder.card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        // Removes backslash escapes before quotes: the regex \\' matches a backslash followed by a
        // quote, so a stored "Tom\'s" displays as "Tom's", and double quotes are handled the same
        // way.
        String eventName = meetingsList.get(pos).getMeetingTypeName().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        viewHolder.txtEventName.setText(eventName);
        viewHolder.txtEventName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Only the photo step is guarded. A failure here is logged under the tag "error" when it
        // carries a message and silently dropped otherwise, while the rest of the row still binds.
        try
        {
            if (!meetingsList.get(pos).getEmployePic().isEmpty())
            {
                imageLoader.DisplayImage(meetingsList.get(pos).getEmployePic(), activity, viewHolder.employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
            }
            else
            {
                viewHolder.employeePic.setImageResource(R.drawable.avatar);
            }
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
            {
                Log.e("error", e.getMessage());
            }
        }

        // SRC_IN tints the border's background drawable with the theme colour while keeping the
        // drawable's shape.
        viewHolder.employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

        viewHolder.btn_choose.setText(this.activity.getResources().getString(R.string.menu_label_152));
        viewHolder.btn_choose.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // The position is stored on the button rather than read from the captured pos, so the
        // click handler reads whichever position the row was last bound to and passes the meeting
        // object, not the index.
        viewHolder.btn_choose.setTag(pos);
        viewHolder.btn_choose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int pos = (Integer) v.getTag();

                listener.onItemClick(meetingsList.get(pos));
            }
        });

        return vi;
    }

    public static class ViewHolder
    {
        public TextView txtDateFrom;
        public TextView txtEventName;
        public TextView txtWith;
        public TextView txtWithContent;
        public TextView txtName;
        public TextView txtAddress;
        public TextView txtAddressContent;
        public ImageView employeePic;
        public TextView btn_choose;
        public TextView txtDateLabel;
        public LinearLayout employeBorder;
        public CardView card_view;
        public int pos;
    }

    public interface OnItemClickListener
    {
        void onItemClick(PTMeetingObject item);
    }
}
