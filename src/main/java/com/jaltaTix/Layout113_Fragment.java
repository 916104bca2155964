/*
 * Shows a membership screen with the member's status, points balance and total, and a horizontally
 * cycling pager of level items, all colored from the business theme. Online, fillInfo requests the
 * level rows and membership under request 607, and getJSON parses them and calls fillMenu;
 * offline, fillInfo takes both from BizInfo's local copies. Tapping a pager item branches on its
 * external type: it opens a product module, opens a coupon fragment, shows a points-shop purchase
 * dialog, or starts a class booking through calendarManager with this fragment as the listener.
 * sendResponse and onActivityResult then act on the tapped item kept in meetingItem and
 * clickedPosition.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
 * Serves as listener for four sources: apiClass JSON results, pager item taps from
 * MainMenuPagerAdapter, clicks on the points and rewards panels, and calendarManager responses,
 * each passed in as this.
 */
public class Layout113_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, MainMenuPagerAdapter.OnItemClickListener, View.OnClickListener, calendarManager.OnResponse {

    /**
     * Stays null until fillMenu runs, so request 611 relies on fillMenu having already run.
     */
    HorizontalInfiniteCycleViewPager viewPager;
    /**
     * A new adapter is built on each fillMenu call; request 611 updates this same adapter and sets
     * it on the pager again.
     */
    MainMenuPagerAdapter levelPagerAdapter;
    ViewGroup parentLayout;
    /**
     * These views are bound in fillInfo and written in fillMenu, so fillInfo must run before
     * fillMenu.
     */
    TextView membership_name, membership_points_left,points_balance_total, points_balance;
    /**
     * Pager positions index this list, which is why clickedPosition can look up the tapped row
     * here. getJSON or the offline cache replaces it as a whole.
     */
    ArrayList<PTBizLevelData> resultData = new ArrayList<>();
    /**
     * A null value here makes fillInfo fetch from the server. fillMenu reads it without a null
     * check, so it has to be set before fillMenu runs.
     */
    MembershipObject membershipObject;
    /**
     * Set on every pager tap and read back by request 611 to update that row's slot counts.
     */
    int clickedPosition = 0;
    /**
     * The class built from the last "class" tap; requests 608 and 612 and result code 6 in
     * onActivityResult all reuse it.
     */
    PTCalendarClassDate meetingItem;

    @Override
    public View onCreateView(LayoutInflater myInflater, final ViewGroup parentLayout, Bundle savedInstanceState) {
        super.onCreateView(myInflater, parentLayout, savedInstanceState);
        //set the main view layout
        mainLayout = myInflater.inflate(R.layout.frame_layout113, parentLayout, false);
        this.parentLayout = parentLayout;
        // The activity comes from the inflated view's context, not from getActivity, and is later
        // used for the offline coupon message.
        activity = (Activity) mainLayout.getContext();
        this.myInflater = myInflater;
        db = new dbUtils(activity);

        showNested(false);
        // checkOnline returns an int, and zero counts as offline; in that case no data is loaded
        // and the screen asks the activity to go back.
        int internetConnected = checkOnline();
        if (internetConnected != 0) {
            // fillBundele runs before fillInfo, whose offline branch reads the inherited modID,
            // ms_level_no and md_parent.
            fillBundele();
            fillInfo();
        } else {
            if (getActivity() != null) {
                ((extendLayouts) getActivity()).globalGoBack(true);
            }
        }
        return mainLayout;
    }


    /**
     * Binds the header, membership and points views, paints them with theme colors 1 to 3, wires
     * the two panels to onClick, then loads data from the network or the local cache.
     */
    private void fillInfo() {
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        membership_name=(TextView)mainLayout.findViewById(R.id.membership_name);
        membership_points_left=(TextView)mainLayout.findViewById(R.id.membership_points_left);
        ImageView membership_icon=(ImageView)mainLayout.findViewById(R.id.membership_icon);
        ImageView points_icon=(ImageView)mainLayout.findViewById(R.id.points_icon);
        RelativeLayout points=(RelativeLayout) mainLayout.findViewById(R.id.points);
        TextView points_balance_lable=(TextView)mainLayout.findViewById(R.id.points_balance_label);
        points_balance_total=(TextView)mainLayout.findViewById(R.id.points_balance_total);
        points_balance=(TextView)mainLayout.findViewById(R.id.points_balance);
        TextView point_shop_link=(TextView)mainLayout.findViewById(R.id.point_shop_link);
        // replace removes every colon in the string, not only a trailing one, so a label such as
        // "Balance:" shows as "Balance".
        points_balance_lable.setText(getResources().getString(R.string.points_ballance).replace(":",""));
        RelativeLayout rewards=(RelativeLayout) mainLayout.findViewById(R.id.rewards);
        // Color.parseColor throws IllegalArgumentException on a malformed color string, so every
        // theme color used below must be a valid color string.
        rewards.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        ImageView rewards_icon=(ImageView) mainLayout.findViewById(R.id.rewards_icon);
        appHelpers.changePngColor(rewards_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        TextView rewards_name=(TextView) mainLayout.findViewById(R.id.rewards_name);
        rewards_name.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        points.setOnClickListener(this);
        rewards.setOnClickListener(this);
        membership_name.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        membership_points_left.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        appHelpers.changePngColor(membership_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        points.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        appHelpers.changePngColor(points_icon, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        points_balance_lable.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The total line is the only color2 text colored through appHelpers.transColor instead of
        // Color.parseColor.
        points_balance_total.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        points_balance.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        point_shop_link.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        // Connectivity is checked a second time here, because onCreateView only goes by
        // checkOnline's result.
        if (appHelpers.isOnline(getContext())) {
            if (membershipObject == null) {
                // The 607 code is what getJSON matches to recognise this reply.
                apiClass apiCall = new apiClass(607, this, getContext());
                // Asks for level 1 with parent 0, which is the top level of the menu, using the
                // session URL and the business id; the business id is also passed as a second
                // argument to execute.
                apiCall.execute(String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0", appHelpers.getSession("talnonorUrl", getContext()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            } else {
                // With membership already loaded, the current resultData is reused and no request
                // is sent.
                fillMenu();
            }
        }
        else
        {
            // Offline, the cached levels are filtered by the inherited module id, level number and
            // parent, and the membership comes from local storage instead of the server.
            resultData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
            membershipObject = BizInfo.getDataMembership(getContext());
            fillMenu();

        }
    }

    /**
     * Builds the pager from resultData and fills in the membership texts, then closes the progress
     * bar. It needs membershipObject to be non-null.
     */
    private void fillMenu() {

        viewPager = (HorizontalInfiniteCycleViewPager) mainLayout.findViewById(R.id.pager);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Stops the parent from taking the touch stream, so horizontal swipes stay with
                // the pager inside a scrolling parent. Returning false still lets the pager handle
                // the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Passing this as the listener routes item taps to onItemClick.
        levelPagerAdapter = new MainMenuPagerAdapter(getActivity(), resultData, this);
        viewPager.setAdapter(levelPagerAdapter);


        // Only the first row decides the pager look, so a list that mixes types is styled by its
        // first item. An empty resultData keeps the default pager look.
        if (!resultData.isEmpty()) switch (resultData.get(0).getExternal_type()) {
            case "coupon":
                // Coupons are shown at almost full scale with no side shrink, so each card nearly
                // fills the pager.
                viewPager.setMinPageScaleOffset(1f);
                viewPager.setMaxPageScale(0.98f);
                TextView header = (TextView) mainLayout.findViewById(R.id.header);
                header.setText(getResources().getString(R.string.menu_label_423));
                header.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                header.setVisibility(View.VISIBLE);
                // LinearLayout params only apply if the pager's parent is a LinearLayout.
                LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts 192 dp to pixels at the device density, for example 576 px at 3x.
                paramss.height = appHelpers.convertDpToPx(192);
                viewPager.setLayoutParams(paramss);
                break;
        }


        points_balance.setText(String.valueOf(membershipObject.getCurrent_points()));
        // Shows the total in parentheses, for example "(350 " plus the menu_label_243 text plus
        // ")".
        points_balance_total.setText(String.format("(%s %s)", membershipObject.getTotal_points(),getResources().getString(R.string.menu_label_243)));

        // Unverified customers see not_a_member even when membership data exists, but the point
        // values above are still shown.
        if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
            membership_name.setText(getResources().getString(R.string.not_a_member));
        } else {
            // A verified customer with an empty membership name is shown as a registered member.
            if (membershipObject.getMembership_name().isEmpty()) {
                membership_name.setText(getResources().getString(R.string.registered_member));
            } else {
                membership_name.setText(membershipObject.getMembership_name());
            }
            if (!membershipObject.getNext_membership_name().isEmpty()) {
                // Fills both placeholders; for example a next level "Gold" with 120 points left
                // puts "Gold" at #membership# and "120" at #points#. When the next name is empty,
                // the line keeps its visibility from the layout.
                String membersip_left = getResources().getString(R.string.left_for_next_membership).replace("#membership#", membershipObject.getNext_membership_name()).replace("#points#", String.valueOf(membershipObject.getNext_membership_point_left()));
                membership_points_left.setText(membersip_left);
                membership_points_left.setVisibility(View.VISIBLE);
            }
        }
        // Closes the progress bar; only the 607 error path below also closes it.
        if (getActivity() != null) {
            ((extendLayouts) getActivity()).closePB();
        }
    }

    @Override
    public void getJSON(int reqCode, String jsonStr) {
        if (reqCode == 607) {

            try {
                final JSONObject jsonObject = new JSONObject(jsonStr);
                // Results are stored only while the fragment is attached, so a reply that arrives
                // after detaching changes nothing.
                if (getActivity() != null) {
                    membershipObject = BizInfo.getMembershipFromJson(jsonObject.getJSONObject("membership"));
                    resultData = bizManager.getLevelFromJson(jsonObject.getJSONArray("rows"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    ((extendLayouts) getActivity()).closePB();
                }
                return;
            }
            if (getActivity() != null) {
                fillMenu();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(PTBizLevelData data, int position) {

        clickedPosition = position;
        switch (data.getExternal_type()) {
            case "product":
                biz_mod_mod_name = data.getLd_header();
                // Moves navigation one level down: a row with id 42 at level 1 gives md_parent
                // "42" and ms_level_no "2" before module 9 opens.
                md_parent = String.format("%s", data.getLd_row_id());
                ms_level_no = String.valueOf(data.getLd_level_no() + 1);
                view_type = data.getLd_nextViewType();
                BizInfo.BizProperty.set_selectedProduct(data);
                openModule("9");
                break;
            case "coupon":
                // Coupons need a connection: the details are fetched by the coupon fragment of
                // module 26, with the coupon's external id as md_parent.
                if (appHelpers.isOnline(getContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("frompush", "1");
                bundle.putString("md_parent", String.valueOf(data.getExternal_id()));
                bundle.putString("Label", data.getLd_header().trim());
                bundle.putString("Layout", "coupon");
                bundle.putString("ms_view_type", "Coupons_Info");
                bundle.putInt("workingOnLocal", 0);
                bundle.putString("modID", "26");
                bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                bundle.putString("biz_num_mod", "0");
                // The regex pattern "\\\\'" matches a backslash followed by a quote, so a header
                // stored as Kid\'s meal becomes Kid's meal; the same holds for \". The Label entry
                // keeps the header without this unescaping.
                String headerName = data.getLd_header().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                bundle.putString("biz_mod_mod_name", headerName);
                if (getActivity() != null) {
                    ((extendLayouts) getActivity()).changeFragment(bundle);
                }
                } else {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_230), "error");
                    }
                //open Coupons_Info fragment in here.
                break;
            case "pointshop":
                if (getActivity() != null) {
                    // Unverified customers are asked to register instead of getting the purchase
                    // dialog.
                    if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
                        ((extendLayouts) getActivity()).askToRegister();
                    } else {
                        pointsShopManager pointsShopManager = new pointsShopManager();
                        PointsShopObject pointsShopObject = new PointsShopObject();
                        pointsShopObject.setText(data.getLd_header());
                        pointsShopObject.setDescription(data.getLd_desc());
                        // Integer.parseInt throws NumberFormatException if the price is not a
                        // whole number, for example "12.5".
                        pointsShopObject.setPoints(Integer.parseInt(data.getLd_price()));
                        pointsShopObject.setId(data.getExternal_id());
                        pointsShopManager.purchaseDialog(getActivity(), pointsShopObject);

                    }
                }

                break;
            case "class":
                PTCalendarClassDate calendarClassDate;
                calendarManager calendarManager = new calendarManager(getActivity(), this);
                // Maps the generic level-row fields onto a class date: int1 is the start
                // timestamp, int2 is both the date and the end timestamp, big_info1 and big_info2
                // are the start and end times, big_info3 is the employee id, big_info4 the service
                // id, big_info5 the taken slots and int3 the places left.
                calendarClassDate = new PTCalendarClassDate();
                calendarClassDate.setClass_id(String.valueOf(data.getExternal_id()));
                calendarClassDate.setClass_name(data.getLd_header());
                calendarClassDate.setDate(String.valueOf(data.getLd_int2()));
                calendarClassDate.setEmployee_id(data.getLd_big_info3());
                calendarClassDate.setEmployee_name(data.getLd_desc());
                calendarClassDate.setEmployee_pic(data.getLd_icon());
                calendarClassDate.setEndTime(data.getLd_big_info2());
                calendarClassDate.setEndTimeStamp(String.valueOf(data.getLd_int2()));
                calendarClassDate.setPlacesLeft(data.getLd_int3());
                calendarClassDate.setRecordID(String.valueOf(data.getLd_row_id()));
                calendarClassDate.setService_id(data.getLd_big_info4());
                calendarClassDate.setService_price(Float.parseFloat(data.getLd_price()));
                calendarClassDate.setStartTime(data.getLd_big_info1());
                calendarClassDate.setStartTimeStamp(String.valueOf(data.getLd_int1()));
                calendarClassDate.setTaken_slots( Integer.parseInt(data.getLd_big_info5()));
                meetingItem = calendarClassDate;
                // A paid class needs the business to accept payments, otherwise the merchant
                // dialog is shown and the booking stops. Paid classes are checked under 612 and
                // free ones under 608. If the activity is gone, the dialog is skipped and the 612
                // check still runs.
                if (meetingItem.getService_price() > 0) {
                    if (!BizInfo.BizProperty.isAccept_payments()) {
                        if (getActivity() != null) {
                            appHelpers.installDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330), getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                            return;
                        }
                    }
                    calendarManager.checkClassEvailble(calendarClassDate, 612);

                } else {
                    calendarManager.checkClassEvailble(calendarClassDate, 608);
                }
                break;
            }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.points) {
            if (BizInfo.BizProperty.get_biz_module_with_id("18") == null) {
                openModule("31");
            } else {
                openModule("18");
            }
        }
        if (v.getId() == R.id.rewards) {
            openModule("31", false, "benefits");
        }

    }

    @Override
    public void sendResponse(int requestCode, Object data) {

        if (requestCode == 609) {

            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                ((extendLayouts) getActivity()).closePopUp();
            }

        }
        // Unlike 609, this code only hides the keyboard and leaves the popup open.
        if (requestCode == 610) {

            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }

        }
        if (requestCode == 608) {
            if (getActivity() != null) {
                JSONObject jsonObject = (JSONObject) data;
                try {
                    if (jsonObject.getString("code").equals("1")) {
                        ((extendLayouts) getActivity()).openBlackPopup("");
                        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        // With attachToRoot set to true, inflate returns popupData itself, so
                        // fillSetClass gets the container that holds the inflated app_details.
                        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.app_details, popupData, true);
                        calendarManager calendarManager = new calendarManager(getActivity(), this);
                        calendarManager.fillSetClass(view, meetingItem);
                    } else {
                        // Only the "no_place" and "already_exist" errors show a message; any other
                        // error is silent. A reply that lacks the "error" key throws JSONException
                        // and is caught below.
                        if (jsonObject.getString("error").equals("no_place")) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.menu_label_221), "error", false);
                        }
                        if (jsonObject.getString("error").equals("already_exist")) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.menu_label_453), "error", false);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }
        // closePopUp is only called while the fragment is attached to its activity.
        if (requestCode == 611) {
            // The cast happens before the attach check; the popup is then closed whether the
            // booking succeeded or not.
            JSONObject jsonObject = (JSONObject) data;
            if (getActivity() != null) {
                ((extendLayouts) getActivity()).closePopUp();
                try {
                    if (jsonObject.getString("code").equals("1")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();
                        // Changes the tapped row in place; for example taken slots "4" with 6
                        // places left become "5" and 5. The adapter is then given the same list
                        // and set again so the pager redraws.
                        int taken_slots = Integer.parseInt(resultData.get(clickedPosition).getLd_big_info5()) + 1;
                        int places_left = resultData.get(clickedPosition).getLd_int3() - 1;
                        resultData.get(clickedPosition).setLd_big_info5(String.valueOf(taken_slots));
                        resultData.get(clickedPosition).setLd_int3(places_left);
                        levelPagerAdapter.updateList(resultData);
                        viewPager.setAdapter(levelPagerAdapter);


                    } else {
                        if (jsonObject.getString("error").equals("no_place")) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.menu_label_221), "error", false);
                        }
                        if (jsonObject.getString("error").equals("already_exist")) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.menu_label_453), "error", false);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }

        if (requestCode == 612) {
            JSONObject jsonObject = (JSONObject) data;
            try {
                if (jsonObject.getString("code").equals("1")) {
                    // The service id fills both the meeting id and the meeting type id.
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
                    // Clearing before adding leaves this class booking as the only item in the
                    // cart.
                    orderObject.clearCart();
                    orderObject.addToCart();
                    ((extendLayouts) getActivity()).updateCartIcon();
                    ((extendLayouts) getActivity()).restoreHeader = false;
                    Intent intent;
                    intent = new Intent(getContext(), ActionPopUp.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Label", getResources().getString(R.string.menu_label_240));
                    bundle.putString("Layout", "purchase");

                    intent.putExtras(bundle);

                    // Request code 1 starts the purchase popup, but onActivityResult checks only
                    // resultCode.
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

                } else {
                    if (jsonObject.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_221), "error", false);
                    }
                    if (jsonObject.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_453), "error", false);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == 5) {
            OrderObject orderObject = new OrderObject(getContext());
            orderObject.clearCart();
            if (getActivity() != null) {
                ((extendLayouts) getActivity()).updateCartIcon();
            }
        }
        if (resultCode == 6) {
            if (getActivity() != null) {
                ((extendLayouts) getActivity()).updateCartIcon();
                calendarManager calendarManager = new calendarManager(getActivity(), this);
                calendarManager.setClassOnServer(meetingItem, "");
            }
        }
    }


}
