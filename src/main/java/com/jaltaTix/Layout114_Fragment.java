/*
 * Builds a menu screen with a horizontal pager of level items and one themed action button beneath
 * it. When checkOnline returns nonzero, fillInfo loads the rows from one of two places: the remote
 * getLevel API (request code 607) if the device is online and nothing is loaded yet, or the
 * locally held business data if offline. Rows of type 46 fill the pager, and the first row of type
 * 48, if there is one, drives the button. Both load paths end in fillMenu, which wires the pager
 * adapter, styles and labels the button, loads its icon and closes the progress indicator. Tapping
 * the button opens a meeting-booking fragment, the product module or another module, depending on
 * the button row's external type.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class Layout114_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, MainMenuPagerAdapter.OnItemClickListener, View.OnClickListener {
    ViewPager viewPager;
    int clickedPosition = 0;
    boolean expanded = false;
    /**
     * Pager rows. This stays null until the first load, and fillInfo uses that to decide whether a
     * network request is needed or fillMenu can reuse what is already held.
     */
    ArrayList<PTBizLevelData> resultData;
    /**
     * First type-48 row, or null when there is none; fillMenu hides the action button in the null
     * case.
     */
    PTBizLevelData buttonData;
    MainMenuPagerAdapter levelPagerAdapter;
    PTCalendarClassDate meetingItem;
    ViewGroup parentLayout;

    public Layout114_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_layout114, container, false);
        this.parentLayout = container;
        // The host activity is taken from the inflated view's context, so the later theme and
        // session lookups use the same context.
        activity = (Activity) mainLayout.getContext();
        this.myInflater = inflater;

        db = new dbUtils(activity);
        showNested(false);
        // When checkOnline returns 0 no content is built, and the host activity is asked to go
        // back.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        } else if (getActivity() != null) {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return mainLayout;
    }

    private void fillInfo() {
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        if (appHelpers.isOnline(getContext())) {
            if (resultData == null) {
                apiClass api = new apiClass(607, this, getContext());
                // Requests the top level (mod_id 0, level 1, parent 0) for the current business;
                // the reply comes back asynchronously in getJSON with code 607.
                api.execute(appHelpers.getSession("talnonorUrl", getContext()) + "/api/user_api.php?action=getLevel&bizid=" + BizInfo.BizProperty.bizGeneralInfoData.getBiz_id() + "&mod_id=0&level_no=1&parent=0", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            } else {
                fillMenu();
            }
        } else {
            // Offline path: the same level query is filtered by type 46 for the pager items and by
            // type 48 for the button row.
            resultData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent, 46);
            ArrayList<PTBizLevelData> buttonRows = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent, 48);
            buttonData = buttonRows.isEmpty() ? null : buttonRows.get(0);
            fillMenu();
        }
    }

    private void fillMenu() {
        viewPager = mainLayout.findViewById(R.id.pager);
        // Except when the host's layoutID is "1", each touch tells the ancestors not to intercept,
        // so vertical scrolling parents do not steal horizontal swipes; returning false still lets
        // the pager handle the event.
        if (!((extendLayouts) getActivity()).layoutID.equals("1")) {
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
        viewPager.setPageMargin(0);
        // The adapter inflates main_layout_114 for each item and reports taps to this fragment's
        // onItemClick.
        levelPagerAdapter = new MainMenuPagerAdapter(getActivity(), resultData, R.layout.main_layout_114, this);
        levelPagerAdapter.structure = 114;
        viewPager.setAdapter(levelPagerAdapter);
        // With clipping off, page content may draw past the pager's child bounds.
        viewPager.setClipChildren(false);
        TextView actionText = mainLayout.findViewById(R.id.actionButtonText);
        RelativeLayout actionButton = mainLayout.findViewById(R.id.actionButton);
        ImageView actionIcon = mainLayout.findViewById(R.id.actionButtonIcon);
        ImageView actionBack = mainLayout.findViewById(R.id.actionButtonBack);

        actionButton.setOnClickListener(this);
        // Color.parseColor throws IllegalArgumentException if a theme color string cannot be
        // parsed.
        actionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        actionButton.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Without an action-button row the button is hidden.
        if (buttonData == null) {
            actionButton.setVisibility(View.GONE);
            // The early return skips the closePB call at the end, so the progress indicator is
            // closed here as well.
            if (getActivity() != null)
                ((extendLayouts) getActivity()).closePB();
            return;
        }
        actionText.setText(buttonData.getLd_desc());

        // Outline clipping and elevation exist only from API 21, so older devices keep a flat,
        // unclipped button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setOutlineProvider(new CustomOutlineProvider(3, 0.5f, 2, 2, 2));
            actionButton.setClipToOutline(true);
            actionButton.setElevation(appHelpers.convertDpToPx(5));
        }

        // This local shadows the inherited modID field, which fillInfo passes to the level query.
        int modID = 0;
        // Picks the icon module: "service" gives 17, "product" gives 9, and anything else uses the
        // row's external id, so a row of type "product" loads mod9.svg. A switch on a null String
        // throws NullPointerException.
        switch (buttonData.getExternal_type()) {
            case "service":
                modID = 17;
                break;
            case "product":
                modID = 9;
                break;
            default:
                modID = buttonData.getExternal_id();
                break;
        }

        imageLoader = new myImageLoader(getActivity());
        String theme = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        // The icon path has the form <themeUrl>/templates/<theme>/mod<id>.svg and is tinted with
        // theme color 1 at 100 by 100.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/mod%s.svg", appHelpers.getSession("themeUrl", activity), theme, String.valueOf(modID)), String.format("mod%s.svg", String.valueOf(modID)), actionIcon, String.format("theme/%s", theme), BizInfo.BizProperty.themeObject.getBiz_theme_color1(), 100, 100, true);
        appHelpers.changePngColor(actionBack, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        if (getActivity() != null)
            ((extendLayouts) getActivity()).closePB();
    }
    

    @Override
    public void getJSON(int code, String result) {
        if (code == 607) {
            try {
                JSONObject object = new JSONObject(result);
                // A reply that arrives after the fragment has detached is dropped, so no views are
                // built without a host.
                if (getActivity() != null) {
                    // One "rows" array is parsed twice and filtered by type: 46 for pager items
                    // and 48 for the button row.
                    resultData = bizManager.getLevelFromJson(object.getJSONArray("rows"), false, 46);
                    ArrayList<PTBizLevelData> buttonRows = bizManager.getLevelFromJson(object.getJSONArray("rows"), false, 48);
                    buttonData = buttonRows.isEmpty() ? null : buttonRows.get(0);
                    fillMenu();
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing "rows" key leaves the menu unbuilt, but the progress
                // indicator is still closed.
                e.printStackTrace();
                if (getActivity() != null)
                    ((extendLayouts) getActivity()).closePB();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(PTBizLevelData levelData, int position) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionButton) {
            switch (buttonData.getExternal_type()) {
                case "service":
                    // Booking is only opened while online. The break sits inside the if, so the
                    // offline case falls through to the error toast below.
                    if (appHelpers.isOnline(getContext())) {
                        String md_id = String.valueOf(buttonData.getExternal_sub_id());
                        String md_meet_id = String.valueOf(buttonData.getExternal_id());

                        Bundle bundle = new Bundle();
                        bundle.putString("Label", buttonData.getLd_header());
                        bundle.putString("Layout", "class");
                        bundle.putString("ms_view_type", "Class_Set_Meeting");
                        bundle.putString("modID", "17");
                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", "0");
                        bundle.putString("biz_mod_mod_name", "");
                        // The row's external sub id is passed as the employee id and its external
                        // id as the meeting id of the Class_Set_Meeting view.
                        bundle.putString("emp_id", md_id);
                        bundle.putString("meet_id", md_meet_id);
                        bundle.putString("selected_dates", "");

                        if (getActivity() != null)
                            ((extendLayouts) getActivity()).changeFragment(bundle);

                        break;
                    }
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                    break;
                case "product":
                    // Fills the inherited navigation fields from the button row before opening
                    // module 9. For example, ld_level_no 1 gives ms_level_no "2", and md_parent is
                    // set to the external id.
                    biz_mod_mod_name = buttonData.getLd_header();
                    md_parent = String.format("%s", buttonData.getExternal_id());
                    ms_level_no = String.valueOf(buttonData.getLd_level_no() + 1);
                    view_type = buttonData.getLd_nextViewType();
                    BizInfo.BizProperty.set_selectedProduct(buttonData);
                    openModule("9");

                    break;
                default:
                    // Any other type opens the module whose id is the row's external id.
                    openModule(String.valueOf(buttonData.getExternal_id()));
            }
            expanded = false;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
