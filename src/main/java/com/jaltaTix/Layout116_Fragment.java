/*
 * Shows first-level menu items as swipeable pages, with one themed action button that acts on the
 * page in view. When the online check passes, the fragment loads the items. Online with nothing
 * cached, it sends request 607, and getJSON parses the reply into resultData and calls fillMenu.
 * Offline, it reads the levels held in BizInfo. fillMenu builds the pager and styles the button,
 * taking the button's label and icon from the first item's external_type. A click opens either
 * module 9 or a class-meeting fragment for the current page's item.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.MainMenuPagerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCalendarClassDate;
import com.models.bizManager;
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
 * Receives the reply to its own API request, the adapter's item clicks (ignored here) and clicks
 * on the action button.
 */
public class Layout116_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, MainMenuPagerAdapter.OnItemClickListener, View.OnClickListener {


    ViewPager viewPager;
    MainMenuPagerAdapter levelPagerAdapter;
    ViewGroup parentLayout;
    /**
     * Stays null until the first load, which is how fillInfo decides whether to call the server
     * again or reuse what is already loaded.
     */
    ArrayList<PTBizLevelData> resultData;
    int clickedPosition = 0;
    PTCalendarClassDate meetingItem;
    boolean expanded = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_layout116, container, false);
        parentLayout = container;
        // The activity is taken from the inflated view's context, so the casts to extendLayouts
        // later assume the host is one.
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        showNested(false);

        // When checkOnline returns 0 nothing is loaded and the host activity is asked to go back.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        } else {
            if (getActivity() != null) {
                ((extendLayouts) getActivity()).globalGoBack(true);
            }
        }

        return mainLayout;
    }


    private void fillInfo() {
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());

        // The online branch uses the network only when no items are loaded yet. Otherwise the
        // cached list goes straight to fillMenu.
        if (appHelpers.isOnline(getContext())) {
            if (resultData == null) {
                // Asks for level 1 under parent 0 of module 0; for biz id 42 the query ends in
                // getLevel&bizid=42&mod_id=0&level_no=1&parent=0.
                String url = String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0", appHelpers.getSession("talnonorUrl", getContext()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                // 607 is the request code that getJSON switches on, so both must change together.
                new apiClass(607, this, getContext()).execute(url, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            } else {
                fillMenu();
            }
        } else {
            // Offline, the list comes from the locally held business levels, using the module id,
            // level number and parent fields of the base class.
            resultData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
            fillMenu();
        }


    }


    private void fillMenu() {
        viewPager = (ViewPager) mainLayout.findViewById(R.id.pager);
        // Unless the host's layout id is "1", each touch makes the pager's parent stop
        // intercepting, so an enclosing scroller cannot steal swipes. Returning false still lets
        // the pager handle the event itself.
        if (!((extendLayouts) getActivity()).layoutID.equals("1")) {
            viewPager.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
        }
        viewPager.setPageMargin(0);
        levelPagerAdapter = new MainMenuPagerAdapter(getActivity(), resultData, R.layout.main_layout_116, this);
        levelPagerAdapter.structure = 116;

        viewPager.setAdapter(levelPagerAdapter);
        // Turning off child clipping lets page content draw outside the pager's own bounds.
        viewPager.setClipChildren(false);

        TextView actionButtonText = (TextView) mainLayout.findViewById(R.id.actionButtonText);
        RelativeLayout actionButton = (RelativeLayout) mainLayout.findViewById(R.id.actionButton);
        ImageView actionButtonIcon = (ImageView) mainLayout.findViewById(R.id.actionButtonIcon);
        ImageView actionButtonBack = (ImageView) mainLayout.findViewById(R.id.actionButtonBack);

        actionButton.setOnClickListener(this);

        // Color.parseColor needs theme strings such as "#RRGGBB" and throws on anything it cannot
        // parse.
        actionButtonText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        actionButton.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Outline clipping and elevation exist only from API 21, so older devices get a plain
        // rectangular button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setOutlineProvider(new CustomOutlineProvider(3, 0.5f, 2, 2, 2));
            actionButton.setClipToOutline(true);
            actionButton.setElevation(appHelpers.convertDpToPx(5));
        }
        // Only the first item decides the button's label and icon; with no items the button is
        // hidden.
        if (resultData.isEmpty()) {
            actionButton.setVisibility(View.GONE);
        }
        // An empty list yields "", which matches no case below, so moduleID stays "0" and the text
        // is left as in the layout.
        String external_type = resultData.isEmpty() ? "" : resultData.get(0).getExternal_type();
        String moduleID = "0";

        // "product" and "product_light" give module 9 with the buy-now label, and "service" gives
        // module 17. Any other type keeps module "0".
        switch (external_type) {
            case "product":
            case "product_light":
                moduleID = "9";
                actionButtonText.setText(getResources().getString(R.string.buy_now));
                break;
            case "service":
                moduleID = "17";
                actionButtonText.setText(getResources().getString(R.string.menu_label_152));
                break;
        }

        imageLoader = new myImageLoader(getActivity());
        String theme_name = BizInfo.BizProperty.themeObject.getBiz_theme_name();

        // The icon is built from the session's themeUrl, the theme name and moduleID. For theme
        // "blue" and a service item it is <themeUrl>/templates/blue/mod17.svg, stored as mod17.svg
        // under theme/blue.
        imageLoader.DisplaySVG(
                String.format("%s/templates/%s/mod%s.svg", appHelpers.getSession("themeUrl", activity), theme_name, moduleID),
                String.format("mod%s.svg", moduleID),
                actionButtonIcon,
                String.format("theme/%s", theme_name),
                BizInfo.BizProperty.themeObject.getBiz_theme_color1(),
                100,
                100,
                true);

        // change the action btn back color
        appHelpers.changePngColor(actionButtonBack,
                Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        // Reached only after the whole menu is built, and skipped if the fragment has been
        // detached.
        if (getActivity() != null) {
            ((extendLayouts) getActivity()).closePB();
        }
    }


    @Override
    public void getJSON(int request_code, String results) {
        switch (request_code) {
            case 607: {
                try {
                    JSONObject MainMenuJson = new JSONObject(results);
                    // If the fragment is detached by the time the reply arrives, the parsed rows
                    // are not stored.
                    if (getActivity() != null) {
                        resultData = bizManager.getLevelFromJson(MainMenuJson.getJSONArray("rows"), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Earlier data is kept on a bad reply. Only a first failed load gets an empty
                    // list, which makes fillMenu hide the button.
                    if (resultData == null) {
                        resultData = new ArrayList<>();
                    }
                }

                // Runs even after a parse error while the fragment is attached; resultData is then
                // empty unless an earlier load filled it.
                if (getActivity() != null) {
                    fillMenu();
                }
            }
            break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onItemClick(PTBizLevelData item, int index) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionButton:
                // Uses the page currently shown, not the first item that set the label, so the
                // action follows the user's swipes.
                PTBizLevelData item = resultData.get(viewPager.getCurrentItem());
                String external_type = item.getExternal_type();

                // Only "product_light" and "service" are acted on here; any other type only resets
                // expanded.
                switch (external_type) {
                    case "product_light":

                        // The base-class navigation fields are set before openModule is called.
                        // The next level is one deeper, so an item on level 1 gives ms_level_no
                        // "2", and md_parent comes from the item's external id.
                        biz_mod_mod_name = item.getLd_header();
                        md_parent = String.format("%s", item.getExternal_id());
                        ms_level_no = String.valueOf(item.getLd_level_no() + 1);
                        view_type = item.getLd_nextViewType();

                        BizInfo.BizProperty.set_selectedProduct(item);
                        openModule("9");
                        break;

                    case "service":
                        // Builds the arguments for the class meeting screen under module 17. The
                        // item's external sub id becomes emp_id, its external id becomes meet_id,
                        // and no dates are preselected.
                        Bundle b = new Bundle();

                        b.putString("Label", item.getLd_header());
                        b.putString("Layout", "class");
                        b.putString("ms_view_type", "Class_Set_Meeting");

                        b.putString("modID", "17");
                        b.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        b.putString("biz_num_mod", "0");
                        b.putString("biz_mod_mod_name", "");

                        b.putString("emp_id", String.valueOf(item.getExternal_sub_id()));
                        b.putString("meet_id", String.valueOf(item.getExternal_id()));
                        b.putString("selected_dates", "");

                        if (getActivity() != null) {
                            ((extendLayouts) getActivity()).changeFragment(b);
                        }

                        break;
                }

                expanded = false;

                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


}
