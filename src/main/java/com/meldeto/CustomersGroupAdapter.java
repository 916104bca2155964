/*
 * Shows customer groups in a RecyclerView, one row per CustomerGroup with its name, its
 * description and a switch for the group's connected flag. onCreateViewHolder inflates the row
 * layout given to the constructor, onBindViewHolder hands the entry at that position to
 * MyHolder.bindList, and bindList fills the views and wires every listener. Switch changes are
 * written straight into the CustomerGroup objects of the list passed in, so the caller sees them
 * without any callback. Row taps and long presses are forwarded to the two listener interfaces
 * with the bound item.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.biz.dataManagement.CustomerGroup;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError","ParserError"})
public class CustomersGroupAdapter extends RecyclerView.Adapter<CustomersGroupAdapter.MyHolder>  {
    //VIEWS
    private int layoutID;
    private Activity activity;
    // Holds the caller's list object itself, not a copy, so getItemCount and the switch click
    // handler read whatever that list contains at the time.
    public ArrayList<CustomerGroup> groupsList = new ArrayList<>();
    //LOADING IMAGE
    public myImageLoader imageLoader;
    //SCROLLING
    public boolean isScrolling;
    //SWITCH
    public boolean activitySwitchFlag = false;


    //CLICK
    private final OnItemClickListener listener;
    //CLICK
    private final OnItemLongClickListener longListener;

    // Receives the tapped group; bindList calls it without a null check, so a listener must be
    // passed to the constructor.
    public interface OnItemClickListener {
        void onItemClick(CustomerGroup item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CustomerGroup item);
    }

    //INITIALLIZE ADAPTER
    public CustomersGroupAdapter(Activity activity, ArrayList<CustomerGroup> listFromServer, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener){

        this.activity = activity;
        this.groupsList = listFromServer;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;
        //LOADING IMAGE
        this.imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LAYOUT OF EACH ROW
        View convertView = LayoutInflater.from(activity).inflate(layoutID,parent, false);
        return new MyHolder(convertView);

    }

    // Position indexes groupsList directly, so the list must not shrink without the adapter being
    // notified, or get throws IndexOutOfBoundsException.
    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        //POPULATE LAYOUT FIELDS FROM LIST ROW
        holder.bindList(groupsList.get(position), listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    //HOLDER
    class MyHolder extends RecyclerView.ViewHolder {

        TextView groupName;
        TextView groupDescription;
        SwitchCompat isActive;
        public int pos;

        //VIEW ELEMENTS HOLDER
        MyHolder(View convertViewItem) {
            super(convertViewItem);

            groupName = (TextView) convertViewItem.findViewById(R.id.groupName);
            groupDescription = (TextView) convertViewItem.findViewById(R.id.groupDescription);
            isActive = (SwitchCompat) convertViewItem.findViewById(R.id.isActive);
        }

        //BIND FIELDS FROM LIST
        void bindList(final CustomerGroup item, final OnItemClickListener listener, final OnItemLongClickListener longListener,final int position) {
            //NAME
             String elementHeader = item.getName().trim();
             // The first regex matches a backslash followed by a single quote, so a stored Joe\'s
             // shows as Joe's; the second does the same for double quotes.
             elementHeader = elementHeader.replaceAll("\\\\\'","\'").replaceAll("\\\\\"","\"");
             groupName.setText(elementHeader);

            //DESCRIPTION
            String elementDescription = item.getDescription().trim();
            elementDescription = elementDescription.replaceAll("\\\\\'","\'").replaceAll("\\\\\"","\"");
            groupDescription.setText(elementDescription);

            //CONNECTED STATE
            isActive.setOnCheckedChangeListener(null);
            // Connected groups tint the track with the session colour stored under
            // appManagerColor, and the thumb with that colour passed through lightenColor with
            // 0.1f; other groups get two fixed colours. Both branches set both filters because a
            // recycled row may still carry the previous group's tint. MULTIPLY blends the filter
            // with the drawable's own pixels instead of replacing them.
            if(item.isConnected()) {
              isActive.setChecked(true);
              isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")),0.1f),android.graphics.PorterDuff.Mode.MULTIPLY);
              isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")),android.graphics.PorterDuff.Mode.MULTIPLY);
            } else{
             isActive.setChecked(false);
             isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"),android.graphics.PorterDuff.Mode.MULTIPLY);
             isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"),android.graphics.PorterDuff.Mode.MULTIPLY);
            }


            // The previous row's listener is cleared above and this one is set after setChecked,
            // so binding a recycled row fires none while the checked state is being restored. It
            // also keeps the item's flag when the thumb is dragged.
            isActive.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the new state into the bound item first, then repaints thumb and
                    // track with the same colour choice used at bind time.
                    item.setConnected(isChecked);
                    //CHECK IF THE SWITCH IS ON OR OFF
                    if(isChecked){
                        isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")),0.1f),android.graphics.PorterDuff.Mode.MULTIPLY);
                        isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")),android.graphics.PorterDuff.Mode.MULTIPLY);
                    }else {
                        isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"),android.graphics.PorterDuff.Mode.MULTIPLY);
                        isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"),android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }
            });

            // The click handler reads this index back from the view to find the entry in
            // groupsList; it is the position the row had when it was bound.
            isActive.setTag(position);
            isActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the switch, which runs the checked-change listener, before
                    // this handler runs, so isChecked here already holds the new state.
                    int position = (int) v.getTag();
                    CustomerGroup currentData = groupsList.get(position);
                    SwitchCompat isActive = (SwitchCompat)v;

                    //STORE THE SWITCH STATE
                    currentData.setConnected(isActive.isChecked());
                    item.setConnected(isActive.isChecked());

                }
            });


            //VIEWS ITEM CLICK
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps report the bound item rather than a position, so the caller gets
                    // the same object whose flag the switch edits.
                    listener.onItemClick(item);
                }
            });

            //VIEWS ITEM CLICK LONG
            itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unconsumed, so the framework may still
                    // deliver a normal click to the row when the finger lifts.
                    return false;
                }
            });

        }

    }

}
