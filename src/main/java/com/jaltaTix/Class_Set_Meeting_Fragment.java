/*
 * Shows the bookable meeting slots for the employee, meeting id and dates passed in the fragment
 * arguments. The list is requested through calendarManager, which reports back to sendResponse;
 * the RESPONSE_GET_MEETINGS result fills responseLevel and then builds the RecyclerView adapter.
 * Tapping a slot asks an unverified customer to register. Otherwise a paid slot goes into the cart
 * and opens the purchase screen, whose result is handled in onActivityResult, and a free slot
 * opens an in-app popup filled by calendarManager. Later responses with groups 609 and 610 close
 * the keyboard, and 609 also closes the popup and can navigate back. currentItem carries the
 * chosen paid slot from the click to the booking call made after payment.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.AppointmentRAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTMeetingObject;
import com.models.calendarManager;
import com.models.customerManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

public class Class_Set_Meeting_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, calendarManager.OnResponse {
    boolean expandable = true;
    AppointmentRAdapter adapter = null;
    PTCalendarClass classData;
    myImageLoader imageLoader;
    private RecyclerView searchResultsList;
    private TextView placesButtonChoose, placesLastLeft, placesLeftTB;
    private int currPlacecLeft;
    /**
     * Null until the RESPONSE_GET_MEETINGS response arrives, so searchAppointmentsDo must only run
     * from that callback.
     */
    private ArrayList<PTMeetingObject> responseLevel;
    /**
     * Set only on the paid path and read when the purchase screen returns result code 6; it stays
     * null if no paid slot has been chosen.
     */
    private PTMeetingObject currentItem = null;
    /**
     * The group id sendResponse checks to recognise the meeting-list result, as opposed to the 609
     * and 610 groups.
     */
    private static final int RESPONSE_GET_MEETINGS = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.frame_meeting_full, container, false);
        mainLayout = view;
        myInflater = inflater;
        activity = (Activity) view.getContext();

        db = new dbUtils(getContext());

        showNested(false);

        hideTopMenuButtons();
        hideAppBar();
        // The fragment must be created with arguments: getArguments returns null otherwise and
        // getString would throw. A missing key yields null, which is forwarded to the request
        // unchanged.
        Bundle extras = getArguments();
        String employe_id = extras.getString("emp_id");
        String pass_meetId = extras.getString("meet_id");
        String pass_select_date = extras.getString("selected_dates");

        // This fragment is passed as the OnResponse listener, so the list is handled when
        // sendResponse receives RESPONSE_GET_MEETINGS.
        new calendarManager(getActivity(), this).getMeetingsListFromServer(employe_id, pass_meetId, pass_select_date);

        searchResultsList = (RecyclerView) mainLayout.findViewById(R.id.listBtnList);

        ColorDrawable viewColor = new ColorDrawable(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Disabling nested scrolling keeps the list from taking part in nested scrolling with its
        // parent.
        searchResultsList.setNestedScrollingEnabled(false);


        return view;
    }

    private void searchAppointmentsDo() {

        // Expects at least one entry. A first entry whose employee id is the literal "error" means
        // there are no free times, so a toast is shown and no adapter is built.
        if (responseLevel.get(0).getEmployeId().equals("error")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_free_times), Toast.LENGTH_LONG).show();
            ((extendLayouts) getActivity()).closePB();
        } else {
            adapter = new AppointmentRAdapter(activity, responseLevel, R.layout.appointment_selector,
                    new AppointmentRAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(final PTMeetingObject item) {

                            // The registration check comes before any price handling, so
                            // unverified customers never reach the cart or the booking popup.
                            if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
                                ((extendLayouts) getActivity()).askToRegister();
                            } else {

                                // Only a positive price takes the payment path; a price of zero or
                                // below opens the free booking popup.
                                if (item.getPrice() > 0) {
                                    if (!BizInfo.BizProperty.isAccept_payments()) {
                                        appHelpers.installDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330), getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                                    } else {
                                        currentItem = item;
                                        // Pass parameters to payment layer
                                        OrderObject newOrder = new OrderObject(getContext());

                                        newOrder.fillProductMeeting(item);

                                        // The cart is cleared before addToCart so that earlier
                                        // cart contents don't stay alongside this meeting.
                                        OrderObject.clearCart();

                                        OrderObject.addToCart();

                                        ((extendLayouts) getActivity()).updateCartIcon();

                                        ((extendLayouts) getActivity()).restoreHeader = false;
                                        Intent intent = new Intent(getContext(), ActionPopUp.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Label", getResources().getString(R.string.menu_label_240));
                                        bundle.putString("Layout", "purchase");
                                        intent.putExtras(bundle);
                                        // Request code 1 is sent, but onActivityResult branches on
                                        // resultCode alone.
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

                                    }
                                } else {
                                    // show dialog begin

                                    ((extendLayouts) getActivity()).openBlackPopup("");
                                    LinearLayout popUpPlacehere = (LinearLayout) getActivity().findViewById(R.id.popupData);
                                    LayoutInflater inflater = LayoutInflater.from(getContext());
                                    LinearLayout custom = (LinearLayout) inflater.inflate(R.layout.app_details, popUpPlacehere, true);

                                    // The fragment is passed as the listener here too, so
                                    // responses produced from the popup come back through
                                    // sendResponse.
                                    new calendarManager(getActivity(), Class_Set_Meeting_Fragment.this).fillSetMeeting(custom, item);
                                }
                            }

                        }
                    },
                    new AppointmentRAdapter.OnItemLongClickListener() {

                        @Override
                        public void onItemLongClick(PTMeetingObject item) {

                        }
                    }
            );
            // notifyDataSetChanged comes after the adapter and layout manager are attached, and
            // the progress indicator is closed only once the list is in place.
            searchResultsList.setAdapter(adapter);
            searchResultsList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter.notifyDataSetChanged();
            ((extendLayouts) getActivity()).closePB();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void onPause() {

        super.onPause();
    }

    /**
     * Restores the top menu buttons and app bar that onCreateView hid.
     */
    public void onDetach() {
        super.onDetach();
        showTopMenuButtons();

        showAppBar();
    }

    @Override
    public void getJSON(int groupId, String result) {
    }

    @Override
    public void sendResponse(int groupId, Object result) {
        // Responses can arrive after the fragment has left its activity, so they are dropped then
        // to avoid the casts and view access below.
        if (getActivity() == null) {
            return;
        }

        // A null result counts as no restart. A non-null result must be a Boolean or the cast
        // throws.
        if (groupId == 609) {
            boolean restart = false;

            if (result != null) {
                restart = (boolean) result;
            }

            // response after new book
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the fragment's root view to hide the keyboard that the
            // booking popup may have opened.
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            ((extendLayouts) getActivity()).closePopUp();
            // On restart the popup flag is reset before navigating back, so the activity does not
            // treat the popup as still open.
            if (restart) {
                ((extendLayouts) getActivity()).popupOpen = false;
                ((extendLayouts) getActivity()).globalGoBack(true);
            }
        }

        if (groupId == 610) {

            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }


        if (groupId == RESPONSE_GET_MEETINGS) {
            // An unchecked cast: calendarManager must deliver an ArrayList of PTMeetingObject for
            // this group.
            responseLevel = (ArrayList<PTMeetingObject>) result;

            searchAppointmentsDo();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 means the purchase was cancelled, so the cart that was filled before
        // launch is emptied again.
        if (resultCode == 5) {
            // Cancel purchase
            // clear cart
            OrderObject newOrder = new OrderObject(getContext());

            OrderObject.clearCart();

            ((extendLayouts) getActivity()).updateCartIcon();
        }

        // Result code 6 means payment went through, and the slot kept in currentItem is then
        // booked on the server with an empty second argument.
        if (resultCode == 6) {
            // Pay and continue
            ((extendLayouts) getActivity()).updateCartIcon();

            // call api to perform the event booking
            new calendarManager(getActivity(), this).setMeetingOnServer(currentItem, "");
        }
    }
}
