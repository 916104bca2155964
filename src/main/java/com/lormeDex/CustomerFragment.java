/*
 * Shows an admin screen for one customer, passed in the fragment arguments. The screen has a
 * header with name, email and picture, and a TabHost. Its details, benefits, history and meetings
 * tabs are always added, while the orders, coupons, groups and reward-card tabs depend on
 * adminManager.hideByPermission. When custData is null the customer's data is fetched with
 * customerManager; the reply reaches getResponse, which stores it and calls fillData to build the
 * form and one RecyclerView per tab. Clicking a reward, coupon, loyalty card or order opens a
 * popup whose OK button sends a request through customerManager or shopManager, and each reply
 * comes back to getResponse keyed by option. Click handlers leave the clicked row, item, position
 * and chosen status in fields that getResponse reads later, and workingOn, set on each tab change,
 * tells onActivityResult which redeem request to send after a scan.
 */
package com.lormeDex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.CustomersCouponAdapter;
import com.meldeto.CustomersGroupAdapter;
import com.meldeto.CustomersHistoryAdapter;
import com.meldeto.CustomersMeetingAdapter;
import com.meldeto.CustomersOrderAdapter;
import com.meldeto.CustomersRewardAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.CustomerHistory;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTOrderObject;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.customerManager;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/*
*   Layout for manage customer cards
**/
public class CustomerFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, customerManager.OnTaskComplete, shopManager.OnTaskComplete {
    /**
     * Compared with resultCode, not requestCode, in onActivityResult. The value 1 is the same as
     * Activity.RESULT_FIRST_USER.
     */
    public static int RETURN_FROM_SCANNER = 1;
    /**
     * A second scanner result code. When it arrives, onActivityResult only shows a snack bar
     * asking for camera permission.
     */
    public static final int ZXING_CAMERA_NO_PERMISSION = 3;

    private ImageView dot0, dot1, appIcon;
    private boolean statsLoaded;
    private float lastX;
    /**
     * Built in onCreateView. Several tabs are optional, so code that needs a specific tab should
     * match getCurrentTabTag, as saveButtonStatus and onClick do, rather than a position.
     */
    TabHost host;
    /**
     * Stays null until a GET_CUSTOMER_DATA reply arrives. onCreateView uses that null to choose
     * between a server fetch and calling fillData with data already held, and every fill method
     * reads from it.
     */
    PTCustomerData custData;

    /**
     * Filled by fillOrders and handed to adapterOrders. On EDIT_ORDER and EDIT_ORDER_PAYMENT
     * replies, getResponse edits the entry at lastPosition and then calls
     * adapterOrders.notifyDataSetChanged.
     */
    private ArrayList<PTOrderObject> orderCardsData;
    /**
     * Filled by fillLoyalty and handed to adapterRewardCards. On a PUNCH_CARD reply, getResponse
     * either removes the entry at lastPosition (result "2") or raises its stamp count, then
     * notifies the adapter.
     */
    private ArrayList<PTLoyaltyObject> loyaltyCardsData;

    /**
     * Each adapter is created only when its list has at least one item and its tab is not hidden
     * by permission, so any of them may still be null after fillData.
     */
    CustomersHistoryAdapter adapter = null;
    CustomersGroupAdapter adapterGroups = null;
    CustomersRewardAdapter adapterRewards = null;
    CustomersCouponAdapter adapterCoupons = null;
    CustomersRewardAdapter adapterRewardCards = null;
    CustomersOrderAdapter adapterOrders = null;
    CustomersMeetingAdapter adapterMeetings = null;

    /**
     * The row view that the reward or coupon adapter passes to its click handler. A successful
     * REDEEM_BENEFIT reply makes it visible; it is null until a row is clicked, which getResponse
     * checks.
     */
    private LinearLayout lastRedeemLayout;
    /**
     * Text box of the most recently opened redeem popup. The scanner result is written into it and
     * both executeRedeem methods send its text, so a popup must have set it before either runs.
     */
    private EditText redeemCodeTB;
    /**
     * Shared by the loyalty-card and order flows: whichever row was clicked last decides which
     * list entry getResponse updates.
     */
    private int lastPosition = 0;

    /**
     * Deserialized from the "customer_data" argument. Its biz_id and cust_id key every server call
     * made by this fragment.
     */
    PTCustomer customer;
    /**
     * The loyalty card behind the open punch popup; getResponse reads its stamp count to compute
     * the new value.
     */
    private PTLoyaltyObject lastItem;
    /**
     * The order behind the open status popup; getResponse writes the chosen status into it.
     */
    private PTOrderObject lastOrder;
    private PTMeetingObject lastMeeting;
    /**
     * Status value sent to the server and stored locally. Order status is the checked radio index
     * plus one, so the third button gives "3"; payment status is the index itself, so the third
     * button gives "2".
     */
    private String selectedStatus;
    /**
     * Label of the checked radio button, stored as the readable status name alongside
     * selectedStatus.
     */
    private String selectedStatusText;

    private ViewFlipper viewFlipper;
    /**
     * Position of the current tab, updated on each tab change. onCreateView selects it again, so a
     * rebuilt view of the same fragment instance returns to the last tab.
     */
    int lastTab = 0;
    private String mainLabel;
    /**
     * "reward" on the benefits tab, "coupon" on the coupons tab, otherwise empty. It is reset on
     * every tab change and read only by onActivityResult.
     */
    private String workingOn = "";

    /**
     * Builds the header and tabs, then either fetches the customer or fills the tabs from
     * custData. If getArguments returns null, the getString call throws; if "customer_data" holds
     * no customer, setIconAndLabel throws when it reads the name.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // view and myViewGroup are assigned before super.onCreateView, so the base class runs with
        // the inflated layout and container already set. getTabIndicator later inflates against
        // myViewGroup.
        view = inflater.inflate(R.layout.admin_preview_customer_fragment, container, false);
        myViewGroup = container;
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle data = getArguments();
        data.getString("mType");
        customer = (PTCustomer) data.getSerializable("customer_data");

        ((MyApp) getActivity()).setInnerFragmetUI(true, false);
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).hideOptionMenu();
        // Must run after customer is read, since it takes the name, email and picture from it.
        setIconAndLabel();
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        LinearLayout btn_save = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        btn_save.setOnClickListener(this);
        // On ACTION_UP, a button that is not focused but still clickable gets an explicit
        // performClick. Returning false lets the view's own touch handling continue. While onClick
        // keeps the button unclickable during a groups save, this listener stops forcing clicks
        // until getResponse re-enables it.
        btn_save.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus() && v.isClickable()) {
                    v.performClick();
                }
                return false;
            }
        });

        // The popup OK and close icons are in the activity layout and are tinted white here,
        // before any popup opens.
        appHelpers.changePngColor((ImageView) getActivity().findViewById(R.id.btnOkPopUp), ContextCompat.getColor(getContext(), R.color.white));
        appHelpers.changePngColor((ImageView) getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(), R.color.white));

        // Tab indices used elsewhere (lastTab) are positions among the
        // tabs actually added. The orders, coupons, groups and reward-card tabs are skipped when
        // hideByPermission is true, which shifts the index of every tab after them.
        host = (TabHost) view.findViewById(R.id.tabHost);
        // setup() must be called before addTab when the TabHost is looked up by id rather than
        // hosted by a TabActivity.
        host.setup();
        // The details tab is always added first, so it is position 0, which is also lastTab's
        // starting value.
        TabHost.TabSpec tab_home_spec = host.newTabSpec("details");
        tab_home_spec.setContent(R.id.tabDetails);
        tab_home_spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(tab_home_spec);


        // Always added second, so this tab is position 1 whichever later tabs permissions hide.
        // onTabChanged relies on that to recognise it by index.
        TabHost.TabSpec tab_rewards_spec = host.newTabSpec("benefits");
        tab_rewards_spec.setContent(R.id.tabRewards);
        tab_rewards_spec.setIndicator(getTabIndicator(getResources().getString(R.string.admin_customer_benefits)));
        host.addTab(tab_rewards_spec);


        // With every permission granted the order is details 0, benefits 1, orders 2, coupons 3,
        // history 4, groups 5, meetings 6, reward cards 7. With orders and coupons hidden, history
        // becomes 2 and reward cards 5.
        if (!adminManager.hideByPermission("shopOrders")) {
            TabHost.TabSpec tab_blog_spec4 = host.newTabSpec("orders");
            tab_blog_spec4.setContent(R.id.tabOrders);
            tab_blog_spec4.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_277)));
            host.addTab(tab_blog_spec4);
        }

        if (!adminManager.hideByPermission("coupons")) {
            TabHost.TabSpec tab_coupons_spec = host.newTabSpec("coupons");
            tab_coupons_spec.setContent(R.id.tabCoupons);
            tab_coupons_spec.setIndicator(getTabIndicator(getResources().getString(R.string.coupons)));
            host.addTab(tab_coupons_spec);
        }

        TabHost.TabSpec tab_history_spec = host.newTabSpec("history");
        tab_history_spec.setContent(R.id.tabHistory);
        tab_history_spec.setIndicator(getTabIndicator(getResources().getString(R.string.ricent_activit)));
        host.addTab(tab_history_spec);

        if (!adminManager.hideByPermission("groups")) {
            TabHost.TabSpec tab_groups_spec = host.newTabSpec("groups");
            tab_groups_spec.setContent(R.id.tabGroups);
            tab_groups_spec.setIndicator(getTabIndicator(getResources().getString(R.string.groups)));
            host.addTab(tab_groups_spec);
        }

        TabHost.TabSpec tab_meetings_spec = host.newTabSpec("meetings");
        tab_meetings_spec.setContent(R.id.tabMeetings);
        tab_meetings_spec.setIndicator(getTabIndicator(getResources().getString(R.string.meetings)));
        host.addTab(tab_meetings_spec);

        if (!adminManager.hideByPermission("loyaltyCards")) {
            TabHost.TabSpec tab_reward_cards_spec = host.newTabSpec("reward_cards");
            tab_reward_cards_spec.setContent(R.id.tabRewardCards);
            // Any line break in the resource string is replaced with a space, so the tab label
            // stays on one line.
            tab_reward_cards_spec.setIndicator(getTabIndicator(getResources().getString(R.string.reward_cards).replace("\n", " ")));
            host.addTab(tab_reward_cards_spec);
        }

        // TabHost fires this only when the selected index actually changes. It records the new
        // position, clears workingOn and then sets it for the benefits or coupons tab, clears
        // savedLocal, and refreshes the save button and tab colors.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                lastTab = host.getCurrentTab();
                workingOn = "";
                // Remember which redeem flow a scanned code belongs to
                if (lastTab == 1) {
                    workingOn = "reward";
                }

                // Coupons can be at position 3 or 2 depending on the orders permission, so the tab
                // is matched by tag instead of index.
                if ("coupons".equals(tabId)) {
                    workingOn = "coupon";
                }

                // savedLocal is set true by a groups save in onClick and cleared again on any tab
                // switch.
                savedLocal = false;
                saveButtonStatus();
            }
        });

        // The listener is already attached, so a non-zero lastTab fires onTabChanged here. For
        // position 0 the index does not change and no event fires, so saveButtonStatus is called
        // directly on the next line.
        host.setCurrentTab(lastTab);
        saveButtonStatus();
        // Scrolling of the details form is reported to onScrollChanged, which drives the same
        // shade and header collapse as the tab lists.
        ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        scrollView.setScrollViewListener(this);

        // custData lasts as long as the fragment instance, so a rebuilt view reuses it. Otherwise
        // the fetch reply arrives later in getResponse as GET_CUSTOMER_DATA and triggers fillData.
        if (custData == null) {
            setSpaceHeight();
            new customerManager(this).getCustomerFromServer(customer.getBiz_id(), customer.getCust_id());
        } else {
            fillData();
        }

        ((MyApp) getActivity()).displayIconAndLabel(false);
        return view;
    }

    /**
     * Shows the save button only on the details and groups tabs and hides it otherwise. Tab
     * colors are refreshed after every change.
     */
    private void saveButtonStatus() {
        //Check if its save tab or reward tab to hide save button
        if (!"details".equals(host.getCurrentTabTag()) && !"groups".equals(host.getCurrentTabTag()))  //hide saving button
            hideSaveButton();
        else     //display saving button
            showSaveButton();

        SetTabColors();
    }

    /**
     * Fills the fragment header and prepares the activity toolbar. The first name goes to both,
     * and the picture is loaded twice: into the header image and into the toolbar's smallIcon. The
     * toolbar label and smallIcon are left at alpha 0; only their content, color and visibility
     * are set here.
     */
    public void setIconAndLabel() {
        myImageLoader imgManager = new myImageLoader(getActivity());

        customersLayoutHeight = view.findViewById(R.id.nameWrapper).getMeasuredHeight();
        TextView name = (TextView) view.findViewById(R.id.customerName);
        name.setText(customer.getCust_first_name());

        TextView email = (TextView) view.findViewById(R.id.emailText);
        email.setText(customer.getCust_email());

        ImageView imageView = (ImageView) view.findViewById(R.id.imgButton);
        try {
            // The picture URL is "<talnonorUrl>/cust_pic/<biz_id>/<trimmed cust_pic>". Any failure
            // while building or loading it is only logged, so the avatar placeholder stays.
            String imgURL = String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", getActivity()), customer.getBiz_id(), customer.getCust_pic().trim());
            imgURL = appHelpers.returnImageURL(imgURL, customer.getCust_pic().trim());
            // Loaded at 30 by 30 with R.drawable.avatar as the placeholder. The folder argument is
            // "customers/<biz_id>", for example "customers/12" for biz_id 12.
            imgManager.DisplayImage(imgURL, getActivity(), imageView, String.format("customers/%s", customer.getBiz_id()),
                    30, 30, R.drawable.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((MyApp) getActivity()).toolbarLabel.setAlpha(0);
        ((MyApp) getActivity()).toolbarLabel.setText(customer.getCust_first_name());
        ((MyApp) getActivity()).toolbarLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        // The toolbar back arrow gets the same form-label color as the toolbar text.
        appHelpers.changePngColor(((MyApp) getActivity()).arrowBack, ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        int smallImgSize = 30;
        // Builds the same URL as above, this time with getContext, and stores it as smallIcon's
        // tag. This block is outside any try, so an exception from getCust_pic().trim() here
        // leaves setIconAndLabel instead of being logged.
        String imgURL = String.format("%s/cust_pic/%s/%s",
                appHelpers.getSession("talnonorUrl", getContext()),
                customer.getBiz_id(),
                customer.getCust_pic().trim());
        imgURL = appHelpers.returnImageURL(imgURL, customer.getCust_pic().trim());


        ((MyApp) getActivity()).smallIcon.setAlpha(0);
        ((MyApp) getActivity()).smallIcon.setVisibility(View.VISIBLE);
        ((MyApp) getActivity()).smallIcon.setTag(imgURL);


        try {
            imgManager.DisplayImage(imgURL, getActivity(), ((MyApp) getActivity()).smallIcon,
                    String.format("customers/%s", customer.getBiz_id()), smallImgSize, smallImgSize, R.drawable.avatar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two passes. Every tab is first reset to dimmed black text at alpha 0.4 with a
     * transparent indicator bar, then the current tab gets full alpha, blue text and a blue bar.
     * Every tab added in onCreateView takes its indicator view from getTabIndicator, so each tab
     * view is a tab_layout_no_img inflation.
     */
    private void SetTabColors() {
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView); //Unselected
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            tv.setAlpha(0.4f);
            ((LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator)).setBackgroundColor(Color.TRANSPARENT);
        }

        TextView tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView); //for Selected Tab
        tv.setAlpha(1.0f);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        ((LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    /**
     * Inflates with myViewGroup only to get layout parameters. attachToRoot is false, so the view
     * comes back detached, ready for TabSpec.setIndicator.
     */
    private View getTabIndicator(String title) {
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, myViewGroup, false);
        TextView tv = (TextView) tabIndicator.findViewById(R.id.textView);
        tv.setTypeface(fontOpenSansSemiBold);
        tv.setText(title);
        return tabIndicator;
    }

    /**
     * Requires custData to be set. Details, history, rewards and meetings are always filled; each
     * permission-gated list is either filled or has its tab content set to GONE, mirroring the
     * permission checks onCreateView used when adding tabs. fillDetails runs first and sets
     * saveAction and workingOnForm.
     */
    private void fillData() {
        fillDetails();

        if (!adminManager.hideByPermission("groups"))
            fillGroups();
        else
            view.findViewById(R.id.tabGroups).setVisibility(View.GONE);

        fillHistory();
        fillRewards();

        if (!adminManager.hideByPermission("coupons"))
            fillCoupons();
        else
            view.findViewById(R.id.tabCoupons).setVisibility(View.GONE);

        if (!adminManager.hideByPermission("loyaltyCards"))
            fillLoyalty();
        else
            view.findViewById(R.id.tabRewardCards).setVisibility(View.GONE);

        if (!adminManager.hideByPermission("shopOrders"))
            fillOrders();
        else
            view.findViewById(R.id.tabOrders).setVisibility(View.GONE);

        fillMeetings();
    }


    /**
     * When the history is empty, the list is hidden, noHistory is shown and no adapter is created.
     * Item clicks and long clicks do nothing.
     */
    private void fillHistory() {
        ArrayList<CustomerHistory> historyContent = custData.getHistory();
        if (historyContent.size() > 0) {
            this.adapter = new CustomersHistoryAdapter(getActivity(), historyContent, R.layout.admin_preview_history_element,
                    new CustomersHistoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CustomerHistory item) {
                        }
                    }, new CustomersHistoryAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(CustomerHistory item) {
                }
            });

            RecyclerView list = (RecyclerView) view.findViewById(R.id.listHistory);
            View historyLabel = view.findViewById(R.id.tabHistoryLabel);
            historyLabel.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
            // An offset of 0 means the list is at its top: the shade is hidden and the customer
            // header expanded. Any other offset shows the shade and is passed on, so an offset of
            // 120 calls collapseCustData(120). Unlike the other lists, this one passes its own
            // history_shade image.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade((ImageView) view.findViewById(R.id.history_shade));
                        expendCustData();
                    } else {
                        displayShade((ImageView) view.findViewById(R.id.history_shade));
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            view.findViewById(R.id.listHistory).setVisibility(View.GONE);
            view.findViewById(R.id.noHistory).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the inherited workingOnForm and saveAction strings, then builds the details form into
     * tabHomeContent from custData.getDetails().
     */
    private void fillDetails() {
        workingOnForm = "customerDetails";
        saveAction = "setCustomerDetails";

        LinearLayout container = (LinearLayout) view.findViewById(R.id.tabHomeContent);
        fillFormUi(custData.getDetails(), container);
    }

    /**
     * When there are no groups, noGroups is shown and adapterGroups stays null. Row clicks do
     * nothing here; saveGroups sends adapterGroups.groupsList.
     */
    private void fillGroups() {
        ArrayList<CustomerGroup> contentArray = custData.getGroups();
        if (contentArray.size() > 0) {
            adapterGroups = new CustomersGroupAdapter(getActivity(), contentArray, R.layout.admin_preview_group_element,
                    new CustomersGroupAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CustomerGroup item) {
                        }
                    }, new CustomersGroupAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(CustomerGroup item) {
                }
            });

            RecyclerView list = (RecyclerView) view.findViewById(R.id.listGroups);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterGroups);
            // Same rule as the history list: offset 0 expands the header, any other offset
            // collapses it. This list uses the shared shade instead of its own image.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                        expendCustData();
                    } else {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            view.findViewById(R.id.listGroups).setVisibility(View.GONE);
            view.findViewById(R.id.noGroups).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicking a benefit opens the redeem popup. inflate with attachToRoot true returns popupData
     * itself, so admin_popup_text is the popup container and its lookups search the whole popup.
     * The type argument is not read.
     */
    private void fillRewards() {
        ArrayList<PTLoyaltyObject> contentArray = custData.getRewards();
        if (contentArray.size() > 0) {

            adapterRewards = new CustomersRewardAdapter(getActivity(), contentArray, R.layout.admin_preview_reward_element,
                    new CustomersRewardAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PTLoyaltyObject item, LinearLayout vg, int type) {
                            ((MyApp) getActivity()).openBlackPopup("", true);
                            LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                            LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
                            LinearLayout cuponCut = admin_popup_text.findViewById(R.id.cuponCut);

                            TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                            codeLabel.setText(item.getHeader());

                            GradientDrawable drawable = (GradientDrawable) cuponCut.getBackground();
                            // Gives the coupon box a dashed white border: width 3, dashes of 25
                            // with gaps of 25, drawn on the inflated layout's background drawable.
                            drawable.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);

                            TextView qr = admin_popup_text.findViewById(R.id.qr);
                            // The underlined qr text goes to this fragment's onClick, which starts
                            // ScannerActivity; onActivityResult then sends the scanned code.
                            qr.setOnClickListener(CustomerFragment.this);
                            qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                            redeemCodeTB = admin_popup_text.findViewById(R.id.textBox);
                            // Kept so that a successful REDEEM_BENEFIT reply can show this row.
                            lastRedeemLayout = vg;
                            ImageView ok = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                            // Every popup shares this OK button, so each popup replaces its
                            // listener. A code that is empty after trimming only shows the
                            // wrong_code message; anything else sends the redeem request.
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), redeemCodeTB.getWindowToken());
                                    if (redeemCodeTB.getText().toString().trim().isEmpty()) {
                                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                getResources().getString(R.string.wrong_code), "error");
                                    } else
                                        executeRedeemReward();
                                }
                            });

                        }
                    }, new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTLoyaltyObject item) {
                }
            });

            RecyclerView list = (RecyclerView) view.findViewById(R.id.listRewards);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterRewards);
            // Same top-or-scrolled rule as the other lists, driving the shared shade and the
            // header collapse.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                        expendCustData();
                    } else {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            view.findViewById(R.id.listRewards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewards).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Same popup flow as rewards, but with the redeem_coupon_header title, and OK calls
     * executeRedeemCoupon. Coupon rows reuse the reward element layout.
     */
    private void fillCoupons() {
        ArrayList<PTCouponObject> contentArray = custData.getCoupons();
        if (contentArray.size() > 0) {
            adapterCoupons = new CustomersCouponAdapter(getActivity(), contentArray, R.layout.admin_preview_reward_element,
                    new CustomersCouponAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PTCouponObject item, LinearLayout vg) {
                            //Code for redeem
                            ((MyApp) getActivity()).openBlackPopup("", true);
                            LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                            LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
                            LinearLayout cuponCut = admin_popup_text.findViewById(R.id.cuponCut);

                            TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);

                            TextView header = (TextView) admin_popup_text.findViewById(R.id.header);

                            TextView qr = admin_popup_text.findViewById(R.id.qr);
                            qr.setOnClickListener(CustomerFragment.this);
                            qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                            redeemCodeTB = admin_popup_text.findViewById(R.id.textBox);
                            lastRedeemLayout = vg;

                            codeLabel.setText(item.getHeader());
                            header.setText(getResources().getString(R.string.redeem_coupon_header));

                            GradientDrawable drawable = (GradientDrawable) cuponCut.getBackground();
                            drawable.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);

                            ImageView ok = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), redeemCodeTB.getWindowToken());
                                    if (redeemCodeTB.getText().toString().trim().isEmpty()) {
                                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                getResources().getString(R.string.wrong_code), "error");
                                    } else
                                        executeRedeemCoupon();
                                }
                            });
                        }
                    }, new CustomersCouponAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTCouponObject item) {
                }
            });

            RecyclerView list = (RecyclerView) view.findViewById(R.id.listCoupons);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterCoupons);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                        expendCustData();
                    } else {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            view.findViewById(R.id.listCoupons).setVisibility(View.GONE);
            view.findViewById(R.id.noCoupons).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Clicking a card opens the punch confirmation popup. Position, item and row are saved first,
     * so the PUNCH_CARD reply can update the right entry.
     */
    private void fillLoyalty() {
        loyaltyCardsData = custData.getLoyaltyCards();

        if (loyaltyCardsData.size() > 0) {

            adapterRewardCards = new CustomersRewardAdapter(getActivity(), loyaltyCardsData, R.layout.admin_preview_reward_element,
                    new CustomersRewardAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PTLoyaltyObject item, LinearLayout vg, int position) {
                            lastRedeemLayout = vg;
                            lastPosition = position;
                            lastItem = item;
                            ((MyApp) getActivity()).openBlackPopup("", true);
                            LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                            LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_punch, popupData, true);
                            LinearLayout cuponCut = admin_popup_text.findViewById(R.id.cuponCut);
                            TextView codeLabel = admin_popup_text.findViewById(R.id.codeLabel);
                            codeLabel.setText(item.getHeader());

                            GradientDrawable drawable = (GradientDrawable) cuponCut.getBackground();
                            drawable.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);

                            TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                            // Shows the count after this punch: stamps "3" on a card whose stamp
                            // number is 10 gives "… 4/10?". getStamps must parse as an integer, or
                            // the click throws NumberFormatException.
                            header.setText(String.format("%s %s/%s?",getResources().getString(R.string.sure_to_punch),
                                    Integer.parseInt(item.getStamps()) + 1, item.getStamp_number()));

                            ImageView ok = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                            // Sends the punch for the clicked card only when online; the reply
                            // comes back to getResponse as PUNCH_CARD.
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (appHelpers.isOnline(getContext())) {
                                        ((MyApp) getActivity()).showPB("");
                                        new customerManager(CustomerFragment.this).punchLoyalty(((MyApp) getActivity()).appData.getAppId(), item.getCustomer_card_id(), item.getCard_id(),
                                                customer.getCust_id());
                                    } else
                                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                getResources().getString(R.string.no_internet), "error");
                                }
                            });
                        }
                    }, new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTLoyaltyObject item) {
                }
            });

            RecyclerView list = (RecyclerView) view.findViewById(R.id.listRewardCards);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterRewardCards);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                        expendCustData();
                    } else {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            view.findViewById(R.id.listRewardCards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewardCards).setVisibility(View.VISIBLE);
        }
    }

    /**
     * list is looked up before the size check because the adapter constructor also takes it, along
     * with the load-more listener. The click type picks one of three handlers, "edit",
     * "payment_edit" or "details"; any other type does nothing.
     */
    private void fillOrders() {
        orderCardsData = custData.getOrders();

        final RecyclerView list = (RecyclerView) view.findViewById(R.id.listOrders);
        if (orderCardsData.size() > 0) {

            adapterOrders = new CustomersOrderAdapter(getActivity(), orderCardsData, R.layout.admin_preview_order_element,
                    new CustomersOrderAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PTOrderObject item, int position, String type) {

                            if (type.equals("edit")) {
                                lastPosition = position;
                                lastOrder = item;
                                ((MyApp) getActivity()).openBlackPopup("", true);
                                LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                                LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_order, popupData, true);

                                TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                                header.setText(getResources().getString(R.string.edit_status_header).replace("#order_number#", item.getOrderLongID()));

                                RadioGroup radioGroupBox = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);
                                // Order status is 1-based: status "1" checks the first radio
                                // button, "4" the fourth.
                                RadioButton rb = (RadioButton) radioGroupBox.getChildAt(Integer.parseInt(item.getOrderStatus()) - 1);
                                rb.setChecked(true);

                                ImageView ok = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (appHelpers.isOnline(getContext())) {
                                            // Reads the checked button's index and sends it plus
                                            // one, so the second button sends status "2". The
                                            // label is kept for the local update in EDIT_ORDER.
                                            int selectedId = radioGroupBox.getCheckedRadioButtonId();
                                            View radioButton = admin_popup_text.findViewById(selectedId);
                                            int idx = radioGroupBox.indexOfChild(radioButton);
                                            selectedStatus = String.valueOf(idx + 1);
                                            RadioButton r = (RadioButton) radioGroupBox.getChildAt(idx);
                                            selectedStatusText = r.getText().toString();
                                            ((MyApp) getActivity()).showPB("");
                                            new shopManager(CustomerFragment.this).setOrderStatus(((MyApp) getActivity()).appData.getAppId(), item.getOrderServerID(), selectedStatus);
                                        } else
                                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                    getResources().getString(R.string.no_internet), "error");
                                    }
                                });
                            }

                            if (type.equals("payment_edit")) {
                                lastPosition = position;
                                lastOrder = item;
                                ((MyApp) getActivity()).openBlackPopup("", true);
                                LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                                LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_paid, popupData, true);

                                TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                                header.setText(getResources().getString(R.string.edit_payment_status_header).replace("#order_number#", item.getOrderLongID()));
                                RadioGroup radioGroupBox = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);
                                // The payment status id is used directly as the child index: id
                                // "0" checks the first radio button.
                                RadioButton rb = (RadioButton) radioGroupBox.getChildAt(Integer.parseInt(item.getPaymentStatusId()));
                                rb.setChecked(true);

                                ImageView ok = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (appHelpers.isOnline(getContext())) {
                                            // Payment status is sent as the bare index, so the
                                            // first button sends "0".
                                            int selectedId = radioGroupBox.getCheckedRadioButtonId();
                                            View radioButton = admin_popup_text.findViewById(selectedId);
                                            int idx = radioGroupBox.indexOfChild(radioButton);
                                            selectedStatus = String.valueOf(idx);
                                            RadioButton r = (RadioButton) radioGroupBox.getChildAt(idx);
                                            selectedStatusText = r.getText().toString();
                                            ((MyApp) getActivity()).showPB("");
                                            new shopManager(CustomerFragment.this).setOrderPaymentStatus(((MyApp) getActivity()).appData.getAppId(), item.getOrderServerID(), selectedStatus);
                                        } else
                                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                    getResources().getString(R.string.no_internet), "error");
                                    }
                                });
                            }

                            // Retitles the toolbar with the order number, hides smallIcon, tints
                            // the back arrow, and opens Order_info_Fragment with the order
                            // serialized in the bundle.
                            if (type.equals("details")) {
                                ((MyApp) getActivity()).toolbarLabel.setText(String.format("%s %s", getResources().getString(R.string.menu_label_375), item.getOrderLongID()));
                                ((MyApp) getActivity()).toolbarLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                                ((MyApp) getActivity()).smallIcon.setVisibility(View.GONE);

                                appHelpers.changePngColor(((MyApp) getActivity()).arrowBack, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                                Bundle data = new Bundle();
                                data.putString("Label", "");
                                data.putString("Layout", "order");
                                data.putString("ms_view_type", "Order_info");
                                data.putString("modID", "9");
                                data.putString("biz_id", ((MyApp) getActivity()).appData.getAppId());
                                data.putString("biz_num_mod", ((MyApp) getActivity()).appData.getNumberOfModules());
                                data.putString("biz_mod_mod_name", String.format("%s %s", getResources().getString(R.string.menu_label_375), item.getOrderLongID()));
                                data.putSerializable("order_data", item);
                                data.putString("payment_status", "1");
                                ((MyApp) getActivity()).openFragment("Order_info_Fragment", true, data);
                            }
                        }
                    }, new CustomersOrderAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTOrderObject item) {
                }
            }, list, new CustomersOrderAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                }
            });

            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterOrders);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                        expendCustData();
                    } else {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            view.findViewById(R.id.listOrders).setVisibility(View.GONE);
            view.findViewById(R.id.noOrders).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Meeting rows ignore clicks and long clicks; only the list display and the shared scroll rule
     * apply.
     */
    private void fillMeetings() {
        ArrayList<PTMeetingObject> contentArray = custData.getMeetings();
        if (contentArray.size() > 0) {

            adapterMeetings = new CustomersMeetingAdapter(getActivity(), contentArray, R.layout.admin_preview_meeting_element,
                    new CustomersMeetingAdapter.OnItemClickListener() {
                        @Override

                        public void onItemClick(PTMeetingObject item, int position) {

                        }
                    }, new CustomersMeetingAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTMeetingObject item, int position) {
                }
            });

            RecyclerView list = (RecyclerView) view.findViewById(R.id.listMeetings);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterMeetings);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                        expendCustData();
                    } else {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            view.findViewById(R.id.listMeetings).setVisibility(View.GONE);
            view.findViewById(R.id.noMeetings).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sends the text box content unchanged, with an empty second argument, for the current
     * customer. redeemCodeTB must have been set by a popup first. When offline, only no_internet
     * is shown and nothing is sent.
     */
    private void executeRedeemReward() {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            new customerManager(CustomerFragment.this).redeamReward(((MyApp) getActivity()).appData.getAppId(), "", redeemCodeTB.getText().toString(), customer.getCust_id());
        } else
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Coupon counterpart of executeRedeemReward, with the same arguments and the same online
     * check.
     */
    private void executeRedeemCoupon() {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            new customerManager(CustomerFragment.this).redeamCoupon(((MyApp) getActivity()).appData.getAppId(), "", redeemCodeTB.getText().toString(), customer.getCust_id());
        } else
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Paired with showSaveButton; saveButtonStatus picks one of the two on every tab change.
     */
    private void hideSaveButton() {
        setSpaceHeight(1);
        view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }

    private void showSaveButton() {
        setSpaceHeight();
        view.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Sends the groups list held by adapterGroups for this customer. The SET_GROUPS reply
     * re-enables the save button.
     */
    private void saveGroups() {
        ((MyApp) getActivity()).showPB("");
        new customerManager(this).saveCustomerGroups(customer.getBiz_id(), customer.getCust_id(), adapterGroups.groupsList);
    }

    /**
     * Restores the activity's "members" label and its icon when this screen is left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.members));
        ((MyApp) getActivity()).setIconAndLabel();
    }

    @Override
    public void onClick(View v) {
        // The groups tab is matched by its tag, so its position does not matter. The
        // button is disabled until getResponse re-enables it on SET_GROUPS or on an error (option
        // 0).
        if (v.getId() == R.id.btn_save_form && "groups".equals(host.getCurrentTabTag())) {   //Save groups
            savedLocal = true;
            v.setClickable(false);
            saveGroups();
        }

        // Starts the scanner with request code 1, but onActivityResult checks only resultCode.
        if (v.getId() == R.id.qr) {
            Intent i = new Intent(getContext(), ScannerActivity.class);
            startActivityForResult(i, 1);
        }

        // Every click, including the two handled above, is also passed to the base class.
        super.onClick(v);
    }

    /**
     * Applies the same expand-or-collapse rule as the lists to the details scroll view's y: y 0
     * expands the header, while y 80 calls collapseCustData(80).
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));

        if (y == 0) {
            hideShade();
            expendCustData();
        } else {
            displayShade();
            collapseCustData(y);
        }

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
    }

    /**
     * Receives replies from customerManager and shopManager. Nothing happens if the fragment is no
     * longer attached to an activity. Each branch is a separate if keyed by option, and a JSON
     * parse failure is only printed.
     */
    @Override
    public void getResponse(int option, Object response) {
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();

            // Option 0 carries an error message string. It also re-enables the save button that a
            // groups save disabled.
            if (option == 0) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }

            // The fetch started in onCreateView lands here and fills all the tabs.
            if (option == GET_CUSTOMER_DATA) {
                custData = (PTCustomerData) response;
                fillData();
            }

            if (option == SET_GROUPS) {
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }

            // Handles redeem replies, which are JSON with "result" and "message" fields.
            if (option == REDEEM_BENEFIT) {
                try {
                    JSONObject res = new JSONObject(response.toString());
                    // "1" means redeemed. Otherwise "message" holds a string-resource name that is
                    // resolved at runtime; a name with no resource is shown as sent.
                    if (res.getString("result").equals("1")) {
                        //Redeemed successfully
                        if (lastRedeemLayout != null) {
                            lastRedeemLayout.setVisibility(View.VISIBLE);
                        }
                        ((MyApp) getActivity()).closePopUp();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.redeemed_successfully));
                    } else {
                        //Error
                        int resId = getActivity().getResources().getIdentifier(
                                res.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                                resId != 0 ? getResources().getString(resId) : res.getString("message"), "error", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Result "0" is an error. "2" means the card is full and is removed from the list; "3"
            // means a new card was issued, so the stamp count and the card id taken from message
            // are both updated; any other value adds one stamp. For example, stamps "4" becomes
            // "5".
            if (option == PUNCH_CARD) {
                try {
                    JSONObject res = new JSONObject(response.toString());
                    if (!res.getString("result").equals("0")) {

                        int stamps = Integer.parseInt(lastItem.getStamps()) + 1;

                        if (res.getString("result").equals("2")) {
                            //Full punch
                            loyaltyCardsData.remove(lastPosition);
                            adapterRewardCards.notifyDataSetChanged();
                            appHelpers.showSnackBar(view, getResources().getString(R.string.fully_punched));
                        } else if (res.getString("result").equals("3")) {
                            //New card
                            lastItem.setStamps(String.valueOf(stamps));
                            // Both lastItem and the list entry at lastPosition are set, so both
                            // references to the card carry the new count.
                            loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(stamps));

                            lastItem.setCustomer_card_id(res.getString("message"));
                            loyaltyCardsData.get(lastPosition).setCustomer_card_id(res.getString("message"));

                            adapterRewardCards.notifyDataSetChanged();
                            appHelpers.showSnackBar(view, getResources().getString(R.string.punched_successfully));
                        } else {
                            //Add Stamp
                            lastItem.setStamps(String.valueOf(stamps));
                            loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(stamps));
                            adapterRewardCards.notifyDataSetChanged();

                            appHelpers.showSnackBar(view, getResources().getString(R.string.punched_successfully));
                        }

                        ((MyApp) getActivity()).closePopUp();
                    } else {
                        //Error
                        int resId = getActivity().getResources().getIdentifier(
                                res.getString("message"), "string", getActivity().getPackageName());
                        // As in the redeem branch, getIdentifier returns 0 when no string resource
                        // has that name, and the raw message is shown instead.
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                                resId != 0 ? getResources().getString(resId) : res.getString("message"), "error", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Applies selectedStatus and its label without reading the reply, then refreshes the
            // order list.
            if (option == EDIT_ORDER) {
                ((MyApp) getActivity()).closePopUp();

                lastOrder.setOrderStatus(selectedStatus);
                lastOrder.setOrderStatusName(selectedStatusText);

                orderCardsData.get(lastPosition).setOrderStatus(selectedStatus);
                orderCardsData.get(lastPosition).setOrderStatusName(selectedStatusText);
                adapterOrders.notifyDataSetChanged();
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
            }

            // Only result "1" updates the payment status; any other result shows the message,
            // resolved the same way as in the redeem branch.
            if (option == EDIT_ORDER_PAYMENT) {
                ((MyApp) getActivity()).closePopUp();

                try {
                    JSONObject res = new JSONObject(response.toString());

                    if (res.getString("result").equals("1")) {

                        lastOrder.setPaymentStatusId(selectedStatus);
                        lastOrder.setPaymentStatus(selectedStatusText);

                        orderCardsData.get(lastPosition).setPaymentStatusId(selectedStatus);
                        orderCardsData.get(lastPosition).setPaymentStatus(selectedStatusText);
                        adapterOrders.notifyDataSetChanged();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                    } else {
                        //Error
                        int resId = getActivity().getResources().getIdentifier(
                                res.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                                resId != 0 ? getResources().getString(resId) : res.getString("message"), "error", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches on resultCode only. A scan result fills redeemCodeTB and sends the redeem request
     * chosen by workingOn; when workingOn is empty, the code is only filled in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        /** Receiving result from ScannerActivity */
        if (resultCode == RETURN_FROM_SCANNER) {
            Log.v("ff", intent.getStringExtra("code"));
            redeemCodeTB.setText(intent.getStringExtra("code"));
            if (workingOn.equals("coupon")) {
                executeRedeemCoupon();
            }

            if (workingOn.equals("reward")) {
                executeRedeemReward();
            }
        }

        // Checked separately from the scanner branch; this code only shows the permission hint.
        if (resultCode == ZXING_CAMERA_NO_PERMISSION)
            appHelpers.showSnackBar(view, getResources().getString(R.string.grant_camera_permission));
    }
}
