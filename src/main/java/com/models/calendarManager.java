/*
 * Links a booking screen, a remote HTTP API, a local SQLite table of events and the device
 * calendar. fillSetMeeting and fillSetClass fill a detail panel and bind its buttons; pressing Set
 * stores the booking in currentItem and sends an apiClass request tagged with a request id.
 * apiClass calls getJSON with that id, which either finishes the booking (writing tbl_events and
 * the device calendar) or passes the reply to the OnResponse listener. The text views and checkbox
 * bound by a fill method are read again when the reply arrives, so a panel must be filled before a
 * booking request is sent. Static helpers turn server JSON arrays into meeting, class, date,
 * customer, employee and service objects, and the admin methods send app_admin.php actions whose
 * raw replies are forwarded unchanged.
 */
package com.models;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTService;
import com.jaltaTix.extendLayouts;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Each apiClass built with this instance as its callback reports back through getJSON, passing the
 * request id it was built with, so one object can have several requests in flight and still tell
 * their replies apart.
 */
public class calendarManager implements apiClass.OnJsonComplete {
    /**
     * Request ids that getJSON compares against. They are all distinct and none is 0, because
     * getJSON gives id 0 its own failure path. The literal ids 300, 608, 609, 610, 611 and 612
     * used elsewhere must also stay clear of these values.
     */
    private static final int RESPONSE_SET_MEETING=3;
    private static final int RESPONSE_GET_MEETINGS=4;
    private static final int DELETE_EMPLOYEE=7;
    private static final int DELETE_SERVICE=12;
    private static final int ACTIVATE_EMPLOYEE=9;
    private static final int GET_SERVICES=10;
    private static final int ACTIVATE_SERVICE=11;
    private static final int SAVE_EMPLOYEE_SERVICE=8;
    private static final int SAVE_SERVICE_EMPLOYEE=13;
    private static final int GET_CLASSES=14;
    private static final int DELETE_CLASS=15;
    private static final int HIDE_CLASS=16;
    private static final int RESPONSE_ADD_DATE=17;
    private static final int DELETE_DATE=18;
    /**
     * Bound by whichever fill method ran last. addToLocalCalendarDo reads the event title,
     * description and request text from these views, not from currentItem, so they must still hold
     * the panel of the booking being confirmed.
     */
    private TextView textDetailsMeeting, textDetailsWith;
    private EditText edittextRequest;
    /**
     * Left null by the no-argument constructor. The button handlers, the RESPONSE_GET_MEETINGS
     * branch and the 608/611/612 branches call it with no null check, so those paths need the
     * two-argument constructor.
     */
    private OnResponse listener;
    private Activity activity;
    private CheckBox checkBoxSaveLocal;
    /**
     * Copied from the checkbox when Set is pressed, so ticking or unticking the box while the
     * request is pending does not change whether addToLocalCalendar writes the event.
     */
    private boolean saveToLocalCalendar=false;
    /**
     * The booking whose reply is awaited. Three methods set it: setMeetingOnServer,
     * setClassOnServer and checkClassEvailble. afterMeetingSet and addToLocalCalendarDo read it,
     * so a second request sent before the first reply overwrites the item the first reply will
     * use.
     */
    private PTMeetingObject currentItem=null;

    /**
     * Leaves activity and listener null. Only the static parsers and get_events work without them,
     * because every instance method uses activity.
     */
    public calendarManager(){
    }

    public  calendarManager(Activity activity, OnResponse listener){
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Expects v to contain the R.id.appDetais layout. Start and end timestamps must be numeric
     * strings, or Long.valueOf throws NumberFormatException before the panel is filled. The later
     * local-calendar step treats them as seconds.
     */
    public void fillSetMeeting(final LinearLayout v, final PTMeetingObject item){
        LinearLayout setView=(LinearLayout) v.findViewById(R.id.appDetais);
        myImageLoader loader = new myImageLoader(activity);
        TextView txtDate=(TextView)setView.findViewById(R.id.txtDateDetails),
                txtTime=(TextView)setView.findViewById(R.id.txtTimeDetails);
        textDetailsMeeting=(TextView)setView.findViewById(R.id.textDetailsMeeting);
        textDetailsWith=(TextView)setView.findViewById(R.id.textDetailsWith);
        edittextRequest=(EditText)setView.findViewById(R.id.edittextRequest);
        TextView btnSet=(TextView) setView.findViewById(R.id.btn_setmeet);
        ImageView imgEmployee=(ImageView) setView.findViewById(R.id.detailsEmployeePic);

        // The date shown comes from the start timestamp only, so a meeting that crosses midnight
        // still shows its start day.
        txtDate.setText(appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp())));
        // Produces text such as "10:00 - 11:00", with spaces around the dash; fillSetClass uses
        // the same pattern without spaces.
        txtTime.setText(String.format("%s - %s",
                appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp())),
                appHelpers.getTimeFromTimestamp(Long.valueOf(item.getEndTimeStamp()))));
        textDetailsMeeting.setText(item.getMeetingTypeName());
        textDetailsWith.setText(item.getEmployeName());
        // Cleared on each fill so a request typed for an earlier panel is neither shown nor sent
        // again.
        edittextRequest.setText("");
        // A failed image load is only logged, so the labels, colours and buttons below are still
        // set.
        try{
            loader.DisplayImage(item.getEmployePic(), activity,
                    imgEmployee,
                    String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                    100,
                    100,
                    R.drawable.avatar);
        }catch (Exception ex){
            if(ex.getMessage()!=null){
                Log.e("error", ex.getMessage());
            }
        }

        //setColors
        txtDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Color.parseColor throws IllegalArgumentException for a malformed theme string, which
        // would stop the rest of this method, including binding the buttons.
        txtTime.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsMeeting.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsWith.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        edittextRequest.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The cast requires the request field's background to be a shape drawable. Any other
        // drawable type throws ClassCastException here.
        GradientDrawable drawRequestErea = (GradientDrawable) edittextRequest.getBackground();
        drawRequestErea.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        // The 2-pixel border uses transColor of theme colour 2, the same helper the labels use, so
        // border and labels share a tone.
        drawRequestErea.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        //saveData

        btnSet.setTag(String.format("%s,%s", item.getStartTimeStamp(), item.getEndTimeStamp()));
        // The views keep the type and employee ids as tags next to the names they display.
        textDetailsMeeting.setTag(item.getMeetingTypeId());
        textDetailsWith.setTag(item.getEmployeId());
        // Kept in a field so the Set handler reads the box at click time and addToLocalCalendar
        // later sees that choice through saveToLocalCalendar.
        checkBoxSaveLocal=(CheckBox) setView.findViewById(R.id.checkBoxSaveLocal);

        //Set Lables
        GradientDrawable backDrawable = (GradientDrawable) setView.getBackground();
        // The panel background must also be a GradientDrawable for this cast to succeed.
        backDrawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        TextView textDetailsEvents=(TextView) setView.findViewById(R.id.textDetailsEvents);
        // These labels are read through the application context, while fillSetClass uses the
        // activity's resources for the same strings.
        textDetailsEvents.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_218));
        textDetailsEvents.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsMeetingLabel=(TextView) setView.findViewById(R.id.textDetailsMeetingLabel);
        textDetailsMeetingLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_400)));
        textDetailsMeetingLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsWithLabel= (TextView)setView.findViewById(R.id.textDetailsWithLabel);
        textDetailsWithLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_209)));
        textDetailsWithLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtDateDetailsLabel=(TextView)setView.findViewById(R.id.txtDateDetailsLabel);
        txtDateDetailsLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_398)));
        txtDateDetailsLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsTimeLabel=(TextView) setView.findViewById(R.id.txtTimeDetailsLabel);
        textDetailsTimeLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_399)));
        textDetailsTimeLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textSpecReq=(TextView)setView.findViewById(R.id.textSpecReq);
        textSpecReq.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_219));
        textSpecReq.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtAddToCalendar=(TextView) setView.findViewById(R.id.txtAddToCalendar);
        txtAddToCalendar.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_235));
        txtAddToCalendar.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView btnClose=(TextView) setView.findViewById(R.id.btn_close);
        btnClose.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_60));
        btnClose.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Close only sends 609 with null content; it sends no request and does not clear
        // currentItem.
        btnClose.setOnClickListener((new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.sendResponse(609, null);
            }
        }));
        btnSet.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_236));
        btnSet.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // The order matters: the listener gets 610 first, then the checkbox is copied, then a
        // non-cancelable indeterminate dialog is stored on the activity, and only then is the
        // request sent. The activity must be an extendLayouts or the cast throws before anything
        // is sent.
        btnSet.setOnClickListener((new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.sendResponse(610, null);
                saveToLocalCalendar=checkBoxSaveLocal.isChecked();
                ((extendLayouts)activity).pd = ProgressDialog.show(activity, "",activity.getResources().getString(R.string.menu_label_258) , true, false);
                // The request text is read at click time, so whatever the user typed goes into
                // custom_text.
                setMeetingOnServer(item,edittextRequest.getText().toString());
            }
        }));
    }


        /**
         * Posts a JSON booking to set_meeting.php and expects a getJSON call with
         * RESPONSE_SET_MEETING. When offline it only shows the no-internet toast; no request is
         * sent and the listener is not told.
         */
        public void setMeetingOnServer(PTMeetingObject item2, String customText){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            // The two timestamps are joined with a comma and split again. For example,
            // "1700000000" and "1700003600" become ["1700000000", "1700003600"]. An empty end
            // value leaves a single element after the split, so TimeStamps[1] throws and the catch
            // below stops the request.
            String dates = String.format("%s,%s", item2.getStartTimeStamp(), item2.getEndTimeStamp());
            String[] TimeStamps = dates.split(",");
            try {
                JSONObject JSQuery = new JSONObject();
                // custid is the device id from userData, so the server ties the booking to this
                // device rather than to a signed-in account.
                JSQuery.put("bizid", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                JSQuery.put("custid", userData.getDeviceId());
                JSQuery.put("emp_id", item2.getEmployeId());
                JSQuery.put("meet_type", item2.getMeetingTypeId());
                JSQuery.put("meet_name", item2.getMeetingTypeName());
                JSQuery.put("start_time", TimeStamps[0]);
                JSQuery.put("end_time", TimeStamps[1]);
                JSQuery.put("custom_text", customText);
                // userData wraps the query object into the string that apiClass sends as the
                // request body.
                String JSOutput = userData.getPostStringJson(JSQuery, true);
                // Set before execute so that afterMeetingSet has the item when the reply arrives.
                currentItem=item2;
                // A three-element array: the URL, the business id, and the body. The GET-style
                // requests below send only two elements or pass null in the second.
                new apiClass(RESPONSE_SET_MEETING, this, TalnonorApplication.getAppContext())
                        .execute(new String[]{String.format("%s/api/set_meeting.php", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())),
                                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                JSOutput});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Shows the shared custom toast layout of the activity with the error style.
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same panel as fillSetMeeting but for one date of a class. The date comes from getDate rather
     * than the start timestamp. The checkbox is bound before the panel is filled. The waiting
     * indicator is showPB rather than a stored ProgressDialog.
     */
    public void fillSetClass(final LinearLayout v, final PTCalendarClassDate clickedCard){
        LinearLayout setView=(LinearLayout) v.findViewById(R.id.appDetais);
        myImageLoader loader = new myImageLoader(activity);
        TextView txtDate=(TextView)setView.findViewById(R.id.txtDateDetails),
                txtTime=(TextView)setView.findViewById(R.id.txtTimeDetails);
        textDetailsMeeting=(TextView)setView.findViewById(R.id.textDetailsMeeting);
        textDetailsWith=(TextView)setView.findViewById(R.id.textDetailsWith);
        edittextRequest=(EditText)setView.findViewById(R.id.edittextRequest);
        TextView btnSet=(TextView) setView.findViewById(R.id.btn_setmeet);
        ImageView imgEmployee=(ImageView) setView.findViewById(R.id.detailsEmployeePic);
        checkBoxSaveLocal=(CheckBox) setView.findViewById(R.id.checkBoxSaveLocal);

        // getDate must be a numeric string for Long.valueOf, unlike the text start_date it is
        // copied from in getClassDatesFromJson if the server sends non-numeric dates.
        txtDate.setText(appHelpers.getDateFromTimestamp(Long.valueOf(clickedCard.getDate())));
        // Gives "10:00-11:00" with no spaces, which differs from the meeting panel's format.
        txtTime.setText(String.format("%s-%s",
                appHelpers.getTimeFromTimestamp(Long.valueOf(clickedCard.getStartTimeStamp())),
                appHelpers.getTimeFromTimestamp(Long.valueOf(clickedCard.getEndTimeStamp()))));
        textDetailsMeeting.setText(clickedCard.getClass_name());
        textDetailsWith.setText(clickedCard.getEmployee_name());
        edittextRequest.setText("");
        // Puts the cursor in the request field as soon as the panel opens.
        edittextRequest.requestFocus();
        try{
            loader.DisplayImage(clickedCard.getEmployee_pic(), activity,
                    imgEmployee,
                    String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                    100,
                    100,
                    R.drawable.avatar);
        }catch (Exception ex){
            if(ex.getMessage()!=null){
                Log.e("error", ex.getMessage());
            }
        }
        //setColors
        txtDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtTime.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsMeeting.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsWith.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        edittextRequest.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        GradientDrawable drawRequestErea = (GradientDrawable) edittextRequest.getBackground();
        drawRequestErea.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        drawRequestErea.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        //Set Lables
        GradientDrawable backDrawable = (GradientDrawable) setView.getBackground();
        backDrawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        TextView textDetailsEvents=(TextView) setView.findViewById(R.id.textDetailsEvents);
        textDetailsEvents.setText(activity.getResources().getString(R.string.menu_label_452));
        textDetailsEvents.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsMeetingLabel=(TextView) setView.findViewById(R.id.textDetailsMeetingLabel);
        textDetailsMeetingLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_400)));
        textDetailsMeetingLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsWithLabel= (TextView)setView.findViewById(R.id.textDetailsWithLabel);
        textDetailsWithLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_209)));
        textDetailsWithLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtDateDetailsLabel=(TextView)setView.findViewById(R.id.txtDateDetailsLabel);
        txtDateDetailsLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_398)));
        txtDateDetailsLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsTimeLabel=(TextView) setView.findViewById(R.id.txtTimeDetailsLabel);
        textDetailsTimeLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_399)));
        textDetailsTimeLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textSpecReq=(TextView)setView.findViewById(R.id.textSpecReq);
        textSpecReq.setText(activity.getResources().getString(R.string.menu_label_219));
        textSpecReq.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtAddToCalendar=(TextView) setView.findViewById(R.id.txtAddToCalendar);
        txtAddToCalendar.setText(activity.getResources().getString(R.string.menu_label_235));
        txtAddToCalendar.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView btnClose=(TextView) setView.findViewById(R.id.btn_close);
        btnClose.setText(activity.getResources().getString(R.string.menu_label_60));
        btnClose.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btnClose.setOnClickListener((new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.sendResponse(609, null);
            }
        }));
        btnSet.setText(activity.getResources().getString(R.string.menu_label_236));
        btnSet.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Same order as the meeting panel: notify 610, copy the checkbox, show the indicator, then
        // send the class booking.
        btnSet.setOnClickListener((new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.sendResponse(610, null);
                saveToLocalCalendar=checkBoxSaveLocal.isChecked();
                ((extendLayouts)activity).showPB(activity.getResources().getString(R.string.menu_label_27));
                setClassOnServer(clickedCard,edittextRequest.getText().toString());
            }
        }));
    }

    /**
     * Books a class date through a GET request with id 611. The reply goes to getJSON, which calls
     * addToLocalCalendar when the code is "1" and then passes the parsed JSON to the listener.
     */
    public void setClassOnServer(PTCalendarClassDate item, String customText) {
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            // A PTMeetingObject is built from the class date so that addToLocalCalendarDo, which
            // reads only currentItem's timestamps, works the same for classes and meetings. The
            // service id goes into the meeting id field.
            currentItem = new PTMeetingObject();
            currentItem.setEmployeName(item.getEmployee_name());
            currentItem.setMeetingTypeName(item.getClass_name());
            currentItem.setStartTimeStamp(item.getStartTimeStamp());
            currentItem.setEndTimeStamp(item.getEndTimeStamp());
            currentItem.setEmployeId(item.getEmployee_id());
            currentItem.setMeetingId(item.getService_id());
            // 611 is a literal here; getJSON has a matching branch for it.
            apiClass r = new apiClass(611, this, TalnonorApplication.getAppContext());
            try {
                // Only the comment is URL-encoded; for example, "a & b" becomes "a+%26+b", so it
                // cannot split the query string. The class and date ids are inserted as they are.
                String JSQuery = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s&dateId=%s&comments=%s",
                        appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                        "setClassesDates", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                        item.getClass_id(), item.getRecordID(),
                        URLEncoder.encode(customText, "utf-8"));
                // No body element, so apiClass receives just the URL and the business id.
                r.execute(new String[]{JSQuery, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()});
            }catch (Exception ex){
            }
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }


    /**
     * The "saved" toast is shown even when nothing is written to the device calendar. The write is
     * tried only when the user ticked the box and either calendar permission is granted. With READ
     * granted and WRITE denied, addToLocalCalendarDo queries the calendars but returns before
     * inserting.
     */
    private void addToLocalCalendar(){
        Toast.makeText(activity, activity.getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();
        if(saveToLocalCalendar && (ContextCompat.checkSelfPermission(this.activity,
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(this.activity,
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED))){

            addToLocalCalendarDo();
        }
        // The listener gets 609 with true whether or not the device calendar write happened.
        if(listener!=null) {
            listener.sendResponse(609, true);
        }
    }

    /**
     * Convenience entry with the flag set to true.
     */
    private void addToLocalCalendarDo(){
        addToLocalCalendarDo(true);
    }
    /**
     * Turns currentItem's second-based timestamps into milliseconds, passes them through
     * appHelpers.converLocalTimeToUtcTime, picks a target calendar, inserts one event and asks
     * appHelpers to add a reminder.
     */
    private void addToLocalCalendarDo(boolean clearCalendar){
        int calenderID = 0;
        String dates = String.format("%s,%s", currentItem.getStartTimeStamp(), currentItem.getEndTimeStamp());
        String[] TimeStamps = dates.split(",");
        // Seconds become milliseconds; for example, 1700000000 becomes 1700000000000. A
        // non-numeric timestamp throws NumberFormatException, which this method does not catch.
        Long startDateLocal=Long.parseLong(TimeStamps[0])*1000;
        Long endDateLocal=Long.parseLong(TimeStamps[1])*1000;
        // The inserted DTSTART and DTEND are these converted values, not the raw millisecond
        // values above.
        Long startDateUTC=appHelpers.converLocalTimeToUtcTime(startDateLocal);
        Long endDateUTC=appHelpers.converLocalTimeToUtcTime(endDateLocal);

        // Used only to name columns for getColumnIndex. The query below passes a null projection,
        // so every column is returned.
        String EVENT_PROJECTION[] = new String[] {
                CalendarContract.Calendars._ID,                           // 0
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 1
                CalendarContract.Calendars.OWNER_ACCOUNT,                 // 2
                CalendarContract.Calendars.ACCOUNT_NAME
        };
        // The calendar provider's calendars table, the same one
        // CalendarContract.Calendars.CONTENT_URI points to.
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");

        // ContentResolver.query may return null, for example when no calendar provider is
        // installed, and that case is handled just below.
        Cursor res=(activity.getContentResolver().query(calendars, null, null, null, null));
        // With no calendars at all, no event is written; addToLocalCalendar still sends the
        // listener its 609 response.
        if ((res == null) || (res.getCount() <= 0)){
            // No matching calendar found
            return;
        }

        // Pick the first calendar owned by its own account
        if(res.moveToFirst()) {
            // Column positions are looked up once, before the loop, and reused for each row.
            int PROJECTION_ID_INDEX = res.getColumnIndex(EVENT_PROJECTION[0]);
            int PROJECTION_OWNER_INDEX = res.getColumnIndex(EVENT_PROJECTION[2]);
            int PROJECTION_ACCOUNT_INDEX = res.getColumnIndex(EVENT_PROJECTION[3]);
            do {
                String calID = res.getString(PROJECTION_ID_INDEX);
                String ownerName = res.getString(PROJECTION_OWNER_INDEX);
                String accountName = res.getString(PROJECTION_ACCOUNT_INDEX);
                // The calenderID == 0 guard keeps the first match while the loop still walks the
                // remaining rows. For example, rows (3, owner acct1, account acct2), (5, acct1,
                // acct1), (7, acct2, acct2) give calendar 5.
                if (calenderID == 0 && (ownerName!=null && accountName!=null && ownerName.equals(accountName))) {
                    // Calendar ids are read as strings and must parse as integers.
                    calenderID = Integer.parseInt(calID);
                }
            } while (res.moveToNext());
            // The cursor is closed only on this path, after every row has been read.
            res.close();
        }

        //Stave into local calendar
        Calendar cal = Calendar.getInstance();

        // When no calendar's owner matches its account name, calendar 1 is used.
        if(calenderID==0) {
            calenderID=1;
        }
        ContentResolver contentResolver = activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // CalendarContract expects DTSTART and DTEND in milliseconds since the epoch, which is why
        // the seconds were multiplied by 1000 above.
        contentValues.put(CalendarContract.Events.DTSTART, startDateUTC);
        contentValues.put(CalendarContract.Events.DTEND, endDateUTC);
        // The title comes from the panel's meeting text view, so it matches what the user saw,
        // even for classes where currentItem holds the class name as well.
        contentValues.put(CalendarContract.Events.TITLE, textDetailsMeeting.getText().toString());
        // The description has two lines: the "with" name, then the request text, for example
        // "Dana\nwindow seat".
        contentValues.put(CalendarContract.Events.DESCRIPTION, String.format("%s\n%s",textDetailsWith.getText(), edittextRequest.getText()));
        contentValues.put(CalendarContract.Events.CALENDAR_ID, calenderID);
        // Marks the event as having an alarm; the reminder row itself is added after the insert.
        contentValues.put(CalendarContract.Events.HAS_ALARM, 1);
        // EVENT_TIMEZONE is required by the provider for timed events; the device's default zone
        // id is used.
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, cal.getTimeZone().getID());
        // Without WRITE_CALENDAR the method returns quietly, after the calendar lookup has already
        // run.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A successful insert returns the new event's Uri; null means nothing was inserted and no
        // reminder is added.
        Uri calendareventuri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);

        if(calendareventuri!=null) {

            // The event id is the last path segment; for example, ".../events/42" gives 42.
            long eventid = Long.parseLong(calendareventuri.getLastPathSegment());

            // Passes the new event id and 15 to appHelpers.setReminder, through the same content
            // resolver.
            appHelpers.setReminder(contentResolver, eventid, 15);
        }
    }

    /**
     * action is either one of this class's request ids or a literal such as 0, 608 to 612 or 300.
     * content depends on the action: null, true, a parsed JSONObject, a list of meetings, a
     * message, or the raw reply string.
     */
    public interface OnResponse {
        void sendResponse(int action, Object content);
    }

    /**
     * Upcoming events for the current business, read from the local table.
     */
    public static ArrayList<PTMeetingObject> get_events(){
        return get_events(false);
    }

    /**
     * By default, returns rows for the business whose start is at or after
     * appHelpers.startOfDay(), earliest first. With last set, the date filter is dropped and the
     * ascending order with limit 5 returns the five earliest stored rows.
     */
    public static ArrayList<PTMeetingObject> get_events(boolean last){
        ArrayList<PTMeetingObject> res=new ArrayList<PTMeetingObject>();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Long todayMidnight=appHelpers.startOfDay();
        // The business id and midnight value are formatted into the SQL text without quotes, so
        // both must be numeric for the comparison to work.
        String query=String.format("SELECT * FROM tbl_events where meet_biz_id=%s and meet_start_timestamp >= %s order by meet_start_timestamp", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), todayMidnight);
        if(last){
            query=String.format("SELECT * FROM tbl_events where meet_biz_id=%s order by meet_start_timestamp limit 5", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        }
        // An empty result leaves res empty and skips the loop.
        Cursor cursor = db.dbGetRows(query);
        if(cursor.getCount() > 0) {
            // moveToFirst positions the cursor on row one so that the do-while reads it before
            // moving on.
            cursor.moveToFirst();
            do{
                PTMeetingObject event=new PTMeetingObject();
                event.setMeetingId(cursor.getString(cursor.getColumnIndex("meet_id")));
                event.setSecondaryId(cursor.getString(cursor.getColumnIndex("meet_secondary_id")));
                event.setEmployeId(cursor.getString(cursor.getColumnIndex("meet_emp_id")));
                event.setEmployeName(cursor.getString(cursor.getColumnIndex("meet_emp_name")));
                event.setMeetingTypeId(cursor.getString(cursor.getColumnIndex("meet_type_id")));
                event.setMeetingTypeName(cursor.getString(cursor.getColumnIndex("meet_type_name")));
                event.setStartTimeStamp(cursor.getString(cursor.getColumnIndex("meet_start_timestamp")));
                event.setEndTimeStamp(cursor.getString(cursor.getColumnIndex("meet_end_timestamp")));
                event.setName(cursor.getString(cursor.getColumnIndex("meet_cust_name")));
                // afterMeetingSet does not fill meet_emp_pic in its insert, so rows written by
                // this class carry whatever that column's default is.
                event.setEmployePic(cursor.getString(cursor.getColumnIndex("meet_emp_pic")));
                res.add(event);
            }while (cursor.moveToNext());
        }
        return res;
    }

    /**
     * Parses each element on its own, so one element that cannot be read is skipped while the rest
     * are still returned.
     */
    public static ArrayList<PTMeetingObject> getMeetingList(JSONArray rows){
        ArrayList<PTMeetingObject> res= new ArrayList<PTMeetingObject>();
        for (int i = 0; i < rows.length(); i++) {
            try {
                //Create PTMeetingObject(s) from JSONArraY
                PTMeetingObject mt = getEventFromJson((JSONObject) rows.get(i));
                res.add(mt);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Fields are set in order, and the first missing required key aborts the rest. For example,
     * with no meet_type_name, the ids and employee name are set but the timestamps and picture
     * stay unset, and the partly filled object is still returned.
     */
    public static PTMeetingObject getEventFromJson(JSONObject jsonEvent){
        PTMeetingObject event=new PTMeetingObject();
        try{
            if(jsonEvent.has("meet_id")) {
                event.setMeetingId(jsonEvent.getString("meet_id"));
            }
            if(jsonEvent.has("meet_secondary_id")) {
                event.setSecondaryId(jsonEvent.getString("meet_secondary_id"));
            }
            // Unlike meet_id and meet_secondary_id, these keys are read without a has() check, so
            // they are required.
            event.setEmployeId(jsonEvent.getString("meet_emp_id"));
            event.setEmployeName(jsonEvent.getString("meet_emp_name"));
            event.setMeetingTypeId(jsonEvent.getString("meet_type_id"));
            event.setMeetingTypeName(jsonEvent.getString("meet_type_name"));
            event.setStartTimeStamp(jsonEvent.getString("meet_start_timestamp"));
            event.setEndTimeStamp(jsonEvent.getString("meet_end_timestamp"));
            if(jsonEvent.has("meet_cust_name")) {
                event.setName(jsonEvent.getString("meet_cust_name"));
            }
            if(jsonEvent.has("meet_price")) {
                // A price that is not a number throws NumberFormatException, which the catch
                // absorbs, so meet_emp_pic after it is also not read.
                event.setPrice(Float.valueOf(jsonEvent.getString("meet_price")));
            }
            event.setEmployePic(jsonEvent.getString("meet_emp_pic"));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return event;
    }

    /**
     * Code "0" means success: the booking is stored in tbl_events and the local-calendar step
     * runs. Any other code shows the string resource named by localized_no as an error.
     */
    private void afterMeetingSet(HashMap<String, Object> result){

        // result must contain a non-null "code", or toString throws NullPointerException.
        if(!result.get("code").toString().equals("0")){
            // Builds a resource name such as "menu_label_85" from localized_no "85". getIdentifier
            // returns 0 when there is no such string, and getString(0) then throws
            // Resources.NotFoundException.
            int res_id=activity.getResources().getIdentifier("menu_label_"+result.get("localized_no").toString(), "string", activity.getPackageName());
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(res_id), "error", false);
        }else{
            //Mark as saved meeting
            String dates = String.format("%s,%s", currentItem.getStartTimeStamp(), currentItem.getEndTimeStamp());
            // Same join-and-split as setMeetingOnServer, so start and end line up with the values
            // sent to the server.
            String[] TimeStamps = dates.split(",");

            dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
            // SQLite's insert or replace swaps out any row that clashes on a unique key. Every
            // value goes through sqlEscapeString, which wraps it in single quotes and doubles
            // inner quotes; for example, O'Neil becomes 'O''Neil'. The secondary id is always 0
            // and the customer name is empty.
            String sql=String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name) values " +
                            "(%s,0,%s,%s,%s,%s,%s,%s,%s,%s)",
                    DatabaseUtils.sqlEscapeString(String.valueOf(result.get("meeting_id"))),
                    DatabaseUtils.sqlEscapeString(String.valueOf(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())),
                    DatabaseUtils.sqlEscapeString(String.valueOf(currentItem.getEmployeId())),
                    DatabaseUtils.sqlEscapeString(currentItem.getEmployeName()),
                    DatabaseUtils.sqlEscapeString(String.valueOf(currentItem.getMeetingTypeId())),
                    DatabaseUtils.sqlEscapeString(currentItem.getMeetingTypeName()),
                    DatabaseUtils.sqlEscapeString(TimeStamps[0]),
                    DatabaseUtils.sqlEscapeString(TimeStamps[1]),
                    DatabaseUtils.sqlEscapeString(""));
            // The row is written before addToLocalCalendar, so a listener acting on the 609 that
            // follows will find the booking in get_events.
            db.dbExecuteSQL(sql);
            addToLocalCalendar();

        }

    }

    /**
     * Calls the full overload with null employee and service lists, so the parsed classes get no
     * shared lists attached.
     */
    public static ArrayList<PTCalendarClass> getClassesFromJson(JSONArray rows){
        ArrayList<PTEmployee> allEmployees=null;
        ArrayList<PTService> allServices=null;
        return  getClassesFromJson(rows, allEmployees, allServices);
    }

    /**
     * Every row is parsed inside one try, so a JSONException on a row ends parsing and only the
     * earlier rows are returned. For example, with three rows and row 1 missing employee_pic, the
     * result holds only row 0.
     */
    public static ArrayList<PTCalendarClass> getClassesFromJson(JSONArray rows, ArrayList<PTEmployee> allEmployees, ArrayList<PTService> allServices){
        ArrayList<PTCalendarClass> res= new ArrayList<PTCalendarClass>();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject classJSON = rows.getJSONObject(i);
                PTCalendarClass mt = new PTCalendarClass();
                // All these keys are required; a missing one raises the JSONException that stops
                // the loop.
                mt.setRecordID(classJSON.getString("recordID"));
                mt.setClass_name(classJSON.getString("class_name"));
                mt.setClass_description(classJSON.getString("class_description"));
                // org.json's getInt also accepts a numeric string such as "12"; non-numeric text
                // throws.
                mt.setClass_total_positions(classJSON.getInt("class_total_positions"));
                // Only "1" counts as true; "0", "true" or any other text gives false.
                mt.setBased_on_service(classJSON.getString("based_on_service").equals("1")?true:false);
                mt.setService_id(classJSON.getString("service_id"));
                mt.setClass_duration(classJSON.getString("class_duration"));
                mt.setDuration_units(classJSON.getString("duration_units"));
                mt.setEmployee_id(classJSON.getString("employee_id"));
                mt.setEmployee_name(classJSON.getString("employee_name"));
                mt.setEmployee_email(classJSON.getString("employee_email"));
                mt.setEmployee_pic(classJSON.getString("employee_pic"));
                if(classJSON.has("service_price")) {
                    mt.setService_price(Float.valueOf(classJSON.getString("service_price")));
                }
                if(classJSON.has("class_visible")) {
                    mt.setVisible(classJSON.getString("class_visible").equals("1") ? true : false);
                }
                // Each parsed class receives the same list object passed in by the caller.
                if(allEmployees!=null){
                    mt.setEmployees(allEmployees);
                }
                if(classJSON.has("dates")) {
                    // Parsed after the employee, service, name and position fields are set,
                    // because each date copies those values from its parent class.
                    mt.setDates(getClassDatesFromJson(classJSON.getJSONArray("dates"), mt));
                }
                if(allServices!=null){
                    mt.setServices(allServices);
                }
                res.add(mt);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Builds the dates of one class, copying the employee, service and class fields from
     * parentClass. A JSONException is caught inside, so a bad date drops that date and every later
     * one while the class itself is still returned.
     */
    public static ArrayList<PTCalendarClassDate> getClassDatesFromJson(JSONArray rows, PTCalendarClass parentClass){
        ArrayList<PTCalendarClassDate> res= new ArrayList<PTCalendarClassDate>();
        try{
            for (int i = 0; i < rows.length(); i++) {
                JSONObject classDateJSON = rows.getJSONObject(i);
                PTCalendarClassDate mt = new PTCalendarClassDate();
                mt.setRecordID(classDateJSON.getString("ccd_id"));
                // parentClass must already hold its employee and class fields; getClassesFromJson
                // sets them before calling here.
                mt.setEmployee_name(parentClass.getEmployee_name());
                mt.setEmployee_pic(parentClass.getEmployee_pic());
                mt.setEmployee_id(parentClass.getEmployee_id());
                mt.setService_id(parentClass.getService_id());
                // start_date, start_time and end_time are kept as text, and the timestamps below
                // are stored separately; fillSetClass later passes getDate to Long.valueOf.
                mt.setDate(classDateJSON.getString("start_date"));
                mt.setStartTime(classDateJSON.getString("start_time"));
                mt.setEndTime(classDateJSON.getString("end_time"));
                mt.setClass_id(parentClass.getRecordID());
                mt.setClass_name(parentClass.getClass_name());
                mt.setStartTimeStamp(classDateJSON.getString("start_timestamp"));
                mt.setEndTimeStamp(classDateJSON.getString("end_timestamp"));
                mt.setTaken_slots(classDateJSON.getInt("taken_slots"));
                // Places left is total minus taken, for example 12 - 9 = 3. Nothing clamps it, so
                // a date with more taken slots than positions gives a negative value.
                mt.setPlacesLeft(parentClass.getClass_total_positions()-mt.getTaken_slots());
                // Customer pictures are optional; without the key, the date keeps no customer list
                // from this method.
                if(classDateJSON.has("customersPics")) {
                    mt.setCustomers(getCustomersFromJson(classDateJSON.getJSONArray("customersPics")));
                }
                res.add(mt);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Reads only the "pic" field of each customer; the first element missing it ends the loop and
     * returns the ones read so far.
     */
    public static ArrayList<PTCustomer> getCustomersFromJson(JSONArray rows){
        ArrayList<PTCustomer> res= new ArrayList<PTCustomer>();
        try{
            for (int i = 0; i < rows.length(); i++) {
                JSONObject classCustomerJSON = rows.getJSONObject(i);
                PTCustomer mt = new PTCustomer();
                mt.setCust_pic(classCustomerJSON.getString("pic"));
                res.add(mt);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * The reply goes to getJSON as RESPONSE_GET_MEETINGS, which sends the listener a list of
     * PTMeetingObject. empId, typeId and dateFrom go into the query string unencoded.
     */
    public void getMeetingsListFromServer(String empId, String typeId, String dateFrom){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                Calendar cal = Calendar.getInstance();
                TimeZone tz = cal.getTimeZone();

                // Offset of the device zone from UTC in seconds at this moment, including daylight
                // saving. For example, UTC+2 gives 7200000 / 1000 = 7200 and UTC-5 gives -18000.
                int offsetFromUtc = tz.getOffset(cal.getTimeInMillis()) / 1000;
                new apiClass(RESPONSE_GET_MEETINGS, this, TalnonorApplication.getAppContext())
                        .execute(new String[]{
                                String.format("%s/api/get_meetings_list.php?bizid=%s&emp_id=%s&meet_type=%s&date_from=%s&offset=%s",
                                        appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                                        BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                        empId, typeId, dateFrom, offsetFromUtc),
                                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The admin requests send the app id from ((MyApp) activity).appData as bizid, unlike the
     * booking requests, which use the BizInfo business id. The activity must therefore be a MyApp.
     */
    public void getEmployeesFromServer(){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getEmployeesList",
                    ((MyApp) activity).appData.getAppId());

            // Id 300 is a literal; getJSON passes the raw reply string to the listener under 300.
            new apiClass(300, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same pattern as getEmployeesFromServer with the getServicesList action; the reply is
     * forwarded under GET_SERVICES.
     */
    public void getServicesFromServer(){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getServicesList",
                    ((MyApp) activity).appData.getAppId());

            new apiClass(GET_SERVICES, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The waiting indicator is shown before the request, and getJSON calls closePB when any reply
     * arrives.
     */
    public void deleteEmployee(String empId){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "deleteElement",
                    ((MyApp) activity).appData.getAppId(), empId);
            new apiClass(DELETE_EMPLOYEE, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The service id is an int here, formatted with %s into the query.
     */
    public void deleteService(int serviceId){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "deleteService",
                    ((MyApp) activity).appData.getAppId(), serviceId);
            new apiClass(DELETE_SERVICE, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * stateValue is sent verbatim as be_active, so the caller decides its encoding; getEmployees
     * reads "1" as active.
     */
    public void setEmployeeActive(String empId, String stateValue){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s&be_active=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "employeeStatus",
                    ((MyApp) activity).appData.getAppId(), empId, stateValue);
            new apiClass(ACTIVATE_EMPLOYEE, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * stateValue goes verbatim into bmt_active; getServices treats "1" as active.
     */
    public void setServiceActive(int serviceId, String stateValue){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s&bmt_active=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "serviceStatus",
                    ((MyApp) activity).appData.getAppId(), serviceId, stateValue);
            new apiClass(ACTIVATE_SERVICE, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * be_id, be_name and be_pic are required, and a row missing any of them is skipped entirely
     * because res.add is never reached. The other keys are optional.
     */
    public static ArrayList<PTEmployee> getEmployees(JSONArray rows){
        ArrayList<PTEmployee> res= new ArrayList<PTEmployee>();
        for (int i = 0; i < rows.length(); i++) {
            try {
                JSONObject mainEmployee=(JSONObject) rows.get(i);
                PTEmployee mt = new PTEmployee();
                // getString turns a numeric id into its text form, so both "7" and 7 are read as
                // "7".
                mt.setEmployeeId(mainEmployee.getString("be_id"));
                mt.setName(mainEmployee.getString("be_name"));
                mt.setEmployeePic(mainEmployee.getString("be_pic"));
                if(mainEmployee.has("be_mail")) {
                    mt.setEmail(mainEmployee.getString("be_mail"));
                }
                if(mainEmployee.has("be_job")) {
                    mt.setPosition(mainEmployee.getString("be_job"));
                }
                if(mainEmployee.has("be_phone")) {
                    mt.setPhone(mainEmployee.getString("be_phone"));
                }
                if(mainEmployee.has("be_active")) {
                    mt.setActive(mainEmployee.getString("be_active").equals("1")?true:false);
                }
                if(mainEmployee.has("work_hours")) {
                    // Work hours and services are passed on as raw JSONArrays, not turned into
                    // objects here.
                    mt.setWorkHours(mainEmployee.getJSONArray("work_hours"));
                }
                if(mainEmployee.has("services")) {
                    mt.setServices(mainEmployee.getJSONArray("services"));
                }
                res.add(mt);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * The loop variable is named mainEmployee but holds a service row. bmt_id and bmt_name are
     * required; the other keys are optional.
     */
    public static ArrayList<PTService> getServices(JSONArray rows){
        ArrayList<PTService> res= new ArrayList<PTService>();
        for (int i = 0; i < rows.length(); i++) {
            try {
                JSONObject mainEmployee=(JSONObject) rows.get(i);
                PTService mt = new PTService();
                // getInt requires a numeric id; text that is not a number skips the row.
                mt.setBmt_id(mainEmployee.getInt("bmt_id"));
                mt.setBmt_name(mainEmployee.getString("bmt_name"));
                if(mainEmployee.has("bmt_desc")) {
                    mt.setBmt_desc(mainEmployee.getString("bmt_desc"));
                }
                if(mainEmployee.has("bmt_size")) {
                    mt.setBmt_size(mainEmployee.getInt("bmt_size"));
                }
                if(mainEmployee.has("bmt_duration")) {
                    mt.setBmt_duration(mainEmployee.getString("bmt_duration"));
                }
                if(mainEmployee.has("bmt_mobile_active")) {
                    // As with the other flags, only "1" gives true.
                    mt.setBmt_mobile_active(mainEmployee.getString("bmt_mobile_active").equals("1")?true:false);
                }
                if(mainEmployee.has("bmt_capacity")) {
                    mt.setBmt_capacity(mainEmployee.getInt("bmt_capacity"));
                }
                if(mainEmployee.has("bmt_color")) {
                    mt.setBmt_color(mainEmployee.getString("bmt_color"));
                }

                if(mainEmployee.has("bmt_active")) {
                    mt.setBmt_active(mainEmployee.getString("bmt_active").equals("1")?true:false);
                }
                if(mainEmployee.has("employee")) {
                    mt.setEmployee(mainEmployee.getJSONArray("employee"));
                }
                res.add(mt);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Sends one {bmt_id, checked} entry per service, including unchecked ones, so the server
     * receives the full state. When offline, the listener gets 0 with the no-internet text instead
     * of a toast.
     */
    public void seveEmployeeServiceServer(String bizId, String empId, ArrayList<PTService> services){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            JSONArray serviceDetailsJSon = new JSONArray();
            // An empty list skips the loop and still sends "data=[]".
            if(services.size()>0) {
                for (int i = 0; i < services.size(); i++) {
                    PTService item = services.get(i);
                    JSONObject service = new JSONObject();
                    try {
                        service.put("bmt_id", item.getBmt_id());
                        service.put("checked", item.isConnected_to_employee());
                        serviceDetailsJSon.put(service);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The body is a form-style "data=" string holding the JSON text, for example
            // data=[{"bmt_id":4,"checked":true},{"bmt_id":9,"checked":false}] (org.json may order
            // keys differently).
            String params= String.format("data=%s", serviceDetailsJSon.toString());
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveEmployeeService", bizId,
                    empId);
            // Three elements, so this request carries a body, like setMeetingOnServer.
            new apiClass(SAVE_EMPLOYEE_SERVICE, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, bizId, params});
        }else {
            // listener is checked here, so this offline path also works with a null listener.
            if(listener!=null) {
                listener.sendResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Mirror of seveEmployeeServiceServer for one service: each employee's link to the service is
     * sent, including unlinked ones.
     */
    public void seveServiceEmployeeServer(String bizId, int serviceId, ArrayList<PTEmployee> employees) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            JSONArray employeeDetailsJSon = new JSONArray();
            if (employees.size() > 0) {
                for (int i = 0; i < employees.size(); i++) {
                    PTEmployee item = employees.get(i);
                    JSONObject service = new JSONObject();
                    try {
                        // The key here is bm_id, not the be_id used when reading employees.
                        service.put("bm_id", item.getEmployeeId());
                        service.put("checked", item.isConnectedToService());
                        employeeDetailsJSon.put(service);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Same "data=" form body, with employee entries.
            String params = String.format("data=%s", employeeDetailsJSon.toString());
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveServiceEmployee", bizId,
                    serviceId);
            new apiClass(SAVE_SERVICE_EMPLOYEE, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, bizId, params});
        } else {
            if (listener != null) {
                listener.sendResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * The reply is forwarded raw under GET_CLASSES; getClassesFromJson can parse its rows.
     */
    public void getClassesFromServer(){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getClassesList",
                    ((MyApp) activity).appData.getAppId());

            new apiClass(GET_CLASSES, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Unlike the other senders, this one checks no network and shows no offline message; a failure
     * only prints a stack trace.
     */
    public void addClassDate(String date, String hour, String classId, String duration, String recordId){
        try {
            JSONObject JSQuery = new JSONObject();
            JSQuery.put("date", date);
            JSQuery.put("time", hour);
            JSQuery.put("class_id", classId);
            // Keys are sent exactly as spelled, including "durtion", so renaming one changes the
            // body the server receives.
            JSQuery.put("durtion", duration);
            JSQuery.put("id", recordId);
            // The body is wrapped by userData in the same way as for the meeting booking.
            String JSOutput = userData.getPostStringJson(JSQuery, true);
            // The URL uses the MyApp app id, while the second element is the BizInfo business id.
            new apiClass(RESPONSE_ADD_DATE, this, TalnonorApplication.getAppContext())
                    .execute(new String[]{String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                            appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "addClassDate",
                            ((MyApp) activity).appData.getAppId()),
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                            JSOutput});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the indicator, then sends deleteClass with the class id; the reply is forwarded under
     * DELETE_CLASS.
     */
    public void deleteClass(String class_id){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&classid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "deleteClass",
                    ((MyApp) activity).appData.getAppId(), class_id);
            new apiClass(DELETE_CLASS, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same pattern for a single class date, with the reply forwarded under DELETE_DATE.
     */
    public void deleteDate(String date_id){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "deleteDate",
                    ((MyApp) activity).appData.getAppId(), date_id);
            new apiClass(DELETE_DATE, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * state is sent verbatim as tostate.
     */
    public void hideClass(String class_id, String state){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            String query = String.format("%s/api/app_admin.php?action=%s&bizid=%s&classid=%s&tostate=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "hideClass",
                    ((MyApp) activity).appData.getAppId(), class_id,  state);
            new apiClass(HIDE_CLASS, calendarManager.this, TalnonorApplication.getAppContext()).execute(new String[]{query, null});
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Builds currentItem the same way setClassOnServer does, then asks checkClassDates under an id
     * the caller picks. getJSON has branches for 608, 611 and 612; passing 611 would also run
     * addToLocalCalendar when the reply code is "1".
     */
    public void checkClassEvailble(PTCalendarClassDate item, int actionNum) {
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            // currentItem is replaced here too, so a later local-calendar write uses this class
            // date.
            currentItem = new PTMeetingObject();
            currentItem.setEmployeName(item.getEmployee_name());
            currentItem.setMeetingTypeName(item.getClass_name());
            currentItem.setStartTimeStamp(item.getStartTimeStamp());
            currentItem.setEndTimeStamp(item.getEndTimeStamp());
            currentItem.setEmployeId(item.getEmployee_id());
            currentItem.setMeetingId(item.getService_id());
            // actionNum should match a getJSON branch, or the reply is dropped after the indicator
            // is closed.
            apiClass r = new apiClass(actionNum, this, TalnonorApplication.getAppContext());
            try {
                // No comment parameter, unlike the setClassesDates request.
                String JSQuery = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s&dateId=%s",
                        appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                        "checkClassDates", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                        item.getClass_id(), item.getRecordID());
                r.execute(new String[]{JSQuery, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()});
            }catch (Exception ex){
            }
        }else{
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }



    /**
     * Every reply first tries closePB. The checks below are separate ifs rather than else-ifs, but
     * since all ids are distinct, one reply matches at most one branch.
     */
    @Override
        public void getJSON(int reqId, String output) {

            // The catch absorbs failures such as the activity not being an extendLayouts, so the
            // reply is still handled.
            try {
                ((extendLayouts) activity).closePB();
            } catch (Exception ex) {
            }
        //parse from json to hashmap
        if(reqId==0){
            // A reply with id 0 is turned into a failed booking with code "10" and localized_no
            // "85", so afterMeetingSet shows the resource menu_label_85 as an error.
            HashMap<String,Object> result=new HashMap<>();
            result.put("code", "10");
            result.put("meeting_id", "0");
            result.put("localized_no", "85");
            afterMeetingSet(result);
        }


        if(reqId==RESPONSE_SET_MEETING){

            // The result map mirrors the keys afterMeetingSet reads.
            HashMap<String,Object> result=new HashMap<>();
            try {
                // The reply must be a JSON object with a "result" object holding code, meeting_id
                // and localized_no. A missing key throws JSONException here, which is only
                // printed, so afterMeetingSet is never called and the listener hears nothing.
                JSONObject JSObject=new JSONObject(output);
                result.put("code", JSObject.getJSONObject("result").getString("code"));
                result.put("meeting_id", JSObject.getJSONObject("result").getString("meeting_id"));
                result.put("localized_no", JSObject.getJSONObject("result").getString("localized_no"));
                afterMeetingSet(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(reqId==RESPONSE_GET_MEETINGS){
            ArrayList<PTMeetingObject> res=new ArrayList<>();
            // "0" becomes a one-element list whose employee id is "error", which the listener can
            // check for.
            if(output.equalsIgnoreCase("0")) {
                PTMeetingObject ptEmptyMeetinObject=new PTMeetingObject();
                ptEmptyMeetinObject.setEmployeId("error");
                res.add(ptEmptyMeetinObject);
            }else{
                // An empty reply sends an empty list; a reply that cannot be parsed also leaves
                // res empty, because res is replaced only after rows parse.
                if (!output.equals("")) {
                    try {
                        JSONObject rowsArray = new JSONObject(output);
                        // A JSON object with no keys is treated like "0" and gets the "error"
                        // placeholder.
                        if (rowsArray.length() == 0) {
                            PTMeetingObject ptEmptyMeetinObject=new PTMeetingObject();
                            ptEmptyMeetinObject.setEmployeId("error");
                            res.add(ptEmptyMeetinObject);
                        } else {
                            // Expects the meetings under a "rows" array inside the object.
                            res=getMeetingList(rowsArray.getJSONArray("rows"));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            // Sent whatever the outcome, so the listener always gets a list, possibly empty or
            // holding only the placeholder.
            listener.sendResponse(RESPONSE_GET_MEETINGS, res);
        }

        // A class booking reply. On code "1", addToLocalCalendar runs first and sends 609 with
        // true, then the parsed reply is sent under 611, so a successful booking produces two
        // callbacks in that order.
        if(reqId==611){
            try {
                JSONObject response = new JSONObject(output);
                if(response.getString("code").equals("1")){
                    addToLocalCalendar();
                }
                // Sent for every parsed reply, including failures, so the listener reads the code
                // from the JSON.
                listener.sendResponse(611, response);
            }catch (JSONException ex) {
                // A reply that is not JSON becomes 609 with null, the same signal the Close button
                // sends.
                listener.sendResponse(609, null);
            ex.printStackTrace();
            }
        }

        // 612 and 608 only parse and forward; neither touches tbl_events or the device calendar.
        if(reqId==612){
            try {
                JSONObject response = new JSONObject(output);
                listener.sendResponse(612, response);
            }catch (JSONException ex) {
                listener.sendResponse(609, null);
                ex.printStackTrace();
            }
        }

        if(reqId==608){
            try {
                JSONObject response = new JSONObject(output);
                listener.sendResponse(608, response);
            }catch (JSONException ex) {
                listener.sendResponse(609, null);
                ex.printStackTrace();
            }
        }

        // The admin replies are forwarded as raw strings, and only when a listener is set.
        if(reqId==300 && listener!=null){
            listener.sendResponse(300, output);
        }



        // The listener parses these itself, for example with getServices or getClassesFromJson.
        if(reqId==GET_SERVICES && listener!=null){
            listener.sendResponse(GET_SERVICES, output);
        }

        if(reqId==DELETE_EMPLOYEE && listener!=null){
            listener.sendResponse(DELETE_EMPLOYEE, output);
        }

        if(reqId==DELETE_SERVICE && listener!=null){
            listener.sendResponse(DELETE_SERVICE, output);
        }

        if(reqId==ACTIVATE_EMPLOYEE && listener!=null){
            listener.sendResponse(ACTIVATE_EMPLOYEE, output);
        }

        if(reqId==ACTIVATE_SERVICE && listener!=null){
            listener.sendResponse(ACTIVATE_SERVICE, output);
        }

        if(reqId==SAVE_EMPLOYEE_SERVICE && listener!=null){
            listener.sendResponse(SAVE_EMPLOYEE_SERVICE, output);
        }

        if(reqId==SAVE_SERVICE_EMPLOYEE && listener!=null){
            listener.sendResponse(SAVE_SERVICE_EMPLOYEE, output);
        }

        if(reqId==GET_CLASSES && listener!=null){
            listener.sendResponse(GET_CLASSES, output);
        }

        if(reqId==DELETE_CLASS && listener!=null){
            listener.sendResponse(DELETE_CLASS, output);
        }

        if(reqId==DELETE_DATE && listener!=null){
            listener.sendResponse(DELETE_DATE, output);
        }

        if(reqId==HIDE_CLASS && listener!=null){
            listener.sendResponse(HIDE_CLASS, output);
        }

        if(reqId==RESPONSE_ADD_DATE && listener!=null){
            listener.sendResponse(RESPONSE_ADD_DATE, output);
        }
    }



}
