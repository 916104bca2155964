/*
 * Fills each meeting card in MyHolder.bindList from one PTMeetingObject and from business-wide
 * values in BizInfo.BizProperty: theme color 2 for every text, theme color 4 for the card
 * background, and the business address, which is the same on every card. appHelpers turns the
 * start and end timestamps into date and time strings, and the end line is shown only when the
 * meeting ends on a different date. The employee picture comes through the adapter's single
 * myImageLoader. Taps and long presses hand the meeting to the two listeners, neither of which is
 * null-checked.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the customer's booked meetings: one card per PTMeetingObject with the
 * service, the employee, the time span and the business address.
 */
@SuppressLint({"ParserError", "ParserError"})
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.MyHolder>
{
    // The constructor replaces this with the caller's list and keeps it by reference; nothing in
    // this class adds to it or removes from it.
    ArrayList<PTMeetingObject> eventsList = new ArrayList<>();
    // A single loader, built with the activity, serves the employee pictures of every card.
    public myImageLoader imageLoader;
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    public boolean isScrolling;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public EventsAdapter(Activity objact, ArrayList<PTMeetingObject> list, int layout, OnItemClickListener listener, OnItemLongClickListener passedlongListener)
    {
        this.activity = objact;
        this.eventsList = list;
        this.layoutID = layout;
        this.listener = listener;
        this.longListener = passedlongListener;
        // The loader is created here, so every adapter instance has its own loader.
        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position)
    {
        // The item is taken by position from the shared list, so the caller must notify the
        // adapter after changing that list.
        holder.bindList(eventsList.get(position), listener, longListener);
    }

    @Override
    public int getItemCount()
    {
        return eventsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder
    {
        public TextView txtDateFrom;
        public TextView txtEventName;
        public TextView txtWith;
        public TextView txtWithContent;
        public TextView txtFrom;
        public TextView txtAddress;
        public TextView txtAddressContent;
        public TextView txtDateTo;
        public ImageView employeePic;
        public LinearLayout employeBorder;
        public CardView card_view;

        MyHolder(View view)
        {
            super(view);
            txtDateFrom = (TextView) view.findViewById(R.id.txtDateFrom);
            txtEventName = (TextView) view.findViewById(R.id.txtEventName);
            txtWith = (TextView) view.findViewById(R.id.txtWith);
            txtWithContent = (TextView) view.findViewById(R.id.txtWithContent);
            txtFrom = (TextView) view.findViewById(R.id.txtFrom);
            txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            txtAddressContent = (TextView) view.findViewById(R.id.txtAddressContent);
            txtDateTo = (TextView) view.findViewById(R.id.txtDateTo);
            employeePic = (ImageView) view.findViewById(R.id.employeePic);
            employeBorder = (LinearLayout) view.findViewById(R.id.employeBorder);
            card_view = (CardView) view.findViewById(R.id.card_view);
        }

        void bindList(final PTMeetingObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener)
        {
            // Every text color comes from this theme string. Color.parseColor throws
            // IllegalArgumentException for a value that is not a color, and here that would end
            // the bind, because this happens outside the try block below.
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();

            // Each caption is the resource text followed by a colon and uses
            // appHelpers.transColor(color2), while the matching value uses color2 as parsed.
            txtWith.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_209)));
            txtWith.setTextColor(appHelpers.transColor(color2));
            // The employee name is trimmed, so a null name throws.
            txtWithContent.setText(item.getEmployeName().trim());
            txtWithContent.setTextColor(Color.parseColor(color2));

            txtFrom.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_210)));
            txtFrom.setTextColor(appHelpers.transColor(color2));

            // A meeting within one day shows "10:00 - 11:00" on one line; one spanning days shows
            // the end date and time on a second line.
            String dateFrom = appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            // The timestamps are stored as strings and parsed with Long.valueOf, so a missing or
            // non-numeric value throws NumberFormatException and ends the bind.
            String timeFrom = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            String dateTo = appHelpers.getDateFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            String timeTo = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            String eventTime;
            // The layout is chosen by comparing the formatted dates, not the raw timestamps, so
            // two times that format to the same date count as one day.
            if (dateFrom.equals(dateTo)) {
                eventTime = String.format("%s - %s", timeFrom, timeTo);
                txtDateTo.setVisibility(View.GONE);
            } else {
                eventTime = String.format("%s -", timeFrom);
                txtDateTo.setVisibility(View.VISIBLE);
            }
            // This gives "<start date>, 10:00 - 11:00" for a one-day meeting and "<start date>,
            // 10:00 -" for a meeting that spans days.
            txtDateFrom.setText(String.format("%s, %s", dateFrom, eventTime));
            txtDateFrom.setTextColor(Color.parseColor(color2));
            // txtDateTo is filled even when it is hidden, so a recycled card that switches to a
            // multi-day meeting never shows an earlier meeting's end.
            txtDateTo.setText(String.format("%s, %s", dateTo, timeTo));
            txtDateTo.setTextColor(Color.parseColor(color2));

            txtAddress.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_86)));
            txtAddress.setTextColor(appHelpers.transColor(color2));
            // The address is the business's full address, not a value from the meeting.
            txtAddressContent.setText(BizInfo.BizProperty.get_biz_full_address());
            txtAddressContent.setTextColor(Color.parseColor(color2));

            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            // The meeting type name is trimmed and its backslash-escaped quotes are unescaped, so
            // a stored \' is shown as '.
            txtEventName.setText(item.getMeetingTypeName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            txtEventName.setTextColor(Color.parseColor(color2));

            // Only the picture load and the border tint are guarded; a failure in either is logged
            // and the card keeps the texts already set.
            try
            {
                // The folder argument is "bizImages/" followed by the business id, for example
                // bizImages/42, and is passed with the 100 by 100 size and R.drawable.avatar to
                // myImageLoader.
                imageLoader.DisplayImage(item.getEmployePic(), activity, employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, R.drawable.avatar);
                // SRC_IN paints the border background in the translucent theme color while keeping
                // the drawable's own alpha, so its shape stays.
                employeBorder.getBackground().setColorFilter(appHelpers.transColor(color2), PorterDuff.Mode.SRC_IN);
            }
            catch (Exception e)
            {
                // Exceptions without a message are not logged, because Log.e needs a non-null
                // message.
                if (e.getMessage() != null)
                {
                    Log.e("error", e.getMessage());
                }
            }

            // The handler is replaced on every bind, so a recycled card reports the meeting it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onItemClick(item);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unconsumed, so a click can still be
                    // delivered after it.
                    return false;
                }
            });
        }
    }

    // Receives the tapped card's meeting.
    public interface OnItemClickListener
    {
        void onItemClick(PTMeetingObject item);
    }
    // Receives the long-pressed card's meeting.
    public interface OnItemLongClickListener
    {
        void onItemLongClick(PTMeetingObject item);
    }
}
