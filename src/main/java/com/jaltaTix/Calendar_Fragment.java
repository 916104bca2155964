/*
 * Lets the user book an appointment by choosing an employee and a meeting type in two spinners,
 * with an optional date, and also lists the business's classes on a second tab. onCreate turns the
 * preselected ids from the arguments, or the business defaults in main-menu mode, into placeholder
 * selections. onCreateView then calls fillInfo, which builds the tabs and buttons and starts two
 * loads. getData fetches employees and meeting types on a background thread, each list filtered by
 * the other's current choice, and passes the results to mainHandler, which rebuilds both spinners.
 * Changing either spinner runs getData again, and picking a date or pressing search opens the
 * set-meeting screen through searchAppointments.
 */
package com.jaltaTix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldeto.ClassesAdapter;
import com.meldeto.employeeAdapter;
import com.meldeto.meetingAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTMeetingDetail;
import com.biz.dataManagement.PTMeetingObject;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.models.calendarManager;
import com.talnonor.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import user.userData;

/**
 * Serves as its own listener for the date picker, the time picker, the apiClass JSON callback and
 * the calendarManager response, but only the date and JSON callbacks do any work.
 */
public class Calendar_Fragment extends extendBaseFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, apiClass.OnJsonComplete, calendarManager.OnResponse {

    ListView list, listClasses;
    private static final int CLOSE_SET_MEETING = 1, CLOSE_KEYBOARD = 2, ADD_TO_LOCAL_CALENDAR = 3, RESPONSE_GET_MEETINGS = 4;
    /**
     * A Handler with no looper argument binds to the thread that builds the fragment. The static
     * nested class holds the fragment weakly, so queued messages do not keep a finished fragment
     * reachable and are ignored once it is collected.
     */
    private final mainHandler handler = new mainHandler(this);
    public final String DATEPICKER_TAG = "datepicker";
    TabHost host;
    ArrayList<PTMeetingObject> responseLevel = new ArrayList<>();
    myImageLoader imageLoader;
    ClassesAdapter classAdapter = null;

    private int employeesLayoutInitialHeight, meetingsLayoutInitialHeight;
    private float resultLayoutHeight;
    LinearLayout imageLayout;

    private CheckBox checkBoxSaveLocal;
    private TextView changeEmployeeButton, changeMeetingButton;
    private LinearLayout resultLayout;

    /**
     * Set to "employee" or "meeting" by whichever spinner last caused a reload.
     */
    private String selectingObject = "";
    private boolean isResultLayoutVisible, inProgressEmployee = false, inProgressMeeting = false, isLayoutReady;
    /**
     * The value "-1" means nothing is preselected. fillMeetingsCB resets both ids to "-1" after
     * the first spinner fill, so later reloads do not pull the selection back to them.
     */
    private String preSelectedEmployeeId, preSelectedMeetingTypeId;
    /**
     * Not used by the shown code.
     */
    private HashMap<String, Object> newEventRsponse;
    /**
     * Either a full list entry or, until the lists arrive, a placeholder that carries only an id.
     * An empty id stands for the blank "no choice" entry.
     */
    private PTMeetingDetail meetingDetailSelected;

    /**
     * Reused by getData, first for the employee response and then for the meeting type response.
     * Each call overwrites it.
     */
    private ArrayList<HashMap<String, String>> responseData = new ArrayList<>();
    /**
     * The backing lists for both spinner adapters. Only the handler's thread replaces their
     * contents, and after a load index 0 is always the blank entry.
     */
    private ArrayList<PTEmployee> employeesArray = new ArrayList<>();
    private ArrayList<PTMeetingDetail> appointmentTypesArray = new ArrayList<>();
    private PTEmployee employeSelected;
    /**
     * Holds the Unix timestamp string made from the date button's text. It stays empty until a
     * date is picked and is passed on as "selected_dates".
     */
    private String selectedDate = "";

    /**
     * The date button, stored on click so that btn_date_Select can write the picked date back into
     * it.
     */
    private TextView prevDate = null;


    /**
     * The index of the last selected tab. onResume uses it to restore the tab after the view is
     * recreated.
     */
    int lastTab = 0;
    final int OpeningReasonAddMeeting = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        Bundle myBundle = getArguments();

        // A missing argument becomes "-1", which every check below treats as "nothing
        // preselected".
        preSelectedEmployeeId = myBundle.getString("preSelectedEmployeeId") == null ? "-1" : myBundle.getString("preSelectedEmployeeId");
        preSelectedMeetingTypeId = myBundle.getString("preSelectedMeetingTypeId") == null ? "-1" : myBundle.getString("preSelectedMeetingTypeId");
        fillBundele();

        // When modID is "0", the fragment acts as the main menu. The module id, the title and the
        // default employee and meeting come from the business properties and replace the ids read
        // from the arguments.
        if (modID.equals("0")) {
            modID = "17";
            biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            preSelectedEmployeeId = BizInfo.BizProperty.get_biz_cal_def_employee();
            preSelectedMeetingTypeId = BizInfo.BizProperty.get_biz_cal_def_meeting();
            isMainMenu = true;
        }

        // Creates a meeting object holding only the preselected id. getData can then filter
        // employees by it before any list exists, and it is later swapped for the real list entry
        // with the same id.
        if (!preSelectedMeetingTypeId.equals("-1")) {
            PTMeetingDetail meeting = new PTMeetingDetail();
            meeting.setName("");
            meeting.setMeetingId(preSelectedMeetingTypeId);
            meetingDetailSelected = meeting;
        }

        // Does the same for the employee, so the first meeting type request can be filtered by
        // this id.
        if (!preSelectedEmployeeId.equals("-1")) {
            PTEmployee employee = new PTEmployee();
            employee.setName("");
            employee.setEmployeeId(preSelectedEmployeeId);
            employee.setEmployeePic("");
            employeSelected = employee;
        }
    }

    @Override
    public View onCreateView(LayoutInflater myInflater, ViewGroup myContainer, Bundle savedInstanceState) {
        super.onCreateView(myInflater, myContainer, savedInstanceState);
        mainLayout = myInflater.inflate(R.layout.addappointment, myContainer, false);
        this.myInflater = myInflater;
        this.myContainer = myContainer;
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);
        customerID = userData.deviceID;
        showNested(false);
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);

        // When online, customer data is filled only outside main-menu mode, while fillInfo runs in
        // both modes. When offline, a notice replaces the search area and the progress indicator
        // is closed, so fillInfo never runs and host stays null.
        if (appHelpers.isOnline(activity)) {
            if (!isMainMenu) {
                fillCustData(false);
            }

            fillInfo();
        } else {
            TextView txtInternet = (TextView) mainLayout.findViewById(R.id.noInternetText);
            txtInternet.setVisibility(View.VISIBLE);
            txtInternet.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            txtInternet.setText(getResources().getString(R.string.menu_label_374));
            mainLayout.findViewById(R.id.searchWrapper).setVisibility(View.GONE);

            ((extendLayouts) getActivity()).closePB();
        }


        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR);
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);

        // Either calendar permission missing triggers the request.
        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
            // Requests both permissions together, so one dialog covers whichever is missing. The
            // result comes back under the MY_PERMISSIONS_CALENDAR request code.
            String[] permission = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            requestPermissions(permission, MY_PERMISSIONS_CALENDAR);
        }

        if (isMainMenu) {
            fillLogo();

        }

        return mainLayout;
    }

    /**
     * Builds the two tabs, themes the labels and buttons, and wires up search and the date picker.
     * It then starts both loads: getData for the spinners, and an apiClass request with code 2
     * whose JSON reaches getJSON and then fillClasses.
     */
    private void fillInfo() {

        TextView hintText = (TextView) mainLayout.findViewById(R.id.selectApoitmentsTXT);
        LinearLayout searchWrapper = (LinearLayout) mainLayout.findViewById(R.id.searchWrapper);
        LinearLayout imageMainLogoShade = (LinearLayout) mainLayout.findViewById(R.id.imageMainLogoShade);

        host = ((TabHost) mainLayout.findViewById(R.id.tabHost));
        // A TabHost found with findViewById must have setup() called before addTab works.
        host.setup();
        host.getTabWidget().setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // The first tab, "appointment", shows tabHome with the spinners, and the second, "class",
        // shows tabCalendar with the class list.
        TabHost.TabSpec montSpec = host.newTabSpec("appointment");
        montSpec.setContent(R.id.tabHome);
        montSpec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_442)));
        host.addTab(montSpec);

        montSpec = host.newTabSpec("class");
        montSpec.setContent(R.id.tabCalendar);
        montSpec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_443)));
        host.addTab(montSpec);

        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                lastTab = host.getCurrentTab();
                SetTabColors();
            }
        });

        // Colors the tabs once at startup, because the change listener fires only on later tab
        // switches.
        SetTabColors();

        if (appHelpers.isNullOrEmpty(biz_mod_mod_name)) {
            biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
        }
        setMainLabel(biz_mod_mod_name);

        // In main-menu mode both tab indicators are hidden and the bar is made transparent, so the
        // user cannot switch away from the current tab.
        if (isMainMenu) {

            host.getTabWidget().getChildAt(0).setVisibility(View.GONE);
            host.getTabWidget().getChildAt(1).setVisibility(View.GONE);

            host.getTabWidget().setBackgroundColor(Color.TRANSPARENT);

            hintText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            hintText.setText(String.format("%s:", getResources().getString(R.string.menu_label_217)));
            imageMainLogoShade.setVisibility(View.VISIBLE);

        }

        resultLayout = (LinearLayout) mainLayout.findViewById(R.id.resultLayout);
        TextView button = (TextView) mainLayout.findViewById(R.id.searchButton);
        TextView withTitle = (TextView) mainLayout.findViewById(R.id.appointmentWithText);
        TextView typeTitle = (TextView) mainLayout.findViewById(R.id.appointmentTypeText);

        LinearLayout seperator = (LinearLayout) mainLayout.findViewById(R.id.seperator);
        LinearLayout seperator_two = (LinearLayout) mainLayout.findViewById(R.id.seperator_two);

        withTitle.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        withTitle.setText(getResources().getString(R.string.menu_label_213));
        typeTitle.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        typeTitle.setText(getResources().getString(R.string.menu_label_214));

        seperator.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        seperator_two.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        button.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        button.setText(getResources().getString(R.string.menu_label_80));

        ((GradientDrawable) button.getBackground()).setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAppointments();
            }
        });

        // ClassList
        ColorDrawable divColor = new ColorDrawable(
                Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        listClasses = (ListView) mainLayout.findViewById(R.id.listClasses);

        listClasses.setDivider(divColor);
        listClasses.setDividerHeight(0);

        TextView buttonDay = (TextView) mainLayout.findViewById(R.id.btn_dates);
        // This text is set before the TextWatcher below is attached, so the initial label does not
        // start a search.
        buttonDay.setText(getResources().getString(R.string.menu_label_216));
        buttonDay.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        ((GradientDrawable) buttonDay.getBackground()).setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        buttonDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prevDate = (TextView) view;
                String mDate;
                // Text containing "/" is a date picked earlier. Otherwise the button still shows
                // its label, so today's date is taken from the current Unix time in seconds.
                if (prevDate.getText().toString().contains("/")) {
                    mDate = prevDate.getText().toString();
                } else {
                    mDate = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000);
                }

                int mYear, mMonth, mDay;

                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Parses the date in the same order btn_date_Select writes it: month/day/year when
                // country is "1", and day/month/year otherwise. For example, "03/15/2024" with
                // country "1" gives year 2024, month 2 (zero-based) and day 15.
                if (!appHelpers.isNullOrEmpty(mDate)) {
                    String[] date = mDate.split("/");
                    if (userData.country.equals("1")) {
                        mYear = Integer.parseInt(date[2]);
                        mMonth = Integer.parseInt(date[0]) - 1;
                        mDay = Integer.parseInt(date[1]);
                    } else {
                        mYear = Integer.parseInt(date[2]);
                        mMonth = Integer.parseInt(date[1]) - 1;
                        mDay = Integer.parseInt(date[0]);
                    }
                }

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        Calendar_Fragment.this,
                        mYear, mMonth, mDay, true);

                datePickerDialog.setVibrate(true);
                // Limits the years the picker offers to 1930 through 2028.
                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        // btn_date_Select writes the picked date with setText, so every picked date arrives here.
        // It becomes a timestamp and a search starts at once, opening the set-meeting screen if at
        // least one choice is made.
        buttonDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectedDate = appHelpers.getTimestampFromDate(editable.toString()).toString();
                searchAppointments();
            }
        });

        // Sends an empty filter for both lists only when neither an employee nor a meeting type
        // was preselected. Otherwise each list is filtered by the other's preselected id.
        getData(preSelectedEmployeeId.equals("-1") && preSelectedMeetingTypeId.equals("-1"));

        TextView textClassList = (TextView) mainLayout.findViewById(R.id.textClassList);
        textClassList.setText(getResources().getString(R.string.menu_label_445));
        textClassList.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (appHelpers.isOnline(getContext())) {
            ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.menu_label_234));
            // Response code 2 is how getJSON recognises this request. The URL uses the session's
            // base address, the "getClasses" action and the business id, and the business id is
            // also passed separately.
            apiClass job = new apiClass(2, this, getContext());
            String urla = "%s/api/user_class.php?action=%s&bizid=%s";

            job.execute(
                    String.format(urla, appHelpers.getSession("talnonorUrl", getContext()), "getClasses", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * Turns the classes JSON into PTCalendarClass items and shows them. myList is final so the
     * click listener can map the clicked position to its item, which is passed on as "card_data"
     * to the Class_Info fragment.
     */
    private void fillClasses(final JSONArray responseObject) {
        final ArrayList<PTCalendarClass> myList = calendarManager.getClassesFromJson(responseObject);
        classAdapter = new ClassesAdapter(getActivity(), myList, R.layout.classes_selector);
        listClasses.setAdapter(classAdapter);
        classAdapter.notifyDataSetChanged();

        listClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long i1) {
                PTCalendarClass objItem = myList.get(i);

                Bundle args = new Bundle();
                args.putString("Label", objItem.getClass_name());
                args.putString("Layout", "class");
                args.putString("ms_view_type", "Class_Info");
                args.putString("modID", modID);
                args.putString("biz_id", biz_id);
                args.putString("biz_num_mod", biz_num_mod);
                // Removes backslash escaping from quote characters, so for example Yoga\'s becomes
                // Yoga's and \" becomes ".
                String moduleName = objItem.getClass_name().replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"");
                args.putString("biz_mod_mod_name", moduleName);
                args.putSerializable("card_data", objItem);
                ((extendLayouts) getActivity()).changeFragment(args);
            }
        });
    }

    /**
     * Runs two blocking API calls on a new thread. Employees are fetched first, filtered by the
     * current meeting type unless isReset is set, so any preselected employee is found before the
     * meeting type request is filtered by that employee's id.
     */
    private void getData(final Boolean isReset) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // With isReset or no meeting chosen, the empty string requests employees with
                    // no meeting filter.
                    responseData = appApi.get_employees(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), isReset || meetingDetailSelected == null ? "" : meetingDetailSelected.getMeetingId(), getActivity());
                    final ArrayList<PTEmployee> newEmployees = new ArrayList<>();

                    // Each list starts with a blank entry whose id is empty. It is the spinner's
                    // "no choice" row, and searchAppointments tests for that empty id.
                    PTEmployee emp = new PTEmployee();
                    emp.setName("");
                    emp.setEmployeeId("");
                    emp.setEmployeePic("");
                    newEmployees.add(emp);

                    for (int i = 0; i < responseData.size(); i++) {
                        HashMap<String, String> item = responseData.get(i);
                        PTEmployee item_emp = new PTEmployee();
                        item_emp.setName(item.get("_value"));
                        item_emp.setEmployeeId(item.get("_id"));
                        item_emp.setEmployeePic(item.get("_pic"));

                        newEmployees.add(item_emp);

                        // Replaces the placeholder from onCreate with the full entry, which has a
                        // name and picture. Once the preselected id is reset to "-1", this no
                        // longer matches.
                        if (item.get("_id").equals(preSelectedEmployeeId)) {
                            employeSelected = item_emp;
                        }
                    }

                    // Reads employeSelected after the loop above, so a preselected employee
                    // already filters this request.
                    responseData = appApi.get_meet_types(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), isReset || employeSelected == null ? "" : employeSelected.getEmployeeId(), getActivity());

                    final ArrayList<PTMeetingDetail> newMeetings = new ArrayList<>();
                    PTMeetingDetail item = new PTMeetingDetail();
                    item.setName("");
                    item.setMeetingId("");
                    newMeetings.add(item);

                    for (int i = 0; i < responseData.size(); i++) {
                        HashMap<String, String> mListItem = responseData.get(i);

                        PTMeetingDetail list_item = new PTMeetingDetail();
                        list_item.setName(mListItem.get("_value"));
                        list_item.setMeetingId(mListItem.get("_id"));

                        newMeetings.add(list_item);

                        if (mListItem.get("_id").equals(preSelectedMeetingTypeId)) {
                            meetingDetailSelected = list_item;
                        }
                    }
                    ((extendLayouts) getActivity()).closePB();

                    // post and sendEmptyMessage go into the same queue in order. The lists are
                    // therefore replaced on the handler's thread before message 1 rebuilds the
                    // spinners, and the adapters' lists are never changed from this background
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            employeesArray.clear();
                            employeesArray.addAll(newEmployees);
                            appointmentTypesArray.clear();
                            appointmentTypesArray.addAll(newMeetings);
                        }
                    });
                    handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        Log.e("Error", e.getMessage());
                    }
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(2);
                }
            }
        });
        thread.start();
    }

    /**
     * Fills the employee spinner, selects the current employee, and reloads both lists when the
     * user picks a different one.
     */
    private void fillEmployeeCB() {
        Spinner spinnerEmployee = (Spinner) mainLayout.findViewById(R.id.spinnerEmployee);

        try {
            // Reads Spinner's private mPopup field to cap the dropdown at 700 px. If the field is
            // absent or is not a ListPopupWindow, the exception is ignored and the default height
            // stays.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow.
            android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(spinnerEmployee);
            // Set popupWindow height to 700px
            popupWindow.setHeight(700);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        spinnerEmployee.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);

        Drawable popup_bg = ContextCompat.getDrawable(getActivity(), R.drawable.spinner_background);
        popup_bg.setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_ATOP);
        spinnerEmployee.setPopupBackgroundDrawable(popup_bg);

        // Finds the current employee's position by id. If nothing matches, position 0 is used,
        // which is the blank entry.
        int selection = 0;
        if (employeSelected != null) {
            for (int i = 0; i < employeesArray.size(); i++) {
                if (employeesArray.get(i).getEmployeeId().equals(employeSelected.getEmployeeId())) {
                    selection = i;
                    break;
                }
            }
        }

        spinnerEmployee.setAdapter(new employeeAdapter(getActivity(), employeesArray, selection));
        spinnerEmployee.setSelection(selection);
        // Spinner also reports its initial selection to this listener. The id comparison below
        // makes that report a no-op, so rebuilding the spinners after a reload does not start
        // another reload.
        spinnerEmployee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a real change of id reloads. With no selection yet, the listener just
                // adopts the item at position 0 without calling getData.
                if (employeSelected != null) {
                    if (!employeSelected.getEmployeeId().equals(employeesArray.get(i).getEmployeeId())) {
                        selectingObject = "employee";
                        employeSelected = employeesArray.get(i);
                        getData(false);
                    }
                } else {
                    employeSelected = employeesArray.get(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Works like fillEmployeeCB for meeting types. It runs second after each load, so it also
     * clears the preselected ids once both spinners show them.
     */
    private void fillMeetingsCB() {

        Spinner spinnerMeeting = (Spinner) mainLayout.findViewById(R.id.spinnerMeeting);

        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow.
            android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(spinnerMeeting);
            // Set popupWindow height to 700px
            popupWindow.setHeight(700);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...

        }

        spinnerMeeting.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);

        Drawable popup_bg = ContextCompat.getDrawable(getActivity(), R.drawable.spinner_background);
        popup_bg.setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_ATOP);
        spinnerMeeting.setPopupBackgroundDrawable(popup_bg);

        int selection = 0;
        if (meetingDetailSelected != null) {
            for (int i = 0; i < appointmentTypesArray.size(); i++) {
                // Matches by id rather than by object, because the selection may still be the
                // placeholder created in onCreate.
                if (appointmentTypesArray.get(i).getMeetingId().equals(meetingDetailSelected.getMeetingId())) {
                    selection = i;
                    break;
                }
            }
        }

        spinnerMeeting.setAdapter(new meetingAdapter(getActivity(), appointmentTypesArray, selection));
        spinnerMeeting.setSelection(selection);
        spinnerMeeting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A different meeting type reloads both lists, with employees now filtered by the
                // new meeting id.
                if (meetingDetailSelected != null) {
                    if (!meetingDetailSelected.getMeetingId().equals(appointmentTypesArray.get(i).getMeetingId())) {
                        selectingObject = "meeting";
                        meetingDetailSelected = appointmentTypesArray.get(i);
                        getData(false);

                    }
                } else {
                    meetingDetailSelected = appointmentTypesArray.get(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // From here on, only the user's choices drive the selections and getData no longer matches
        // preselected ids.
        if (!preSelectedEmployeeId.equals("-1") || !preSelectedMeetingTypeId.equals("-1")) {
            preSelectedEmployeeId = "-1";
            preSelectedMeetingTypeId = "-1";
        }
    }

    /**
     * Opens the Class_Set_Meeting fragment with the chosen employee id, meeting id and date. It
     * stops with a message when offline or when both choices are empty.
     */
    private void searchAppointments() {

        if (!appHelpers.isOnline(getActivity())) {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }

        // A selection not yet set counts as the empty "no choice" value. The search is refused
        // only when both ids are the empty "no choice"
        // value.
        if ((employeSelected == null || employeSelected.getEmployeeId().isEmpty()) && (meetingDetailSelected == null || meetingDetailSelected.getMeetingId().isEmpty())) {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_328), "error");
            return;
        }

        fromPush = "0";

        Bundle args = new Bundle();
        args.putString("Label", "");
        args.putString("Layout", "class");
        args.putString("ms_view_type", "Class_Set_Meeting");
        args.putString("modID", modID);
        args.putString("biz_id", biz_id);
        args.putString("biz_num_mod", biz_num_mod);
        args.putString("biz_mod_mod_name", "");
        args.putString("emp_id", employeSelected == null ? "" : employeSelected.getEmployeeId());
        args.putString("meet_id", meetingDetailSelected == null ? "" : meetingDetailSelected.getMeetingId());
        // Stays empty when no date has been picked.
        args.putString("selected_dates", selectedDate);
        ((extendLayouts) getActivity()).changeFragment(args);
    }

    /**
     * The picker's month is zero-based, so one is added and day and month are padded to two
     * digits. For example, 2024, 2, 5 becomes "03/05/2024" when country is "1" and "05/03/2024"
     * otherwise. Setting the text fires the button's TextWatcher.
     */
    public void btn_date_Select(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear = monthOfYear + 1;
        String day = String.format(Locale.ENGLISH, "%02d", dayOfMonth);
        String month = String.format(Locale.ENGLISH, "%02d", monthOfYear);
        if (userData.country.equals("1")) {

            prevDate.setText(month + "/" + day + "/" + year);
        } else {
            prevDate.setText(day + "/" + month + "/" + year);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        btn_date_Select(view, year, monthOfYear, dayOfMonth);
    }

    /**
     * Dims every tab to 0.7 alpha with a transparent indicator, then gives the current tab full
     * alpha and theme color 5 on its indicator. Each tab view must contain the textView and
     * indicator ids from tab_layout_no_img.
     */
    private void SetTabColors() {
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            tv.setAlpha((float) 0.7);
            LinearLayout ll = (LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            ll.setBackgroundColor(Color.TRANSPARENT);
        }

        View view = host.getCurrentTabView();

        TextView ti = (TextView) view.findViewById(R.id.textView);
        ti.setAlpha((float) 1.0);
        ti.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        LinearLayout lv = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        lv.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
    }

    private View getTabIndicator(String text) {

        View tabview;

        // Passing myContainer without attaching makes it supply the layout params. The cast on the
        // next line expects them to be FrameLayout.LayoutParams.
        tabview = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, myContainer, false);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabview.getLayoutParams();

        // two tabs share the screen width
        lp.width = (userData.screenWidth) / 2;
        TextView tvTitle = (TextView) tabview.findViewById(R.id.textView);
        tvTitle.setText(text);
        return tabview;
    }

    @Override
    public void sendResponse(int responseFrom, Object data) {

    }

    /**
     * Restores the tab saved by the change listener. host is null when fillInfo never ran, for
     * example when the view was created offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lastTab != 0) {
            if (host != null) {
                host.setCurrentTab(lastTab);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Calls WebView.onPause by reflection on both inherited web views, if they exist. A failure is
     * only logged, so pausing the fragment goes on.
     */
    @Override
    public void onPause() {
        if (webView != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        if (webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        super.onPause();
    }

    /**
     * Message codes: 0 shows a communication error and goes back outside main-menu mode, 1
     * rebuilds both spinners from the new lists, and 2 closes the progress indicator and shows
     * apiError.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Calendar_Fragment> myClassWeakReference;

        public mainHandler(Calendar_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            Calendar_Fragment myClass = myClassWeakReference.get();

            if (myClass != null) {
                if (msg.what == 0) {
                    ((extendLayouts) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.comunication_error), "error");
                    if (!myClass.isMainMenu) {
                        ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                    }
                }
                if (msg.what == 1) {
                    // The employee spinner is filled first, because fillMeetingsCB resets the
                    // preselected ids when it finishes.
                    myClass.fillEmployeeCB();
                    myClass.fillMeetingsCB();
                }
                if (msg.what == 2) {
                    ((extendLayouts) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error", false);
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Handles only request code 2, the class list. If the JSON does not parse, the error is
     * printed and fillClasses still receives null.
     */
    @Override
    public void getJSON(int responseFrom, String response) {
        if (responseFrom == 2) {
            JSONArray responseObject = null;
            try {
                responseObject = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillClasses(responseObject);
        }
    }
}
