/*
 * Presents meetings in a RecyclerView. onCreateViewHolder inflates the caller-supplied layout and
 * looks up its child views once per holder, and onBindViewHolder passes the meeting at that
 * position, together with both listeners, to the holder's bindList. bindList fills labels from
 * string resources, formats the start time and date, and strips escaped quotes from the meeting
 * type. It also loads the employee photo or a default avatar and tints text and backgrounds from
 * the global BizInfo theme. A price block is shown only for meetings with a positive price. Taps
 * on the choose button or the row, and long presses on the row, hand the bound meeting to the
 * listeners.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import java.util.Locale;

@SuppressLint({"ParserError", "ParserError"})
public class AppointmentRAdapter extends RecyclerView.Adapter<AppointmentRAdapter.MyHolder>
{
    String elementHeader;
    // The caller's list is stored as given; getItemCount and onBindViewHolder read it directly, so
    // the adapter must be notified after the list changes.
    ArrayList<PTMeetingObject> levelsList = new ArrayList<>();
    private static LayoutInflater inflater = null;
    public myImageLoader imageLoader;
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    public boolean isScrolling;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public AppointmentRAdapter(Activity objact, ArrayList<PTMeetingObject> list, int layout, OnItemClickListener listener, OnItemLongClickListener passedlongListener)
    {
        this.activity = objact;
        this.levelsList = list;
        this.layoutID = layout;
        this.listener = listener;
        this.longListener = passedlongListener;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating against the parent with attachToRoot false applies the layout's own layout
        // parameters and leaves attaching the row to the RecyclerView.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(layoutID, parent, false);
        MyHolder mainHolder = new MyHolder(v);

        return mainHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position)
    {
        // The holder receives the meeting object itself, so its click handlers report that object
        // rather than re-reading the list by index.
        holder.bindList(levelsList.get(position),listener,longListener);
    }

    @Override
    public int getItemCount()
    {
        return levelsList.size();
    }

    // A non-static inner class, because bindList reads the adapter's activity and imageLoader.
    class MyHolder extends RecyclerView.ViewHolder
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
        public LinearLayout priceWrapper;
        public TextView txtPriceLabel;
        public TextView txtCurrency;
        public TextView txtPrice;

        /**
         * Child views are looked up once per holder here; bindList only updates them, which keeps
         * rebinding cheap as rows scroll.
         */
        MyHolder(View view)
        {
            super(view);
            txtDateFrom = (TextView) view.findViewById(R.id.txtDateFrom);
            txtEventName = (TextView) view.findViewById(R.id.txtEventName);
            txtWith = (TextView) view.findViewById(R.id.txtWith);
            txtWithContent = (TextView) view.findViewById(R.id.txtWithContent);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            txtAddressContent = (TextView) view.findViewById(R.id.txtAddressContent);
            employeePic = (ImageView) view.findViewById(R.id.employeePic);
            btn_choose = (TextView) view.findViewById(R.id.btn_choose);
            txtDateLabel = (TextView) view.findViewById(R.id.txtDateLabel);
            employeBorder = (LinearLayout) view.findViewById(R.id.employeBorder);
            card_view = (CardView) view.findViewById(R.id.card_view);
            priceWrapper = (LinearLayout) view.findViewById(R.id.priceWrapper);
            txtPriceLabel = (TextView) view.findViewById(R.id.txtPriceLabel);
            txtCurrency = (TextView) view.findViewById(R.id.txtCurrency);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
        }

        /**
         * Every shown field is rewritten on each call, because a recycled holder still shows the
         * previous meeting; for the same reason, the price block's visibility is set on both
         * branches.
         */
        void bindList(final PTMeetingObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener)
        {
            String txtDate = activity.getResources().getString(R.string.menu_label_398);
            txtDateLabel.setText(String.format("%s:", txtDate));
            txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            String txtWith_t = activity.getResources().getString(R.string.menu_label_209);
            txtWith.setText(String.format("%s:", txtWith_t));
            txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            String empName = item.getEmployeName().trim();
            txtWithContent.setText(empName);
            txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            String txtName_t = activity.getResources().getString(R.string.menu_label_400);
            txtName.setText(String.format("%s:", txtName_t));
            txtName.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // The start timestamp is converted with Long.valueOf and feeds both the date and the
            // time, displayed as "time, date".
            String dateFrom = appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            String timeFrom = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp()));

            txtDateFrom.setText(String.format("%s, %s", timeFrom, dateFrom));
            txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            // Removes backslash escapes before quotes: the regex \\' matches a backslash followed
            // by a quote, so "Tom\'s" displays as "Tom's", and double quotes are handled the same
            // way.
            String eventName = item.getMeetingTypeName().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtEventName.setText(eventName);
            txtEventName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // Only the photo step is guarded. A failure is logged under the tag "error" if it
            // carries a message and dropped otherwise, and binding continues.
            try
            {
                if (!item.getEmployePic().isEmpty())
                {
                    imageLoader.DisplayImage(item.getEmployePic(), activity, employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                }
                else
                {
                    employeePic.setImageResource(R.drawable.avatar);
                }
            }
            catch (Exception e)
            {
                if (e.getMessage() != null)
                {
                    Log.e("error", e.getMessage());
                }

            }

            // SRC_IN tints the border's background drawable with the theme colour while keeping
            // the drawable's shape.
            employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

            btn_choose.setText(activity.getResources().getString(R.string.menu_label_152));
            btn_choose.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            // A price of zero or less hides the whole block; the label, currency and amount are
            // set only when the block is shown.
            if(item.getPrice()>0){
                txtPriceLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_241)));
                txtPriceLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                txtCurrency.setText(BizInfo.BizProperty.get_ess_currency());
                txtCurrency.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                // Locale.ENGLISH fixes a decimal point and two decimals regardless of the device
                // locale, so 12.5 becomes "12.50" and 7 becomes "7.00".
                txtPrice.setText(String.format(Locale.ENGLISH, "%.2f", item.getPrice()));
                txtPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                priceWrapper.setVisibility(View.VISIBLE);
            }else{
                priceWrapper.setVisibility(View.GONE);
            }

            // The button and the row deliver the same click, so either tap reports the bound
            // meeting to the same listener.
            btn_choose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onItemClick(item);
                }
            });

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
                    // Returning false reports the long press to the view system as not consumed.
                    longListener.onItemLongClick(item);
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(PTMeetingObject item);
    }
    // Receives the meeting for a long press on the row; it is called without a null check, so a
    // listener is expected to be supplied.
    public interface OnItemLongClickListener
    {
        void onItemLongClick(PTMeetingObject item);
    }
}
