/*
 * Drives an admin screen for editing one home-layout structure, chosen by the menu object passed
 * in the fragment arguments. onCreateView sets up the screen and asks appManager for the structure
 * data. getResponse handles command 308 by parsing that data into layoutData and calling fillList,
 * which builds the form that matches the structure id; ids 98 and 99 also fill the large XL
 * engagement button, and 99 fills the smaller bubble pickers too. Picking an employee requests
 * that employee's services (command 309, handled in getJSON), and the coupon link loads coupons
 * (command 71, handled in getResponse) into a popup. The save button runs saveEngagements, which
 * validates, posts, and on SERVER_SAVE_RESPONSE returns to the previous screen. selectedEmployee,
 * selectedService and buttonData carry the user's choices from the pickers to the save.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.AdminCouponsAdapter;
import com.meldeto.formSpinnerAdapter;
import com.biz.dataManagement.MainLayoutObject;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTAppMenuObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.global.TalnonorApplication;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.appManager;
import com.models.couponManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

import user.userData;

/**
 * Async results arrive through two callbacks keyed by a command number: getResponse takes parsed
 * manager results (structure data, coupons), and getJSON takes raw apiClass replies (service
 * lists, save result).
 */
public class StructureFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener,
        appManager.OnTaskComplete, couponManager.OnTaskComplete, apiClass.OnJsonComplete {
    /**
     * Read from the "struct_data" argument. Its id picks the form and the validations, its name is
     * shown as the screen label, and its view name is stored after a successful save.
     */
    private PTAppMenuObject structure;
    /**
     * Swallows the employee spinner's first selection callback, which comes from the initial
     * setSelection and not from a user choice.
     */
    private boolean firstTime = true;
    /**
     * Created in onCreateView with this fragment as its listener. It is also used later to pick
     * engagement entries by size and to parse the structure JSON.
     */
    private appManager manager;
    /**
     * Stays null until the command-308 response is parsed. fillList, fillOneButton and fillBubbles
     * all read it, so they can only run after that response.
     */
    private MainLayoutObject layoutData;
    /**
     * The XL engagement entry. The coupon popup writes the chosen coupon's record id into its
     * selected coupon, and saveEngagements reads that id back for validation and for coupon_id.
     */
    OneButtonConfigurationData buttonData;
    /**
     * Set from the command-71 response just before showCouponsSelector runs. The selector reads
     * its size and items.
     */
    ArrayList<PTCouponObject> couponsList;
    /**
     * RecyclerView inside the coupon popup. It is created each time the selector opens.
     */
    RecyclerView list;
    LinearLayout admin_popup_text;
    /**
     * Employee id: first taken from the "emp_id" param, then replaced by spinner choices, then
     * posted as employee_id. An empty string means none, and a meeting save rejects it with -6.
     */
    String selectedEmployee = "";
    /**
     * Service id: first taken from the "meet_type" param, set by the service spinner, and cleared
     * when the employee changes. An empty string or "0" makes a meeting save fail with -7.
     */
    String selectedService = "";
    /**
     * A field, not a local, because the 309 reply replaces it. The service spinner listener reads
     * this field by position, so after the swap it indexes the new list.
     */
    ArrayList<PTComboElement> arrayListService;

    /**
     * Runs before onCreateView and loads structure, which every later step dereferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // With no arguments, structure stays null.
        if (bundle != null) {
            structure = (PTAppMenuObject) bundle.getSerializable("struct_data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared view field is set here. Every later findViewById in this class goes through
        // it, including those in callbacks.
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) this.getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) this.getActivity()).showFinalLabel(structure.getName());
        ((MyApp) this.getActivity()).hideOptionMenu();
        setSpaceHeight();
        // onScrollChanged toggles the header shade from this scroll view's position.
        ScrollViewExt scroll = view.findViewById(R.id.mainScroll);
        scroll.setScrollViewListener(this);
        // The manager gets this fragment as its callback target, so the structure data comes back
        // through getResponse.
        manager = new appManager(getActivity(), ((MyApp) this.getActivity()).appData, this);
        // Only starts loading. The form fields stay unfilled until getResponse handles command 308
        // and calls fillList.
        manager.getStructureData();
        return view;
    }

    /**
     * Picks a form by structure id. Ids 0, 91 and 101 share the simple form, 102 gets the booking
     * form, and any other id fills nothing. fillForm runs before the button-specific filling in
     * the 98 and 99 cases.
     */
    private void fillList() {
        switch (structure.getId()) {
            // Bubbles layout: fillBubbles sets buttonData itself and fills the XL button before it
            // fills the smaller sizes.
            case 99:
                fillForm("bublesStructure", "setButtonsHomeLayout", true, layoutData);
                fillBubbles();
                break;
            // Single-button layout. buttonData may come back null if no XL entry exists, and
            // fillOneButton handles that case.
            case 98:
                fillForm("buttonsStructure", "setButtonsHomeLayout", true, layoutData);
                buttonData = manager.getOneButtonBySize(layoutData.getEngagement_data(), "XL");
                fillOneButton();
                break;
            // Both ids fall through to the same simple form.
            case 0:
            case 91:
                fillForm("simpleStructure", "setSimpleHomeLayout", true, layoutData);
                break;
            case 101:
                fillForm("simpleStructure", "setSimpleHomeLayout", true, layoutData);
                break;
            // Booking layout: fills the form only, with no engagement pickers.
            case 102:
                fillForm("bookingStructure", "setBookingHomeLayout", true, layoutData);
                break;
        }

    }

    /**
     * Fills the main button section: titles and texts, the action type spinner (meeting or
     * coupon), the employee and service pickers, and the chosen coupon, from buttonData, the XL
     * engagement entry. Without that entry only the wrapper and the save button are set.
     */
    private void fillOneButton() {

        // Wires the save button before the null check, so saving still works when there is no XL
        // entry.
        setLocalSave();
        view.findViewById(R.id.oneButtonWrapper).setVisibility(View.VISIBLE);

        if (buttonData != null) {
            TextView title = view.findViewById(R.id.buttonMainTitle);
            title.setText(buttonData.getTitle());

            TextView desc = view.findViewById(R.id.textDescription);
            desc.setText(buttonData.getText());

            TextView title2 = view.findViewById(R.id.buttonSuccessTitle);
            title2.setText(buttonData.getRegularTitle());

            TextView desc2 = view.findViewById(R.id.textSuccessDescription);
            desc2.setText(buttonData.getRegularText());

        }


        // Everything below reads buttonData's flags, params and coupon.
        if (buttonData == null) return;

        Spinner spinner = view.findViewById(R.id.spinnerBox);

        // Starts at -1 so each added option lifts it to that option's position. With both calendar
        // and coupon, the meeting is at 0 and the coupon at 1. selectedIndexCoupon, the spinner's
        // actual start position, stays 0 unless the entity is "26". For example, both flags with
        // entity "26" start the spinner on the coupon option at 1.
        int selectedIndex = -1;
        int selectedIndexCoupon = 0;

        ArrayList<PTComboElement> list = new ArrayList<>();
        // Option id "1" means meeting. The action spinner listener and the save validation both
        // match on this id.
        if (buttonData.isHasCalendar()) {
            selectedIndex += 1;
            PTComboElement e = new PTComboElement();
            e.setId("1");
            e.setValue(getResources().getString(R.string.button_schedule_meeting));
            list.add(e);

            // Entity "17" marks a saved meeting, so the service section opens at once.
            if (buttonData.getEntityId().equals("17")) view.findViewById(R.id.serviceWrapper).setVisibility(View.VISIBLE);
        }
        // Option id "2" means coupon. Entity "26" marks a saved coupon, so the coupon section
        // opens and the start index moves to this option.
        if (buttonData.isHasCoupon()) {
            selectedIndex += 1;
            PTComboElement e = new PTComboElement();
            e.setId("2");
            e.setValue(getResources().getString(R.string.button_promote_coupon));
            list.add(e);
            if (buttonData.getEntityId().equals("26")) {
                view.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);
                selectedIndexCoupon = selectedIndex;
            }
        }

        // Employee options. The service list goes into the field because the 309 reply rebuilds
        // it.
        ArrayList<PTComboElement> arrayList = new ArrayList<PTComboElement>();
        arrayListService = new ArrayList<PTComboElement>();


        // selectDate holds the employee picker (spinnerEmployee).
        final Spinner selectDate = view.findViewById(R.id.spinnerEmployee);

        // With focusableInTouchMode set, the first tap on a view only gives it focus. Calling
        // performClick on ACTION_UP while unfocused makes that first tap open the dropdown too.
        // Returning false lets the spinner's own touch handling continue.
        selectDate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                    v.performClick();
                }
                return false;
            }
        });
        selectDate.setFocusableInTouchMode(true);

        // paint background color
        String appColor = appHelpers.getSession("appManagerColor");
        // The session value must be a color string that Color.parseColor accepts, such as
        // "#RRGGBB". Otherwise parseColor throws and filling stops here.
        selectDate.getBackground().setColorFilter(Color.parseColor(appColor), PorterDuff.Mode.SRC_ATOP);

        // paint dropdown background color
        Drawable ddBack = ContextCompat.getDrawable(TalnonorApplication.getAppContext(), R.drawable.spinner_background);
        // Tints the dropdown popup background white. The other two spinners get their own freshly
        // fetched drawable below.
        ddBack.setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        selectDate.setPopupBackgroundDrawable(ddBack);

        // Attendance holds the service picker (spinnerService). It gets the same touch, focus and
        // tint setup as the employee picker.
        final Spinner Attendance = view.findViewById(R.id.spinnerService);

        Attendance.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                    v.performClick();
                }
                return false;
            }
        });
        Attendance.setFocusableInTouchMode(true);

        // paint background color
        Attendance.getBackground().setColorFilter(Color.parseColor(appColor), PorterDuff.Mode.SRC_ATOP);

        // paint dropdown background color
        ddBack = ContextCompat.getDrawable(TalnonorApplication.getAppContext(), R.drawable.spinner_background);
        ddBack.setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        Attendance.setPopupBackgroundDrawable(ddBack);


        // Scans the saved params for the stored employee and meeting type. If a key repeats, the
        // last match wins. A param without paramName or paramValue throws, gets logged, and the
        // scan goes on with the next param.
        for (int i = 0; i < buttonData.getParams().size(); i++) {
            JSONObject params = buttonData.getParams().get(i);
            try {
                // If no param matches, the employee and service choices keep whatever values the
                // fields already hold.
                if (params.getString("paramName").equals("emp_id")) {
                    selectedEmployee = params.getString("paramValue");
                }
                if (params.getString("paramName").equals("meet_type")) {
                    selectedService = params.getString("paramValue");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A blank first entry with id "" stands for "no employee", so position 0 means nothing
        // chosen.
        PTComboElement e = new PTComboElement();
        e.setId("");
        e.setValue("");
        e.setExtraData("");
        arrayList.add(e);
        // get all employees
        for (PTEmployee emp : this.layoutData.getEmployee_list()) {
            e = new PTComboElement();
            e.setId(emp.getEmployeeId());
            e.setValue(emp.getName());
            e.setExtraData(emp.getEmployeePic());
            arrayList.add(e);
        }
        // Stays 0, the blank entry, when the stored id is missing from the list. For example, with
        // ids ["", "12", "15"] and selectedEmployee "15", selIndex becomes 2.
        int selIndex = 0;
        if (!selectedEmployee.isEmpty())
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getId().equals(selectedEmployee)) {
                    selIndex = i;
                    break;
                }
            }


        // A blank first entry for services. Its "" id fails the -7 meeting check.
        e = new PTComboElement();
        e.setId("");
        e.setValue("");
        e.setExtraData("");
        arrayListService.add(e);

        // get all services
        for (PTService service : this.layoutData.getService_list()) {
            // The id is built by string concatenation so it can be compared with the string
            // meet_type value.
            e = new PTComboElement();
            e.setId(service.getBmt_id() + "");
            e.setValue(service.getBmt_name());
            arrayListService.add(e);
        }
        // Same lookup as for employees: 0 (blank) if the stored service is not listed.
        int selIndexSevice = 0;
        if (!selectedService.isEmpty())
            for (int i = 0; i < arrayListService.size(); i++) {
                if (arrayListService.get(i).getId().equals(selectedService)) {
                    selIndexSevice = i;
                    break;
                }
            }

        // selIndex goes to both the adapter and the spinner so they agree on the starting row.
        final formSpinnerAdapter adapterEmployee = new formSpinnerAdapter(getActivity(), arrayList, selIndex, true);
        selectDate.setAdapter(adapterEmployee);
        selectDate.setSelection(selIndex);
        selectDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                adapterEmployee.selID = position;
                // the first call comes from the initial selection, not from the user
                if (!firstTime) {
                    // A new employee invalidates the current service, so it is cleared before that
                    // employee's services are fetched. The service spinner keeps showing the old
                    // list until the 309 reply arrives.
                    selectedService = "";
                    selectedEmployee = arrayList.get(adapterEmployee.selID).getId();
                    if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                        ((MyApp)getActivity()).showPB("");
                        // Command 309 sends the reply to getJSON, which rebuilds the service
                        // spinner. The URL uses the base address stored in the session, the app id
                        // and the chosen employee id.
                        new apiClass(309, StructureFragment.this, getContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                                "getEmployeeServices",
                                ((MyApp)getActivity()).appData.getAppId(),
                                selectedEmployee
                        ),null);
                    } else {
                        // Offline: no request is sent. selectedEmployee has still changed and
                        // selectedService is still cleared.
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getActivity().getResources().getString(R.string.no_internet), "error");
                    }
                } else firstTime = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Unlike the employee listener, this one has no firstTime guard. Any selection callback,
        // including one for the starting position, writes selectedService.
        final formSpinnerAdapter adapterService = new formSpinnerAdapter(getActivity(), arrayListService, selIndexSevice);

        Attendance.setAdapter(adapterService);
        Attendance.setSelection(selIndexSevice);

        // Choosing the blank row sets selectedService to "", which a meeting save rejects.
        Attendance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                adapterService.selID = position;

                // Reads the arrayListService field, not a captured list, so positions stay right
                // after the 309 reply swaps in a new list.
                selectedService = arrayListService.get(adapterService.selID).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Record id "0" means no coupon chosen yet: the coupon details block is hidden and only
        // the select link shows.
        if (!buttonData.getSelectedCoupon().getRecordId().equals("0")) {

            TextView select = view.findViewById(R.id.select_coupon);
            select.setText(getResources().getString(R.string.menu_label_265));

            TextView couponData = view.findViewById(R.id.couponText);
            couponData.setText(buttonData.getSelectedCoupon().getHeader());
            // Image errors, such as an empty path that Picasso rejects, are swallowed so the rest
            // of the form still fills.
            try {
                Picasso.with(getContext())
                        .load(buttonData.getSelectedCoupon().getIconImageName())
                        .into((ImageView) view.findViewById(R.id.couponImage));
            } catch (Exception e1) {
            }
        } else
            view.findViewById(R.id.couponData).setVisibility(View.GONE);
        // Tapping the link goes to onClick, which fetches coupons before the selector opens.
        view.findViewById(R.id.select_coupon).setOnClickListener(this);

        // paint background color
        spinner.getBackground().setColorFilter(Color.parseColor(appColor), PorterDuff.Mode.SRC_ATOP);

        // paint dropdown background color
        ddBack = ContextCompat.getDrawable(TalnonorApplication.getAppContext(), R.drawable.spinner_background);
        ddBack.setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        spinner.setPopupBackgroundDrawable(ddBack);

        // The action spinner starts on the coupon option only in the saved-coupon case. Otherwise
        // it starts on the first option.
        final formSpinnerAdapter adapterDate = new formSpinnerAdapter(getActivity(), list, selectedIndexCoupon);

        spinner.setAdapter(adapterDate);
        spinner.setSelection(selectedIndexCoupon);

        // Switches between the coupon section (option id "2") and the service section (option id
        // "1"), so only the section for the chosen action shows.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                adapterDate.selID = position;

                // StructureFragment.this.view is needed because the callback's own view parameter
                // hides the fragment's view field.
                if (((PTComboElement) spinner.getItemAtPosition(position)).getId().equals("2")) {
                    StructureFragment.this.view.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);
                    StructureFragment.this.view.findViewById(R.id.serviceWrapper).setVisibility(View.GONE);
                }
                if (((PTComboElement) spinner.getItemAtPosition(position)).getId().equals("1")) {
                    StructureFragment.this.view.findViewById(R.id.couponWrapper).setVisibility(View.GONE);
                    StructureFragment.this.view.findViewById(R.id.serviceWrapper).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Runs only after couponsList has been loaded by the command-71 response. It opens the
     * activity popup and fills it with the coupon list.
     */
    private void showCouponsSelector() {

        ((MyApp) this.getActivity()).openPopUp(getResources().getString(R.string.select_coupon));
        TextView title = ((MyApp) this.getActivity()).hiddenPanel.findViewById(R.id.popupLabel);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        ((MyApp) getActivity()).showFloatingButton = false;

        // The popup container belongs to the activity, so it is looked up there and not in this
        // fragment's view.
        LinearLayout root = getActivity().findViewById(R.id.popupData);
        // With attachToRoot true, inflate returns the root, so admin_popup_text is the popupData
        // container itself, with the list layout now inside it.
        this.admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_list, root, true);
        this.list = admin_popup_text.findViewById(R.id.listBtnList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // An empty coupon list shows the no-data message in place of rows.
        if (couponsList.size() == 0) {
            getActivity().findViewById(R.id.noDataResult).setVisibility(View.VISIBLE);
            TextView text = getActivity().findViewById(R.id.noDataResult);
            text.setText(getResources().getString(R.string.menu_label_111));
        } else getActivity().findViewById(R.id.noDataResult).setVisibility(View.GONE);
        // create adapter
        RecyclerView.Adapter adapter = new AdminCouponsAdapter(getActivity(), couponsList, R.layout.admin_coupon_element, new AdminCouponsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCouponObject coupon, int pos, String action) {

                StructureFragment.this.view.findViewById(R.id.couponData).setVisibility(View.VISIBLE);
                TextView select = StructureFragment.this.view.findViewById(R.id.select_coupon);
                select.setText(StructureFragment.this.getResources().getString(R.string.menu_label_265));

                TextView couponData = StructureFragment.this.view.findViewById(R.id.couponText);
                couponData.setText(coupon.getHeader());
                try {
                    Picasso.with(StructureFragment.this.getContext())
                            .load(coupon.getCouponImageName())
                            .into((ImageView) StructureFragment.this.view.findViewById(R.id.couponImage));
                } catch (Exception e) {
                }
                // This write is what saveEngagements reads for coupon_id and for the -5 "choose
                // coupon" check.
                StructureFragment.this.buttonData.getSelectedCoupon().setRecordId(coupon.getRecordId());
                ((MyApp) StructureFragment.this.getActivity()).closePopUp();

            }
        });
        // set adapter
        list.setAdapter(adapter);
    }

    /**
     * Fills the XL button first, then one icon, marker and spinner per smaller engagement entry,
     * found through tags built from the entry's size.
     */
    private void fillBubbles() {
        buttonData = manager.getOneButtonBySize(layoutData.getEngagement_data(), "XL");
        fillOneButton();
        ImageView icon;
        TextView req;
        Spinner spinner;
        Picasso loading;
        ArrayList<PTComboElement> list;
        PTComboElement e;

        // fill all buttons
        int selectedPos;
        // Only non-XL entries get pickers here, because the XL entry is handled by fillOneButton.
        for (OneButtonConfigurationData oneButton : layoutData.getEngagement_data()) {

            if (oneButton.getSize().equals("XL")) continue;
            // initialize
            list = new ArrayList<PTComboElement>();
            // The tags are formed from the size, so size "M" looks up "button_icon_M",
            // "button_req_M" and "button_spinner_M".
            icon = view.findViewWithTag(String.format("button_icon_%s", oneButton.getSize()));
            req = view.findViewWithTag(String.format("button_req_%s", oneButton.getSize()));
            spinner = view.findViewWithTag(String.format("button_spinner_%s", oneButton.getSize()));
            // update menu icon
            try {
                loading = Picasso.with(getActivity());
                // Loads the icon for each size from the app's assets. Load errors are ignored.
                loading.load(String.format("file:///android_asset/graphics/button_icon_%s.png", oneButton.getSize())).into(icon);
            } catch (Exception e2) {
            }
            // S and XS hide the required marker. This matches saveEngagements, which checks only
            // the L and M spinners for a choice.
            if (oneButton.getSize().equals("S") || oneButton.getSize().equals("XS")) req.setVisibility(View.GONE);
            // A leading entry with id "0" means nothing chosen. Save rejects "0" for L and M.
            e = new PTComboElement();
            e.setId("0");
            e.setValue("");
            e.setExtraData("");
            list.add(e);

            // L and S list modules, skipping those hidden by permission. Every other size lists
            // functions.
            if (oneButton.getSize().equals("L") || oneButton.getSize().equals("S")) {
                // fill with modules
                for (PTComboElement button : layoutData.getModules_list()) {
                    // Check against permission
                    if (adminManager.hideByPermissionModule(button.getId())) continue;
                    // add button to list
                    e = new PTComboElement();
                    e.setId(button.getId());
                    e.setValue(button.getValue());
                    list.add(e);
                }
            } else {
                // fill with functions
                for (PTComboElement func : layoutData.getFunctions_list()) {
                    e = new PTComboElement();
                    e.setId(func.getId());
                    e.setValue(func.getValue());
                    list.add(e);
                }
            }

            spinner.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }
                    return false;
                }
            });
            spinner.setFocusableInTouchMode(true);

            // paint background color
            String appColor = appHelpers.getSession("appManagerColor");
            spinner.getBackground().setColorFilter(Color.parseColor(appColor), PorterDuff.Mode.SRC_ATOP);

            // paint dropdown background color
            Drawable ddBack = ContextCompat.getDrawable(TalnonorApplication.getAppContext(), R.drawable.spinner_background);
            ddBack.setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            spinner.setPopupBackgroundDrawable(ddBack);


            // Preselects the row whose id equals the saved entity id, or row 0 if none matches.
            // For example, entity "5" in ids ["0","3","5"] gives 2.
            selectedPos = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(oneButton.getEntityId())) {
                    selectedPos = i;
                    break;
                }
            }

            // No selection listener is attached. Save reads each bubble spinner's selected item
            // directly.
            final formSpinnerAdapter adapterBubble = new formSpinnerAdapter(getActivity(), list, selectedPos);

            spinner.setAdapter(adapterBubble);
            spinner.setSelection(selectedPos);

        }

    }

    /**
     * Sets the inherited savedLocal flag, colors the save button, and routes its clicks to
     * onClick.
     */
    private void setLocalSave() {
        savedLocal = true;
        LinearLayout buttonSave = view.findViewById(R.id.btn_save_form);
        buttonSave.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        buttonSave.setOnClickListener(this);


        // Same first-tap workaround as the spinners.
        buttonSave.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The isClickable check keeps this path from firing while onClick has disabled the
                // button during a save.
                if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus() && v.isClickable()) {
                    v.performClick();
                }
                return false;
            }
        });

    }

    /**
     * Validates the form and, for 98 and 99, the engagement choices. It then posts the result
     * string to the server, with an elements JSON attached for those ids.
     */
    private void saveEngagements() {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
        } else {
            // onClick disabled the button before calling here, so every early exit has to enable
            // it again.
            view.findViewById(R.id.btn_save_form).setClickable(true);
            appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }

        appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());
        // The returned string is either an error code or the form's post data. Codes -2 to -4 are
        // never set in this method, so they can only come from saveForm.
        String result = appManager.saveForm(view, workingOnForm);

        // specific validations
        switch (structure.getId()) {
            // Checks run in order and each one overwrites result, so only the last failing check's
            // message shows. For example, with meeting chosen and both service and employee empty,
            // -7 is replaced by -6. For id 99 the bubble check runs last and can replace any code
            // with -1.
            case 98:
            case 99:
                // A missing title turns its box red. A filled one resets the box to gray, which
                // clears an earlier error mark.
                if (((TextView) view.findViewById(R.id.buttonMainTitle)).getText().toString().isEmpty()) {
                    ((LinearLayout) view.findViewById(R.id.buttonMainTitle).getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                    result = "-1";
                } else
                    ((LinearLayout) view.findViewById(R.id.buttonMainTitle).getParent()).setBackgroundResource(R.drawable.rounded_gray_background);

                if (((TextView) view.findViewById(R.id.buttonSuccessTitle)).getText().toString().isEmpty()) {
                    ((LinearLayout) view.findViewById(R.id.buttonSuccessTitle).getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                    result = "-1";
                } else
                    ((LinearLayout) view.findViewById(R.id.buttonSuccessTitle).getParent()).setBackgroundResource(R.drawable.rounded_gray_background);

                // Coupon action with record id "0" means no coupon was picked in the popup.
                if (((PTComboElement) ((Spinner) view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner) view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("2")) {
                    if (buttonData.getSelectedCoupon().getRecordId().equals("0"))
                        result = "-5";
                }
                if (((PTComboElement) ((Spinner) view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner) view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("1")) {
                    // The blank service row gives "". "0" is also treated as no service.
                    if (selectedService.equals("0") || selectedService.equals(""))
                        result = "-7";
                }
                if (((PTComboElement) ((Spinner) view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner) view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("1")) {
                    if (selectedEmployee.equals("0") || selectedEmployee.equals(""))
                        result = "-6";
                }

                // Only the L and M bubbles must have a choice. Their placeholder row has id "0".
                if (structure.getId() == 99) {
                    Spinner spinnerL = view.findViewWithTag("button_spinner_L");
                    Spinner spinnerM = view.findViewWithTag("button_spinner_M");
                    if (((PTComboElement) spinnerL.getItemAtPosition(spinnerL.getSelectedItemPosition())).getId().equals("0") ||
                            ((PTComboElement) spinnerM.getItemAtPosition(spinnerM.getSelectedItemPosition())).getId().equals("0")) {
                        result = "-1";
                    }
                }
                break;
            default:
                // All good
                break;
        }

        // Any error code enables the button again, closes the progress, shows the matching
        // message, and stops before any request is sent.
        if (result.equals("-1") || result.equals("-2") || result.equals("-3") || result.equals("-4") || result.equals("-5") || result.equals("-6") || result.equals("-7")) {
            view.findViewById(R.id.btn_save_form).setClickable(true);
            ((MyApp) this.getActivity()).closePB();
            if (result.equals("-1"))
                appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
            if (result.equals("-2"))
                appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error", false);
            if (result.equals("-3"))
                appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error", false);
            if (result.equals("-4"))
                appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_url), "error", false);
            if (result.equals("-5"))
                appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.choose_coupon), "error", false);
            if (result.equals("-6"))
                appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_employee), "error", false);
            if (result.equals("-7"))
                appHelpers.mess(getActivity(), (ViewGroup) this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_service), "error", false);
            return;
        }


        // All good, save to JSON object
        JSONObject data, postData;
        // For 98 and 99, one element object is built per engagement, with the XL entry first.
        JSONArray array = new JSONArray();
        switch (structure.getId()) {
            case 98:
            case 99:
                try {
                    data = new JSONObject();
                    data.put("title", ((TextView) view.findViewById(R.id.buttonMainTitle)).getText().toString());
                    data.put("text", ((TextView) view.findViewById(R.id.textDescription)).getText().toString());
                    data.put("regular_title", ((TextView) view.findViewById(R.id.buttonSuccessTitle)).getText().toString());
                    data.put("regular_text", ((TextView) view.findViewById(R.id.textSuccessDescription)).getText().toString());
                    data.put("eng_entity_id", ((PTComboElement) ((Spinner) this.view.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner) this.view.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId());
                    data.put("coupon_id", buttonData.getSelectedCoupon().getRecordId());
                    data.put("eng_entity", buttonData.getEntityType());
                    data.put("eng_bubble_size", buttonData.getSize());
                    data.put("employee_id", selectedEmployee);
                    data.put("service_id", selectedService);
                    array.put(data);
                    // Each non-XL bubble posts its chosen label as the title and its id as the
                    // entity. Coupon, employee and service are 0 and the texts are empty.
                    if (structure.getId() == 99) {
                        for (OneButtonConfigurationData oneButton : layoutData.getEngagement_data()) {
                            if (oneButton.getSize().equals("XL")) continue;
                            Spinner spinner = view.findViewWithTag(String.format("button_spinner_%s", oneButton.getSize()));
                            data = new JSONObject();
                            data.put("title", ((PTComboElement) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getValue());
                            data.put("text", "");
                            data.put("regular_text", "");
                            data.put("regular_title", "");
                            data.put("eng_entity_id", ((PTComboElement) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getId());
                            data.put("coupon_id", 0);
                            data.put("eng_entity", oneButton.getEntityType());
                            data.put("eng_bubble_size", oneButton.getSize());
                            data.put("employee_id", 0);
                            data.put("service_id", 0);
                            array.put(data);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error breaks out of the switch before elements are appended, so the
                    // request goes out with the form data only.
                    e.printStackTrace();
                    break;
                }

                // append the elements to the post string
                postData = new JSONObject();
                try {
                    // The elements array is sent as a string inside one post field and appended to
                    // the saveForm data with "&".
                    postData.put("elements", array.toString());
                    result += String.format("&%s", userData.getPostStringJson(postData, true, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }


        // The reply comes back to getJSON under SERVER_SAVE_RESPONSE. saveAction picks the server
        // action in the URL.
        apiClass api = new apiClass(SERVER_SAVE_RESPONSE, this, getContext());
        api.execute(
                String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), saveAction, ((MyApp) this.getActivity()).appData.getAppId()),
                ((MyApp) this.getActivity()).appData.getAppId(),
                result
        );
    }

    /**
     * Undoes the label and option-menu changes made in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) this.getActivity()).hideFinalLabel();
        ((MyApp) this.getActivity()).showOptionMenu();
    }

    /**
     * The inherited click handling runs first, then the save and coupon-link actions.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_save_form) {
            // Disabling the button blocks repeated saves until a reply or a validation failure
            // enables it again.
            v.setClickable(false);
            saveEngagements();
        }
        // Shows progress while coupons load. getResponse parses command 71 as a coupon array and
        // opens the selector.
        if (v.getId() == R.id.select_coupon) {
            ((MyApp) this.getActivity()).showPB("");
            couponManager manager = new couponManager(this.getActivity(), this);
            manager.getCouponsFromServer(true);
        }
    }

    /**
     * Receives apiClass replies: the save result, an error, or the service list for command 309.
     */
    @Override
    public void getJSON(int command, String result) {

        // Closes the progress and enables the save button again for every command, including 309.
        if (this.getActivity() != null) ((MyApp) this.getActivity()).closePB();
        LinearLayout button = view.findViewById(R.id.btn_save_form);
        if (button != null) button.setClickable(true);

        if (command == SERVER_ERROR) {
            appHelpers.mess(getActivity(),
                    (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error),
                    "error"
            );
        }
        // After a save, stores the structure's view name, goes back, and shows a confirmation
        // snackbar. This is skipped if the fragment is no longer attached.
        if (command == SERVER_SAVE_RESPONSE){
            if (this.getActivity() != null) {
                ((MyApp) this.getActivity()).appData.setViewType(structure.getViewName());
                ((MyApp) this.getActivity()).globalGoBack();
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
            }
        }
        // services of the selected employee
        if (command == 309) {
            // Update UI
            ((MyApp)getActivity()).closePB();

            // Rebuilds the service options for the newly chosen employee. If the reply is not
            // valid JSON, the error is logged and the spinner keeps its old list.
            try {
                JSONObject obj;
                JSONArray array = new JSONArray(result);

                // A blank first row again, so position 0 means no service, matching the cleared
                // selectedService.
                arrayListService = new ArrayList<PTComboElement>();
                PTComboElement e = new PTComboElement();
                e.setId("");
                e.setValue("");
                e.setExtraData("");
                arrayListService.add(e);

                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);

                    e = new PTComboElement();
                    e.setId(obj.getString("bmt_id"));
                    e.setValue(obj.getString("bmt_name"));
                    arrayListService.add(e);
                }
                Spinner Attendance = view.findViewById(R.id.spinnerService);

                // The new adapter starts at row 0. The existing listener reads the replaced
                // arrayListService field.
                final formSpinnerAdapter adapterService = new formSpinnerAdapter(getActivity(), arrayListService, 0);
                Attendance.setAdapter(adapterService);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Logs every scroll position.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // The header shade is hidden only at the very top (y == 0) and shown at any other scroll
        // position.
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }

    /**
     * Closes the progress first, then handles an error, the structure data (308) or the coupon
     * list (71).
     */
    @Override
    public void getResponse(int command, Object response) {

        ((MyApp) this.getActivity()).closePB();

        if (command == SERVER_ERROR) {
            appHelpers.mess(getActivity(),
                    (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error),
                    "error"
            );
        }

        // Structure data: parsed into layoutData, stamped with the structure id, then used to
        // build the form. If the JSON is invalid, the error is logged and the form stays unfilled.
        if (command == 308) {
            try {
                JSONObject result = new JSONObject(response.toString());
                layoutData = manager.getStructureDataFromJson(result);

                layoutData.setId(structure.getId());
                fillList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Coupon list: parsed into couponsList, then the selector popup opens. If the JSON is
        // invalid, the error is logged and no popup opens.
        if (command == 71) {
            try {
                couponsList = couponManager.getCouponsFromJson(new JSONArray(response.toString()));
                showCouponsSelector();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
