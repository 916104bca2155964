/*
 * Binds a list of calendar classes to admin rows and runs delete and visibility changes for them
 * through calendarManager. Each row shows the class name, a duration built from a colon-separated
 * string, the employee's name, picture and description, an overlay for hidden classes and a grid
 * of the class's dates. A menu action stores the chosen item, position and views in shared fields,
 * shows a progress indicator and sends a request with this adapter as callback. sendResponse later
 * reads those fields to update the list, so only one pending request's context is held at a time.
 * Outcomes reach the host through OnItemClickListener as negative position codes.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.jess.ui.TwoWayGridView;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to every calendarManager it creates, so both delete and visibility replies arrive
 * in sendResponse.
 */
@SuppressLint({"ParserError","ParserError"})
public class AdminClassesAdapter extends RecyclerView.Adapter<AdminClassesAdapter.MyHolder> implements calendarManager.OnResponse {
    // The constructor replaces this empty default with the caller's list reference, so removals
    // made here also change the caller's list.
    private ArrayList<PTCalendarClass> classesList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;
    // Item of the last delete or visibility request, handed back to the listener when the reply
    // arrives.
    private PTCalendarClass lastItem;
    // Adapter position of the last request; sendResponse uses it to find the entry to remove or
    // toggle.
    private int lastPosition;
    // sendResponse compares incoming request codes against these two values to tell a delete reply
    // from a visibility reply.
    private final static int DELETE_CLASS=15;
    private final static int HIDE_CLASS=16;
    // Overlay of the row whose visibility change is pending; it is updated directly once the reply
    // succeeds.
    private LinearLayout lastLayout;
    private MenuItem lastMenuItem;
    private myImageLoader imageLoader;
    LayoutInflater inflater;
    public boolean isScrolling;
    // pos is the row position for a plain tap, -1 after a successful delete, -2 with the server's
    // message when a request fails, and -3 when deletion is refused because dates have taken
    // slots.
    public interface OnItemClickListener {
        void onItemClick(PTCalendarClass item, int pos, String message);
    }
    public boolean activitySwitchFlag=false;

    // The image loader is created once here and shared by all rows.
    public AdminClassesAdapter(Activity activity, ArrayList<PTCalendarClass> items, int layoutID, OnItemClickListener listener) {
        this.activity=activity;
        classesList =items;
        this.layoutID=layoutID;
        this.listener = listener;
        imageLoader = new myImageLoader(this.activity);
    }
    @Override
    public AdminClassesAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater=LayoutInflater.from(this.activity);
        View row=inflater.inflate(this.layoutID,parent,false);
        MyHolder holder=new MyHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        // The position passed here is captured by the row's click handlers and stays fixed until
        // the row is bound again.
        holder.bindList(classesList.get(position),listener,position);
    }

    @Override
    public int getItemCount() {
        return classesList.size();
    }

    // Handles calendarManager replies. The progress indicator is closed before parsing, so it goes
    // away even when the reply is not valid JSON; a parse failure is only printed and the listener
    // is not called.
    @Override
    public void sendResponse(int requestCode, Object respond) {
        if(requestCode==DELETE_CLASS){
        try {
        ((MyApp)this.activity).closePB();
        JSONObject obj=new JSONObject(respond.toString());
        // A "result" of "1" means success; any other value sends the reply's "message" to the
        // listener with code -2.
        if(obj.getString("result").equals("1")){
        // Removes by the stored position, then notifyDataSetChanged rebinds every row so the
        // positions their handlers capture match the shortened list.
        classesList.remove(lastPosition);
        notifyDataSetChanged();
        listener.onItemClick(lastItem,-1,"");
        }else{
        listener.onItemClick(lastItem,-2,obj.getString("message"));
        }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
        // A separate check rather than else-if; the two codes differ, so at most one branch runs
        // per reply.
        if(requestCode==HIDE_CLASS){
        try {
        ((MyApp)this.activity).closePB();
        JSONObject obj=new JSONObject(respond.toString());
        if(obj.getString("result").equals("1")){
        // The model is flipped only after the server confirms. Example: a hidden class that
        // becomes visible gets its overlay set to GONE and its menu title set to set_invisible.
        classesList.get(lastPosition).setVisible(!classesList.get(lastPosition).isVisible());
        if(classesList.get(lastPosition).isVisible()){
        lastLayout.setVisibility(View.GONE);
        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
        }else{
        lastLayout.setVisibility(View.VISIBLE);
        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
        }
        notifyDataSetChanged();
        }else{
        listener.onItemClick(lastItem,-2,obj.getString("message"));
        }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
    }

    // Looks up the row's views once per inflated row so binding needs no further findViewById
    // calls.
    class MyHolder extends RecyclerView.ViewHolder {
        TextView className;
        TextView durationText;
        TextView withText;
        TextView classDescription;
        TextView noDates;
        ImageView employeePic;
        ImageView textViewOptions;
        ImageView invisibleIcon;
        ImageView ic_pencil;
        LinearLayout employeBorder;
        public int pos;
        TwoWayGridView gridviewDates;
        LinearLayout invisibleLayout;
        LinearLayout datesWrapper;
        MyHolder(View itemView) {
            super(itemView);
            className=(TextView)itemView.findViewById(R.id.className);
            durationText=(TextView)itemView.findViewById(R.id.durationText);
            withText=(TextView)itemView.findViewById(R.id.withText);
            classDescription=(TextView)itemView.findViewById(R.id.classDescription);
            noDates=(TextView)itemView.findViewById(R.id.noDates);
            employeePic=(ImageView)itemView.findViewById(R.id.employeePic);
            textViewOptions=(ImageView)itemView.findViewById(R.id.textViewOptions);
            invisibleIcon=(ImageView)itemView.findViewById(R.id.invisibleIcon);
            employeBorder=(LinearLayout)itemView.findViewById(R.id.employeBorder);
            invisibleLayout=(LinearLayout)itemView.findViewById(R.id.invisibleLayout);
            datesWrapper=(LinearLayout)itemView.findViewById(R.id.datesWrapper);
            gridviewDates= (TwoWayGridView) itemView.findViewById(R.id.gridviewDates);
            ic_pencil=(ImageView)itemView.findViewById(R.id.ic_pencil);
        }

        /**
         * Sets every view and listener on the row, since a recycled holder still carries the
         * previous class's state.
         */
        void bindList(final PTCalendarClass item,final OnItemClickListener listener,final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item,position,"");
                }
            });
            className.setText(item.getClass_name());
            // Expects at least three colon-separated parts, or indexing throws. A part equal to
            // "0" is dropped along with its label. Example: "1:30:0" gives "1 <menu_label_381> 30
            // <menu_label_446> "; a part written "00" is not equal to "0" and is kept.
            String[] hours=item.getClass_duration().split(":");
            String durationTxt=String.format("%s%s%s",
                    (hours[0].equals("0"))?"":String.format("%s %s ",
                            hours[0],activity.getResources().getString(R.string.menu_label_381)),
                    (hours[1].equals("0"))?"":String.format("%s %s ",
                            hours[1],activity.getResources().getString(R.string.menu_label_446)),
                    (hours[2].equals("0"))?"":String.format("%s %s",
                            hours[2],activity.getResources().getString(R.string.menu_label_447))
            );
            durationText.setText(durationTxt);
            String employeeName=item.getEmployee_name();
            withText.setText(employeeName);
            classDescription.setText(item.getClass_description());
            try {
                // A non-empty picture name is loaded from the business id's image folder at 100 by
                // 100; an empty name shows the default avatar. Any exception, such as a null name,
                // is only logged, and the image view keeps whatever it showed before.
                if(!item.getEmployee_pic().isEmpty()){
                    imageLoader.DisplayImage(item.getEmployee_pic(), activity, employeePic,
                            String.format("bizImages/%s",
                                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100,false);
                }else{
                    employeePic.setImageResource(R.drawable.avatar);
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
            appHelpers.changePngColor(invisibleIcon,ContextCompat.getColor(activity,R.color.adminPink));
            // Hidden classes show the overlay; visible ones hide it.
            if(item.isVisible()){
                invisibleLayout.setVisibility(View.GONE);
            }else{
                invisibleLayout.setVisibility(View.VISIBLE);
            }
            textViewOptions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu is rebuilt on each tap, so the first entry's title reflects the
                    // item's current visibility.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.class_actions);
                    if(item.isVisible()){
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_invisible));
                    }else{
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_visible));
                    }
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1) {
                            int id=item1.getItemId();
                            switch (id){
                                case R.id.menuDelete:
                                    // Deletion is refused when the sum of taken slots over all
                                    // dates is above zero; the host is then told with -3 and no
                                    // dialog is shown.
                                    int totalTakenSlots=0;
                                    for(PTCalendarClassDate cd:item.getDates()){
                                        totalTakenSlots+=cd.getTaken_slots();
                                    }
                                    if(totalTakenSlots>0){
                                        lastItem=item;
                                        listener.onItemClick(lastItem,-3,"");
                                    }else {
                                        new AlertDialog.Builder(activity)
                                                .setTitle(activity.getResources().getString(R.string.delete_class))
                                                .setMessage(activity.getResources().getString(R.string.confirm_delete_class))
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The context is stored only after the user
                                                        // confirms, just before the request, so the reply
                                                        // acts on this row.
                                                        lastItem = item;
                                                        lastPosition = position;
                                                        ((MyApp) activity).showPB("");
                                                        new calendarManager(activity, AdminClassesAdapter.this).deleteClass(item.getRecordID());
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, null).show();
                                    }
                                    break;
                                case R.id.menuVisible:
                                    // Saves the row's overlay and first menu entry for the reply.
                                    // The request sends "0" to hide a visible class and "1" to
                                    // show a hidden one.
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout=invisibleLayout;
                                    lastMenuItem=popup.getMenu().getItem(0);
                                    ((MyApp) activity).showPB("");
                                    new calendarManager(activity,AdminClassesAdapter.this).hideClass(item.getRecordID(),(item.isVisible()) ? "0" : "1");
                                    break;
                            }

                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
            // A new dates adapter is created on every bind from the class's dates and its total
            // positions.
            datesAdapter datesAdapter = new datesAdapter(activity, item.getDates(), R.layout.admin_class_date,item.getClass_total_positions());
            gridviewDates.setAdapter(datesAdapter);
            // The no-dates label shows only when the date list is empty.
            if(item.getDates().size()>0){
                noDates.setVisibility(View.GONE);
            }
            else{
                noDates.setVisibility(View.VISIBLE);
            }

            appHelpers.changePngColor(ic_pencil,ContextCompat.getColor(activity, R.color.adminBlueDark));
        }
    }
}
