/*
 * Shows level items in a vertical pager that cycles endlessly, with one action button whose label,
 * icon and target follow those items. Rows come from the getLevel API (request code 607) when the
 * device is online and nothing is loaded yet; otherwise they come from the locally held business
 * data. Both paths end in fillMenu. fillMenu wires the pager and highlights the current slide
 * through markSlide and unmarkSlide, which find slides by a tag equal to their position. It also
 * styles the button from the first row. Tapping the button acts on the item currently shown: it
 * opens the meeting-booking fragment for a service or the product module for a product.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.MainMenuPagerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCalendarClassDate;
import com.gigamole.infinitecycleviewpager.VerticalInfiniteCycleViewPager;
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

public class Layout115_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, MainMenuPagerAdapter.OnItemClickListener, View.OnClickListener {
    VerticalInfiniteCycleViewPager viewPager;
    int clickedPosition = 0;
    boolean expanded = false;
    /**
     * Pager rows. This stays null until the first load, and fillInfo uses that to decide between a
     * request and an immediate fillMenu. Positions from getRealItem index into this list.
     */
    ArrayList<PTBizLevelData> resultData;
    MainMenuPagerAdapter levelPagerAdapter;
    PTCalendarClassDate meetingItem;
    ViewGroup parentLayout;

    public Layout115_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_layout115, container, false);
        this.parentLayout = container;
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
        // Runs on both branches, including the one that navigates back.
        displayBottomSpace();
        return mainLayout;
    }

    private void fillInfo() {
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        if (appHelpers.isOnline(getContext())) {
            if (resultData == null) {
                apiClass api = new apiClass(607, this, getContext());
                // Requests the top level (mod_id 0, level 1, parent 0); the reply arrives
                // asynchronously in getJSON with code 607.
                api.execute(appHelpers.getSession("talnonorUrl", getContext()) + "/api/user_api.php?action=getLevel&bizid=" + BizInfo.BizProperty.bizGeneralInfoData.getBiz_id() + "&mod_id=0&level_no=1&parent=0", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            } else {
                fillMenu();
            }
        } else {
            // Unlike the button-type split elsewhere, the offline rows are taken without a type
            // filter.
            resultData = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
            fillMenu();
        }
    }

    /**
     * Highlights the slide at a real item index by showing both side markers and lifting the card
     * to 20dp elevation with its outline. If that slide view does not exist yet, nothing happens.
     */
    private void markSlide(int pos) {
        View slide = viewPager.findViewWithTag(pos);
        if (slide != null) {
            CardView card = slide.findViewById(R.id.card_view);
            View markerLeft = slide.findViewById(R.id.markerLeft);
            View markerRight = slide.findViewById(R.id.markerRight);
            markerLeft.setVisibility(View.VISIBLE);
            markerRight.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                card.setOutlineProvider(new CustomOutlineProvider(2, 0.9f, 0, 20, 0));
                card.setClipToOutline(true);
                card.setElevation(appHelpers.convertDpToPx(20));
            }
        }
    }

    /**
     * Reverses markSlide by hiding the markers and dropping the card to 2dp. Negative positions
     * and slides not yet created are ignored.
     */
    private void unmarkSlide(int pos) {
        if (pos < 0)
            return;
        View slide = viewPager.findViewWithTag(pos);
        if (slide != null) {
            CardView card = slide.findViewById(R.id.card_view);
            View markerLeft = slide.findViewById(R.id.markerLeft);
            View markerRight = slide.findViewById(R.id.markerRight);
            markerLeft.setVisibility(View.GONE);
            markerRight.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                card.setOutlineProvider(new CustomOutlineProvider(2, 0.9f, 0, 0, 0));
                card.setClipToOutline(true);
                card.setElevation(appHelpers.convertDpToPx(2));
            }
        }
    }


    private void fillMenu() {
        viewPager = mainLayout.findViewById(R.id.pager);

        // Unconditionally stops ancestors from intercepting touches, so the parent does not take
        // the pager's vertical drags; returning false keeps the pager handling the event.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clears every possible highlight, then marks only the real item. With 3 rows, for
                // example, positions 0, 1 and 2 are unmarked and one of them is marked again. The
                // real item index is used rather than the page index passed in, because the
                // cycling pager's own positions do not map directly onto list indexes.
                for (int x = 0; x < resultData.size(); x++) {
                    unmarkSlide(x);
                }
                markSlide(viewPager.getRealItem());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Side pages shrink to 85% of full size, while the centred page is drawn at 99%.
        viewPager.setMinPageScaleOffset(-300);
        viewPager.setMinPageScale(0.85f);
        viewPager.setMaxPageScale(0.99f);

        // The adapter inflates main_layout_115_product for each item and reports taps to this
        // fragment's onItemClick.
        levelPagerAdapter = new MainMenuPagerAdapter(getActivity(), resultData, R.layout.main_layout_115_product, this);
        levelPagerAdapter.structure = 115;
        viewPager.setAdapter(levelPagerAdapter);
        ViewTreeObserver vto = viewPager.getViewTreeObserver();
        // At setAdapter time no slide views exist yet, so the first highlight waits for layout.
        // The listener then removes itself so it runs only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                markSlide(viewPager.getRealItem());
                ViewTreeObserver obs = viewPager.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });

        TextView actionText = mainLayout.findViewById(R.id.actionButtonText);
        RelativeLayout actionButton = mainLayout.findViewById(R.id.actionButton);
        ImageView actionIcon = mainLayout.findViewById(R.id.actionButtonIcon);
        ImageView actionBack = mainLayout.findViewById(R.id.actionButtonBack);

        actionButton.setOnClickListener(this);
        // Color.parseColor throws IllegalArgumentException if a theme color string cannot be
        // parsed.
        actionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        actionButton.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        int modID = 0;
        // The button label and icon come from the first item only, and types other than "service"
        // and "product" leave modID at 0 and keep the layout's default text. With no items the
        // button is hidden.
        if (resultData.isEmpty())
            actionButton.setVisibility(View.GONE);
        switch (resultData.isEmpty() ? "" : resultData.get(0).getExternal_type()) {
            case "service":
                modID = 17;
                // "service" rows use icon module 17 and the menu_label_152 text; "product" rows
                // use module 9 and the buy_now text.
                actionText.setText(getResources().getString(R.string.menu_label_152));
                break;
            case "product":
                modID = 9;
                actionText.setText(getResources().getString(R.string.buy_now));
                break;
        }
        imageLoader = new myImageLoader(getActivity());
        String theme = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        // The icon path has the form <themeUrl>/templates/<theme>/mod<id>.svg. An empty list or
        // another type still requests mod0.svg, even though the button may be hidden.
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
                    // Every row in "rows" becomes a pager item; no type filter is passed here.
                    resultData = bizManager.getLevelFromJson(object.getJSONArray("rows"), false);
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
            // The button acts on the item currently in view. If the pager rests on the second row,
            // for instance, resultData.get(1) is used.
            PTBizLevelData selectedItem = resultData.get(viewPager.getRealItem());
            switch (selectedItem.getExternal_type()) {
                case "service":
                    // The item's external sub id becomes the employee id and its external id the
                    // meeting id of the Class_Set_Meeting view. No connectivity check is made
                    // before navigating.
                    String md_id = String.valueOf(selectedItem.getExternal_sub_id());
                    String md_meet_id = String.valueOf(selectedItem.getExternal_id());

                    Bundle bundle = new Bundle();
                    bundle.putString("Label", selectedItem.getLd_header());
                    bundle.putString("Layout", "class");
                    bundle.putString("ms_view_type", "Class_Set_Meeting");
                    bundle.putString("modID", "17");
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", "0");
                    bundle.putString("biz_mod_mod_name", "");
                    bundle.putString("emp_id", md_id);
                    bundle.putString("meet_id", md_meet_id);
                    bundle.putString("selected_dates", "");

                    if (getActivity() != null)
                        ((extendLayouts) getActivity()).changeFragment(bundle);

                    break;
                case "product":
                    // Fills the inherited navigation fields from the selected item before opening
                    // module 9. For example, ld_level_no 1 gives ms_level_no "2", and md_parent is
                    // set to the external id.
                    biz_mod_mod_name = selectedItem.getLd_header();
                    md_parent = String.format("%s", selectedItem.getExternal_id());
                    ms_level_no = String.valueOf(selectedItem.getLd_level_no() + 1);
                    view_type = selectedItem.getLd_nextViewType();
                    BizInfo.BizProperty.set_selectedProduct(selectedItem);
                    openModule("9");

                    break;
                default:
                    // Other types do nothing apart from clearing expanded below.
                    break;
            }
            expanded = false;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
