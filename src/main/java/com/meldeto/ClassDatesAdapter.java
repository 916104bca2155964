/*
 * Binds a list of class dates to RecyclerView rows, showing each date's start and end times, day
 * and month-year, a taken-out-of-total participant count, a full-class overlay, up to three
 * customer avatars and the customer count. Row actions (manage participants, edit, delete,
 * connect) go to the caller through OnItemClickListener, each tagged with an action key string.
 * Deletion runs through calendarManager with this adapter as its response handler. The popup
 * stores the chosen item and position in lastItem and lastPosition, and sendResponse reads them
 * when the reply arrives to remove the row and report the outcome, so a second delete started
 * before the first reply overwrites them.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCalendarClassDate;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class ClassDatesAdapter extends RecyclerView.Adapter<ClassDatesAdapter.MyHolder> implements calendarManager.OnResponse
{
    // Callback code that sendResponse matches, so only the delete reply is handled and any other
    // code passed to it is ignored.
    private static final int DELETE_DATE=18;
    LayoutInflater inflater;
    private ArrayList<PTCalendarClassDate> classesDatesList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;
    private Activity activity;
    private int layoutID;
    private myImageLoader imageLoader;
    private final OnItemClickListener listener;
    // Item and position of the last popup action, shared between the menu handlers and
    // sendResponse, which reads them when the delete reply arrives.
    private PTCalendarClassDate lastItem;
    private int lastPosition;

    @Override
    public ClassDatesAdapter.MyHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // The inflater comes from the activity, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        inflater = android.view.LayoutInflater.from(activity);
        View v = inflater.inflate(layoutID, viewGroup, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(ClassDatesAdapter.MyHolder viewHolder, int i)
    {
        // Passes the adapter position, so the click handlers created in bindList report the
        // position this row was bound at.
        viewHolder.bindList(classesDatesList.get(i),listener,i);
    }

    @Override
    public int getItemCount() {
        return classesDatesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder
    {
        public int pos;
        TextView classDay, classMonthYear, startTime, endTime, numberPerticipants,conectedCustomers;
        ImageView textViewOptions,cust1,cust2,cust3,manageCustomers;
        RelativeLayout fullWrapper;

        MyHolder(View v)
        {
            super(v);
            classDay = (TextView) v.findViewById(R.id.classDay);
            classMonthYear = (TextView) v.findViewById(R.id.classMonthYear);
            startTime = (TextView) v.findViewById(R.id.startTime);
            endTime = (TextView) v.findViewById(R.id.endTime);
            numberPerticipants = (TextView) v.findViewById(R.id.numberPerticipants);
            conectedCustomers = (TextView) v.findViewById(R.id.conectedCustomers);
            textViewOptions = (ImageView) v.findViewById(R.id.textViewOptions);
            cust1 = (ImageView) v.findViewById(R.id.cust1);
            cust2 = (ImageView) v.findViewById(R.id.cust2);
            cust3 = (ImageView) v.findViewById(R.id.cust3);
            manageCustomers = (ImageView) v.findViewById(R.id.manageCustomers);
            fullWrapper = (RelativeLayout) v.findViewById(R.id.fullWrapper);
        }

        /**
         * Fills every view of the row from item and installs new click handlers on each bind, so a
         * recycled holder does not keep handlers from its previous item. Timestamps and the date
         * come as strings parsed with Long.valueOf, so a non-numeric value throws
         * NumberFormatException here.
         */
        void bindList(PTCalendarClassDate item, OnItemClickListener listener, int position)
        {
            String startDay = appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            String endDay = appHelpers.getDateFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            String endTimeText = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            startTime.setText(appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp())));
            // Show the end date only when the class ends on a different day
            if(startDay.equals(endDay)){
                endDay = "";
            }
            // When endDay has been emptied, the format leaves a leading space that trim removes,
            // so a same-day class shows only the end time and a class ending on another day shows
            // that date followed by the time.
            endTime.setText(String.format("%s %s",endDay,endTimeText).trim());

            String dateString = appHelpers.getEuroDateFromTimestamp(Long.valueOf(item.getDate()));
            // The split limit of 2 keeps everything after the first slash together, giving the day
            // in parts[0] and month with year in parts[1]; the string must contain a slash, since
            // parts[1] is read.
            String[] parts = dateString.split("/",2);
            classDay.setText(parts[0]);
            classMonthYear.setText(parts[1]);

            // Capacity is derived as taken plus remaining places; for example, 7 taken and 3 left
            // shows 7, the out_of text, 10 and the participants text.
            int allSlots = item.getTaken_slots()+item.getPlacesLeft();
            numberPerticipants.setText(String.format("%s %s %s %s",item.getTaken_slots(),activity.getResources().getString(R.string.out_of),allSlots,activity.getResources().getString(R.string.participants)));

            // The overlay appears only when no places remain, and the GONE branch is needed
            // because holders are reused for other dates.
            if(item.getPlacesLeft() == 0){
                fullWrapper.setVisibility(View.VISIBLE);
            }else{
                fullWrapper.setVisibility(View.GONE);
            }

            // Opens the participants fragment with the item passed as serializable date_data, then
            // notifies the listener with an empty action key.
            manageCustomers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle argums = new Bundle();
                    argums.putString("title",activity.getResources().getString(R.string.manage_participants));
                    argums.putSerializable("date_data", item);
                    ((MyApp) activity).openFragment("CustomersDateFragment", true, argums, true);
                    listener.onItemClick(lastItem, position, "");
                }
            });

            appHelpers.changePngColor(textViewOptions, ContextCompat.getColor(activity, R.color.adminBlueDark));
            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The popup is anchored to the options icon and aligned to its end edge.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.class_date_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1)
                        {
                            switch (item1.getItemId())
                            {
                                case R.id.menuEdit:
                                    // Edit only records the item and hands it to the listener with
                                    // the editDate key, leaving the edit itself to the caller.
                                    lastItem = item;
                                    listener.onItemClick(lastItem,position,"editDate");
                                    break;
                                case R.id.menuDelete:
                                    lastItem = item;
                                    lastPosition = position;
                                    // A date with any customers is not deleted; the listener gets
                                    // cantDeleteDate with position 1 instead of the row's
                                    // position, and only a date with no customers reaches the
                                    // confirmation dialog.
                                    if(lastItem.getCustomers().size()>0){
                                        listener.onItemClick(lastItem,1,"cantDeleteDate");
                                    }else {
                                        new AlertDialog.Builder(activity)
                                                .setTitle(activity.getResources().getString(R.string.delete_date))
                                                .setMessage(activity.getResources().getString(R.string.confirm_delete_date))
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        ((MyApp) activity).showPB("");
                                                        // Built with this adapter as the OnResponse target,
                                                        // so the reply comes back to sendResponse, which
                                                        // calls closePB to match the showPB call just above.
                                                        calendarManager actions = new calendarManager(activity, ClassDatesAdapter.this);
                                                        actions.deleteDate(item.getRecordID());
                                                    }})
                                                .setNegativeButton(android.R.string.no, null).show();
                                    }
                                    break;
                                case R.id.menuConnect:
                                    Bundle argums = new Bundle();
                                    argums.putString("title",activity.getResources().getString(R.string.manage_participants));
                                    argums.putSerializable("date_data", item);
                                    ((MyApp) activity).openFragment("CustomersDateFragment", true, argums, true);
                                    listener.onItemClick(lastItem, position, "");
                                    break;
                            }
                            // Returning false reports the menu click as not consumed.
                            return false;
                        }
                    });
                    popup.show();
                }
            });

            // Each of the three avatar slots reads the customer at the matching index. When the
            // list is shorter, get throws and the catch sets the default avatar, and an empty
            // picture string gets the same default. Pictures are requested at 100 by 100 under a
            // bizImages folder named by the app id.
            try {
                if (!item.getCustomers().get(0).getCust_pic().isEmpty()) {
                    imageLoader.DisplayImage(item.getCustomers().get(0).getCust_pic(), activity, cust1, String.format("bizImages/%s", ((MyApp) activity).appData.getAppId()), 100, 100, false);
                } else {
                    imageLoader.setDrawebleResource(cust1, R.drawable.avatar, 100, 100);
                }
            } catch (Exception e) {
                imageLoader.setDrawebleResource(cust1, R.drawable.avatar, 100, 100);
            }
            try {
                if (!item.getCustomers().get(1).getCust_pic().isEmpty()) {
                    imageLoader.DisplayImage(item.getCustomers().get(1).getCust_pic(), activity, cust2, String.format("bizImages/%s", ((MyApp) activity).appData.getAppId()), 100, 100, false);
                } else {
                    imageLoader.setDrawebleResource(cust2, R.drawable.avatar, 100, 100);
                }
            } catch (Exception e) {
                imageLoader.setDrawebleResource(cust2, R.drawable.avatar, 100, 100);
            }
            try {
                if (!item.getCustomers().get(2).getCust_pic().isEmpty()) {
                    imageLoader.DisplayImage(item.getCustomers().get(2).getCust_pic(), activity, cust3, String.format("bizImages/%s", ((MyApp) activity).appData.getAppId()), 100, 100, false);
                } else {
                    imageLoader.setDrawebleResource(cust3, R.drawable.avatar, 100, 100);
                }
            } catch (Exception e) {
                imageLoader.setDrawebleResource(cust3, R.drawable.avatar, 100, 100);
            }

            // Shows the full customer count, which can be larger than the three avatar slots.
            conectedCustomers.setText(String.valueOf(item.getCustomers().size()));


        }

    }

    // Receives row actions. actionKey is editDate, cantDeleteDate, deleted, an empty string for
    // participant management, or the server message after a failed delete; position is 0 for
    // deleted and -1 for a failed delete.
    public interface OnItemClickListener
    {
        void onItemClick(PTCalendarClassDate item,int position ,String actionKey);
    }

    // Keeps the caller's list reference rather than a copy, so the removal in sendResponse also
    // changes the caller's list.
    public ClassDatesAdapter(Activity activity, ArrayList<PTCalendarClassDate> classesDatesList, int layoutID, OnItemClickListener listener)
    {
        this.activity = activity;
        this.classesDatesList = classesDatesList;
        this.layoutID = layoutID;
        this.listener = listener;
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public void sendResponse(int whatCallBack, Object data) {
        // closePB runs before parsing. A result of "1" removes the row at lastPosition, refreshes
        // the whole list and reports deleted; any other result passes the server message to the
        // listener with position -1. A JSON parse failure is only printed, and the listener is not
        // notified.
        if (whatCallBack == DELETE_DATE) {
            ((MyApp) activity).closePB();
            try {
                JSONObject dateJson = new JSONObject(data.toString());
                if (dateJson.getString("result").equals("1")) {
                    classesDatesList.remove(lastPosition);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem,0,"deleted");
                } else {
                    listener.onItemClick(lastItem,-1,dateJson.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
