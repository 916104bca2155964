/*
 * Builds a menu screen of themed tiles for membership, points, rewards, punch cards and
 * notifications, plus a cycling pager of level rows. onCreateView calls fillInfo, which styles the
 * tiles and then fills the pager. Online it fetches the rows and membership with request 607,
 * which returns through getJSON. Offline it reads them from BizInfo. Both paths end in fillMenu.
 * Pager clicks branch on each row's external type, and class bookings go through calendarManager,
 * whose replies come back to sendResponse by request code. The fields meetingItem, clickedPosition
 * and resultData carry state between a click and its later reply or activity result.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.MainMenuPagerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MembershipObject;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PointsShopObject;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.models.bizManager;
import com.models.calendarManager;
import com.models.customerManager;
import com.models.pointsShopManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener interface has one entry point here: getJSON takes apiClass replies, onItemClick
 * takes pager taps, onClick takes tile taps, and sendResponse takes calendarManager replies.
 */
public class Layout111_Fragment extends extendBaseFragment  implements apiClass.OnJsonComplete, MainMenuPagerAdapter.OnItemClickListener, View.OnClickListener, calendarManager.OnResponse {

    //vars
    ArrayList<PTBizLevelData> resultData = new ArrayList<>();
    HorizontalInfiniteCycleViewPager viewPager;
    MainMenuPagerAdapter levelPagerAdapter;
    /**
     * Stays null until membership data is loaded, and fillInfo sends the 607 request only while it
     * is null.
     */
    MembershipObject membershipObject;
    TextView membership_points_left, membership_name;
    TextView points_balance;
    ViewGroup parentLayout;
    /**
     * Index into resultData of the last tapped pager item. The 611 branch of sendResponse uses it
     * to update that row.
     */
    int clickedPosition = 0;
    /**
     * Built on each "class" tap and read later by the 608 and 612 replies and by result code 6, so
     * it holds the most recently tapped class.
     */
    PTCalendarClassDate meetingItem;

    @Override
    public View onCreateView(LayoutInflater myInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(myInflater, container, savedInstanceState);
        // The inflated root is kept in mainLayout, and every later findViewById in this fragment
        // searches it.
        mainLayout = myInflater.inflate(R.layout.frame_layout111, container, false);

        parentLayout = container;
        // The activity is taken from the inflated view's context, not from getActivity().
        activity = (Activity) mainLayout.getContext();

        this.myInflater = myInflater;
        //create DB connection
        db = new dbUtils(activity);

        showNested(false);

        // When checkOnline returns 0, the host navigates back and no view is filled or bound, so
        // the fields in this fragment stay at their defaults.
        if(checkOnline()==0)
        {
            if (getActivity()!=null){
                ((extendLayouts) getActivity()).globalGoBack(true);
            }
        }
        else
        {
            // fillBundele runs first, and then fillInfo builds the screen.
            fillBundele();

            fillInfo();
        }




        return mainLayout;
    }

    private void fillInfo() {

        TextView point_shop_link;
        ImageView membership_icon, points_icon,point_shop_arrow,rewards_icon, punchCards_icon, notifications_icon;
        LinearLayout membership, points, pointShopLinkWrapper;
        TextView points_balance_label;
        RelativeLayout rewards, punchCards, notifications;
        TextView rewards_name, punchCards_name, notifications_name;



        // The screen title comes from the business's menu header value.
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());

        membership_name = (TextView) mainLayout.findViewById(R.id.membership_name);
        membership_points_left = (TextView) mainLayout.findViewById(R.id.membership_points_left);
        membership_icon = (ImageView) mainLayout.findViewById(R.id.membership_icon);
        points_icon = (ImageView) mainLayout.findViewById(R.id.points_icon);
        point_shop_arrow = (ImageView) mainLayout.findViewById(R.id.point_shop_arrow);
        membership = (LinearLayout) mainLayout.findViewById(R.id.membership);
        pointShopLinkWrapper = (LinearLayout) mainLayout.findViewById(R.id.pointShopLinkWrapper);
        points = (LinearLayout) mainLayout.findViewById(R.id.points);
        points_balance_label = (TextView) mainLayout.findViewById(R.id.points_balance_label);
        points_balance = (TextView) mainLayout.findViewById(R.id.points_balance);
        point_shop_link = (TextView) mainLayout.findViewById(R.id.point_shop_link);

        rewards = (RelativeLayout) mainLayout.findViewById(R.id.rewards);
        punchCards = (RelativeLayout) mainLayout.findViewById(R.id.punchCards);
        notifications = (RelativeLayout) mainLayout.findViewById(R.id.notifications);

        // Every theme colour string must be a format Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise it throws IllegalArgumentException while the screen is being built.
        rewards.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        punchCards.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        notifications.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        rewards_icon = (ImageView) mainLayout.findViewById(R.id.rewards_icon);
        punchCards_icon = (ImageView) mainLayout.findViewById(R.id.punchCards_icon);
        notifications_icon = (ImageView) mainLayout.findViewById(R.id.notifications_icon);
        // Icons are tinted with colour 1, while the tile backgrounds use colour 3.
        appHelpers.changePngColor(rewards_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        appHelpers.changePngColor(punchCards_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        appHelpers.changePngColor(notifications_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        rewards_name = (TextView) mainLayout.findViewById(R.id.rewards_name);
        punchCards_name = (TextView) mainLayout.findViewById(R.id.punchCards_name);
        notifications_name = (TextView) mainLayout.findViewById(R.id.notifications_name);
        rewards_name.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        punchCards_name.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        notifications_name.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));


        // All five tiles share the single onClick below, which branches on the view id.
        membership.setOnClickListener(this);
        points.setOnClickListener(this);
        rewards.setOnClickListener(this);
        punchCards.setOnClickListener(this);
        notifications.setOnClickListener(this);

        membership.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        membership_name.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        membership_points_left.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        appHelpers.changePngColor(membership_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));


        points.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        appHelpers.changePngColor(points_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        appHelpers.changePngColor(point_shop_arrow, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        points_balance_label.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        points_balance.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        point_shop_link.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        ((GradientDrawable)pointShopLinkWrapper.getBackground()).setStroke(2, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));


        // This is a second connectivity check, separate from checkOnline in onCreateView. It picks
        // between the server fetch and local data.
        if (appHelpers.isOnline(getContext())){
            // When membership data is already loaded, the request is skipped and the pager is
            // rebuilt from the current fields.
            if (membershipObject==null){

                // The URL base comes from the "talnonorUrl" session value, and the business id
                // appears in the query and as a second argument. The reply arrives asynchronously
                // in getJSON under code 607.
                new apiClass(607, this, getContext()).execute(new String[]{String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0", appHelpers.getSession("talnonorUrl", getContext()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()});

            }else {
                fillMenu();
            }
        }else {
            // Offline rows come from the inherited modID, ms_level_no and md_parent fields, and
            // membership comes from stored data, so fillMenu runs at once.
            resultData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
            membershipObject =  BizInfo.getDataMembership(getContext());
            fillMenu();

        }

    }

    //fill pager after loading data from server
    private void fillMenu() {
        String external_type;

        viewPager = (HorizontalInfiniteCycleViewPager) mainLayout.findViewById(R.id.pager);
        //keep the parent from intercepting touches on the pager
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the pager still scrolls after
                // asking its parent not to intercept.
                return false;
            }
        });

        // A new adapter is created on every call and passed this fragment as the item click
        // listener, so taps arrive in onItemClick.
        levelPagerAdapter = new MainMenuPagerAdapter(getActivity(),resultData,this);
        viewPager.setAdapter(levelPagerAdapter);

        // The pager style is chosen from the first row only; an empty list keeps the default
        // look. Only a "coupon" first row changes the look: pages scale
        // between 1.0 and 0.98 and the pager is fixed at 192dp high.
        external_type = resultData.isEmpty() ? "" : resultData.get(0).getExternal_type();

        switch (external_type) {
            case "coupon":
                // With both offsets set, pages scale between 1.0 and 0.98 as they cycle, which
                // gives the coupon style its nearly flat look.
                viewPager.setMinPageScaleOffset(1.0f);
                viewPager.setMaxPageScale(0.98f);

                ((TextView)mainLayout.findViewById(R.id.header)).setText(getResources().getString(R.string.menu_label_423));
                ((TextView)mainLayout.findViewById(R.id.header)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                ((TextView)mainLayout.findViewById(R.id.header)).setVisibility(View.VISIBLE);

                // The fresh LinearLayout params replace the pager's existing layout params, so the
                // pager's parent is expected to be a LinearLayout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 192dp height is converted to pixels for the device density.
                params.height = appHelpers.convertDpToPx(192);
                viewPager.setLayoutParams(params);

                break;

        }
        // membershipObject is set before every call: from BizInfo.getDataMembership offline, or
        // from a 607 reply that parsed.
        points_balance.setText(String.valueOf(membershipObject.getCurrent_points()));

        // Unverified customers see the "not a member" label, and the next-membership line is left
        // as it is.
        if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())){
            membership_name.setText(getResources().getString(R.string.not_a_member));
        }else {
            // An empty membership name falls back to the generic registered-member label.
            if (membershipObject.getMembership_name().isEmpty())
                membership_name.setText(getResources().getString(R.string.registered_member));
            else
                membership_name.setText(membershipObject.getMembership_name());

            // The line about the next membership appears only when a next membership name exists.
            if (!membershipObject.getNext_membership_name().isEmpty()){
                String left_string = getResources().getString(R.string.left_for_next_membership);
                // Placeholders are filled by plain text replacement. For example, a template
                // "#points# to #membership#" with next name "Gold" and 150 points left becomes
                // "150 to Gold".
                left_string = left_string.replace("#membership#", membershipObject.getNext_membership_name());
                left_string = left_string.replace("#points#", String.valueOf(membershipObject.getNext_membership_point_left()));
                membership_points_left.setText(left_string);
                membership_points_left.setVisibility(View.VISIBLE);
            }
        }

        // This is the last step on both the online and offline paths, so the host's closePB runs
        // once the screen has been filled.
        if (getActivity()!=null){
            ((extendLayouts) getActivity()).closePB();
        }
    }

    //on api results
    @Override
    public void getJSON(int api_request, String jSonRes) {

        // Only request 607 is handled here, and replies with any other code are ignored.
        if (api_request==607){
            JSONObject jObject;
            try {
                // The reply must contain a "membership" object and a "rows" array. If either is
                // missing, a JSONException goes to the catch below.
                jObject = new JSONObject(jSonRes);
                if (getActivity()!=null) {
                    // Both fields are replaced before fillMenu reads them.
                    membershipObject = BizInfo.getMembershipFromJson(jObject.getJSONObject("membership"));
                    resultData = bizManager.getLevelFromJson( jObject.getJSONArray("rows"));
                    // fillMenu runs only after a successful parse while the fragment is attached.
                    fillMenu();
                }
            } catch (JSONException e) {
                // On a parse failure the pager is not filled, but closePB still runs while the
                // fragment is attached.
                e.printStackTrace();
                if (getActivity()!=null){
                    ((extendLayouts) getActivity()).closePB();
                }
            }
        }

    }




    @Override
    public void onResume(){

        // Nothing is refreshed on resume, so the screen keeps the data loaded at creation.
        super.onResume();



    }

    @Override
    public void onItemClick(PTBizLevelData btn_data, int position) {

        // The position is saved before the switch for every type, and only the 611 reply path
        // reads it.
        clickedPosition = position;

        // Rows whose external type matches no case are ignored.
        switch (btn_data.getExternal_type()){

            case "product"://open choose product/next level

                // These four inherited fields set up the next level before the module opens. For
                // example, a row at level 1 with row id 42 gives md_parent "42" and ms_level_no
                // "2".
                biz_mod_mod_name = btn_data.getLd_header();
                md_parent = String.format("%s",btn_data.getLd_row_id());
                ms_level_no = String.valueOf(btn_data.getLd_level_no() + 1);
                view_type = btn_data.getLd_nextViewType();

                // The tapped row is stored globally before openModule("9") runs.
                BizInfo.BizProperty.set_selectedProduct(btn_data);
                openModule("9");
                break;

            case "coupon":

                // Without a connection, an error message is shown instead of switching fragments.
                if (appHelpers.isOnline(getContext()))
                {
                    Bundle b = new Bundle();

                    b.putString("frompush", "1");

                    // The coupon fragment receives the row's external id as its parent.
                    b.putString("md_parent", String.valueOf(btn_data.getExternal_id()));

                    b.putString("Label", btn_data.getLd_header().trim());
                    b.putString("Layout", "coupon");
                    b.putString("ms_view_type", "Coupons_Info");
                    b.putInt("workingOnLocal", 0);
                    b.putString("modID", "26");
                    b.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    b.putString("biz_num_mod", "0");
                    // The regular expressions turn backslash-escaped quotes back into plain
                    // quotes. For example, Tom\'s becomes Tom's and \"Sale\" becomes "Sale".
                    b.putString("biz_mod_mod_name", btn_data.getLd_header().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

                    if (getActivity()!=null) {
                        ((extendLayouts) getActivity()).changeFragment(b);
                    }


                }else
                    appHelpers.mess(activity ,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_230),"error");

                break;
            case "pointshop"://open purchase dialog
                if (getActivity()!=null) {
                    // Unverified customers are asked to register, and no purchase dialog opens.
                    if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
                        ((extendLayouts) getActivity()).askToRegister();
                    } else {
                        pointsShopManager pointsShopManager = new pointsShopManager();
                        PointsShopObject pointsShopObject = new PointsShopObject();
                        pointsShopObject.setText(btn_data.getLd_header());
                        pointsShopObject.setDescription(btn_data.getLd_desc());
                        // The row's price must be a whole-number string such as "120".
                        // Integer.parseInt throws NumberFormatException for "12.5" or an empty
                        // string.
                        pointsShopObject.setPoints(Integer.parseInt(btn_data.getLd_price()));
                        pointsShopObject.setId(btn_data.getExternal_id());
                        pointsShopManager.purchaseDialog(getActivity(), pointsShopObject);
                    }
                }
                break;

            case "class":
                // The fragment passes itself as the calendarManager callback, so availability
                // replies return to sendResponse.
                calendarManager calendarManager = new calendarManager(getActivity(), this);

                meetingItem = new PTCalendarClassDate();

                //fill the pick slot object

                meetingItem.setClass_id(String.valueOf(btn_data.getExternal_id()));
                meetingItem.setClass_name(btn_data.getLd_header());
                // Both the date and the end timestamp are taken from ld_int2.
                meetingItem.setDate(String.valueOf(btn_data.getLd_int2()));
                meetingItem.setEmployee_id(btn_data.getLd_big_info3());
                meetingItem.setEmployee_name(btn_data.getLd_desc());
                meetingItem.setEmployee_pic(btn_data.getLd_icon());
                meetingItem.setEndTime(btn_data.getLd_big_info2());
                meetingItem.setEndTimeStamp(String.valueOf(btn_data.getLd_int2()));
                meetingItem.setPlacesLeft(btn_data.getLd_int3());
                meetingItem.setRecordID(String.valueOf(btn_data.getLd_row_id()));
                meetingItem.setService_id(btn_data.getLd_big_info4());
                // The price string is parsed as a float. A positive value takes the paid path, and
                // "0" or "0.0" takes the free path.
                meetingItem.setService_price(Float.parseFloat(btn_data.getLd_price()));
                meetingItem.setStartTime(btn_data.getLd_big_info1());
                meetingItem.setStartTimeStamp(String.valueOf(btn_data.getLd_int1()));
                // The taken-slot count is parsed from ld_big_info5 as an integer. The 611 reply
                // later increments this same row field.
                meetingItem.setTaken_slots(Integer.parseInt(btn_data.getLd_big_info5()));

                if (meetingItem.getService_price()>0){

                    // When the business does not accept payments, a dialog is shown and the break
                    // leaves the switch, so no availability check is sent.
                    if (BizInfo.BizProperty.isAccept_payments() == false && getActivity() != null){
                        appHelpers.installDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330), getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                        break;
                    }

                    // The request code decides how the reply is handled: 612 leads to the cart and
                    // purchase popup, and 608 leads to the class details popup.
                    calendarManager.checkClassEvailble(meetingItem, 612);
                }else {
                    calendarManager.checkClassEvailble(meetingItem, 608);
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {
        // The ifs are not chained with else, but each view has one id, so at most one module opens
        // per tap.
        if (v.getId() == R.id.membership) {
            openModule("31");

        }

        if (v.getId() == R.id.points) {
            // Module "31" is the fallback when the business has no module "18".
            if (BizInfo.BizProperty.get_biz_module_with_id("18") == null)
                openModule("31");
            else
                openModule("18");
        }

        if (v.getId() == R.id.punchCards) {
            // Module "31" is also the fallback when module "6" is absent.
            if (BizInfo.BizProperty.get_biz_module_with_id("6") == null)
                openModule("31");
            else
                openModule("6");
        }

        if (v.getId() == R.id.rewards) {
            // Rewards and notifications both open module "31" and differ only in the string passed
            // as the third argument.
            openModule("31",false, "benefits");
        }

        if (v.getId() == R.id.notifications) {
            openModule("31",false, "notifications");
        }
    }

    @Override
    public void sendResponse(int api_request, Object output) {

        // A 609 reply hides the soft keyboard and closes the popup.
        if (api_request == 609 && getActivity()!=null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            ((extendLayouts) getActivity()).closePopUp();
        }

        // A 610 reply only hides the soft keyboard and leaves any popup open.
        if (api_request == 610 && getActivity()!=null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        if (api_request == 608 && getActivity()!=null) {
            // The output is cast to JSONObject, so calendarManager must pass a JSONObject for this
            // request code.
            JSONObject res = (JSONObject) output;

            try {
                // A missing "code" or "error" key throws JSONException, which is only printed. The
                // same holds in the 611 and 612 branches.
                if (res.getString("code").equals("1")) {
                    //show class details popup
                    ((extendLayouts) getActivity()).openBlackPopup("");

                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    // With attachToRoot set to true, inflate returns popupData itself, so
                    // fillSetClass receives the popup container that now holds the app_details
                    // views.
                    LinearLayout setClassTime = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_details, popupData, true);

                    calendarManager calendarManager = new calendarManager(getActivity(), this);
                    // The details are filled from the meetingItem saved by the last class tap.
                    calendarManager.fillSetClass(setClassTime, meetingItem);

                } else {
                    // Only the "no_place" and "already_exist" errors show a message, and any other
                    // error value shows nothing.
                    if (res.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221), "error", false);
                    }

                    if (res.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453), "error", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Like the other branches, this one runs only while the fragment is attached, so the
        // casts and getResources() always have an activity.
        if (api_request == 611 && getActivity()!=null) {

            ((extendLayouts) getActivity()).closePopUp();
            // On a 611 reply the popup is closed before the result is read, whatever the result
            // is.
            JSONObject res = (JSONObject) output;
            int numMembers;
            int placesLeft;
            try {
                if (res.getString("code").equals("1")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();

                    // The tapped row's counts move by one. For example, ld_big_info5 "4" with
                    // ld_int3 3 becomes "5" and 2. ld_big_info5 must be an integer string.
                    numMembers = Integer.parseInt(resultData.get(clickedPosition).getLd_big_info5()) + 1;
                    placesLeft = resultData.get(clickedPosition).getLd_int3() - 1;
                    resultData.get(clickedPosition).setLd_big_info5(String.valueOf(numMembers));
                    resultData.get(clickedPosition).setLd_int3(placesLeft);
                    // The adapter is set again after updateList so the pager redraws with the new
                    // counts.
                    levelPagerAdapter.updateList(resultData);
                    viewPager.setAdapter(levelPagerAdapter);

                }
                else
                {
                    if (res.getString("error").equals("no_place")){
                        appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_221),"error", false);
                    }

                    if (res.getString("error").equals("already_exist")){
                        appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_453),"error", false);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (api_request == 612 && getActivity()!=null){
            JSONObject res = (JSONObject) output;

            try {
                if (res.getString("code").equals("1")){

                    // The paid class in meetingItem is copied into a meeting object. Its service
                    // id is used as both the meeting id and the meeting type id.
                    PTMeetingObject meetingObject = new PTMeetingObject();
                    meetingObject.setEmployeName(meetingItem.getEmployee_name());
                    meetingObject.setMeetingId(meetingItem.getService_id());
                    meetingObject.setMeetingTypeName(meetingItem.getClass_name());
                    meetingObject.setStartTimeStamp(meetingItem.getStartTimeStamp());
                    meetingObject.setEndTimeStamp(meetingItem.getEndTimeStamp());
                    meetingObject.setEmployeId(meetingItem.getEmployee_id());
                    meetingObject.setMeetingTypeId(meetingItem.getService_id());
                    meetingObject.setEmployePic(meetingItem.getEmployee_pic());
                    meetingObject.setPrice(meetingItem.getService_price());

                    OrderObject orderObject = new OrderObject(getContext());

                    orderObject.fillProductMeeting(meetingObject);
                    // The cart is cleared before adding, so afterwards it holds only this meeting.
                    orderObject.clearCart();
                    orderObject.addToCart();
                    ((extendLayouts) getActivity()).updateCartIcon();

                    ((extendLayouts) getActivity()).restoreHeader = false;

                    // The purchase popup is started for a result with request code 1, and its
                    // outcome is handled in onActivityResult.
                    Intent actopPopUp = new Intent(getContext(), ActionPopUp.class);

                    Bundle data = new Bundle();
                    data.putString("Label", getResources().getString(R.string.menu_label_240));
                    data.putString("Layout", "purchase");
                    actopPopUp.putExtras(data);

                    startActivityForResult(actopPopUp, 1);
                    // The slide-up animation is applied right after the popup activity starts.
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

                }
                else
                {
                    if (res.getString("error").equals("no_place")){
                        appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_221),"error", false);
                    }

                    if (res.getString("error").equals("already_exist")){
                        appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_453),"error", false);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so these branches run for any request code that returns 5 or
        // 6.
        super.onActivityResult(requestCode, resultCode, data);

        //result 5: clear the cart
        if (resultCode == 5) {

            // Result 5 clears the cart and then refreshes the cart icon if the fragment is
            // attached.
            OrderObject orderObject = new OrderObject(getContext());
            orderObject.clearCart();

            if (getActivity()!=null)
                ((extendLayouts)getActivity()).updateCartIcon();

        }

        //result 6: register the class on the server
        if (resultCode == 6 && getActivity()!=null) {

            ((extendLayouts)getActivity()).updateCartIcon();

            // Result 6 registers the meetingItem saved by the last class tap. It relies on that
            // tap having happened before the popup returned.
            calendarManager calendarManager = new calendarManager(getActivity(), this);
            calendarManager.setClassOnServer(meetingItem,"");
        }
    }

}
