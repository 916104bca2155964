/*
 * Builds a themed screen with a horizontal carousel of level items and a content block that has a
 * title, a collapsible description and one action button. On creation, if the online check passes,
 * fillBundele and then fillInfo run. fillInfo either requests level rows from the server (request
 * 607, handled in getJSON) or reads cached levels, and both paths end in fillMenu, which binds
 * every view. Rows are split by a numeric type: 46 feeds the carousel, 47 the content block and 48
 * the action button. The button's external type picks its icon and click target. sendResponse
 * handles calendar results by request id, and onActivityResult reacts to result codes 5 and 6,
 * sharing resultData, buttonData, meetingItem and expanded.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.MainMenuPagerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTMeetingObject;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.models.bizManager;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.CustomOutlineProvider;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for four sources: apiClass JSON completion, carousel item clicks, view
 * clicks and calendarManager responses. Each callback dispatches on a request id or a view id.
 */
public class Layout112_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete,  MainMenuPagerAdapter.OnItemClickListener, View.OnClickListener, calendarManager.OnResponse {
    /**
     * Adapter over resultData; it is created in fillMenu and refreshed after a successful 611
     * response.
     */
    MainMenuPagerAdapter levelPagerAdapter;

    ViewGroup parentLayout;
    /**
     * Carousel rows of type 46. Null means nothing is loaded yet, and fillInfo uses that to decide
     * whether to request data from the server.
     */
    ArrayList<PTBizLevelData> resultData;
    /**
     * First type-47 row; it supplies the content title and the long description.
     */
    PTBizLevelData contenttData;
    /**
     * First type-48 row; its external type, id and sub id choose the button's icon, the module it
     * opens and the meeting it books.
     */
    PTBizLevelData buttonData;
    /**
     * Class date read by the 608 and 612 response handlers and by result code 6 in
     * onActivityResult.
     */
    PTCalendarClassDate meetingItem;

    /**
     * Index into resultData whose counters are updated after a successful 611 response; it starts
     * at 0.
     */
    int clickedPosition=0;

    HorizontalInfiniteCycleViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(lInflater, container, savedInstanceState);
        // attachToRoot is false, so the view is only returned here and the fragment system adds it
        // to the container.
        mainLayout = lInflater.inflate(R.layout.frame_layout112, container, false);
        parentLayout = container;
        // The hosting activity is taken from the inflated view's context and kept for theme
        // lookups and messages.
        activity = (Activity) mainLayout.getContext();
        myInflater = lInflater;
        db = new dbUtils(activity);

        showNested(false);

        // A zero result from checkOnline skips all loading and asks the host activity to go back.
        // displayBottomSpace still runs in both cases.
        if (checkOnline() != 0) {

            fillBundele();
            fillInfo();
        } else {
            if (getActivity() != null)
                ((extendLayouts) getActivity()).globalGoBack(true);
        }
        displayBottomSpace();
        return mainLayout;
    }

    /**
     * Sets the header label, then fills the three row fields either from the server or from cached
     * levels. Every path that completes reaches fillMenu.
     */
    private void fillInfo() {
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());

        if (appHelpers.isOnline(getContext())) {
            String itemLevelUrl = "";
            // A non-null resultData is reused as is, and the screen is bound without a new
            // request.
            if (resultData == null) {
                // Requests level 1 under parent 0 with mod_id 0. For biz id 12 the query is
                // ?action=getLevel&bizid=12&mod_id=0&level_no=1&parent=0, appended to the session
                // URL.
                itemLevelUrl = appHelpers.getSession("talnonorUrl", getContext()) + String.format("/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=%s&parent=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 1, "0");
                // Request id 607 is the value getJSON matches; the reply is parsed there.
                new apiClass(607, this, getContext())
                        .execute(itemLevelUrl, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            } else {
                fillMenu();
            }
        } else {
            // The offline path uses the inherited modID, ms_level_no and md_parent values. The
            // get(0) calls below need at least one row of type 47 and one of type 48.
            resultData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent, 46);
            contenttData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent, 47).get(0);
            buttonData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent, 48).get(0);

            fillMenu();
        }
    }

    /**
     * Shared by the layout listener, the see-more toggle and onClick, which resets it to false.
     */
    boolean expanded = false;
    /**
     * Binds the carousel, theme colors, texts, icon and listeners. resultData, contenttData and
     * buttonData must all be set before it is called, as both getJSON and fillInfo do.
     */
    private void fillMenu() {
        viewPager = (HorizontalInfiniteCycleViewPager) mainLayout.findViewById(R.id.pager);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the gesture so horizontal swipes reach the
                // pager. Returning false lets the pager still handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Each page is inflated from main_layout_112, and item clicks go to this fragment's
        // onItemClick.
        levelPagerAdapter = new MainMenuPagerAdapter(getActivity(), resultData, R.layout.main_layout_112, this);
        viewPager.setAdapter(levelPagerAdapter);

        final TextView contentTitle = (TextView) mainLayout.findViewById(R.id.contentTitle);
        final TextView contentDescription = (TextView) mainLayout.findViewById(R.id.contentDescription);
        final TextView btnSeeMore = (TextView) mainLayout.findViewById(R.id.btnSeeMore);
        TextView actionButtonText = (TextView) mainLayout.findViewById(R.id.actionButtonText);
        RelativeLayout actionButton = (RelativeLayout) mainLayout.findViewById(R.id.actionButton);
        ImageView actionButtonIcon = (ImageView) mainLayout.findViewById(R.id.actionButtonIcon);
        ImageView actionButtonBack = (ImageView) mainLayout.findViewById(R.id.actionButtonBack);
        // Clicks on the button go to this fragment's onClick, which matches them by view id.
        actionButton.setOnClickListener(this);

        //theme
        contentTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color.
        contentDescription.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        btnSeeMore.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        actionButtonText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        actionButton.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        contentTitle.setText(contenttData.getLd_header());
        contentDescription.setText(contenttData.getLd_big_info());
        actionButtonText.setText(buttonData.getLd_desc());


        // Outline providers, outline clipping and elevation exist only from API 21. Older devices
        // get a plain, square button without a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setOutlineProvider(new CustomOutlineProvider(3, 0.5f, 2, 2, 2));
            actionButton.setClipToOutline(true);
            actionButton.setElevation(appHelpers.convertDpToPx(5));
        }

        // This local hides the inherited modID inside this method. Its only use is picking the
        // icon file name.
        int modID = 9;

        // collapse long descriptions to four lines and show the "see more" button
        contentDescription.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after the first layout pass, when the line count is known. The
                        // description is collapsed only if the user has not already expanded it.
                        if (!expanded) {
                            // A duration of 0 applies the four-line limit at once. btnSeeMore is
                            // made visible only when there is hidden text to reveal.
                            if (contentDescription.getLineCount() > 4) {
                                btnSeeMore.setVisibility(View.VISIBLE);
                                ObjectAnimator.ofInt(contentDescription, "maxLines", 4).setDuration(0).start();
                            }
                        }

                        // Removing the listener after its first call keeps later layouts from
                        // collapsing the text again.
                        contentDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        btnSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between effectively unlimited lines (999) and four lines over 100 ms.
                // The button label swaps between the two string resources to match.
                if (!expanded) {
                   expanded = true;
                   ObjectAnimator.ofInt(contentDescription, "maxLines", 999).setDuration(100).start();
                   btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
                } else {
                    expanded = false;
                    ObjectAnimator.ofInt(contentDescription, "maxLines", 4).setDuration(100).start();
                    btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
                }

            }
        });


        // Chooses the icon module: "product" gives 9, "service" gives 17, and any other type uses
        // the external id. For example, an external id of 24 loads mod24.svg. A switch on a null
        // String throws NullPointerException.
        switch (buttonData.getExternal_type()) {
            case "product":
                modID = 9;
                break;
            case "service":
                modID = 17;
                break;
            default:
                modID = buttonData.getExternal_id();
        }
        ///////////////////////////////////////image icon///////////////////////
        imageLoader = new myImageLoader(getActivity());
        String biz_theme_name = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        // With theme name "blue" and modID 17, this builds <themeUrl>/templates/blue/mod17.svg and
        // caches it as mod17.svg in the folder theme/blue.
        String url = String.format("%s/templates/%s/mod%s.svg", appHelpers.getSession("themeUrl", activity),
                biz_theme_name, modID);
        String outputName =  "";
        String folder = String.format("theme/%s", biz_theme_name);

        outputName = String.format("mod%s.svg", modID);
        // The SVG is drawn at 100 by 100, tinted with theme color 1, and the back image is
        // recolored to the same color. The progress indicator is then closed once binding is done.
        imageLoader.DisplaySVG(url, outputName, actionButtonIcon, folder, BizInfo.BizProperty.themeObject.getBiz_theme_color1(), 100, 100,true);
        appHelpers.changePngColor(actionButtonBack, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        ///////////////////////////////////////image icon///////////////////////
        if (getActivity() != null) {
            ((extendLayouts) getActivity()).closePB();
        }
    }

    @Override
    public void getJSON(int requestId, String result) {
        if (requestId == 607) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                // A null activity means the fragment is detached. In that case the rows are
                // dropped and nothing is bound.
                if (getActivity() != null) {
                    // All three lists are parsed from the same rows array. get(0) throws
                    // IndexOutOfBoundsException when a type has no row, and that exception is
                    // caught below.
                    contenttData = bizManager.getLevelFromJson(jsonObj.getJSONArray("rows"), false, 47).get(0);
                    buttonData = bizManager.getLevelFromJson(jsonObj.getJSONArray("rows"), false, 48).get(0);
                    resultData = bizManager.getLevelFromJson(jsonObj.getJSONArray("rows"), false, 46);
                    fillMenu();
                }

            } catch (JSONException | IndexOutOfBoundsException e) {
                // On a parse failure or a missing row, the progress indicator is still closed so
                // it is not left on screen.
                e.printStackTrace();
                if (getActivity() != null) {
                    ((extendLayouts) getActivity()).closePB();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClick(PTBizLevelData item, int position) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionButton) {
            switch (buttonData.getExternal_type()) {
                case "product":
                    // Product: the inherited navigation fields are pointed one level below the
                    // button's row before module 9 opens. For example, level number 2 gives
                    // ms_level_no "3".
                    biz_mod_mod_name = buttonData.getLd_header();
                    md_parent = String.format("%s", buttonData.getExternal_id());
                    ms_level_no = String.valueOf(buttonData.getLd_level_no()+1);
                    view_type = buttonData.getLd_nextViewType();
                    BizInfo.BizProperty.set_selectedProduct(buttonData);
                    openModule("9");
                    break;
                case "service":
                    // Service: the bundle carries the external sub id as the employee id and the
                    // external id as the meeting id. Offline, an error message is shown instead of
                    // a screen change.
                    if (appHelpers.isOnline(getContext())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Label", "");
                        bundle.putString("Layout", "class");
                        bundle.putString("ms_view_type", "Class_Set_Meeting");
                        bundle.putString("modID", "17");
                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", "0");
                        bundle.putString("biz_mod_mod_name", "");
                        bundle.putString("emp_id", String.valueOf(buttonData.getExternal_sub_id()));
                        bundle.putString("meet_id", String.valueOf(buttonData.getExternal_id()));
                        bundle.putString("selected_dates", "");
                        if (getActivity() != null)
                            ((extendLayouts) getActivity()).changeFragment(bundle);
                    } else {
                        appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230),
                                "error");
                    }
                    break;
                default:
                    // Any other type opens the module whose id is the button's external id.
                    openModule(String.valueOf(buttonData.getExternal_id()));
            }
            expanded = false;
        }
    }

    @Override
    public void sendResponse(int requestID, Object response) {
        // Request 609 hides the soft keyboard and closes the popup; request 610 below only hides
        // the keyboard.
        if (requestID == 609) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                ((extendLayouts) getActivity()).closePopUp();
            }
        }

        if (requestID == 610) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // A code of "1" opens the black popup, inflates app_details directly into its popupData
        // container and fills it with meetingItem. Only the errors "no_place" and "already_exist"
        // show a message; any other error is silent.
        if (requestID == 608) {
            if (getActivity() != null) {

                JSONObject jsonObj = (JSONObject) response;
                try {
                    if (jsonObj.getString("code").equals("1")) {

                        ((extendLayouts) getActivity()).openBlackPopup("");
                        LinearLayout content_layout = (LinearLayout) getActivity().findViewById(R.id.popupData);

                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        LinearLayout customContent = (LinearLayout) inflater.inflate(R.layout.app_details, content_layout, true);

                        new calendarManager(getActivity(), this).fillSetClass(customContent, meetingItem);

                    } else {
                        if (jsonObj.getString("error").equals("no_place")) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221),
                                    "error",false);
                        }
                        if (jsonObj.getString("error").equals("already_exist")) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453),
                                    "error",false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        if (requestID == 611) {
            ((extendLayouts) getActivity()).closePopUp();
            JSONObject jsonObj = (JSONObject) response;
            try {
                if (jsonObj.getString("code").equals("1")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();
                    // On success the order count, stored as a string in ld_big_info5, goes up by
                    // one and ld_int3 goes down by one. For example, "4" becomes "5" and 10
                    // becomes 9.
                    int orderNum = Integer.parseInt(resultData.get(clickedPosition).getLd_big_info5());

                    int initialNum = resultData.get(clickedPosition).getLd_int3()-1;

                    resultData.get(clickedPosition).setLd_big_info5(String.valueOf(orderNum+1));
                    resultData.get(clickedPosition).setLd_int3(initialNum);

                    levelPagerAdapter.updateList(resultData);
                    // Setting the adapter again makes the carousel redraw with the updated
                    // counters.
                    viewPager.setAdapter(levelPagerAdapter);
                } else {
                    if (jsonObj.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221),
                                "error",false);
                    }
                    if (jsonObj.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453),
                                "error",false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestID == 612) {
            JSONObject jsonObj = (JSONObject) response;
            try {
                // Request 612: on success the meeting fields are copied into a PTMeetingObject.
                // The cart is then rebuilt around it and the purchase popup opens.
                if (jsonObj.getString("code").equals("1")) {

                    PTMeetingObject selectedMeetingTime = new PTMeetingObject();
                    selectedMeetingTime.setEmployeName(meetingItem.getEmployee_name());
                    selectedMeetingTime.setMeetingId(meetingItem.getService_id());
                    selectedMeetingTime.setMeetingTypeName(meetingItem.getClass_name());
                    selectedMeetingTime.setStartTimeStamp(meetingItem.getStartTimeStamp());
                    selectedMeetingTime.setEndTimeStamp(meetingItem.getEndTimeStamp());
                    selectedMeetingTime.setEmployeId(meetingItem.getEmployee_id());
                    selectedMeetingTime.setMeetingTypeId(meetingItem.getService_id());
                    selectedMeetingTime.setEmployePic(meetingItem.getEmployee_pic());
                    selectedMeetingTime.setPrice(meetingItem.getService_price());

                    OrderObject orderObject = new OrderObject(getContext());
                    // fillProductMeeting is called on the class rather than on orderObject, and it
                    // runs before addToCart.
                    OrderObject.fillProductMeeting(selectedMeetingTime);

                    // The cart is cleared before the meeting is added, so after this it holds only
                    // this meeting.
                    orderObject.clearCart();
                    orderObject.addToCart();

                    ((extendLayouts) getActivity()).updateCartIcon();
                    /////goToCart
                    ((extendLayouts) getActivity()).restoreHeader = false;
                    Intent intent = new Intent(getContext(), ActionPopUp.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Label", getResources().getString(R.string.menu_label_240));
                    bundle.putString("Layout", "purchase");
                    intent.putExtras(bundle);
                    // Request code 1 opens the purchase screen, which slides in from below.
                    // onActivityResult checks only the result code, not this request code.
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                } else {
                    if (jsonObj.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221),
                                "error",false);
                    }
                    if (jsonObj.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453),
                                "error",false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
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
                new calendarManager(getActivity(), this).setClassOnServer(meetingItem, "");
            }
        }

    }
}
