/*
 * Admin screen for one calendar class, split into a details tab that edits the class through the
 * inherited form code and a dates tab that lists, adds and edits the class's scheduled dates. The
 * class arrives serialized in the fragment arguments; a record ID of "0" marks one not yet saved,
 * which keeps the dates tab disabled until getJSON receives the new ID and switches to that tab.
 * Dates are entered through the shared prevDate and prevTime fields, whose text is for display and
 * whose tags hold the values sent to the server. saveDate sends them through calendarManager, and
 * sendResponse passes the reply to fillList, which patches or extends classesData at lastPosition.
 * Scroll callbacks from both the date list and the stats scroll view drive the same shade and
 * collapse behaviour.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.ClassDatesAdapter;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTField;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.models.calendarManager;
import com.models.customerManager;
import com.models.shopManager;
import com.talnonor.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

import user.userData;

/**
 * Registers itself as listener for its own buttons and pickers, the stats scroll view and the
 * manager callbacks, so every asynchronous result and every click lands on this one instance and
 * works on its shared fields.
 */
public class ClassFragment extends extendAdminFragment implements
        View.OnClickListener,
        ScrollViewListener,
        shopManager.OnTaskComplete,
        customerManager.OnTaskComplete,
        com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener,
        com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener,
     calendarManager.OnResponse{


    /**
     * Fragment arguments, kept so setLabel can fall back to their "title" entry for a class not
     * yet saved.
     */
    Bundle bundle;

    /**
     * Adapter position of the date row last clicked; fillList and updateConnectedCustomers both
     * write into classesData at this index, so it must still point at the edited row when their
     * data arrives.
     */
    private int lastPosition;

    private float lastX;
    private boolean statsLoaded;

    private ImageView appIcon;
    private ImageView dot0;
    private ImageView dot1;
    private String mainLabel;

    ClassDatesAdapter adapterClasDates = null;
    /**
     * The class being edited; its record ID, capacity and duration units are read when dates are
     * saved, and getJSON replaces them once a new class is first saved.
     */
    PTCalendarClass cclass;

    TabHost host;
    /**
     * The list the adapter renders, so adding or changing an element and then calling
     * notifyDataSetChanged updates the screen.
     */
    ArrayList<PTCalendarClassDate> classesData;

    RecyclerView list;
    /**
     * Index of the selected tab, 0 for details and 1 for dates; as a field it outlives the view,
     * so onCreateView reopens the last tab when the view is rebuilt.
     */
    int lastTab = 0;//default tab
    private String workingOn = "";

    /**
     * Request code that sendResponse routes to fillList.
     */
    private static final int RESPONSE_ADD_DATE = 17;

    /**
     * Date and time fields currently bound for input, either the inline add box or the edit popup;
     * each save reads whichever pair is bound. Their tags carry the values sent, a year-month-day
     * date and an HH:mm time.
     */
    private TextView prevDate;
    private TextView prevTime;
    /**
     * True while the inline add box is expanded; onClick opens the box only when this is false,
     * and closeDateBox collapses it only when it is true.
     */
    boolean expandable = false;
    /**
     * Set by saveDate so that fillList, running later on the reply, knows whether to patch the row
     * at lastPosition or append a new one.
     */
    boolean dateIsUpdate;
    private ViewFlipper viewFlipper;
    private PTCalendarClassDate lastItem;
    public static int RETURN_FROM_SCANNER = 1;
    /**
     * Date record ID sent with addClassDate: "0" from the inline add button, the row's own ID from
     * the edit popup.
     */
    String lastDateID;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // Requires arguments holding a PTCalendarClass under "class_data"; the rest of the
        // fragment uses cclass without null checks.
        cclass = (PTCalendarClass) bundle.getSerializable("class_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout and its container are stored before the superclass call; myViewGroup
        // is later the parent passed when the tab indicators are inflated.
        view = inflater.inflate(R.layout.admin_preview_class_fragment, container, false);
        myViewGroup = container;

        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);

        setLabel();

        setSpaceHeight();
        //******** Tab creation ********
        ((MyApp) getActivity()).mAdd.setVisible(false);
        ((MyApp) getActivity()).hideFAB();

        // setup must run before tabs are added, because this TabHost is looked up by ID rather
        // than created by a TabActivity.
        host = (TabHost) view.findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("details");
        // Each tab shows a layout already inside the host; only the indicator view is custom.
        spec.setContent(R.id.tabDetails);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("dates");
        spec.setContent(R.id.tabDates);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.manage_dates)));
        host.addTab(spec);

        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // Tracks the selected tab so saveButtonStatus can hide the save button on the
                // dates tab; savedLocal is reset on every switch.
                lastTab = host.getCurrentTab();
                savedLocal = false;

                saveButtonStatus();
            }
        });

        // saveButtonStatus is also called directly, so the button and tab colours are set even
        // when setCurrentTab selects the tab already showing.
        host.setCurrentTab(lastTab);
        saveButtonStatus();

        ((ScrollViewExt) view.findViewById(R.id.statsScroll)).setScrollViewListener(this);

        ((MyApp) getActivity()).formeSaved = false;

        //******** Fill data ********
        fillData();
        ((MyApp) getActivity()).displayIconAndLabel(false);

        ((LinearLayout) view.findViewById(R.id.addNewInnerLayout)).setOnClickListener(this);

        return view;

    }

    /**
     * Shows the bundle's "title" for an unsaved class (record ID "0") and the class name
     * otherwise.
     */
    public void setLabel() {
        ((MyApp) getActivity()).showFinalLabel(cclass.getRecordID().equals("0") ? bundle.getString("title") : cclass.getClass_name());
    }

    /**
     * Hides the save button on the dates tab (index 1) and shows it on the details tab, then
     * recolours the tabs.
     */
    private void saveButtonStatus() {
        if (lastTab == 1) hideSaveButton();
        else showSaveButton();
        SetTabColors();
    }

    /**
     * Dims every tab label to 40 percent opacity in black with a transparent indicator, then gives
     * the current tab full opacity with dark blue text and indicator.
     */
    private void SetTabColors() {
        for (int a = 0; a < host.getTabWidget().getChildCount(); a++) {
            TextView textView = (TextView) host.getTabWidget().getChildAt(a).findViewById(R.id.textView);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            textView.setAlpha(0.4f);

            LinearLayout tabindicator = (LinearLayout) host.getTabWidget().getChildAt(a).findViewById(R.id.indicator);
            tabindicator.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView currentTextView = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        currentTextView.setAlpha(1f);
        currentTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        LinearLayout indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    /**
     * Inflates a text-only tab view, casts its layout params to FrameLayout params and sets the
     * width to half the screen width, so the two tabs together span the screen.
     */
    private View getTabIndicator(String title) {
        View tab = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, myViewGroup, false);
        FrameLayout.LayoutParams imgLayoutParams = (FrameLayout.LayoutParams) tab.getLayoutParams();
        imgLayoutParams.width = userData.screenWidth / 2;
        TextView tv = (TextView) tab.findViewById(R.id.textView);
        tv.setTypeface(fontOpenSansSemiBold);
        tv.setText(title);
        return tab;
    }

    //------------------------------------------ fillData
    private void fillData() {
        //save button
        LinearLayout saveButton = (LinearLayout) view.findViewById(R.id.btn_save_form);
        saveButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        saveButton.setOnClickListener(this);
        // On touch-up, a view without focus is clicked directly; returning false leaves the normal
        // touch handling in place.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (!arg0.hasFocus()) {
                        arg0.performClick();
                    }
                }
                return false;
            }
        });
        // fillDetails leaves workingOnForm set to "classDetails", the only value getJSON handles.
        fillDetails();
        fillDates();
    }

    /**
     * Sets workingOnForm and saveAction before fillFormUi builds the form fields from cclass.
     */
    private void fillDetails() {
        //Fill Fields from class
        workingOnForm = "classDetails";
        saveAction = "setClassDetails";
        LinearLayout bigLayout = (LinearLayout) view.findViewById(R.id.tabHomeContent);
        fillFormUi(cclass, bigLayout);

        // A new class gets a Next label and a disabled dates tab, since saving a date sends the
        // class record ID, which exists only after the class itself is saved.
        if (cclass.getRecordID().equals("0")) {
            ((TextView) view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.next));
            host.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        }
    }

    private void fillDates() {
        //Fill Dates from class
        classesData = cclass.getDates();
        adapterClasDates = new ClassDatesAdapter(getActivity(), classesData, R.layout.classes_dates_admin_selector, new ClassDatesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCalendarClassDate item, int position, String action) {

                // Position -1 signals an adapter error; action is then the name of a string
                // resource shown as the error message.
                if (position == -1) {
                    int message_id = getActivity().getResources().getIdentifier(action, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(message_id), "error", false);
                }
                else {

                    // The row and its position are kept for fillList and updateConnectedCustomers,
                    // and an open add box is collapsed before any action is handled.
                    lastItem = item;
                    lastPosition = position;
                    closeDateBox();

                    if(action.equals("deleted")) {
                        appHelpers.showSnackBar(view, getResources().getString(R.string.date_deleted));
                    }

                    if(action.equals("cantDeleteDate")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.cant_delete_date), "error", false);
                    }

                    if (action.equals("editDate")) {
                        ((MyApp) getActivity()).openPopUp("",true);
                        ((MyApp) getActivity()).showFloatingButton = false;

                        // The popup inflates its own date and time fields, and prevDate and
                        // prevTime are rebound to them, so the picker callbacks and saveDate act
                        // on the popup rather than the inline box.
                        LinearLayout popUpView = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        LinearLayout customer_layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_date, popUpView, true);
                        prevDate = (TextView) customer_layout.findViewById(R.id.textBoxDate);
                        prevTime = (TextView) customer_layout.findViewById(R.id.textBoxTime);

                        setListeners();
                        // The helper's slash-separated date is reordered for the tag: parts a/b/c
                        // become c-a-b, so a month/day/year result yields year-month-day.
                        String[] mydatesplit = appHelpers.getDateFromTimestamp(Long.valueOf(item.getDate()),true).split("/");

                        //set tag with format for sending value.
                        prevDate.setTag("" + mydatesplit[2] + "-" + mydatesplit[0] + "-" + mydatesplit[1]);
                        prevDate.setText(appHelpers.getDateFromTimestamp(Long.valueOf(item.getDate())));

                        // The stored start time is split on ":"; only the hour and minute parts
                        // are parsed.
                        String[] timeSplited = item.getStartTime().split(":");

                        // When userData.country equals "1" the time is shown on a 12-hour clock,
                        // so 14:05 becomes 02:05 PM; otherwise the stored text is shown unchanged.
                        if (userData.country.equals("1")) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplited[0]));
                            cal.set(Calendar.MINUTE, Integer.parseInt(timeSplited[1]));
                            prevTime.setText(String.format(Locale.ENGLISH,"%02d:%02d %s",
                                    cal.get(Calendar.HOUR),
                                    cal.get(Calendar.MINUTE),
                                    (cal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"
                            ));
                        } else {
                            prevTime.setText(item.getStartTime());
                        }

                        // The tag keeps the 24-hour value that a save sends, whatever the display
                        // shows.
                        prevTime.setTag(item.getStartTime());

                        ImageView okButton = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                        okButton.setVisibility(View.VISIBLE);
                        appHelpers.changePngColor(okButton, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        appHelpers.changePngColor((ImageView) getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends the row's own ID instead of "0" and marks the save as an
                                // update, so fillList patches the row at lastPosition instead of
                                // appending one.
                                lastDateID = item.getRecordID();
                                saveDate(true);
                            }
                        });

                    }
                }

            }
        });


        list = (RecyclerView) view.findViewById(R.id.listDates);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterClasDates);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the top of the list the shade is hidden and the header expanded; at any other
                // offset the header collapses according to that offset.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                    expendCustData();
                } else {
                    displayShade();
                    collapseCustData(recyclerView.computeVerticalScrollOffset());
                }
            }
        });

        // An empty date list shows the no-dates placeholder instead; fillList and getJSON switch
        // back to the list.
        if(classesData.size() == 0) {
            view.findViewById(R.id.listDates).setVisibility(View.GONE);
            view.findViewById(R.id.noDates).setVisibility(View.VISIBLE);
        }

        appHelpers.changePngColor((ImageView) view.findViewById(R.id.addImage),ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        ImageView closeAddButton = (ImageView) view.findViewById(R.id.btnCloseAdd);
        ImageView okAddButton = (ImageView) view.findViewById(R.id.btnOkAdd);


        appHelpers.changePngColor(closeAddButton,  ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        appHelpers.changePngColor(okAddButton, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        // Binds the shared fields to the inline add box; an edit popup may rebind them later.
        prevDate = (TextView) view.findViewById(R.id.textBoxDate);
        prevTime = (TextView) view.findViewById(R.id.textBoxTime);

        setListeners();

        closeAddButton.setOnClickListener(this);
        okAddButton.setOnClickListener(this);
    }

    /**
     * Routes clicks on the current pair of fields to onClick, which opens the pickers, and makes a
     * touch-up on an unfocused field count as a click. It runs again whenever the fields are
     * rebound.
     */
    private void setListeners() {
        prevDate.setOnClickListener(this);
        prevTime.setOnClickListener(this);

        prevDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (!arg0.hasFocus()) {
                        arg0.performClick();
                    }
                }
                return false;
            }
        });

        prevTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (!arg0.hasFocus()) {
                        arg0.performClick();
                    }
                }
                return false;
            }
        });
    }

    //----------------------------------------- hideSaveButton
    private void hideSaveButton() {
        // A space height of 1 replaces the default while the save button is hidden; showSaveButton
        // restores the default.
        setSpaceHeight(1);

        view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }

    //----------------------------------------- showSaveButton
    private void showSaveButton() {
        setSpaceHeight();

        view.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }

    /**
     * The display puts the month first when userData.country equals "1" and the day first
     * otherwise, while the tag is always year-month-day without padding. With monthOfYear 2
     * (zero-based) and day 5 of year Y, the text is "03/05/Y" or "05/03/Y" and the tag is "Y-3-5".
     */
    private void btn_date_Select(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (userData.country.equals("1")) {
            prevDate.setText(String.format(Locale.ENGLISH,"%02d", (monthOfYear + 1)) + "/" + String.format(Locale.ENGLISH,"%02d", dayOfMonth) + "/" + year);
        } else {
            prevDate.setText(String.format(Locale.ENGLISH,"%02d", dayOfMonth) + "/" + String.format(Locale.ENGLISH,"%02d", (monthOfYear + 1)) +  "/" + year);
        }
        //set tag with format for sending value.
        prevDate.setTag(String.format("%s-%s-%s", year, (monthOfYear + 1), dayOfMonth));
    }


    private void fillList(JSONObject response) {

        try {
            // Code "1" is success. An update rewrites the row at lastPosition with the reply's
            // timestamps and date plus the time tag, then clears the fields and closes the popup.
            // An add builds a row with the ID from "data", no taken slots and every class place
            // free, appends it and scrolls to it.
            if (response.getString("code").equals("1")) {

                if (dateIsUpdate) {

                    classesData.get(lastPosition).setStartTimeStamp(response.getString("start_timestamp"));
                    classesData.get(lastPosition).setEndTimeStamp(response.getString("end_timestamp"));
                    classesData.get(lastPosition).setDate(response.getString("start_date"));
                    classesData.get(lastPosition).setStartTime(prevTime.getTag().toString());

                    adapterClasDates.notifyDataSetChanged();
                    prevDate.setText("");
                    prevTime.setText("");
                    ((MyApp) getActivity()).closePopUp();
                } else {

                    PTCalendarClassDate newDate = new PTCalendarClassDate();
                    newDate.setClass_id(cclass.getRecordID());
                    newDate.setCustomers(new ArrayList<PTCustomer>());
                    newDate.setRecordID(response.getString("data"));
                    newDate.setTaken_slots(0);
                    newDate.setPlacesLeft(cclass.getClass_total_positions());
                    newDate.setStartTimeStamp(response.getString("start_timestamp"));
                    newDate.setEndTimeStamp(response.getString("end_timestamp"));
                    newDate.setDate(response.getString("start_date"));
                    newDate.setStartTime(prevTime.getTag().toString());

                    classesData.add(newDate);
                    adapterClasDates.notifyDataSetChanged();
                    closeDateBox();
                    list.smoothScrollToPosition(classesData.size() - 1);
                    appHelpers.showSnackBar(view, getResources().getString(R.string.date_added));

                    view.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.noDates).setVisibility(View.GONE);

                }

            } else {
                // On failure "message" holds the name of a string resource, which is looked up by
                // name.
                int message_id = getActivity().getResources().getIdentifier(response.getString("message"), "string", getActivity().getPackageName());
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(message_id), "error", false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void closeDateBox() {
        // Acts only while the box is open: it shrinks the layout from 950 back to 160, shows the
        // add prompt again, and clears both fields and any red error backgrounds.
        if (expandable) {
            appHelpers.animateViewHeight(950, 160, 400, (LinearLayout) view.findViewById(R.id.addNewLayout));
            view.findViewById(R.id.addNewInnerLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fieldsWrapper).setVisibility(View.GONE);
            expandable = false;

            prevDate.setText("");
            prevTime.setText("");
            ((LinearLayout) prevDate.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            ((LinearLayout) prevTime.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
        }
    }

    /**
     * Validates and sends one date. Backgrounds are reset first so that only fields still empty
     * turn red; the emptiness check reads the display text, while the values sent come from the
     * tags.
     */
    private void saveDate(boolean dateIsUpdate) {
        // Kept for fillList, which runs when the asynchronous reply arrives.
        this.dateIsUpdate = dateIsUpdate;
        setListeners();
        ((LinearLayout) prevDate.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
        ((LinearLayout) prevTime.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
        boolean fieldsReady = true;

        if (prevDate.getText().toString().isEmpty()) {
            ((LinearLayout) prevDate.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            fieldsReady = false;
        }

        if (prevTime.getText().toString().isEmpty()) {
            ((LinearLayout) prevTime.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            fieldsReady = false;
        }

        if (fieldsReady) {
            ((MyApp) getActivity()).showPB("");
            // The reply returns through sendResponse, which hands it to fillList.
            com.models.calendarManager manager = new calendarManager(getActivity(), this);

            manager.addClassDate(prevDate.getTag().toString(), prevTime.getTag().toString(), cclass.getRecordID(), cclass.getDuration_units(), lastDateID);
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
        }

    }



    /**
     * Filters the given customers down to those connected to the group and stores them on the row
     * at lastPosition, with their count as taken slots. For three customers of whom two are
     * connected, the row gets those two and 2 taken slots.
     */
    public void updateConnectedCustomers(ArrayList<PTCustomer> customers) {
        //keep only the connected customers
        ArrayList<PTCustomer> onlyConnected = new ArrayList<PTCustomer>();

        int numberOfConnectedUsers = 0;

        for (PTCustomer customer : customers) {
            if (customer.isGroup_connected()) {
                onlyConnected.add(customer);
                numberOfConnectedUsers++;
            }
        }

        // Relies on lastPosition still pointing at the row whose customers were passed in.
        classesData.get(lastPosition).setCustomers(onlyConnected);
        classesData.get(lastPosition).setTaken_slots(numberOfConnectedUsers);

        adapterClasDates.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Reverses what onCreateView set on the activity: the final label is hidden and the add
        // menu item is shown again.
        super.onDetach();

        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        // These checks are separate ifs, not an else-if chain; only the last one decides about the
        // superclass, so every click except one on the form save button also reaches
        // super.onClick.
        if (v.getId() == R.id.addNewInnerLayout) {
            if (!expandable) {
                // Expands the add box from 160 to 950 with 400 as the third argument and swaps the
                // prompt for the input fields; closeDateBox runs the reverse.
                appHelpers.animateViewHeight(160, 950, 400, (LinearLayout) view.findViewById(R.id.addNewLayout));
                view.findViewById(R.id.addNewInnerLayout).setVisibility(View.GONE);
                view.findViewById(R.id.fieldsWrapper).setVisibility(View.VISIBLE);
                expandable = true;
            }
        }

        if (v.getId() == R.id.btnCloseAdd) {
            closeDateBox();
        }

        //time and date pickers
        if (v.getId() == R.id.textBoxTime) {
            prevTime = (TextView) v;

            int hour = 0;
            int minute = 0;


            String currentValue = "";
            // A field that already shows a time is read from its 24-hour tag, because its text may
            // be in 12-hour form; an empty field starts from the current time.
            if (prevTime.getText().toString().contains(":")) {
                currentValue = prevTime.getTag().toString();
            } else {
                currentValue   = appHelpers.getTimeFromTimestamp(System.currentTimeMillis() / 1000, false, true);
            }


            // The clock's hour and minute are only fallbacks, replaced whenever currentValue is
            // non-empty.
            Calendar cal = Calendar.getInstance();
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

            if (!appHelpers.isNullOrEmpty(currentValue)) {
                String[] splitedStartTime = currentValue.split(":");
                hour = Integer.parseInt(splitedStartTime[0]);
                minute = Integer.parseInt(splitedStartTime[1]);
            }


            // The picker opens in 24-hour mode unless userData.country equals "1".
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    this,
                    hour,
                    minute,
                    userData.country.equals("1") ? false : true,
                    true
            );
            tpd.setVibrate(true);
            tpd.show(getActivity().getSupportFragmentManager(), "timepicker");
        }


        if (v.getId() == R.id.textBoxDate) {
            prevDate = (TextView) v;

            String currentValue = "";

            // Unlike the time, the date is parsed from the displayed text, so its part order must
            // match the rule btn_date_Select writes with: month/day/year for country "1" and
            // day/month/year otherwise.
            if (prevDate.getText().toString().contains("/")) {
                currentValue = prevDate.getText().toString();
            } else {
                currentValue = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000);
            }

            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

            if (!appHelpers.isNullOrEmpty(currentValue)) {
                String[] splitedStartTime = currentValue.split("/");
                if (userData.country.equals("1")) {
                    year = Integer.parseInt(splitedStartTime[2]);
                    // Calendar months are zero-based, so 1 is subtracted: "03" gives month 2.
                    month = Integer.parseInt(splitedStartTime[0]) - 1;
                    dayOfMonth = Integer.parseInt(splitedStartTime[1]);
                } else {
                    year = Integer.parseInt(splitedStartTime[2]);
                    month = Integer.parseInt(splitedStartTime[1]) - 1;
                    dayOfMonth = Integer.parseInt(splitedStartTime[0]);
                }
            }

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ClassFragment.this, year, month, dayOfMonth, true);
            datePickerDialog.setVibrate(true);
            datePickerDialog.setYearRange(1930, 2028);

            datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepicker");
        }

        if (v.getId() == R.id.btnOkAdd) {

            // A new date is sent with ID "0", and the fields are rebound to the inline box because
            // an edit popup may have left them pointing at its own views.
            lastDateID = "0";
            prevDate = (TextView) view.findViewById(R.id.textBoxDate);
            prevTime = (TextView) view.findViewById(R.id.textBoxTime);

            saveDate(false);
        }

        if (v.getId() == R.id.btn_save_form) {

            // The capacity field is found by its "class_cap" tag; a value of "0" or an empty one
            // blocks the save, marks the field red and leaves the button clickable.
            TextView capView = (TextView) view.findViewWithTag("class_cap");
            String cap = capView.getText().toString();

            if(cap.equals("0") || cap.isEmpty()) {
                v.setClickable(true);
                ((LinearLayout) capView.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
            }
            else {
                ((LinearLayout) capView.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);

                // A valid capacity clears the red mark and passes the click to the superclass.
                super.onClick(v);
            }

        } else {
            super.onClick(v);
        }

    }




    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // Same rule as for the dates list: at offset 0 the full header shows, and any other offset
        // collapses it by y.
        if (y == 0) {
            hideShade();
            expendCustData();
        } else {
            displayShade();
            collapseCustData(y);
        }
        // We take the last child in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

    }

    @Override
    public void getResponse(int responseCode, Object response) {

        // Replies can arrive after the fragment has left its activity, so nothing is done when
        // getActivity returns null.
        if(getActivity()!= null) {
            ((MyApp) getActivity()).closePB();

            // Response code 0 is an error; response then holds the message text, and the save
            // button is made clickable again.
            if (responseCode == 0) {
                //error
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }

        }
    }


    @Override
    public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Delegates to btn_date_Select, which writes into whichever prevDate is bound at that
        // moment.
        btn_date_Select(datePickerDialog, year, month, day);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Snaps the picked minute to a multiple of five. It rounds up only when the minute is one
        // past a multiple, otherwise down. For example 31 becomes 35, 33 becomes 30, and 56
        // becomes 60, which is stored as 0 of the next hour. At 23 it stays at 55, as the date
        // is picked apart.
        int minuteModded = minute % 5;
        if (minuteModded != 0) {
            int minuteFloored = minute - minuteModded;
            int minuteCeiled = minuteFloored + (minute == minuteFloored + 1 ? 5 : 0);
            if (minuteCeiled == 60 && hourOfDay == 23) minuteCeiled = minuteFloored;
            if (minuteCeiled == 60) hourOfDay++;
            minute = minuteCeiled == 60 ? 0 : minuteCeiled;
        }
        // The 12-hour display applies when userData.country equals "1"; Calendar.HOUR gives the
        // hour on that clock and AM_PM gives its half of the day.
        if (userData.country.equals("1")) {


            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);

            prevTime.setText(String.format(Locale.ENGLISH,"%02d:%02d %s",
                    cal.get(Calendar.HOUR),
                    cal.get(Calendar.MINUTE),
                    (cal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"
            ));
        } else {
            prevTime.setText(String.format(Locale.ENGLISH,"%02d:%02d", hourOfDay, minute));
        }

        // The tag always keeps the rounded 24-hour value, such as 14:35, which saveDate sends and
        // the time picker reopens from.
        prevTime.setTag(String.format(Locale.ENGLISH,"%02d:%02d", hourOfDay, minute));
    }

    @Override
    public void sendResponse(int requestCode, Object response) {
        // Stops when the fragment is detached, since its views and the popup are no longer
        // available.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        switch (requestCode) {
            case RESPONSE_ADD_DATE:
                try {
                    // Populate the list
                    JSONObject obj = new JSONObject(response.toString());
                    // Only RESPONSE_ADD_DATE replies are parsed; other request codes are ignored
                    // once the progress indicator is closed.
                    fillList(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void getJSON(int requestCode, String response) {
        // The superclass handles the reply first; the extra handling here depends on
        // workingOnForm.
        super.getJSON(requestCode, response);
        try {
            JSONObject json = new JSONObject(response);
            switch (workingOnForm) {
                case "classDetails" :
                    if (json.getString("code").equals("1")) {
                        ((TextView) view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.forms_update));

                        // Only the first save of a new class adopts the server's record ID,
                        // capacity and duration units, so later date saves send the real class ID.
                        if (cclass.getRecordID().equals("0")) {
                            cclass.setRecordID(json.getString("data"));
                            cclass.setClass_total_positions(json.getInt("class_cap"));
                            cclass.setDuration_units(json.getString("duration_units"));

                            // Fields of type "value" receive the new ID, and the value of the
                            // class name field becomes the label.
                            for (PTField f : appManager.masterFieldsArray) {

                                if (f.getType().equals("value")) {
                                    f.setValue(json.getString("data"));
                                }

                                if (f.getServerName().equals("class_name")) ((MyApp) getActivity()).showFinalLabel(f.getValue());

                            }
                            view.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.noDates).setVisibility(View.GONE);

                            // With a record ID in place, the dates tab is enabled and selected
                            // through setCurrentTab, so the tab listener updates the save button
                            // and the tab colours.
                            host.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                            lastTab = 1;

                            host.setCurrentTab(lastTab);

                        }


                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                    } else {
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
