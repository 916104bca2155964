/*
 * Shows a customer's meetings in a RecyclerView, one row per PTMeetingObject with the meeting
 * type, the employee's name and picture, and the start and end times. The constructor keeps the
 * caller's list and listeners, and onBindViewHolder hands each entry with its position to
 * MyHolder.bindList. bindList sets padding by position, formats the dates, loads the picture
 * through myImageLoader and wires click and long-click listeners that report both the item and its
 * position. The first row gets extra top padding.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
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

@SuppressLint({"ParserError","ParserError"})
public class CustomersMeetingAdapter extends RecyclerView.Adapter<CustomersMeetingAdapter.MyHolder>  {
    //VIEWS
    private int layoutID;
    private Activity activity;
    ArrayList<PTMeetingObject> levelsList = new ArrayList<>();
    //LOADING IMAGE
    public myImageLoader imageLoader;

    //SCROLLING
    public boolean isScrolling;

    //SWITCH
    public boolean activitySwitchFlag = false;
    // Scratch text for the meeting type, shared by all holders of this adapter and overwritten on
    // every bind before it is shown.
    String elementHeader;



    //CLICK
    private final OnItemClickListener listener;
    //CLICK
    private final OnItemLongClickListener longListener;

    // Gets the tapped meeting together with the position its row had when it was last bound.
    public interface OnItemClickListener {
        void onItemClick(PTMeetingObject item, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTMeetingObject item, int position);
    }

    //LAYOUT INFLATER
    private static LayoutInflater inflater=null;



    //INITIALLIZE ADAPTER
    public CustomersMeetingAdapter(Activity activity, ArrayList<PTMeetingObject> listFromServer, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener){

        this.activity = activity;
        this.levelsList = listFromServer;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;
        // Stored in a static field, so it is shared by every instance of this adapter;
        // onCreateViewHolder inflates through LayoutInflater.from instead.
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //LOADING IMAGE
        this.imageLoader = new myImageLoader(this.activity);

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LAYOUT OF EACH ROW
        View convertView = LayoutInflater.from(activity).inflate(layoutID,parent, false);
        return new MyHolder(convertView);

    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        //POPULATE LAYOUT FIELDS FROM LIST ROW
        holder.bindList(levelsList.get(position), listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    //HOLDER
    class MyHolder extends RecyclerView.ViewHolder {

        public TextView txtDateFrom;
        public TextView txtEventName;
        public TextView txtWith;
        public TextView txtWithContent;
        public TextView txtFrom;
        public TextView txtDateTo;
        public ImageView employeePic;

       public LinearLayout employeBorder;

        /**
         * Same view as itemView; bindList sets the row padding on it.
         */
        View masterView;

        //VIEW ELEMENTS HOLDER
        MyHolder(View convertViewItem) {
            super(convertViewItem);

            txtDateFrom = (TextView) convertViewItem.findViewById(R.id.txtDateFrom);
            txtEventName = (TextView) convertViewItem.findViewById(R.id.txtEventName);
            txtWith = (TextView) convertViewItem.findViewById(R.id.txtWith);
            txtWithContent = (TextView) convertViewItem.findViewById(R.id.txtWithContent);
            txtFrom = (TextView) convertViewItem.findViewById(R.id.txtFrom);
            txtDateTo = (TextView) convertViewItem.findViewById(R.id.txtDateTo);
            employeePic = (ImageView) convertViewItem.findViewById(R.id.employeePic);
            employeBorder = (LinearLayout) convertViewItem.findViewById(R.id.employeBorder);

            masterView = convertViewItem;
        }

        //BIND FIELDS FROM LIST
        void bindList(final PTMeetingObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position) {

            //FIRST PADDING FROM LIST
            if(position == 0){
                // Both branches set padding because holders are recycled: a holder first shown at
                // position 0 would otherwise keep its 50dp top padding when reused further down.
                // Every row gets 25dp at the bottom.
                masterView.setPadding(0, appHelpers.convertDpToPx(50),0,appHelpers.convertDpToPx(25));
            } else {
                masterView.setPadding(0, 0,0,appHelpers.convertDpToPx(25));
            }

            //LABEL WITH
            String elementLabel = activity.getResources().getString(R.string.menu_label_209);
            // Labels come from string resources with a colon appended, so a label Name is shown as
            // Name:.
            txtWith.setText(String.format("%s:", elementLabel));

            //EMPLOYE NAME
            String elementWithContent = item.getEmployeName().trim();
            txtWithContent.setText(elementWithContent);

            //LABEL FROM
            String elementLabelFrom = activity.getResources().getString(R.string.menu_label_210);
            txtFrom.setText(String.format("%s:", elementLabelFrom));

            //DATE/TIME FROM MILISECONDS
            String appointmentDateFrom = appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            String appointmentTimeFrom = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            String appointmentDateTo = appHelpers.getDateFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            String appointmentTimeTo = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            String fromField;
            //SAME DAY DIFFRENT TIME
            if(appointmentDateFrom.equals(appointmentDateTo)){
                fromField = String.format("%s - %s",appointmentTimeFrom,appointmentTimeTo);
                txtDateTo.setVisibility(View.GONE);
            } else {
                //OTHER DAY AND TIME
                fromField = String.format("%s -",appointmentTimeFrom);
                txtDateTo.setVisibility(View.VISIBLE);
            }
            txtDateFrom.setText(String.format("%s, %s", appointmentDateFrom, fromField));
            // Set in both cases, so a recycled row holds the current end time even while the view
            // is hidden.
            txtDateTo.setText(String.format("%s, %s", appointmentDateTo, appointmentTimeTo));

            //HEADER1
            elementHeader = item.getMeetingTypeName().trim();
            elementHeader = elementHeader.replaceAll("\\\\\'","\'").replaceAll("\\\\\"","\"");
            txtEventName.setText(elementHeader);


            //LOAD IMAGE
            try {
                // The picture is requested at 100 by 100 with the avatar drawable as fallback,
                // using a path built from bizImages/ and the current business id. Any exception is
                // caught and logged when it has a message, so a failing image does not stop the
                // rest of the row from binding.
                imageLoader.DisplayImage(item.getEmployePic(),activity, employeePic,
                        String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),100,100,R.drawable.avatar);
            } catch (Exception ex) {
                if(ex.getMessage() != null){
                Log.e("error",ex.getMessage());
                }
            }

            //BORDER
            employeBorder.getBackground().setColorFilter(ContextCompat.getColor(activity, R.color.adminFormBorder), PorterDuff.Mode.SRC_IN);

            //VIEWS ITEM CLICK
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });

            //VIEWS ITEM CLICK LONG
            itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item, position);
                    // Returning false leaves the long press unconsumed, so a plain click may also
                    // reach the row when the finger lifts.
                    return false;
                }
            });


        }

    }

}
