/*
 * Builds the customer's tabbed personal area for the current business. It makes one tab per entry
 * of the configured personal-zone list, holding cards for wish list items, membership status,
 * notifications, appointments, coupons, benefits, orders, payment requests or documents. On first
 * show a worker thread fetches a combined payload from the server. The static handler then writes
 * each section of that payload into local stores on the main thread, and fillData redraws every
 * tab from those stores; when offline, fillData draws straight from what is already stored. Tab
 * positions recorded while the tabs are built drive later tab selection, the documents floating
 * button and the return to payments after a purchase. The fromMembership flag makes a redraw clear
 * each tab's container before refilling it, and each document card keeps its list index in a view
 * tag that clicks and inserts depend on.
 */
package com.jaltaTix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizPersonalZoneObject;
import com.biz.dataManagement.MembershipObject;
import com.biz.dataManagement.MessagesData;
import com.biz.dataManagement.PTBenefitObject;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTDocumentObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTNotificationObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.WishListObject;
import com.global.OnFragmentResultListener;
import com.global.TalnonorApplication;
import com.models.calendarManager;
import com.models.chatManager;
import com.models.customerManager;
import com.models.documentsManager;
import com.models.pushManager;
import com.models.shopManager;
import com.models.wishListManager;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.downloadClass;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Acts as the click listener for the membership register button, and as the download callback for
 * request code 88 through getJSON. Results coming back from other screens arrive through
 * resultFromActivity. Fields used here but not declared here, such as activity, db, mainLayout,
 * myInflater, myContainer, biz_id and custName, are inherited from extendBaseFragment.
 */
public class PersonalZone_Fragment extends extendBaseFragment implements View.OnClickListener, customerManager.OnTaskComplete, downloadClass.OnJsonComplete,OnFragmentResultListener {
    /**
     * Receives message 1 when the worker in startPersonalZone stores a server response, and
     * message 0 when the fetch throws. Because the Handler is built without an explicit looper, it
     * runs messages on the looper of the thread that constructs the fragment.
     */
    private final mainHandler handler = new mainHandler(this);
    myImageLoader imageLoader;
    /**
     * Combined server payload. It stays null until the fetch in startPersonalZone succeeds. Once
     * it is set, fillPersonalZone skips the fetch and redraws from local stores whenever the view
     * is rebuilt on this same fragment instance.
     */
    JSONObject responseData = null;
    /**
     * Personal-zone sections configured for the business, reloaded in onCreateView. Their order
     * sets both the order of the tabs and the order in which fillData fills them. An entry whose
     * type matches no case gets neither a tab nor content.
     */
    ArrayList<BizPersonalZoneObject> pzArray = new ArrayList<>();
    /**
     * Each of these lists is reassigned from a local store by its fill method on every redraw.
     * Card click listeners look up their entry by stored position at click time, so they read
     * whatever list is current when the user taps.
     */
    ArrayList<PTNotificationObject> responsePushMessagess = new ArrayList<PTNotificationObject>();
    ArrayList<PTOrderObject> responseOrders = new ArrayList<>();
    ArrayList<PTOrderObject> responseRequests = new ArrayList<>();
    ArrayList<PTDocumentObject> responseDocuments = new ArrayList<>();
    ArrayList<PTBenefitObject> responseBenefits = new ArrayList<>();
    ArrayList<PTCouponObject> responseCoupons = new ArrayList<>();
    ArrayList<PTMeetingObject> responseEvents = new ArrayList<>();
    ArrayList<WishListObject> responseWishList = new ArrayList<>();
    MembershipObject responseMembership;
    /**
     * Value of the push_type argument. The value "9" selects the documents tab when the business
     * has one; any other value leaves the selection to open_tab or the first tab.
     */
    private String pushType = "0";
    /**
     * Module positions returned by get_biz_modules_position. A value of -1 means the module is
     * absent for this business, which hides that tab's show-all button and shows the
     * request-module card instead of the list.
     */
    int modulPositionShop, modulPositionMeetings, modulPositionCoupons;
    TabHost host;
    /**
     * Documents container, assigned by fillDocuments. addDocumentsView skips adding a card while
     * this is still null, and addNewDocument expects it to be set already.
     */
    LinearLayout tabDocumentsContent;
    /**
     * lastTab holds the host's current tab index, saved on each tab change and restored in
     * onResume. The other tab fields hold the pzArray position of their section, or -1 when the
     * business has no such section. clickedDocId is the responseDocuments index of the last
     * document tapped.
     */
    int lastTab = 0, documentsTab = -1, paymentsTab = -1, notificationTab = -1, benefitsTab = -1, clickedDocId = -1;
    /**
     * Last document tapped. getJSON uses its id to store the downloaded path, and openFile uses
     * its type to choose how to open the file.
     */
    PTDocumentObject clickedDocument = new PTDocumentObject();
    /**
     * Customer picture path read in fillDocuments. It stays null when the customer row can't be
     * read, and in that case user-uploaded document cards show no picture.
     */
    String customerPicture;
    /**
     * Index into responseRequests of the payment request opened last, or -1 when none is pending.
     * updateListAfterPurchase reads it to mark that request paid, then resets it to -1.
     */
    int lastPosition = -1;
    /**
     * True only between the register button (or a validation result) and the next fillData. While
     * it is set, each fill method clears its container first, so a redraw does not append a second
     * copy of every card.
     */
    boolean fromMembership;
    /**
     * Tab asked for by the open_tab argument, or empty when none was given. Only "notifications"
     * and "benefits" are acted on; any other value is ignored.
     */
    String openTab = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the activity and a database helper in inherited fields. The worker threads and the
        // static handler reach them later through these fields.
        activity = getActivity();
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);
        fillBundele();
        // getArguments must return a Bundle here, because extras is used without a null check. A
        // fragment created without arguments throws at the next line.
        Bundle extras = getArguments();
        openTab = extras.getString("open_tab") == null ? "" : extras.getString("open_tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myContainer = container;
        View myFragmentView = inflater.inflate(R.layout.frame_personal_zone, container, false);
        // Reads the same arguments Bundle as onCreate, so the null-check precondition from there
        // applies again.
        Bundle extras = getArguments();
        if (extras.getString("push_type") != null) {
            pushType = extras.getString("push_type");
        }
        mainLayout = myFragmentView;
        myInflater = inflater;
        customerID = userData.deviceID;

        showNested(false);
        getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.VISIBLE);
        // pzArray is reloaded on each view creation, so the tab positions that fillPersonalZone
        // records are computed afresh for every new view.
        pzArray = BizInfo.BizProperty.get_biz_personal_zone();
        // fillPersonalZone needs mainLayout, myInflater and myContainer, which are all assigned
        // above.
        fillPersonalZone();
        return myFragmentView;
    }

    private void fillPersonalZone() {

        // Shows the progress bar that fillData closes at its end. On the failure path, handler
        // message 0 closes it instead.
        if (getActivity() != null) {
            ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.menu_label_26));
        }

        host = mainLayout.findViewById(R.id.tabHost);
        // setup must run before any tab is added. It is the call that lets the host find its tab
        // widget and its content frame inside the inflated layout.
        host.setup();

        host.getTabWidget().setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        HorizontalScrollView scr = mainLayout.findViewById(R.id.tabsScroll);
        scr.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // With three or fewer sections, the tab strip is given wrap-content size and centred
        // inside the scroll view, instead of being stretched to the viewport. With more sections
        // nothing is changed here, and the strip keeps its layout sizing so it can scroll.
        if (pzArray.size() <= 3) {
            scr.setFillViewport(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mainLayout.findViewById(android.R.id.tabs).setLayoutParams(layoutParams);
        }
        // i counts every pzArray entry, matched or not. It is the value stored as the tab position
        // for notifications, benefits, requests and documents.
        int i = 0;
        for (BizPersonalZoneObject obj : pzArray) {
            // Every case follows the same steps. It inflates the section's layout into the host's
            // shared tab content frame, points the spec at the view id inside that layout, and
            // builds an indicator whose SVG file name SetTabColors loads later. The strings given
            // to newTabSpec are only identifiers inside the host.
            switch (obj.getType()) {
                case "wishlist":
                    TabHost.TabSpec tabSpec2 = host.newTabSpec("wishlist");
                    View tabRequests = myInflater.inflate(R.layout.tab_wish_list, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabRequests);
                    tabSpec2.setContent(R.id.tabWishList);
                    tabSpec2.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod33.svg"));
                    host.addTab(tabSpec2);
                    break;
                case "membership":
                    TabHost.TabSpec tabSpec10 = host.newTabSpec("membership");
                    View tabMembership = myInflater.inflate(R.layout.tab_membership, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabMembership);
                    tabSpec10.setContent(R.id.tabMembership);
                    tabSpec10.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod14.svg"));
                    host.addTab(tabSpec10);
                    break;
                case "notifications":
                    notificationTab = i;
                    TabHost.TabSpec tabSpec = host.newTabSpec("push");

                    View tabPush = myInflater.inflate(R.layout.tab_push, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabPush);
                    tabSpec.setContent(R.id.tabPush);
                    tabSpec.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod23.svg"));
                    host.addTab(tabSpec);
                    break;
                case "appointments":
                    TabHost.TabSpec tabSpec7 = host.newTabSpec("calendar");

                    View tabCalendar = myInflater.inflate(R.layout.tab_calendar, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabCalendar);
                    tabSpec7.setContent(R.id.tabCalendar);
                    tabSpec7.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod17.svg"));
                    host.addTab(tabSpec7);
                    break;
                case "coupons":
                    TabHost.TabSpec tabSpec8 = host.newTabSpec("cupon");

                    View tabCupons = myInflater.inflate(R.layout.tab_coupons, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabCupons);
                    tabSpec8.setContent(R.id.tabCupons);
                    tabSpec8.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod26.svg"));
                    host.addTab(tabSpec8);
                    break;
                case "benefits":
                    benefitsTab = i;
                    TabHost.TabSpec tabSpec9 = host.newTabSpec("benefits");
                    View tabBenefits = myInflater.inflate(R.layout.tab_benefit, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabBenefits);
                    tabSpec9.setContent(R.id.tabBenefits);
                    tabSpec9.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod6.svg"));
                    host.addTab(tabSpec9);
                    break;
                case "orders":
                    TabHost.TabSpec tabSpec3 = host.newTabSpec("orders");

                    View tabOrders = myInflater.inflate(R.layout.tab_orders, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabOrders);
                    tabSpec3.setContent(R.id.tabOrders);
                    tabSpec3.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod9.svg"));
                    host.addTab(tabSpec3);
                    break;
                case "requests":
                    paymentsTab = i;
                    TabHost.TabSpec tabSpec32 = host.newTabSpec("requests");

                    View tabRequestsRequest = myInflater.inflate(R.layout.tab_requests, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabRequestsRequest);
                    tabSpec32.setContent(R.id.tabRequests);
                    tabSpec32.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod8.svg"));
                    host.addTab(tabSpec32);
                    break;
                case "documents":
                    documentsTab = i;
                    TabHost.TabSpec tabSpec33 = host.newTabSpec("documents");

                    View tabDocuments = myInflater.inflate(R.layout.tab_documents, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tabDocuments);
                    tabSpec33.setContent(R.id.tabDocuments);
                    tabSpec33.setIndicator(getTabIndicator(appHelpers.stripSlashes(obj.getLabel()), "mod12.svg"));
                    host.addTab(tabSpec33);
                    break;
            }
            i++;
        }

        // Runs on every tab change, including the setCurrentTab calls made further down and in
        // onResume. That is how lastTab also follows tabs the code selects itself.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                lastTab = host.getCurrentTab();
                SetTabColors();
                // The floating button belongs to the activity, so it is shown while the documents
                // tab is current and hidden for every other tab. onPause also hides it when the
                // fragment leaves.
                if (documentsTab == lastTab) {
                    getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
                    // floatingspace is shown only when the activity's layoutID is "1". This
                    // listener makes it visible but does not hide it again.
                    if (((extendLayouts) getActivity()).layoutID.equals("1")) {
                        getActivity().findViewById(R.id.floatingspace).setVisibility(View.VISIBLE);
                    }
                } else {
                    getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
                }
            }
        });

        // Colours the tabs once before any change event fires, so the first tab already looks
        // selected.
        SetTabColors();

        // The push_type check runs before open_tab. When both apply, the open_tab selection runs
        // last and wins.
        if (documentsTab > -1 && pushType.equals("9")) {
            host.setCurrentTab(documentsTab);
            host.getTabWidget().focusCurrentTab(documentsTab);
        }

        // A known open_tab value whose section the business lacks leaves the current selection
        // unchanged, because its stored position is still -1.
        if (!openTab.isEmpty()) {
            switch (openTab) {
                case "notifications":
                    if (notificationTab > -1) {
                        host.setCurrentTab(notificationTab);
                        host.getTabWidget().focusCurrentTab(notificationTab);
                    }
                    break;
                case "benefits":
                    if (benefitsTab > -1) {
                        host.setCurrentTab(benefitsTab);
                        host.getTabWidget().focusCurrentTab(benefitsTab);
                    }
                    break;
            }
        }
        setMainLabel(biz_mod_mod_name);
        fillCustData(false);

        // A first show fetches from the server. A view rebuilt on an instance that already holds
        // responseData redraws from the local stores without fetching again.
        if (responseData == null) {
            startPersonalZone();
        } else {
            fillData();
        }

    }

    public void startPersonalZone() {
        // Offline, the server is skipped and fillData draws whatever the local stores hold. That
        // path still closes the progress bar shown in fillPersonalZone.
        if (appHelpers.isOnline(activity)) {
            new Thread((new Runnable() {
                public void run() {
                    try {
                        // The local id lookups and the network call all run on this worker thread.
                        // Only the handler, on its own looper, goes on to touch views.
                        String last_chat_id = chatManager.getLastChatId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), cust_id);
                        String last_push_id = pushManager.getLastPushId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        String last_reminder_id = pushManager.getLastReminderId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        String phoneNumber = appHelpers.getSession("validPhoneNumber", getActivity());
                        // responseData is written here and read by the handler after message 1
                        // arrives. Passing the message through the Handler orders the write before
                        // the read.
                        responseData = appApi.get_get_personal_zone(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "", last_chat_id, last_push_id, last_reminder_id, phoneNumber, activity);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.e("error", e.getMessage());
                        }
                        // The error text is taken from the application context, so reading it does
                        // not depend on the fragment still being attached to an activity.
                        apiError = TalnonorApplication.getAppContext().getResources().getString(R.string.comunication_error);
                        // Message 0 makes the handler show apiError as an error toast, close the
                        // progress bar and go back.
                        handler.sendEmptyMessage(0);
                    }
                }
            })).start();
        } else {
            fillData();
        }
    }

    /**
     * Fills each tab in pzArray order from the local stores and skips unknown section types. It is
     * reached from the handler after a fetch, from startPersonalZone when offline, from a view
     * rebuild, and from resultFromActivity.
     */
    private void fillData() {

        for (BizPersonalZoneObject obj : pzArray) {
            switch (obj.getType()) {
                case "wishlist":
                    fillWishList(obj.getLabel());
                    break;
                case "membership":
                    fillMembership();
                    break;
                case "notifications":
                    fillPush(obj.getLabel());
                    break;
                case "appointments":
                    fillCalendar(obj.getLabel());
                    break;
                case "coupons":
                    fillCupon(obj.getLabel());
                    break;
                case "benefits":
                    fillBenefits(obj.getLabel());
                    break;
                case "orders":
                    fillOrders(obj.getLabel());
                    break;
                case "requests":
                    fillRequests(obj.getLabel());
                    break;
                case "documents":
                    fillDocuments(obj.getLabel());
                    break;
            }
        }
        // The flag is cleared only after every section is filled, so all fill methods in one pass
        // see the same value.
        fromMembership = false;
        ((extendLayouts) getActivity()).closePB();
    }

    private void fillCalendar(String tabName) {
        LinearLayout tabCupon = mainLayout.findViewById(R.id.tabCalendarContent);
        // On a redraw after membership registration the old cards are removed first. On a first
        // fill the container comes from a freshly inflated tab layout.
        if (fromMembership) {
            tabCupon.removeAllViews();
        }
        // Events are read from the local calendar store, which the handler's meetings section
        // refreshes after a fetch.
        responseEvents = calendarManager.get_events(true);

        TextView tabSettingLabel = mainLayout.findViewById(R.id.tabCalendarLabel);
        tabSettingLabel.setText(tabName);
        tabSettingLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        //Setup the module
        modulPositionMeetings = BizInfo.BizProperty.get_biz_modules_position("17");

        // SETUP SHOW ALL BUTTON
        LinearLayout showAllWrapper = mainLayout.findViewById(R.id.showAllWrapper);
        TextView scheduleBtn = mainLayout.findViewById(R.id.btn_show_all);

        // Set Show All Text
        scheduleBtn.setText(getResources().getString(R.string.menu_label_279));
        scheduleBtn.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable drawable = (GradientDrawable) scheduleBtn.getBackground();
        drawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // With module "17" absent, the show-all button is hidden. Otherwise its click opens that
        // module.
        if (modulPositionMeetings == -1) {
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);

            // OPEN MODULE CALENDAR EVENTS
            scheduleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule("17", true);
                }
            });
        }

        //Missing module
        if (modulPositionMeetings == -1) {
            // When the module is absent, the request card replaces the list even if events are
            // stored. Coupons behave differently and still list stored items.
            View wait = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = wait.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_296).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView notifyMissing = wait.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable drawable2 = (GradientDrawable) scheduleBtn.getBackground();
            drawable2.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the request button hides it and swaps the text at once. The server
                    // call runs on a new thread and a failure there is only logged, so the user
                    // sees the same result either way.
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                    new Thread((new Runnable() {
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "17", custName, activity);

                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }

                    })).start();
                }
            });
            tabCupon.addView(wait);
        } else {
            // With the module present but no events, the show-all button switches to a second
            // label and an empty-state card is added.
            if (responseEvents.size() == 0) {
                View emptyViews = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                scheduleBtn.setText(getResources().getString(R.string.menu_label_292));
                TextView tvMess = emptyViews.findViewById(R.id.textEmptyMessage);
                tvMess.setText(getResources().getString(R.string.menu_label_281));
                tvMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                tabCupon.addView(emptyViews);

            } else {
                // Adds one card per stored event, in stored order. addCalendarView reads
                // responseEvents by index, so the list has to be assigned before this loop, as it
                // is above.
                for (int i = 0; i < responseEvents.size(); i++) {
                    addCalendarView(tabCupon, i, false);
                }
            }
        }
    }

    /**
     * Builds the card for responseEvents[final_i], appends it to p when p is not null, and returns
     * it either way. is_home picks a home layout with its own heading, service label and a link
     * that selects host tab position 1.
     */
    private View addCalendarView(LinearLayout p, int final_i, boolean is_home) {
        View view = null;
        if (is_home) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector_home), null);

            TextView txtEventLabel = view.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_421));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView txtService = view.findViewById(R.id.txtService);
            txtService.setText(String.format("%s:", getResources().getString(R.string.menu_label_400)));
            txtService.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView txtShowAll = view.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_422));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.setCurrentTab(1);
                }
            });
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector), null);
        }

        TextView txtDateFrom = view.findViewById(R.id.txtDateFrom);
        TextView txtEventName = view.findViewById(R.id.txtEventName);

        TextView txtWith = view.findViewById(R.id.txtWith);
        TextView txtWithContent = view.findViewById(R.id.txtWithContent);

        TextView txtFrom = view.findViewById(R.id.txtFrom);

        TextView txtAddress = view.findViewById(R.id.txtAddress);
        TextView txtAddressContent = view.findViewById(R.id.txtAddressContent);

        TextView txtDateTo = view.findViewById(R.id.txtDateTo);
        ImageView employeePic = view.findViewById(R.id.employeePic);
        LinearLayout employeBorder = view.findViewById(R.id.employeBorder);
        CardView card_view = view.findViewById(R.id.card_view);

        txtWith.setText(String.format("%s:", getResources().getString(R.string.menu_label_209)));
        txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtWithContent.setText(responseEvents.get(final_i).getEmployeName().trim());
        txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtFrom.setText(String.format("%s:", getResources().getString(R.string.menu_label_210)));
        txtFrom.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Start and end are numeric timestamp text. A value that isn't a number makes Long.valueOf
        // throw NumberFormatException, which this method does not catch.
        String eventDateFrom = appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(final_i).getStartTimeStamp()));
        String eventTimeFrom = appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(final_i).getStartTimeStamp()));
        String eventDateTo = appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(final_i).getEndTimeStamp()));
        String eventTimeTo = appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(final_i).getEndTimeStamp()));
        String eventTime = "";
        // For a start and end on the same day, the first line reads "<date>, <start> - <end>" and
        // the end line is hidden. Across days, the first line reads "<date>, <start> -" and the
        // second line reads "<endDate>, <endTime>".
        if (eventDateFrom.equals(eventDateTo)) {
            eventTime = String.format("%s - %s", eventTimeFrom, eventTimeTo);
            txtDateTo.setVisibility(View.GONE);
        } else {
            eventTime = String.format("%s -", eventTimeFrom);
            txtDateTo.setVisibility(View.VISIBLE);
        }
        txtDateFrom.setText(String.format("%s, %s", eventDateFrom, eventTime));
        txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtDateTo.setText(String.format("%s, %s", eventDateTo, eventTimeTo));
        txtDateTo.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtAddress.setText(String.format("%s:", getResources().getString(R.string.menu_label_86)));
        txtAddress.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The address shown is the business's full address, not a value stored on the event.
        txtAddressContent.setText(BizInfo.BizProperty.get_biz_full_address());
        txtAddressContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        // The two replaceAll calls undo backslash-escaped quotes, so a stored It\'s becomes It's
        // and \"A\" becomes "A".
        txtEventName.setText(responseEvents.get(final_i).getMeetingTypeName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtEventName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Any exception from the image loader or the border tint is logged. The card is still
        // added below.
        try {
            imageLoader.DisplayImage(responseEvents.get(final_i).getEmployePic(), activity, employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, R.drawable.avatar);
            employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        if (p != null) {
            p.addView(view);
        }
        return view;
    }

    private void fillCupon(String tabName) {
        final LinearLayout tabCupon = mainLayout.findViewById(R.id.tabCuponContent);
        if (fromMembership) {
            tabCupon.removeAllViews();
        }
        // Coupons are read from the activity's local coupon store for biz_id, which the handler's
        // coupons section fills after a fetch.
        responseCoupons = ((extendLayouts) getActivity()).get_coupons_db(biz_id, "");

        TextView tabSettingLabel = mainLayout.findViewById(R.id.tabCuponLabel);
        tabSettingLabel.setText(tabName);
        tabSettingLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        //Setup the module
        modulPositionCoupons = BizInfo.BizProperty.get_biz_modules_position("26");

        // SETUP SHOW ALL BUTTON
        LinearLayout showAllWrapper = mainLayout.findViewById(R.id.showAllCuponWrapper);
        TextView showAll = mainLayout.findViewById(R.id.btn_show_all_Cupon);

        // Set Show All Text
        showAll.setText(getResources().getString(R.string.menu_label_279));
        showAll.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable drawable = (GradientDrawable) showAll.getBackground();
        drawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // With module "26" absent, the show-all button is hidden. Otherwise its click opens that
        // module.
        if (modulPositionCoupons == -1) {
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);

            // OPEN MODULE COUPONS
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule("26");
                }
            });
        }

        //Missing module
        if (modulPositionCoupons == -1 && responseCoupons.size() == 0) {
            View wait = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = wait.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_297).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView notifyMissing = wait.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable drawable2 = (GradientDrawable) showAll.getBackground();
            drawable2.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                    new Thread((new Runnable() {
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "26", custName, activity);
                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }
                    })).start();
                }
            });
            tabCupon.addView(wait);
        } else {
            // With no coupons, the show-all button text switches to a second label and an
            // empty-state card is added.
            if (responseCoupons.size() == 0) {
                View emptyViews = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                showAll.setText(getResources().getString(R.string.menu_label_293));
                TextView emptyMessage = emptyViews.findViewById(R.id.textEmptyMessage);
                emptyMessage.setText(getResources().getString(R.string.menu_label_282));
                emptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                tabCupon.addView(emptyViews);

            } else {
                ((extendLayouts) getActivity()).workingOnLocal = 1;
                // The activity's workingOnLocal is set to 1 before the coupon cards are drawn.
                for (int i = 0; i < responseCoupons.size(); i++) {
                    addCouponView(tabCupon, i, false);
                }
            }
        }

    }

    /**
     * Builds the card for responseCoupons[final_i]. Its image comes from a cached file when one
     * exists; otherwise it is downloaded on a new thread, masked, and set on the UI thread.
     */
    private View addCouponView(LinearLayout p, final int final_i, boolean is_home) {
        View view = null;
        if (is_home) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon_home), null);

            CardView card_view = view.findViewById(R.id.card_view);
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            TextView txtEventLabel = view.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_423));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView txtShowAll = view.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_114));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home variant's link selects host tab position 2.
                    host.setCurrentTab(2);
                }
            });
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon), null);
        }

        TextView cuponType = view.findViewById(R.id.cuponType);
        TextView cuponClaimed = view.findViewById(R.id.cuponClaimed);
        TextView cuponHeader = view.findViewById(R.id.cuponHeader);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        ImageView cuponImage = view.findViewById(R.id.cuponImage);
        // This local mainLayout is the card's root RelativeLayout. It hides the fragment field of
        // the same name for the rest of this method.
        RelativeLayout mainLayout = view.findViewById(R.id.mainLayout);


        cuponType.setText(String.format("%s", responseCoupons.get(final_i).getType().trim()));

        // Any non-empty redeem date marks the coupon as redeemed. Otherwise the claimed text keeps
        // whatever the layout defines.
        if (!responseCoupons.get(final_i).getRedeemDate().equals("")) {
            cuponClaimed.setText(getResources().getString(R.string.redeemed));
        }
        cuponHeader.setText(String.format("%s", responseCoupons.get(final_i).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
        cuponHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        cuponType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        cuponType.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        cuponClaimed.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The type badge is hidden when the trimmed type is empty, and shown otherwise.
        if (String.format("%s", responseCoupons.get(final_i).getType().trim()).equals("")) {
            cuponType.setVisibility(View.GONE);
        } else {
            cuponType.setVisibility(View.VISIBLE);
        }

        // The cache name is cup_, then the theme's origin name, then the part of the resolved URL
        // after its last slash. For a URL ending in /a.png and origin name t, fileName is
        // cup_t_a.png.
        String tempURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), responseCoupons.get(final_i).getCouponImageName().trim()), String.format("cup_%s", responseCoupons.get(final_i).getCouponImageName().trim()));
        final String fileName = String.format("cup_%s_%s", BizInfo.BizProperty.themeObject.getBiz_theme_name_origin(), tempURL.substring(tempURL.lastIndexOf('/') + 1, tempURL.length()));
        if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
            try {
                // The cached bitmap is read synchronously at 300 by 188. A failure is swallowed
                // and the image stays empty.
                Bitmap file = imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                cuponImage.setImageBitmap(file);
            } catch (Exception e) {
            }
        } else {
            // The worker reads responseCoupons[final_i] when it runs and downloads at 300 by 188.
            // It then posts back to the activity's UI thread.
            new Thread((new Runnable() {
                public void run() {
                    String tempURLIn = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), responseCoupons.get(final_i).getCouponImageName().trim()), responseCoupons.get(final_i).getCouponImageName().trim());
                    final Bitmap testBitmap = imageLoader.getBitmapUrlOrFile(tempURLIn, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // appHelpers.draw receives the downloaded bitmap, the cache
                                // folder, fileName and the coupon mask, and its result is what the
                                // card shows. Any exception here is swallowed and leaves the image
                                // empty.
                                Bitmap draw = appHelpers.draw(testBitmap, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.coupon_mask_full, getActivity());
                                cuponImage.setImageBitmap(draw);
                            } catch (Exception Ex) {
                            }
                        }
                    });
                }

            })).start();
        }
        // The tag holds the list position. The click listener below uses final_i directly and does
        // not read the tag.
        mainLayout.setTag(final_i);

        btn_ok.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        btn_ok.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // A price of exactly "0" shows a fixed label. Any other price shows as "<price>
        // <currency>", for example "25" with a currency of ILS gives "25 ILS".
        if (responseCoupons.get(final_i).getPrice().equals("0")) {
            btn_ok.setText(getResources().getString(R.string.menu_label_270));
        } else {
            btn_ok.setText(String.format("%s %s", responseCoupons.get(final_i).getPrice(), BizInfo.BizProperty.get_ess_currency()));
        }

        // Opens the coupon details screen in place of this fragment, passing the coupon object
        // itself as coupon_data.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();

                extras.putString("Label", responseCoupons.get(final_i).getHeader().trim());
                extras.putString("Layout", "coupon");
                extras.putString("ms_view_type", "Coupons_Info");
                extras.putInt("workingOnLocal", workingOnLocal);
                extras.putString("modID", modID);
                extras.putString("biz_id", biz_id);
                extras.putString("biz_num_mod", biz_num_mod);
                extras.putString("biz_mod_mod_name", responseCoupons.get(final_i).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                extras.putSerializable("coupon_data", responseCoupons.get(final_i));
                ((extendLayouts) getActivity()).changeFragment(extras);
            }
        });
        if (p != null) {
            p.addView(view);
        }
        return view;
    }

    private void fillPush(String tabName) {
        LinearLayout tabPush = mainLayout.findViewById(R.id.tabPushContent);
        if (fromMembership) {
            tabPush.removeAllViews();
        }
        // Messages are read from the local push store for this business, which the handler's push
        // section fills after a fetch.
        responsePushMessagess = pushManager.get_push_messages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 5);


        TextView tabSettingLabel = mainLayout.findViewById(R.id.tabPushLabel);
        tabSettingLabel.setText(tabName);
        tabSettingLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // SETUP SHOW ALL BUTTON
        LinearLayout showAllPushWrapper = mainLayout.findViewById(R.id.showAllPushWrapper);
        TextView showAll = mainLayout.findViewById(R.id.btn_show_all_Push);

        // Set Show All Text
        showAll.setText(getResources().getString(R.string.menu_label_279));
        showAll.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable drawable = (GradientDrawable) showAll.getBackground();
        drawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Unlike the other tabs, this show-all button depends on whether messages exist, not on a
        // module position. Its click opens module "29".
        if (responsePushMessagess.size() == 0) {
            showAllPushWrapper.setVisibility(View.GONE);
        } else {
            showAllPushWrapper.setVisibility(View.VISIBLE);

            // OPEN MODULE FOR ALL MESSAGES
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule("29");
                }
            });
        }

        // With no messages, the empty-state text gets the business's short name in place of
        // #bizname#.
        if (responsePushMessagess.size() == 0) {
            View emptyViews = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView emptyMessage = emptyViews.findViewById(R.id.textEmptyMessage);
            emptyMessage.setText(getResources().getString(R.string.menu_label_280).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            emptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabPush.addView(emptyViews);

        } else {
            for (int i = 0; i < responsePushMessagess.size(); i++) {
                addPushView(tabPush, i, false);
            }
        }
    }

    /**
     * Builds a notification card for responsePushMessagess[final_i], appends it to p when p is not
     * null, and returns it.
     */
    private View addPushView(LinearLayout p, final int final_i, boolean is_home) {
        View view;
        if (is_home) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_home), null);
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_layout), null);
        }
        TextView txtTime = view.findViewById(R.id.txtTime);
        TextView txtMess = view.findViewById(R.id.txtMess);
        TextView btn_details = view.findViewById(R.id.btn_details);
        CardView card_view = view.findViewById(R.id.card_view);

        // card_view and btn_details may be missing from one of the two layouts, so both are
        // null-checked. txtTime and txtMess are used without a check.
        if (card_view != null) {
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mdParent starts as the push id and is replaced by external_id when that is
                    // non-empty and not "0". For example, push id 41 with external id "0" gives
                    // "41", and with external id "77" gives "77".
                    String mdParent = String.valueOf(responsePushMessagess.get(final_i).getPushId());
                    if (!appHelpers.isNullOrEmpty(responsePushMessagess.get(final_i).getExternal_id()) && !responsePushMessagess.get(final_i).getExternal_id().equals("0")) {
                        mdParent = responsePushMessagess.get(final_i).getExternal_id();
                    }
                    Bundle extras = new Bundle();
                    extras.putString("Layout", "push");
                    // Missing fields fall back to defaults: view type "Info", module "29" and
                    // level "1".
                    extras.putString("ms_view_type", appHelpers.isNullOrEmpty(responsePushMessagess.get(final_i).getOpen_view()) ? "Info" : responsePushMessagess.get(final_i).getOpen_view());
                    extras.putString("modID", appHelpers.isNullOrEmpty(responsePushMessagess.get(final_i).getMod_id()) ? "29" : responsePushMessagess.get(final_i).getMod_id());
                    extras.putString("ms_level_no", appHelpers.isNullOrEmpty(responsePushMessagess.get(final_i).getLevel()) ? "1" : responsePushMessagess.get(final_i).getLevel());
                    extras.putString("biz_id", biz_id);
                    extras.putString("biz_num_mod", biz_num_mod);
                    extras.putString("md_parent", mdParent);
                    extras.putString("biz_mod_mod_name", responsePushMessagess.get(final_i).getMessage());
                    extras.putString("frompush", "1");

                    // The opened mark is sent before the connectivity check, so it is called
                    // whether or not the device is online.
                    pushManager PM = new pushManager();
                    PM.markPushAsOpenedOnServer(mdParent);
                    if (appHelpers.isOnline(activity)) {
                        // Types "6" and "7" open the PopUp activity with the extras and a slide-up
                        // animation. Types "-1" and "10" only show the message text as an error
                        // toast. Every other type replaces the current fragment.
                        if (responsePushMessagess.get(final_i).getType().equals("6") || responsePushMessagess.get(final_i).getType().equals("7")) {
                            Intent gotoActivity = new Intent(activity, PopUp.class);
                            gotoActivity.putExtras(extras);
                            startActivity(gotoActivity);
                            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        } else if (responsePushMessagess.get(final_i).getType().equals("-1") || responsePushMessagess.get(final_i).getType().equals("10")) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), responsePushMessagess.get(final_i).getMessage(), "error", false);
                        } else {
                            ((extendLayouts) getActivity()).changeFragment(extras, true);
                        }
                    } else {
                        // When offline, the message text is shown as an error toast instead of
                        // opening anything.
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), responsePushMessagess.get(final_i).getMessage(), "error", false);
                    }
                }
            });
        }
        if (btn_details != null) {
            btn_details.setText(getResources().getString(R.string.menu_label_397));
            btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        // The time is formatted only when the trimmed send time is non-empty. The colour is
        // applied whenever the send time is not null.
        if (responsePushMessagess.get(final_i).getSendTime() != null) {
            String nasDate = responsePushMessagess.get(final_i).getSendTime().trim();
            if (!appHelpers.isNullOrEmpty(nasDate)) {
                txtTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(nasDate), appHelpers.getFormatedTimeSQL(nasDate)));
            }
            txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        if (responsePushMessagess.get(final_i).getMessage() != null) {
            txtMess.setText(responsePushMessagess.get(final_i).getMessage().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        if (p != null) {
            p.addView(view);
        }
        return view;
    }

    private void fillBenefits(String tabName) {
        LinearLayout tabCupon = mainLayout.findViewById(R.id.tabBenefitsContent);
        if (fromMembership) {
            tabCupon.removeAllViews();
        }
        TextView tabSettingLabel = mainLayout.findViewById(R.id.tabBenefitsLabel);
        tabSettingLabel.setText(tabName);
        tabSettingLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Benefits are read from BizInfo, which the handler's benefits section fills after a
        // fetch.
        responseBenefits = BizInfo.BizProperty.get_benefits();

        // addBenefitView adds nothing for an unknown type or for a benefit with no reward row, so
        // the tab can end up blank even when this list is non-empty.
        if (responseBenefits.size() > 0) {
            for (int i = 0; i < responseBenefits.size(); i++) {
                addBenefitView(tabCupon, i, false);
            }
        } else {
            View wait = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = wait.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_377));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            LinearLayout missingWrapper = wait.findViewById(R.id.missingWrapper);
            // The missing layout's request part is hidden, so this empty state offers no
            // request-module button.
            missingWrapper.setVisibility(View.GONE);

            tabCupon.addView(wait);
        }

    }

    /**
     * Builds a card for responseBenefits[final_i] and adds it to p when p is not null. It returns
     * null and adds nothing when the type is unknown or get_reward_db has no row for the benefit
     * id.
     */
    private View addBenefitView(LinearLayout p, final int final_i, boolean is_home) {
        View view = null;
        switch (responseBenefits.get(final_i).getType()) {
            case "loyalty":
                final ArrayList<PTLoyaltyObject> loyaltyDB = BizInfo.get_reward_db(String.valueOf(responseBenefits.get(final_i).getBenefitID()), getActivity());
                if (loyaltyDB.size() > 0) {
                    // Only the first reward row is used. Its benefit type is set to "loyalty", and
                    // that value travels with the object into the click extras.
                    final PTLoyaltyObject card = loyaltyDB.get(0);
                    card.setBenefit_type("loyalty");
                    if (is_home) {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        CardView card_view = view.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

                        TextView txtEventLabel = view.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView txtShowAll = view.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        TextView benefitType = view.findViewById(R.id.benefitType);
                        benefitType.setText(getResources().getString(R.string.menu_label_430));
                        benefitType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView subType = view.findViewById(R.id.subType);
                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView redeam = view.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

                        ImageView loImageStamp = view.findViewById(R.id.loImageStamp);
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "stamp.svg", loImageStamp, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 70, 70);

                        TextView subDate = view.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        subDate.setText(String.format("%s", appHelpers.getFormatedDateSQL(card.getBenefit_date())));

                        ImageView loImage = view.findViewById(R.id.loImage);
                        imageLoader.DisplayImage(card.getImage(), activity, loImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 250, 157);

                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The home variant's link selects host tab position 5.
                                host.setCurrentTab(5);
                            }
                        });
                    } else {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }
                    String cardType = "";

                    // The badge text depends on the program type. For example, stamp number 10
                    // with reward 1 gives "10 + 1" for plus, 10 with 15 gives "10 + 15%" for
                    // discount, and gift gives "10 + " with the prize icon shown. Other program
                    // types leave the badge empty.
                    switch (card.getProgram_type()) {
                        case "plus":
                            cardType = String.format("%s + %s", card.getStamp_number(), card.getReward_number());
                            break;
                        case "discount":
                            cardType = String.format("%s + %s%%", String.valueOf(card.getStamp_number()), card.getReward_number());
                            break;
                        case "gift":
                            cardType = String.format("%s + ", String.valueOf(card.getStamp_number()));
                            view.findViewById(R.id.presentIcon).setVisibility(View.VISIBLE);
                            imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "prize.svg", (ImageView) view.findViewById(R.id.presentIcon), String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 36, 36);
                            break;
                    }

                    ((TextView) view.findViewById(R.id.cardType)).setText(cardType);

                    // A redeemed flag of "1" shows the redeemed label. Otherwise the progress
                    // reads stamps/stamp number, so 3 stamps of 10 gives "3/10" followed by the
                    // stamps label.
                    if (card.getCustomer_card_redeemed().equals("1")) {
                        ((TextView) view.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    } else {
                        ((TextView) view.findViewById(R.id.cardClaimed)).setText(String.format("%s/%s %s", String.valueOf(card.getStamps()), String.valueOf(card.getStamp_number()), getResources().getString(R.string.menu_label_386)));
                    }

                    ((TextView) view.findViewById(R.id.cardHeader)).setText(String.format("%s", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) view.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    ((TextView) view.findViewById(R.id.cardType)).setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                    view.findViewById(R.id.cardTypeWrapper).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                    ((TextView) view.findViewById(R.id.cardClaimed)).setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    String tempURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), String.format("cup_%s", card.getImage().trim()));
                    // The cache name is card_, then the theme's origin name, then the resolved
                    // URL's last segment. For a URL ending in /b.jpg and origin name t, it is
                    // card_t_b.jpg.
                    final String fileName = String.format("card_%s_%s", BizInfo.BizProperty.themeObject.getBiz_theme_name_origin(), tempURL.substring(tempURL.lastIndexOf('/') + 1, tempURL.length()));

                    final ImageView cardImage = view.findViewById((R.id.cardImage));
                    if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                        try {
                            Bitmap file = imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                            cardImage.setImageBitmap(file);
                        } catch (Exception e) {
                        }
                    } else {
                        // The worker waits 500 ms after the download before posting to the UI
                        // thread. A null bitmap leaves the image empty, and otherwise the loyalty
                        // mask is applied.
                        new Thread((new Runnable() {
                            public void run() {
                                String tempURLIn = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), card.getImage().trim());
                                final Bitmap testBitmap = imageLoader.getBitmapUrlOrFile(tempURLIn, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                                try {
                                    Thread.sleep(500);
                                } catch (Exception Ex) {
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (testBitmap != null) {
                                            cardImage.setImageBitmap(appHelpers.draw(testBitmap, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        })).start();
                    }

                    // The whole card opens the loyalty details screen, passing the reward object
                    // itself as card_data.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle extras = new Bundle();

                            extras.putString("Label", card.getHeader().trim());
                            extras.putString("Layout", "coupon");
                            extras.putString("ms_view_type", "Loyalty_Info");
                            extras.putInt("workingOnLocal", workingOnLocal);
                            extras.putString("modID", modID);
                            extras.putString("biz_id", biz_id);
                            extras.putString("biz_num_mod", biz_num_mod);
                            extras.putString("biz_mod_mod_name", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            extras.putSerializable("card_data", card);
                            ((extendLayouts) getActivity()).changeFragment(extras);
                        }
                    });
                    if (p != null) {
                        p.addView(view);
                    }
                }
                break;
            // These benefit kinds share one card style. It has no type badge, and the claimed text
            // appears only once the benefit is redeemed.
            case "personal":
            case "cust_event":
            case "scratch":
            case "points_redeem":
            case "membership":
                final ArrayList<PTLoyaltyObject> card_db = BizInfo.get_reward_db(String.valueOf(responseBenefits.get(final_i).getBenefitID()), getActivity());
                if (card_db.size() > 0) {
                    final PTLoyaltyObject card = card_db.get(0);
                    card.setBenefit_type(responseBenefits.get(final_i).getType());
                    // Points are appended to the header for cust_event, and for scratch with
                    // program type "points". The suffix is written into the card object itself, so
                    // Label and biz_mod_mod_name in the click extras carry it too.
                    if (card.getBenefit_type().equals("cust_event") || (card.getBenefit_type().equals("scratch") && card.getProgram_type().equals("points"))) {
                        card.setHeader(String.format("%s %s", card.getHeader(), getResources().getString(R.string.points)));
                    }
                    if (is_home) {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        CardView card_view = view.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

                        TextView txtEventLabel = view.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView txtShowAll = view.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        TextView benefitType = view.findViewById(R.id.benefitType);
                        benefitType.setText(getResources().getString(R.string.personal_benefit));
                        benefitType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView subType = view.findViewById(R.id.subType);
                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView redeam = view.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

                        ImageView loImageStamp = view.findViewById(R.id.loImageStamp);
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "stamp.svg", loImageStamp, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 70, 70);

                        TextView subDate = view.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        subDate.setText(String.format("%s", appHelpers.getFormatedDateSQL(card.getBenefit_date())));

                        ImageView loImage = view.findViewById(R.id.loImage);
                        imageLoader.DisplayImage(card.getImage(), activity, loImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 250, 157);

                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                host.setCurrentTab(5);
                            }
                        });
                    } else {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }

                    ((TextView) view.findViewById(R.id.cardHeader)).setText(String.format("%s", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) view.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    // Hides the whole type strip, so the cardType text used by the loyalty branch
                    // is not shown here.
                    view.findViewById(R.id.cardTypeWrapper).setVisibility(View.GONE);

                    if (card.getCustomer_card_redeemed().equals("1")) {
                        ((TextView) view.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    }

                    ((TextView) view.findViewById(R.id.cardClaimed)).setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    String tempURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), String.format("cup_%s", card.getImage().trim()));
                    // Uses the same card_ cache naming and the same download-and-mask path as the
                    // loyalty branch.
                    final String fileName = String.format("card_%s_%s", BizInfo.BizProperty.themeObject.getBiz_theme_name_origin(), tempURL.substring(tempURL.lastIndexOf('/') + 1, tempURL.length()));

                    final ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
                    if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                        try {
                            Bitmap file = imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                            cardImage.setImageBitmap(file);
                        } catch (Exception e) {
                        }
                    } else {
                        new Thread((new Runnable() {
                            public void run() {
                                String tempURLIn = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), card.getImage().trim());
                                final Bitmap testBitmap = imageLoader.getBitmapUrlOrFile(tempURLIn, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                                try {
                                    Thread.sleep(500);
                                } catch (Exception Ex) {
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (testBitmap != null) {
                                            cardImage.setImageBitmap(appHelpers.draw(testBitmap, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }

                        })).start();
                    }

                    // Opens the details screen with the Loyalty_Info view and the mutated card
                    // object, the same as the loyalty branch.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle extras = new Bundle();

                            extras.putString("Label", card.getHeader().trim());
                            extras.putString("Layout", "coupon");
                            extras.putString("ms_view_type", "Loyalty_Info");
                            extras.putInt("workingOnLocal", workingOnLocal);
                            extras.putString("modID", modID);
                            extras.putString("biz_id", biz_id);
                            extras.putString("biz_num_mod", biz_num_mod);
                            extras.putString("biz_mod_mod_name", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            extras.putSerializable("card_data", card);
                            ((extendLayouts) getActivity()).changeFragment(extras);
                        }
                    });
                    if (p != null) {
                        p.addView(view);
                    }
                }


                // Any other benefit type leaves view null, so the caller adds nothing.
                break;

        }

        return view;
    }

    private void fillOrders(String tabName) {
        LinearLayout tabCupon = mainLayout.findViewById(R.id.tabOrdersContent);
        if (fromMembership) {
            tabCupon.removeAllViews();
        }
        // Orders are read from BizInfo's local order list, which the handler's orders section
        // fills through shopManager after a fetch.
        responseOrders = BizInfo.BizProperty.get_orders("");

        TextView tabSettingLabel = mainLayout.findViewById(R.id.tabOrdersLabel);
        tabSettingLabel.setText(tabName);
        tabSettingLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        //Setup the module
        modulPositionShop = BizInfo.BizProperty.get_biz_modules_position("9");

        // SETUP SHOW ALL BUTTON
        LinearLayout showAllWrapper = mainLayout.findViewById(R.id.showAllShopWrapper);
        TextView btn_show_all_Shop = mainLayout.findViewById(R.id.btn_show_all_Shop);

        // Set Show All Text
        btn_show_all_Shop.setText(getResources().getString(R.string.menu_label_383));
        btn_show_all_Shop.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable drawable = (GradientDrawable) btn_show_all_Shop.getBackground();
        drawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // With module "9" absent, the show-all button is hidden. Otherwise its click opens that
        // module.
        if (modulPositionShop == -1) {
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);

            // OPEN MODULE SHOP
            btn_show_all_Shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule("9");
                }
            });
        }

        //Missing module
        if (modulPositionShop == -1) {
            // When the module is absent, the request card replaces the list even if orders are
            // stored.
            View wait = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = wait.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_298).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView notifyMissing = wait.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable drawable2 = (GradientDrawable) btn_show_all_Shop.getBackground();
            drawable2.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                    new Thread((new Runnable() {
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "9", custName, activity);

                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }

                    })).start();
                }
            });
            tabCupon.addView(wait);
        } else {
            // With no orders, the show-all button text switches to a second label and an
            // empty-state card is added.
            if (responseOrders.size() == 0) {
                View wait = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                btn_show_all_Shop.setText(getResources().getString(R.string.menu_label_294));
                TextView textEmptyMessage = wait.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_376));
                textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                tabCupon.addView(wait);

            } else {
                for (int i = 0; i < responseOrders.size(); i++) {
                    addOrderView(tabCupon, i, false);
                }
            }
        }
    }

    /**
     * Builds the card for responseOrders[final_i] and adds it to p when p is not null. The status
     * label text differs between the home and list layouts, so txtStatusLabel is looked up in each
     * branch.
     */
    private View addOrderView(LinearLayout p, final int final_i, boolean is_home) {
        View view;
        TextView txtStatusLabel;
        if (is_home) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_home), null);

            TextView txtEventLabel = view.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_427));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView txtShowAll = view.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_429));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            txtStatusLabel = view.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_428)));

            ImageView dash1 = view.findViewById(R.id.dash1);
            GradientDrawable backDash1Shape = (GradientDrawable) dash1.getBackground();
            // Both dashes get a 3-pixel stroke in the faded text colour, with 25-pixel dashes and
            // 25-pixel gaps.
            backDash1Shape.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);

            ImageView dash2 = view.findViewById(R.id.dash2);
            GradientDrawable backDash2Shape = (GradientDrawable) dash2.getBackground();
            backDash2Shape.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);


            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home variant's link selects host tab position 4.
                    host.setCurrentTab(4);
                }
            });
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_layout), null);
            txtStatusLabel = view.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_360)));
        }

        TextView txtDate = view.findViewById(R.id.txtDate);
        TextView txtDateLabel = view.findViewById(R.id.txtDateLabel);
        TextView txtID = view.findViewById(R.id.txtID);
        TextView txtIDLabel = view.findViewById(R.id.txtIDLabel);
        TextView txtTotal = view.findViewById(R.id.txtTotal);
        TextView txtTotalLabel = view.findViewById(R.id.txtTotalLabel);
        TextView txtStatus = view.findViewById(R.id.txtStatus);
        TextView btn_details = view.findViewById(R.id.btn_details);
        CardView card_view = view.findViewById(R.id.card_view);

        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        // Opens the order details screen with payment_status fixed at "1". Payment requests pass
        // their own status instead.
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();

                extras.putString("Label", "");
                extras.putString("Layout", "order");
                extras.putString("ms_view_type", "Order_info");
                extras.putString("modID", modID);
                extras.putString("biz_id", biz_id);
                extras.putString("biz_num_mod", biz_num_mod);
                extras.putString("biz_mod_mod_name", String.format("%s %s", getResources().getString(R.string.menu_label_375), responseOrders.get(final_i).getOrderLongID()));
                extras.putSerializable("order_data", responseOrders.get(final_i));
                extras.putString("payment_status", "1");
                ((extendLayouts) getActivity()).changeFragment(extras, true);
            }
        });

        btn_details.setText(getResources().getString(R.string.menu_label_397));
        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // A null order date leaves txtDate as the layout defines it. A non-null date is shown as a
        // formatted date followed by a formatted time.
        if (responseOrders.get(final_i).getOrderDate() != null) {
            String nasDate = responseOrders.get(final_i).getOrderDate().trim();
            txtDate.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(nasDate), appHelpers.getFormatedTimeSQL(nasDate)));
            txtDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtID.setText(responseOrders.get(final_i).getOrderLongID());
        txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtTotal.setText(String.format("%s %s", responseOrders.get(final_i).getTotal(), responseOrders.get(final_i).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtTotalLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_243)));

        txtTotalLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtStatus.setText(responseOrders.get(final_i).getOrderStatusName());
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (p != null) {
            p.addView(view);
        }
        return view;
    }

    private void fillRequests(String tabName) {
        LinearLayout tabRequestsContent = mainLayout.findViewById(R.id.tabRequestsContent);
        if (fromMembership) {
            tabRequestsContent.removeAllViews();
        }
        // Requests are read from shopManager with no module check, so this tab shows either
        // request cards or the empty message.
        responseRequests = shopManager.get_requests("");

        TextView tabRequestsLabel = mainLayout.findViewById(R.id.tabRequestsLabel);
        tabRequestsLabel.setText(tabName);
        tabRequestsLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (responseRequests.size() == 0) {
            View emptyViews = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView textEmptyMessage = emptyViews.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_payment_requests));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabRequestsContent.addView(emptyViews);

        } else {
            for (int i = 0; i < responseRequests.size(); i++) {
                addRequestView(tabRequestsContent, i, false);
            }
        }
    }

    /**
     * Builds the card for responseRequests[final_i] and adds it to p when p is not null. It
     * inflates the request list layout whatever is_home says.
     */
    private View addRequestView(LinearLayout p, final int final_i, boolean is_home) {
        View view;
        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_request_layout), null);

        TextView requestTitle = view.findViewById(R.id.requestTitle);
        TextView txtDate = view.findViewById(R.id.txtDate);
        TextView txtDateLabel = view.findViewById(R.id.txtDateLabel);
        TextView txtID = view.findViewById(R.id.txtID);
        TextView txtIDLabel = view.findViewById(R.id.txtIDLabel);
        ImageView paymentMethodIcon = view.findViewById(R.id.paymentMethodIcon);
        TextView txtTotal = view.findViewById(R.id.txtTotal);
        TextView txtTotalLabel = view.findViewById(R.id.txtTotalLabel);
        TextView txtStatus = view.findViewById(R.id.txtStatus);
        TextView txtStatusLabel = view.findViewById(R.id.txtStatusLabel);
        TextView btn_details = view.findViewById(R.id.btn_details);
        CardView card_view = view.findViewById(R.id.card_view);

        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();

                extras.putString("Label", "");
                extras.putString("Layout", "order");
                extras.putString("ms_view_type", "Order_info");
                extras.putString("modID", modID);
                extras.putString("biz_id", biz_id);
                extras.putString("biz_num_mod", biz_num_mod);
                extras.putString("biz_mod_mod_name", responseRequests.get(final_i).getOrderTitle());
                extras.putSerializable("order_data", responseRequests.get(final_i));
                extras.putString("payment_status", responseRequests.get(final_i).getPaymentStatusId());
                extras.putString("payment_request", "1");
                // The position is stored before leaving this screen, so updateListAfterPurchase
                // can find the request when the user comes back.
                lastPosition = final_i;
                ((extendLayouts) getActivity()).changeFragment(extras, true);
            }
        });

        requestTitle.setText(responseRequests.get(final_i).getOrderTitle());
        requestTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (responseRequests.get(final_i).getOrderDate() != null) {
            String nasDate = responseRequests.get(final_i).getOrderDate().trim();
            txtDate.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(nasDate), appHelpers.getFormatedTimeSQL(nasDate)));
            txtDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        txtDateLabel.setText(String.format("%s ", getResources().getString(R.string.request_date)));
        txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (responseRequests.get(final_i).getOrderDueDate() != null) {
            // The due date is given a midnight time, so a due date D becomes "D 00:00:00" and
            // getFormatedDateSQL receives the same date-time shape it gets for order dates.
            String nasDate = String.format("%s 00:00:00", responseRequests.get(final_i).getOrderDueDate().trim());
            // The ID field of this layout is reused to show the due date, with txtIDLabel carrying
            // the due-date label.
            txtID.setText(appHelpers.getFormatedDateSQL(nasDate));
            txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        txtIDLabel.setText(String.format("%s ", getResources().getString(R.string.due_date)));
        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtTotal.setText(String.format("%s %s", responseRequests.get(final_i).getTotal(), responseRequests.get(final_i).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtTotalLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_243)));
        txtTotalLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtStatus.setText(responseRequests.get(final_i).getPaymentStatus());
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_428)));
        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        btn_details.setText(getResources().getString(R.string.menu_label_397));

        // Status id "1" shows the check icon. Any other status shows the warning icon.
        if (responseRequests.get(final_i).getPaymentStatusId().equals("1")) {
            paymentMethodIcon.setBackgroundResource(R.drawable.v_icon_square);
        } else {
            paymentMethodIcon.setBackgroundResource(R.drawable.warning);
        }
        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        if (p != null) {
            p.addView(view);
        }
        return view;
    }

    private void SetTabColors() {

        // Resets every tab to the unselected look and then highlights the current one. It must run
        // after the tabs exist, because it reads the icon name that getTabIndicator stored in each
        // image's tag.
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            // A view that is focusable in touch mode takes focus on the first tap instead of
            // clicking. The touch listener calls performClick on release while the tab lacks
            // focus, so one tap both focuses and selects the tab.
            host.getTabWidget().getChildAt(i).setFocusableInTouchMode(true);
            host.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!v.hasFocus()) {
                            v.performClick();
                        }
                    }
                    return false; // This makes Listener chain, the event listener will be reached
                }
            });
            TextView tv = host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            tv.setAlpha(0.7f);


            LinearLayout indicator = host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(Color.TRANSPARENT);

            ImageView img = host.getTabWidget().getChildAt(i).findViewById(R.id.imageView);
            // The tag is the SVG file name, such as mod23.svg. It is loaded from
            // themeUrl/templates/<theme name>/mod23.svg and cached under theme/<theme name>.
            String tempTag = img.getTag().toString();
            imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), tempTag), tempTag, img, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);
            img.setAlpha(0.7f);
        }
        // Only the current tab gets full opacity and the accent indicator colour. All the others
        // stay at 0.7 alpha with a transparent indicator.
        TextView tv = host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1);
        tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        LinearLayout indicator = host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

        ImageView img = host.getCurrentTabView().findViewById(R.id.imageView);
        img.setAlpha(1f);
    }

    private View getTabIndicator(String text, String TImg) {
        ImageView cImg;
        LayoutInflater customLayout = LayoutInflater.from(getActivity());
        // Builds one tab's indicator view, with the label text and a tinted button background.
        View view = customLayout.inflate(R.layout.tab_layout, myContainer, false);
        cImg = view.findViewById(R.id.imageView);

        LinearLayout imageWrapper = view.findViewById(R.id.baseButton);
        GradientDrawable back = (GradientDrawable)imageWrapper.getBackground();
        back.setColor(appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), 0.9f));


        // Stores the icon file name for SetTabColors, which reads this tag to build the SVG URL.
        // An indicator without a tag would make that getTag().toString() call throw.
        cImg.setTag(TImg);

        TextView titleTab = view.findViewById(R.id.textView);
        titleTab.setText(text);

        return view;
    }

    /**
     * Builds the card for responseDocuments[index]. It inserts the card into tabDocumentsContent
     * at position, or appends it when position is -1, and also returns it.
     */
    private View addDocumentsView(int index, int position) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_document_layout), null);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtFileName = view.findViewById(R.id.txtFileName);
        TextView txtReceived = view.findViewById(R.id.txtReceived);

        ImageView document_icon = view.findViewById(R.id.icon);

        ImageView adminImage = view.findViewById(R.id.adminImage);
        ImageView userImage = view.findViewById(R.id.userImage);
        ImageView docStatus = view.findViewById(R.id.docStatus);
        CardView card_view = view.findViewById(R.id.card_view);

        int resID = 0;

        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        card_view.setTag(index);
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read from the tag at click time rather than captured, so after
                // addNewDocument renumbers the tags a card still points at its own entry.
                int tempIndex = (int) v.getTag();
                clickedDocument = responseDocuments.get(tempIndex);
                clickedDocId = tempIndex;
                // The file name is the URL's text after its last slash, so .../files/a%20b.pdf
                // gives a%20b.pdf.
                String fileName = responseDocuments.get(tempIndex).getUrl().substring(responseDocuments.get(tempIndex).getUrl().lastIndexOf('/') + 1, responseDocuments.get(tempIndex).getUrl().length());
                switch (responseDocuments.get(tempIndex).getType()) {
                    case "pdf":
                    case "doc":
                    case "exl":
                        // File documents need storage write permission because they are downloaded
                        // into the shared download path.
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            String file_path = String.format("%s/%s", appHelpers.getDownloadPath(), fileName);
                            // The stored local path is used only when it is non-empty and a file
                            // also exists at the download path built from the URL's file name. If
                            // either condition fails, the file is downloaded again.
                            if (!responseDocuments.get(tempIndex).getLocal_path().equals("") && appHelpers.fileExists(file_path)) {
                                openFile(responseDocuments.get(tempIndex).getLocal_path());
                            } else {
                                if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                                    try {
                                        ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.downloading));
                                        // Request code 88 routes the downloaded result to getJSON,
                                        // which stores the path and opens the file.
                                        downloadClass dRead = new downloadClass(88, PersonalZone_Fragment.this, TalnonorApplication.getAppContext());
                                        dRead.execute(responseDocuments.get(tempIndex).getUrl(), file_path);
                                    } catch (Exception e) {
                                        ((extendLayouts) getActivity()).closePB();
                                    }
                                } else {
                                    appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        } else {
                            // Without permission, the code asks for it and shows a toast. The
                            // document is not opened, so the user taps again after granting it.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "img":
                        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                            // Images open in the Slider activity as a one-image gallery starting
                            // at position 0, with request code 1.
                            String[] gallaryImages = new String[1];
                            gallaryImages[0] = responseDocuments.get(tempIndex).getUrl();
                            Intent gotoActivity = new Intent(activity, Slider.class);
                            gotoActivity.putExtra("galleryImages", gallaryImages);
                            int position = 0;
                            gotoActivity.putExtra("galleryPosition", position);
                            startActivityForResult(gotoActivity, 1);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    case "info":
                        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                            // Info documents open module "12" at level "2", with the document's
                            // external id as md_parent and its view as the view type.
                            Bundle extrass = new Bundle();
                            extrass.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            extrass.putString("biz_num_mod", "1");
                            extrass.putString("modID", "12");
                            extrass.putString("biz_mod_mod_name", responseDocuments.get(tempIndex).getTitle());
                            extrass.putString("ms_level_no", "2");
                            extrass.putString("md_parent", responseDocuments.get(tempIndex).getExternal_id());
                            extrass.putString("ms_view_type", responseDocuments.get(tempIndex).getView());
                            extrass.putString("fromMenu", "0");
                            extrass.putString("row_id", "0");

                            ((extendLayouts) activity).changeFragment(extrass, true);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    case "form":
                        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                            // Forms open module "32", with the external id as row_id and the
                            // document's form id as form_data_id.
                            Bundle extras = new Bundle();
                            extras.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            extras.putString("biz_num_mod", "1");
                            extras.putString("modID", "32");
                            extras.putString("biz_mod_mod_name", responseDocuments.get(tempIndex).getTitle());
                            extras.putString("ms_view_type", responseDocuments.get(tempIndex).getView());
                            extras.putString("fromMenu", "0");
                            extras.putString("row_id", responseDocuments.get(tempIndex).getExternal_id());
                            extras.putString("form_data_id", responseDocuments.get(tempIndex).getForm_id());

                            ((extendLayouts) activity).changeFragment(extras, true);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    default:
                        // Any other type is handed to the system as a view intent for its URL,
                        // without a connectivity check.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseDocuments.get(tempIndex).getUrl()));
                        startActivity(intent);
                }
            }
        });

        String tempURL = responseDocuments.get(index).getUrl();
        final String fileName = tempURL.substring(tempURL.lastIndexOf('/') + 1, tempURL.length());

        // The icon drawable is looked up by name. A type with no matching name keeps resID at 0
        // and leaves the layout's own icon.
        switch (responseDocuments.get(index).getType()) {
            case "pdf":
                resID = getResources().getIdentifier("pdf_file", "drawable", getActivity().getPackageName());
                break;
            case "exl":
                resID = getResources().getIdentifier("xls_file", "drawable", getActivity().getPackageName());
                break;
            case "doc":
                resID = getResources().getIdentifier("doc_file", "drawable", getActivity().getPackageName());
                break;
            case "img":
                resID = getResources().getIdentifier("img_file", "drawable", getActivity().getPackageName());
                break;
            case "info":
                resID = getResources().getIdentifier("info_file", "drawable", getActivity().getPackageName());
                break;
            case "form":
                resID = getResources().getIdentifier("form_file", "drawable", getActivity().getPackageName());
                break;
        }
        if (resID != 0) {
            document_icon.setBackgroundResource(resID);
        }

        txtTitle.setText(responseDocuments.get(index).getTitle());
        txtTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Only %20 is turned back into a space. Other percent escapes stay as they are in the file
        // name.
        txtFileName.setText(fileName.replace("%20", " "));
        txtFileName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        String receivedLabel;
        // The received date wins over the sent date, and the sent date wins over the created date.
        // For example, an empty received date with a set sent date gives "<sent label>: <date>,
        // <time>" with a faded status icon.
        if (!responseDocuments.get(index).getReceive_date().equals("")) {
            appHelpers.changePngColor(docStatus, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            receivedLabel = String.format("%s: %s, %s", getResources().getString(R.string.received), appHelpers.getFormatedDateSQL(responseDocuments.get(index).getReceive_date()),
                    appHelpers.getFormatedTimeSQL(responseDocuments.get(index).getReceive_date()));

        } else if (!responseDocuments.get(index).getSend_date().equals("")) {
            appHelpers.changePngColor(docStatus, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 0.4f);
            receivedLabel = String.format("%s: %s, %s", getResources().getString(R.string.sent), appHelpers.getFormatedDateSQL(responseDocuments.get(index).getSend_date()),
                    appHelpers.getFormatedTimeSQL(responseDocuments.get(index).getSend_date()));
        } else {
            docStatus.setImageResource(R.drawable.created);
            appHelpers.changePngColor(docStatus, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 0.4f);
            receivedLabel = String.format("%s: %s, %s", getResources().getString(R.string.created), appHelpers.getFormatedDateSQL(responseDocuments.get(index).getCreate_date()),
                    appHelpers.getFormatedTimeSQL(responseDocuments.get(index).getCreate_date()));
        }
        txtReceived.setText(receivedLabel);
        txtReceived.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // With position -1 the card is appended. Any other value inserts the card at that child
        // index.
        if (tabDocumentsContent != null) {
            if (position != -1) {
                tabDocumentsContent.addView(view, position);
            } else {
                tabDocumentsContent.addView(view);
            }
        }

        // User uploads show the customer picture, using the full-size folder in place of the
        // thumbs folder in the path, and hide the admin image. Business uploads hide the status
        // icon and the user image and show the business icon instead.
        if (responseDocuments.get(index).getUploaded_by().equals("user")) {
            if (customerPicture != null) {
                imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerPicture.replace("talnonor-thumbs", "talnonor")), customerPicture.replace("talnonor-thumbs", "talnonor")), activity, userImage, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.avatar);
            }
            adminImage.setVisibility(View.GONE);
        } else {
            docStatus.setVisibility(View.GONE);
            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), activity, adminImage, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.avatar);
            userImage.setVisibility(View.GONE);
        }
        return view;
    }

    private void fillDocuments(String tabName) {
        // Assigned before anything else, because addDocumentsView and addNewDocument depend on
        // this field.
        tabDocumentsContent = mainLayout.findViewById(R.id.tabDocumentsContent);
        if (fromMembership) {
            tabDocumentsContent.removeAllViews();
        }
        responseDocuments = documentsManager.get_documents("");

        TextView tabDocumentsLabel = mainLayout.findViewById(R.id.tabDocumentsLabel);
        tabDocumentsLabel.setText(tabName);
        tabDocumentsLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The floating button icon belongs to the activity. Its click here opens the Add_Document
        // screen under module "12" when online, and shows an error toast when offline.
        ImageView floatingButtonIcon = getActivity().findViewById(R.id.floatingButtonIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/adddoc.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "adddoc.svg", floatingButtonIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);

        floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appHelpers.isOnline(activity)) {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                } else {
                    ((extendLayouts) getActivity()).globalResult = 0;
                    Bundle extras = new Bundle();
                    extras.putString("ms_view_type", "Add_Document");
                    extras.putString("modID", "12");

                    extras.putString("biz_id", biz_id);
                    extras.putString("biz_num_mod", biz_num_mod);
                    extras.putString("biz_mod_mod_name", getResources().getString(R.string.send_file));
                    ((extendLayouts) getActivity()).changeFragment(extras, true);

                }
            }
        });

        // Any failure reading the customer row is ignored, which leaves customerPicture null.
        try {
            Cursor c = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
            customerPicture = c.getString(c.getColumnIndex("cust_pic"));
        } catch (Exception E) {

        }
        // An empty store shows only the empty-state card. addNewDocument removes that card when
        // the first document arrives.
        if (responseDocuments.size() == 0) {
            View emptyViews = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView textEmptyMessage = emptyViews.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_documents));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabDocumentsContent.addView(emptyViews);

        } else {
            for (int i = 0; i < responseDocuments.size(); i++) {
                addDocumentsView(i, -1);
            }
        }
    }

    /**
     * Inserts a new document at the top of both the list and the container. fillDocuments must
     * have run first so that tabDocumentsContent is set. When the list was empty, the empty-state
     * card is the only child and is removed first.
     */
    public void addNewDocument(PTDocumentObject newDoc) {
        if (responseDocuments.size() == 0) {
            tabDocumentsContent.removeAllViews();
        }
        responseDocuments.add(0, newDoc);
        // Example: with old tags 0 and 1, the new card goes in at child 0 with tag 0, and the loop
        // below retags the old cards at children 1 and 2 as 1 and 2.
        addDocumentsView(0, 0);
        // Every older card moved down one place in the list, so its stored index moves with it.
        for (int i = 1; i < tabDocumentsContent.getChildCount(); i++) {
            tabDocumentsContent.getChildAt(i).findViewById(R.id.card_view).setTag(i);
        }
    }

    /**
     * Static, with only a weak reference to the fragment, so a message still queued does not keep
     * a destroyed fragment alive.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<PersonalZone_Fragment> myClassWeakReference;

        public mainHandler(PersonalZone_Fragment customerReference) {
            myClassWeakReference = new WeakReference<>(customerReference);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonalZone_Fragment customerClass = myClassWeakReference.get();
            // If the fragment has already been collected, the message is dropped.
            if (customerClass != null) {
                if (msg.what == 0) {
                    // Errors thrown while closing the progress bar or going back, for example when
                    // the activity is gone, are swallowed.
                    appHelpers.mess(customerClass.activity, (ViewGroup) customerClass.mainLayout.findViewById(R.id.custom_toast_layout_id), customerClass.apiError, "error");
                    try {
                        ((extendLayouts) customerClass.getActivity()).closePB();
                        ((extendLayouts) customerClass.getActivity()).globalGoBack(true);
                    } catch (Exception e) {
                    }
                }
                // Each payload section sits in its own try block, so a missing key or malformed
                // JSON skips only that section. The stores written here are what fillData reads at
                // the end.
                if (msg.what == 1) {

                    try {
                        // An empty string means there is nothing to store. A missing key makes
                        // getString throw JSONException, which skips this section.
                        if (!customerClass.responseData.getString("wishlist").equals("")) {
                            JSONArray wish_list = new JSONArray(customerClass.responseData.getString("wishlist"));
                            wishListManager.fillDataWishList(wish_list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Membership and benefits are stored through the activity's bi object.
                        if (!customerClass.responseData.getString("membership").equals("")) {
                            JSONObject membership = new JSONObject(customerClass.responseData.getString("membership"));
                            ((extendLayouts) customerClass.getActivity()).bi.fillDataMembership(membership, customerClass.getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (!customerClass.responseData.getString("push").equals("")) {
                            JSONObject push_notification = new JSONObject(customerClass.responseData.getString("push"));
                            // Push rows come from the "featured" array inside the push object.
                            JSONArray rows = push_notification.getJSONArray("featured");
                            pushManager.fillDataPush(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), rows);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (!customerClass.responseData.getString("benefits").equals("")) {
                            JSONArray benefits = new JSONArray(customerClass.responseData.getString("benefits"));
                            ((extendLayouts) customerClass.getActivity()).bi.fillDataBenefits(benefits, customerClass.getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (!customerClass.responseData.getString("messages").equals("")) {
                            JSONObject messages = new JSONObject(customerClass.responseData.getString("messages"));
                            JSONArray rows = messages.getJSONArray("rows");

                            // A row whose chat_data key is missing throws JSONException and ends
                            // the whole messages section.
                            for (int i = 0; i < rows.length(); i++) {
                                JSONArray chat_data = rows.getJSONObject(i).getJSONArray("chat_data");
                                if (chat_data != null) {
                                    for (int k = 0; k < chat_data.length(); k++) {
                                        // Each message has its own try block, so one bad message,
                                        // such as a non-numeric ch_id, skips only itself.
                                        try {
                                            JSONObject chat_message = chat_data.getJSONObject(k);
                                            MessagesData messPush = new MessagesData();

                                            messPush.setMessageID(Integer.parseInt(chat_message.getString("ch_id")));
                                            messPush.setMessageTimeStamp(chat_message.getString("ch_time"));
                                            // Single quotes in the message text are doubled before
                                            // the text is handed to saveChatMessages.
                                            messPush.setMessageText(chat_message.getString("ch_message").replace("'", "''"));
                                            messPush.setMessageDir(chat_message.getString("ch_dir"));
                                            messPush.setMessageCustID(chat_message.getString("cust_id"));
                                            messPush.setMessageCustPic(chat_message.getString("cust_pic"));

                                            chatManager.saveChatMessages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), messPush);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Meetings use "0" to mean none, where the other sections use an empty
                        // string.
                        if (!customerClass.responseData.getString("meetings").equals("0")) {
                            JSONObject calendar = new JSONObject(customerClass.responseData.getString("meetings"));
                            JSONArray rows = calendar.getJSONArray("featured");

                            String customerList = "";
                            List<String> customersID = new ArrayList<String>();

                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject meetings = rows.getJSONObject(i);

                                // Copies every key of the meeting into a map, so the values below
                                // are read by name.
                                Iterator<String> iter = meetings.keys();
                                HashMap<String, Object> meetingData = new HashMap<>();

                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Object value = meetings.get(key);
                                    meetingData.put(key, value);
                                }
                                // Collects each meeting id as a SQL literal for the delete
                                // statement after the loop.
                                customersID.add(sqlLiteral(meetingData.get("meet_id")));


                                // Id columns go in unquoted placeholders through sqlLiteral. Text
                                // columns go in quoted placeholders with single quotes doubled, so
                                // a name it's becomes 'it''s' in the statement.
                                String insertQuery = String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) values (%s,%s,%s,%s,'%s',%s,'%s','%s','%s','%s','%s')",
                                        sqlLiteral(meetingData.get("meet_id")),
                                        sqlLiteral(meetingData.get("meet_secondary_id")),
                                        sqlLiteral(customerClass.biz_id),
                                        sqlLiteral(meetingData.get("meet_emp_id")),
                                        meetingData.get("meet_emp_name").toString().replace("'", "''"),
                                        sqlLiteral(meetingData.get("meet_type_id")),
                                        meetingData.get("meet_type_name").toString().replace("'", "''"),
                                        String.valueOf(meetingData.get("meet_start_timestamp")).replace("'", "''"),
                                        String.valueOf(meetingData.get("meet_end_timestamp")).replace("'", "''"),
                                        meetingData.get("meet_cust_name").toString().replace("'", "''"),
                                        meetingData.get("meet_emp_pic").toString().replace("'", "''"));
                                customerClass.db.dbExecuteSQL(insertQuery);


                            }

                            // Removes stored events for this business that the server no longer
                            // returned. For ids 5 and 7 the statement ends "not in (5,7) and
                            // meet_biz_id=<biz>". An empty featured list deletes nothing.
                            if (customersID.size() > 0) {
                                customerList = appHelpers.join(customersID, ",");
                                String DBQuery = String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s", customerList, sqlLiteral(customerClass.biz_id));
                                customerClass.db.dbExecuteSQL(DBQuery);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // A first element with recordID "0" means no coupons at all. An empty
                        // array makes getJSONObject(0) throw JSONException, which skips the
                        // section.
                        JSONArray coupons = new JSONArray(customerClass.responseData.getString("coupons"));
                        if (!coupons.getJSONObject(0).getString("recordID").equals("0")) {
                            for (int i = 0; i < coupons.length(); i++) {
                                JSONObject couponsModule = coupons.getJSONObject(i);
                                // A module whose data is "0" is skipped. Otherwise only the first
                                // row of its rows array is stored.
                                if (!couponsModule.getString("data").equals("0")) {
                                    JSONObject modules = new JSONObject(couponsModule.getString("data"));
                                    JSONArray rows = (JSONArray) modules.get("rows");
                                    JSONObject coupon_data = (JSONObject) rows.get(0);

                                    PTCouponObject couponsObj = new PTCouponObject();

                                    couponsObj.setRecordId(coupon_data.getString("recordID"));
                                    couponsObj.setBizId(coupon_data.getString("bizID"));
                                    couponsObj.setType(coupon_data.getString("cuponType"));
                                    couponsObj.setNumberOfClaims(coupon_data.getString("cuponClaimed"));
                                    couponsObj.setHeader(coupon_data.getString("cuponHeader"));
                                    couponsObj.setCouponImageName(coupon_data.getString("cuponImage"));
                                    couponsObj.setShortDescription(coupon_data.getString("shortDescription"));
                                    couponsObj.setTimeLeft(coupon_data.getString("timeLeft"));
                                    couponsObj.setHours(coupon_data.getString("hours"));
                                    couponsObj.setDisclaimer(coupon_data.getString("disclaimer"));
                                    couponsObj.setFulldescription(coupon_data.getString("full_description"));
                                    couponsObj.setTermsLink(coupon_data.getString("terms"));
                                    couponsObj.setDate(coupon_data.getString("enddate"));
                                    couponsObj.setIconImageName(coupon_data.getString("bizIcon"));
                                    couponsObj.setCategoryName(coupon_data.getString("cat_name"));
                                    couponsObj.setPrice(coupon_data.getString("price"));
                                    couponsObj.setVat(coupon_data.getString("vat"));
                                    couponsObj.setItem_id(coupon_data.getString("item_id"));
                                    couponsObj.setItem_type(Integer.parseInt(coupon_data.getString("item_type")));
                                    couponsObj.setLongi(coupon_data.getString("long"));
                                    couponsObj.setLati(coupon_data.getString("lati"));
                                    couponsObj.setSms(coupon_data.getString("sms"));
                                    couponsObj.setPhone(coupon_data.getString("call"));
                                    couponsObj.setEmail(coupon_data.getString("email"));

                                    String strSql;

                                    // Insert or replace keyed on the table's constraints. Each
                                    // text value is trimmed, has backslash-escaped quotes undone,
                                    // and has single quotes doubled. Price, vat and item id go in
                                    // unquoted through sqlLiteral, so numbers stay numeric.
                                    strSql = String.format("INSERT or replace INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",

                                            couponsObj.getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getType().replace("'", "''"),
                                            couponsObj.getNumberOfClaims().replace("'", "''"),
                                            couponsObj.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getLongi().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getLati().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getPhone().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getSms().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponsObj.getEmail().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            sqlLiteral(couponsObj.getPrice()),
                                            sqlLiteral(couponsObj.getVat()),
                                            sqlLiteral(couponsObj.getItem_id()),
                                            couponsModule.getString("redeem_code").replace("'", "''"));

                                    customerClass.db.dbExecuteSQL(strSql);

                                    // The redeem date is written in a second statement, matched on
                                    // redeem_code.
                                    strSql = String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'", couponsModule.getString("redeem_date").replace("'", "''"), couponsModule.getString("redeem_code").replace("'", "''"));
                                    customerClass.db.dbExecuteSQL(strSql);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Orders, requests and documents are each handed to their manager as a
                        // JSON array.
                        if (!customerClass.responseData.getString("orders").equals("")) {
                            JSONArray orders = new JSONArray(customerClass.responseData.getString("orders"));
                            shopManager.fillDataOrderss(orders);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (!customerClass.responseData.getString("requests").equals("")) {
                            JSONArray orders = new JSONArray(customerClass.responseData.getString("requests"));
                            shopManager.fillDataRequests(orders);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (!customerClass.responseData.getString("documents").equals("")) {
                            JSONArray documents = new JSONArray(customerClass.responseData.getString("documents"));
                            documentsManager.fillDataDocuments(documents);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Redraws the tabs only after every section has been written to local storage.
                    customerClass.fillData();
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Returns the text bare when it is "null" or a plain decimal, and otherwise as a quoted SQL
     * string. For example 42 gives 42, -3.5 gives -3.5, a null value gives null, and a'b gives
     * 'a''b'. A value such as 1e5 or 3. does not match the pattern and is quoted.
     */
    private static String sqlLiteral(Object value) {
        String text = String.valueOf(value);
        if (text.equals("null") || text.matches("-?\\d+(\\.\\d+)?")) {
            return text;
        }
        return DatabaseUtils.sqlEscapeString(text);
    }

    private void openFile(String filePath) {
        // A null or empty path shows the communication error, which is also what a failed download
        // that returned null leads to through getJSON.
        if (filePath==null || filePath.isEmpty()) {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        } else {
            // Uses the type of clickedDocument, so this relies on a document card having been
            // tapped first.
            documentsManager.openDocument(filePath, clickedDocument.getType(), getActivity());
        }
    }

    /**
     * Marks the last opened request as paid when the session flag requestPayd is "1". It persists
     * the change, redraws every request card and resets the flag to "0". In every case it clears
     * lastPosition and selects the payments tab when one exists.
     */
    public void updateListAfterPurchase() {
        if (lastPosition != -1 && appHelpers.getSession("requestPayd", getActivity()).equals("1")) {
            responseRequests.get(lastPosition).setPaymentStatusId("1");
            responseRequests.get(lastPosition).setPaymentStatus(getActivity().getResources().getString(R.string.menu_label_404));
            responseRequests.get(lastPosition).setPaymentMethodType(appHelpers.getSession("requestPaydType", getActivity()));
            shopManager.updateRequest(responseRequests.get(lastPosition));
            LinearLayout tabRequestsContent = mainLayout.findViewById(R.id.tabRequestsContent);
            tabRequestsContent.removeAllViews();
            for (int i = 0; i < responseRequests.size(); i++) {
                addRequestView(tabRequestsContent, i, false);
            }
            lastPosition = -1;
            appHelpers.setSession("requestPayd", "0", getActivity());
        } else {
            lastPosition = -1;
        }
        if (paymentsTab > -1) {
            host.setCurrentTab(paymentsTab);
            host.getTabWidget().focusCurrentTab(paymentsTab);
        }
    }

    private void fillWishList(String tabName) {
        LinearLayout tabCardLayout;
        LinearLayout tabWishListContent = mainLayout.findViewById(R.id.tabWishListContent);
        // On a redraw it removes the tagged empty-state card and empties the four category cards,
        // leaving their titles in place.
        if (fromMembership) {
            View oldEmptyView = tabWishListContent.findViewWithTag("wishListEmpty");
            if (oldEmptyView != null) {
                tabWishListContent.removeView(oldEmptyView);
            }
            clearWishListCard(tabWishListContent, R.id.cardProducts, R.id.card_view_products);
            clearWishListCard(tabWishListContent, R.id.cardNews, R.id.card_view_news);
            clearWishListCard(tabWishListContent, R.id.cardCoupons, R.id.card_view_coupons);
            clearWishListCard(tabWishListContent, R.id.cardFavorites, R.id.card_view_favorites);
        }
        // Wish list items are read from the local wish list store for this business, which the
        // handler's wishlist section fills after a fetch.
        responseWishList = wishListManager.get_wish_list(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());

        TextView tabWishListLabel = mainLayout.findViewById(R.id.tabWishListLabel);
        tabWishListLabel.setText(tabName);
        tabWishListLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (responseWishList.size() == 0) {
            View emptyViews = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView textEmptyMessage = emptyViews.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_wish_list));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            // The tag lets the next redraw find this empty-state card and remove it.
            emptyViews.setTag("wishListEmpty");
            tabWishListContent.addView(emptyViews);

        } else {
            // The four category cards are part of the tab layout. Each becomes visible once an
            // item is routed into it.
            CardView cardProducts = tabWishListContent.findViewById(R.id.cardProducts);
            cardProducts.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            TextView txtCardTitle = tabWishListContent.findViewById(R.id.txtCardTitle);
            txtCardTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            CardView cardNews = tabWishListContent.findViewById(R.id.cardNews);
            cardNews.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            TextView txtCardTitleNews = tabWishListContent.findViewById(R.id.txtCardTitleNews);
            txtCardTitleNews.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            CardView cardCoupons = tabWishListContent.findViewById(R.id.cardCoupons);
            cardCoupons.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            TextView txtCardTitleCoupons = tabWishListContent.findViewById(R.id.txtCardTitleCoupons);
            txtCardTitleCoupons.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            CardView cardFavorites = tabWishListContent.findViewById(R.id.cardFavorites);
            cardFavorites.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            TextView txtCardTitleFavorites = tabWishListContent.findViewById(R.id.txtCardTitleFavorites);
            txtCardTitleFavorites.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            for (WishListObject wish_list : responseWishList) {
                // mod_id 9 goes to products, 3 to news and 26 to coupons. Any other mod_id goes to
                // favorites.
                if (wish_list.getMod_id() == 9) {
                    cardProducts.setVisibility(View.VISIBLE);
                    tabCardLayout = tabWishListContent.findViewById(R.id.card_view_products);
                    addProductWishList(tabCardLayout, wish_list);
                } else if (wish_list.getMod_id() == 3) {
                    cardNews.setVisibility(View.VISIBLE);
                    tabCardLayout = tabWishListContent.findViewById(R.id.card_view_news);
                    addNewsWishList(tabCardLayout, wish_list);
                } else if (wish_list.getMod_id() == 26) {
                    cardCoupons.setVisibility(View.VISIBLE);
                    tabCardLayout = tabWishListContent.findViewById(R.id.card_view_coupons);
                    addCouponsWishList(tabCardLayout, wish_list);
                } else {
                    cardFavorites.setVisibility(View.VISIBLE);
                    tabCardLayout = tabWishListContent.findViewById(R.id.card_view_favorites);
                    addFavoritesWishList(tabCardLayout, wish_list);
                }
            }
        }
    }

    /**
     * Hides one wish list card and removes its items, keeping the card's title as first child.
     */
    private void clearWishListCard(LinearLayout content, int cardId, int listId) {
        content.findViewById(cardId).setVisibility(View.GONE);
        LinearLayout list = content.findViewById(listId);
        if (list.getChildCount() > 1) {
            list.removeViews(1, list.getChildCount() - 1);
        }
    }

    private void addProductWishList(final LinearLayout tabCardLayout, final WishListObject data) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);

        // The tag is the wish list id, which the delete handler uses to find this row again.
        view.setTag(data.getWl_id());

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtLabel = view.findViewById(R.id.txtLabel);
        TextView btn_details = view.findViewById(R.id.btn_details);
        TextView btn_delete = view.findViewById(R.id.btn_delete);
        ImageView wishImage = view.findViewById(R.id.wishImage);

        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Details open module mod_id at level "2", with the item's row id as md_parent.
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle extras = new Bundle();
                    extras.putString("biz_id", String.valueOf(data.getBiz_id()));
                    extras.putString("biz_num_mod", "1");
                    extras.putString("modID", String.valueOf(data.getMod_id()));
                    extras.putString("biz_mod_mod_name", String.valueOf(data.getTitle()));
                    extras.putString("ms_level_no", "2");
                    extras.putString("md_parent", String.valueOf(data.getRow_id()));
                    extras.putString("ms_view_type", "Info");
                    extras.putString("fromMenu", "1");
                    extras.putString("row_id", "0");
                    ((extendLayouts) getActivity()).changeFragment(extras);
                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the item from the store first, then removes the row. When only the
                // card's title child remains, the whole card is hidden, which matches the
                // title-first layout that clearWishListCard keeps.
                wishListManager.deleteWishList(String.valueOf(data.getBiz_id()), data.getMod_id(), data.getRow_id());
                View rmView = tabCardLayout.findViewWithTag(data.getWl_id());
                tabCardLayout.removeView(rmView);
                if (tabCardLayout.getChildCount() == 1) {
                    mainLayout.findViewById(R.id.tabWishListContent).findViewById(R.id.cardProducts).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(data.getTitle().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtLabel.setText(data.getLabel().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        try {
            imageLoader.DisplayImage(data.getImg(), activity, wishImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 220, 150, R.drawable.wish_list_place_holder);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        tabCardLayout.addView(view);
    }

    private void addNewsWishList(final LinearLayout tabCardLayout, final WishListObject data) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);

        view.setTag(data.getWl_id());

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtLabel = view.findViewById(R.id.txtLabel);
        TextView btn_details = view.findViewById(R.id.btn_details);
        TextView btn_delete = view.findViewById(R.id.btn_delete);
        ImageView wishImage = view.findViewById(R.id.wishImage);
        TextView txtTime = view.findViewById(R.id.txtTime);


        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                    Bundle extras = new Bundle();
                    extras.putString("biz_id", String.valueOf(data.getBiz_id()));
                    extras.putString("biz_num_mod", "1");
                    extras.putString("modID", String.valueOf(data.getMod_id()));
                    extras.putString("biz_mod_mod_name", String.valueOf(data.getTitle()));
                    extras.putString("ms_level_no", "2");
                    extras.putString("md_parent", String.valueOf(data.getRow_id()));
                    extras.putString("ms_view_type", "Info");
                    extras.putString("fromMenu", "1");
                    extras.putString("row_id", "0");
                    ((extendLayouts) getActivity()).changeFragment(extras);
                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishListManager.deleteWishList(String.valueOf(data.getBiz_id()), data.getMod_id(), data.getRow_id());
                View rmView = tabCardLayout.findViewWithTag(data.getWl_id());
                tabCardLayout.removeView(rmView);
                if (tabCardLayout.getChildCount() == 1) {
                    mainLayout.findViewById(R.id.tabWishListContent).findViewById(R.id.cardNews).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(data.getTitle().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtLabel.setVisibility(View.GONE);

        txtTime.setVisibility(View.VISIBLE);
        // For news the label holds a date-time text, which is shown formatted as date and time in
        // place of the label.
        String timeAgo = String.format("%s %s", appHelpers.getFormatedDateSQL(data.getLabel()), appHelpers.getFormatedTimeSQL(data.getLabel()));
        txtTime.setText(timeAgo);
        txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        try {
            imageLoader.DisplayImage(data.getImg(), activity, wishImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 220, 150, R.drawable.wish_list_place_holder);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        tabCardLayout.addView(view);
    }

    private void addCouponsWishList(final LinearLayout tabCardLayout, final WishListObject data) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);

        view.setTag(data.getWl_id());

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtLabel = view.findViewById(R.id.txtLabel);
        TextView btn_details = view.findViewById(R.id.btn_details);
        TextView btn_delete = view.findViewById(R.id.btn_delete);
        ImageView wishImage = view.findViewById(R.id.wishImage);

        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle extras = new Bundle();
                    extras.putString("biz_id", String.valueOf(data.getBiz_id()));
                    extras.putString("biz_num_mod", "1");
                    extras.putString("modID", String.valueOf(data.getMod_id()));
                    extras.putString("biz_mod_mod_name", String.valueOf(data.getTitle()));
                    extras.putString("ms_level_no", "2");
                    extras.putString("md_parent", String.valueOf(data.getRow_id()));
                    // Coupon items open the Coupons_Info view and also pass frompush "1".
                    extras.putString("ms_view_type", "Coupons_Info");
                    extras.putString("fromMenu", "1");
                    extras.putString("frompush", "1");
                    extras.putString("row_id", "0");
                    ((extendLayouts) getActivity()).changeFragment(extras);
                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishListManager.deleteWishList(String.valueOf(data.getBiz_id()), data.getMod_id(), data.getRow_id());
                View rmView = tabCardLayout.findViewWithTag(data.getWl_id());
                tabCardLayout.removeView(rmView);
                if (tabCardLayout.getChildCount() == 1) {
                    mainLayout.findViewById(R.id.tabWishListContent).findViewById(R.id.cardCoupons).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(data.getTitle().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtLabel.setText(data.getLabel().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        try {
            imageLoader.DisplayImage(data.getImg(), activity, wishImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 220, 150, R.drawable.wish_list_place_holder);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        tabCardLayout.addView(view);
    }

    private void addFavoritesWishList(final LinearLayout tabCardLayout, final WishListObject data) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);

        view.setTag(data.getWl_id());

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtLabel = view.findViewById(R.id.txtLabel);
        TextView btn_details = view.findViewById(R.id.btn_details);
        TextView btn_delete = view.findViewById(R.id.btn_delete);
        ImageView wishImage = view.findViewById(R.id.wishImage);

        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle extras = new Bundle();
                    extras.putString("biz_id", String.valueOf(data.getBiz_id()));
                    extras.putString("biz_num_mod", "1");
                    extras.putString("modID", String.valueOf(data.getMod_id()));
                    extras.putString("biz_mod_mod_name", String.valueOf(data.getTitle()));
                    // Favorites open one level below the stored level, so a level of 1 sends
                    // ms_level_no "2".
                    extras.putString("ms_level_no", String.valueOf(data.getLevel() + 1));
                    extras.putString("md_parent", String.valueOf(data.getRow_id()));
                    extras.putString("ms_view_type", "Info");
                    extras.putString("fromMenu", "1");
                    extras.putString("row_id", "0");
                    ((extendLayouts) getActivity()).changeFragment(extras);
                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishListManager.deleteWishList(String.valueOf(data.getBiz_id()), data.getMod_id(), data.getRow_id());
                View rmView = tabCardLayout.findViewWithTag(data.getWl_id());
                tabCardLayout.removeView(rmView);
                if (tabCardLayout.getChildCount() == 1) {
                    mainLayout.findViewById(R.id.tabWishListContent).findViewById(R.id.cardFavorites).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(data.getTitle().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtLabel.setVisibility(View.GONE);

        try {
            imageLoader.DisplayImage(data.getImg(), activity, wishImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 220, 150, R.drawable.wish_list_place_holder);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        tabCardLayout.addView(view);
    }

    /**
     * Draws the membership tab in one of three states: not a verified customer, verified without X
     * status, or verified X with points and a tier.
     */
    private void fillMembership() {
        responseMembership = BizInfo.getDataMembership(getContext());
        // On a redraw, the benefit lines from the previous pass are removed before new ones are
        // added.
        if (fromMembership) {
            ((LinearLayout) mainLayout.findViewById(R.id.membershipTextWrapper)).removeAllViews();
        }

        ImageView gradient;
        LinearLayout back;
        TextView membershipName, membershipProposl, membershipNext, membershipNotes, membershipTotalPoints, membershipTotalLabel, membershipBalancePoints, membershipBalanceLabel;

        membershipProposl = mainLayout.findViewById(R.id.membershipProposl);
        membershipName = mainLayout.findViewById(R.id.membershipName);
        membershipNext = mainLayout.findViewById(R.id.membershipNext);
        membershipNotes = mainLayout.findViewById(R.id.membershipNotes);
        membershipTotalLabel = mainLayout.findViewById(R.id.membershipTotalLabel);
        membershipTotalPoints = mainLayout.findViewById(R.id.membershipTotalPoints);
        membershipBalanceLabel = mainLayout.findViewById(R.id.membershipBalanceLabel);
        membershipBalancePoints = mainLayout.findViewById(R.id.membershipBalancePoints);

        membershipProposl.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
        membershipName.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
        membershipNext.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
        membershipNotes.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
        membershipTotalLabel.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
        membershipTotalPoints.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
        membershipBalanceLabel.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
        membershipBalancePoints.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));

        membershipTotalLabel.setText(getResources().getString(R.string.total_gained));
        membershipBalanceLabel.setText(getResources().getString(R.string.points_balance));

        // Unverified customers see the register button and the not-a-member text, with the points
        // and tier parts hidden.
        if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
            mainLayout.findViewById(R.id.membershipGradient).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.membershipNext).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.membershipTotalWrapper).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.membershipBalanceWrapper).setVisibility(View.GONE);

            mainLayout.findViewById(R.id.membershipRegButtonWrapper).setVisibility(View.VISIBLE);
            membershipProposl.setText(getResources().getString(R.string.become_a_member));
            membershipName.setText(getResources().getString(R.string.not_a_member));
        } else {
            // Verified X customers see their total and current points.
            if (customerManager.isVerifiedXCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
                mainLayout.findViewById(R.id.membershipTotalWrapper).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.membershipBalanceWrapper).setVisibility(View.VISIBLE);
                membershipTotalPoints.setText(String.valueOf(responseMembership.getTotal_points()));
                membershipBalancePoints.setText(String.valueOf(responseMembership.getCurrent_points()));

                if (responseMembership.getMembership_name().isEmpty()) {
                    mainLayout.findViewById(R.id.membershipGradient).setVisibility(View.GONE);
                    membershipName.setText(getResources().getString(R.string.registered_member));
                    // The text gets the next tier name upper-cased and the points left, so next
                    // tier gold with 120 points left fills "#membership#" with GOLD and "#points#"
                    // with 120.
                    if (!responseMembership.getNext_membership_name().isEmpty()) {
                        String txt = getResources().getString(R.string.left_for_next).replace("#membership#", responseMembership.getNext_membership_name().toUpperCase()).replace("#points#", String.valueOf(responseMembership.getNext_membership_point_left()));
                        membershipProposl.setText(txt);
                    }
                } else {
                    gradient = mainLayout.findViewById(R.id.membershipGradient);
                    gradient.setVisibility(View.VISIBLE);
                    appHelpers.changePngColor(gradient, Color.parseColor(responseMembership.getMembership_color()));
                    back = mainLayout.findViewById(R.id.membershipBack);
                    // The background is a top-to-bottom gradient from white into the tier colour
                    // at two alpha levels, with square corners.
                    GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, appHelpers.transColor(responseMembership.getMembership_color(), "80"), appHelpers.transColor(responseMembership.getMembership_color(), "E6")});
                    background.setCornerRadius(0f);
                    appHelpers.setBackgroundDrawableToObject(back, background);

                    membershipName.setText(responseMembership.getMembership_name());

                    if (responseMembership.getNext_membership_name().isEmpty()) {
                        mainLayout.findViewById(R.id.membershipNext).setVisibility(View.GONE);
                    } else {
                        mainLayout.findViewById(R.id.membershipNext).setVisibility(View.VISIBLE);
                        String txt = getResources().getString(R.string.to_become).replace("#membership#", responseMembership.getNext_membership_name().toUpperCase()).replace("#points#", String.valueOf(responseMembership.getNext_membership_point_left()));
                        membershipNext.setText(txt);
                    }

                    // Adds one line per tier benefit, using its text field. A benefit without that
                    // field throws JSONException, which is logged, and its line stays empty.
                    JSONArray membership_benefits = responseMembership.getMembership_benefits();
                    for (int i = 0; i < membership_benefits.length(); i++) {
                        View custom_benefit = myInflater.inflate(R.layout.membership_benefit_line, myContainer, false);
                        TextView fldLabel = custom_benefit.findViewById(R.id.fldLabel);
                        fldLabel.setTextColor(Color.parseColor(responseMembership.getMembership_text_color()));
                        try {
                            JSONObject benefit = (JSONObject) membership_benefits.get(i);
                            fldLabel.setText(benefit.getString("text"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LinearLayout membershipTextWrapper = mainLayout.findViewById(R.id.membershipTextWrapper);
                        membershipTextWrapper.addView(custom_benefit);
                    }
                    // The notes view is made visible only when the notes are non-empty. The text
                    // is set either way.
                    if (!responseMembership.getMembership_notes().isEmpty()) {
                        mainLayout.findViewById(R.id.membershipNotes).setVisibility(View.VISIBLE);
                    }
                    membershipNotes.setText(responseMembership.getMembership_notes());
                }
            } else {
                // Verified customers without X status see the registered label and no proposal.
                membershipName.setText(getResources().getString(R.string.registered_member));
                membershipProposl.setVisibility(View.GONE);
            }
            mainLayout.findViewById(R.id.membershipRegButtonWrapper).setVisibility(View.GONE);
        }

        TextView btn_ok = mainLayout.findViewById(R.id.btn_ok_register);
        btn_ok.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable drawable = (GradientDrawable) btn_ok.getBackground();
        drawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        drawable.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        btn_ok.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        // The register button routes to this fragment's onClick.
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved tab of 0 is not reapplied, so the host keeps the tab it selected while being
        // built.
        if (lastTab != 0 && host != null) {
            host.setCurrentTab(lastTab);
        }
        // The floating button is shared with the activity, so it has to be set again whenever the
        // fragment comes back.
        if (documentsTab == lastTab) {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Hides the activity's floating button before this fragment leaves the screen.
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void getJSON(int requestCode, String JSON) {
        super.getJSON(requestCode, JSON);
        if (requestCode==88) {
            // The download result is used as the file's local path. A null result becomes empty,
            // which openFile reports as a communication error.
            JSON = JSON == null ? "" : JSON;
            String sqlStatement = String.format("update tbl_documents set do_local_path='%s' where do_id=%s", JSON.replace("'", "''"), sqlLiteral(clickedDocument.getId()));
            dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
            db.dbExecuteSQL(sqlStatement);
            // Updates the in-memory copy as well as the table, so the next tap on this card opens
            // the local file without downloading again.
            responseDocuments.get(clickedDocId).setLocal_path(JSON);
            openFile(JSON);
        }
    }

    @Override
    public void resultFromActivity(int requestCode, Object result) {
        // Code 83 is the validation form result. After registering from the membership tab, the
        // data is fetched again. Otherwise the tabs' cards are drawn again from local data.
        if (requestCode == 83) {
            // Sets the showCredentials session flag to "1" before redrawing.
            appHelpers.setSession("showCredentials", "1");
            if (fromMembership) {
                startPersonalZone();
            } else {
                // The flag is set before filling so that each fill method clears its container
                // first. fillData clears the flag again at its end.
                fromMembership = true;
                fillCustData(false);
                fillData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok_register && getActivity() != null) {
            ((extendLayouts) getActivity()).openValidationForm(false);
            // The flag is set after the validation form opens, so the code 83 result refetches
            // from the server instead of redrawing from local data.
            fromMembership = true;
        }
    }

    @Override
    public void getResponse(int requestCode, Object result) {

    }
}
