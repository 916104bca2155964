/*
 * Builds the navigation buttons of the app's host screen in four layout styles from the shared
 * BizInfo.BizProperty navigation items, colours them from the theme object, and sends each tap on
 * to a module-opening or action method chosen by the item's index code. Subclasses must set
 * activity, mainLayout and myInflater before any fillButtons method runs, and the host activity is
 * cast to extendLayouts in every tap path. Tap handlers leave shared state behind for later steps:
 * clicked_layout, contentMenuLabel and contentMenuType are read by btn_menu_click and
 * actionButtonDidPressAtPosition. tabbarNavigationList is filled by fillButtons3 and fillButtons4,
 * and actionButtonDidPressAtPosition reads it. The hidden panel closes through closeMenu, then
 * removeOneItem, then menuClickDo, so the chosen entry acts only after the panel is gone.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizNavigationObject;
import com.biz.dataManagement.PTBizModData;
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the layout fragments. It has no abstract members of its own, and every method
 * relies on the public fields being set by the subclass first.
 */
public abstract class extendTabBarFragment extends Fragment{
    private ArrayAdapter<String> adapter;
    public Activity activity;
    private BizInfo bi;
    /**
     * Function entries keyed by decimal position strings "0", "1", … with JSONObject values. Only
     * fillButtons3 and fillButtons4 assign it, so it stays null until one of them has run.
     */
    HashMap<String, Object> tabbarNavigationList;
    /**
     * Copied and trimmed from the selected function entry in actionButtonDidPressAtPosition, then
     * handed to Utils for the generic selector call.
     */
    private String clickedInfo, clickedBool1, clickedBool2, clickedBool3, clickedBool4 ;

    public extendTabBarFragment() {
    }

    /**
     * Backing list for the hidden panel rows. removeOneItem removes its entries one by one, from
     * the last index down to 0.
     */
    private ArrayList<String> menuValues;

    private TabLayout tabLayout;
    public View mainLayout;
    public LayoutInflater myInflater;
    /**
     * Recreated at the start of each fillButtons method, so icons from one build use that build's
     * loader.
     */
    public myImageLoader themeiml;

    /**
     * One-shot flag shared by the global-layout listeners of fillButtons2, 3 and 4. The first
     * layout pass that reaches a listener clears it. The listeners stay registered and still run
     * on later passes, but they do nothing once it is false.
     */
    private boolean shake = true;

    private ProgressDialog pd;
    private static String apiError;
    private AlertDialog alert_d;
    private String usersInstallLabel = "";
    private String clickedActionName;
    private String contentMenuType;
    private String contentMenuLabel;
    /**
     * Cleared to false when the hidden panel finishes its closing animation in removeOneItem.
     */
    public boolean pagerpouse = false;



    final int OpeningReasonPersonalZone = 1;

    /**
     * Request code matched in onRequestPermissionsResult; only results for code 1 lead anywhere.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;


    /**
     * Inflated by fillButtons1 and added to the activity's root layout in the INVISIBLE state. The
     * last closing animation moves it below mainLayout and hides it again.
     */
    private ViewGroup hiddenPanel;
    private ListView MenulistView;
    /**
     * Read by menuClickDo as either the module key, turned into a string, or the action position.
     */
    private int menuClickPosition;
    private boolean isPanelShown = false;
    /**
     * Used as the bottom edge when the closed panel is laid out below mainLayout.
     */
    private int screenHeight =0;
    /**
     * Index of the panel row currently being removed. It is -1 until closeMenu sets it to the last
     * adapter index, and it counts down to 0 during removal.
     */
    private int position = -1;
    private int previusdTab = 0;
    /**
     * Last tapped button view. It is stored before any handling, so it stays set even if the tap's
     * handling throws, and it is forwarded to Utils on the generic action path.
     */
    private View clicked_layout;



    /**
     * Horizontal bar style. Every navigation item becomes a button with equal weight 0.2, so the
     * items share the row width equally. The item at chosen_item is tinted with theme colour 3 and
     * all the others with colour 2; an index outside the list, such as -1, highlights nothing.
     * Afterwards it inflates the hidden menu panel and attaches it to the activity's root layout.
     */
    public void fillButtons1(final int chosen_item){
        themeiml = new myImageLoader(activity);

        LinearLayout menuLayoutInner = mainLayout.findViewById(R.id.menuLayoutInner);
        String color1 = BizInfo.BizProperty.themeObject.getBiz_theme_color1();
        // Color.parseColor throws IllegalArgumentException for an unparseable theme colour string,
        // and nothing in this method catches it.
        menuLayoutInner.setBackgroundColor(Color.parseColor(color1));

        LinearLayout actionsContainer = mainLayout.findViewById(R.id.actionsContainer);
        // Clearing first makes a repeated call rebuild the row instead of appending a second set
        // of buttons.
        actionsContainer.removeAllViews();

        // Raw list; each element is cast to BizNavigationObject below, and its size sets the
        // number of buttons.
        final ArrayList tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        final int totalActions = tabbarList.size();

        for (int i = 0; i < totalActions; i++) {
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            if(i == chosen_item){
                color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
            }
            View actionLayout = myInflater.inflate(R.layout.action_layout1, null);
            ImageView actionImage = actionLayout.findViewById(R.id.actionImage);
            TextView actionText = actionLayout.findViewById(R.id.actionText);
            actionText.setTextColor(Color.parseColor(color2));
            final BizNavigationObject currNavObj = (BizNavigationObject) tabbarList.get(i);
            // An item with index "1" records its module id and position on the host activity. If
            // several items have index "1", the last one in the list wins.
            if ((currNavObj.getIndex()).equals("1")) {
                ((extendLayouts) getActivity()).chousenModule = currNavObj.getModId();
                ((extendLayouts) getActivity()).chousenID = i;
            }
            actionText.setText(currNavObj.getName());
            String actionImageName = currNavObj.getIconName();
            // The icon URL is the session value "themeUrl", then "templates", the theme name and
            // the icon file. For session value S, theme T and icon a.svg this gives
            // "S/templates/T/a.svg". The icon is cached under "theme/T", tinted with the button's
            // colour and drawn at 27 by 27.
            String actionImageURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), actionImageName);
            themeiml.DisplaySVG(actionImageURL, actionImageName, actionImage, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), color2, 27, 27);
            // The tag holds the loop index so the shared listener can find its list entry again;
            // it is cast back to int on tap.
            actionLayout.setTag(i);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked_layout = v;

                    try {
                        BizNavigationObject currentNavigationObject = (BizNavigationObject) tabbarList.get((int) v.getTag());
                        ((extendLayouts) getActivity()).cureMarkedIcon = (int) v.getTag();
                        contentMenuLabel = currentNavigationObject.getName();
                        // The index code picks the action. "4" opens the actions list and "0" the
                        // module list. "1" opens the item's module, but shows a snackbar for
                        // module "7" when the user is an admin. "2" runs a selector, "3" opens the
                        // personal zone and "-1" the main menu. Any other code does nothing except
                        // close the menu.
                        switch (currNavObj.getIndex()) {
                            case "4":
                                showMoreActions();
                                break;
                            case "1":
                                if ((currNavObj.getModId()).equals("7") && BizInfo.BizProperty.get_is_admin()) {
                                    View contextView = getActivity().findViewById(R.id.container_main);
                                    appHelpers.showSnackBar(contextView, getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                                } else {
                                    showUserChoiseWithNavigationObject(currentNavigationObject);
                                }
                                break;
                            case "0":
                                showAppModules();
                                break;
                            case "2":
                                showOwnerPrimeUtilityWithNavigationObject(currentNavigationObject);
                                break;
                            case "3":
                                showPersonalZoneWithNavigationObject(currentNavigationObject);
                                break;
                            case "-1":
                                showMainMenu();
                                break;
                        }
                        // Runs after whichever case matched, including none, so the layout's own
                        // menu closes on every handled tap.
                        closeCurrentMenu();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            actionsContainer.addView(actionLayout);
            // Width 0 with weight 0.2 lets the LinearLayout divide the space by weight rather than
            // by each button's own width.
            actionLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
        }

        ViewGroup rootView = ((extendLayouts)getActivity()).getMainLayout();
        // Inflated against rootView only to get its layout parameters; attachToRoot is false, so
        // the explicit addView below is what attaches it.
        hiddenPanel = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.pack_menu, rootView, false);
        hiddenPanel.setVisibility(View.INVISIBLE);
        MenulistView = hiddenPanel.findViewById(R.id.pack_menu_list);
        rootView.addView(hiddenPanel);


    }


    /**
     * The type must be set before btn_menu_click, which passes it on as "ms_view_type".
     */
    public void showAppModules() {
        contentMenuType = "Modules";
        btn_menu_click();
    }

    /**
     * Opens a synthetic module with id "0" and empty name and picture through Utils.openModule.
     */
    public void showMainMenu() {

        PTBizModData biz_mod = new PTBizModData();
        biz_mod.setBiz_mod_id("0");
        biz_mod.setBiz_mod_name("");
        biz_mod.setBiz_mod_pic("");
        Utils U = new Utils(activity, this);
        U.openModule(biz_mod, "0");

    }

    /**
     * Looks up the module by the navigation item's module id. An admin tapping module "7" gets the
     * real-customers snackbar instead of the module. A lookup that returns null throws at
     * getBiz_mod_id, and the tap handler's catch prints it.
     */
    public void showUserChoiseWithNavigationObject(BizNavigationObject object) {
        PTBizModData biz_module = BizInfo.BizProperty.get_biz_module_with_id(object.getModId());
        if ((biz_module.getBiz_mod_id()).equals("7") && BizInfo.BizProperty.get_is_admin()) {

            View contextView = getActivity().findViewById(R.id.container_main);
            appHelpers.showSnackBar(contextView, getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);

        } else {
            Utils U = new Utils(activity, this);
            U.openModule(biz_module, "0");
        }
    }

    /**
     * The selector "openModule" opens the module named by the item's module id. Any other selector
     * string is passed to Utils.callByName, and its exceptions are printed rather than passed on.
     */
    public void showOwnerPrimeUtilityWithNavigationObject(BizNavigationObject object) {
        Utils U = new Utils(activity, this);
        String selector = object.getSelector();
        if (selector.equals("openModule")) {
            PTBizModData biz_mod_prop = BizInfo.BizProperty.get_biz_module_with_id(object.getModId());
            U.openModule(biz_mod_prop, "0");
        } else {
            try {
                U.callByName(selector);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens the item's module like showUserChoiseWithNavigationObject, but without the admin check
     * for module "7".
     */
    public void showPersonalZoneWithNavigationObject(BizNavigationObject object) {
        Utils U = new Utils(activity, this);
        PTBizModData bizModJSON = BizInfo.BizProperty.get_biz_module_with_id(object.getModId());
        U.openModule(bizModJSON, "0");

    }

    /**
     * "Actions" makes the opened list show function entries; menuClickDo later sends a choice of
     * this type to actionButtonDidPressAtPosition.
     */
    public void showMoreActions() {
        contentMenuType = "Actions";
        btn_menu_click();
    }



    /**
     * Opens a synthetic list module with id "-1", sliding in and out from the top. Its title comes
     * from contentMenuLabel and its view type from contentMenuType, both set before this call. For
     * example, tapping an index "4" item named "More" passes biz_mod_mod_name "More" and
     * ms_view_type "Actions".
     */
    public void btn_menu_click() {
        Bundle b_open = new Bundle();
        b_open.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        b_open.putString("biz_num_mod", "0");
        b_open.putString("modID", "-1");
        b_open.putString("biz_mod_mod_name", contentMenuLabel);
        b_open.putString("ms_level_no", "0");
        b_open.putString("md_parent", "0");
        b_open.putString("ms_view_type", contentMenuType);
        b_open.putString("fromMenu", "0");
        PTBizModData biz_module = new PTBizModData();
        biz_module.setBiz_mod_id(("-1"));
        biz_module.setBiz_mod_name("");
        biz_module.setBiz_mod_pic("");
        Utils U = new Utils(activity, this);
        U.openModule(biz_module, "0", b_open, R.anim.slide_in_top_animation,R.anim.slide_out_top_animation );
  }


    /**
     * Removes panel rows from index position down to 0, one step per call. A row that is a visible
     * child of the list is animated out first and then removed from the data. An index at or
     * beyond the child count has no child view, so its entry is removed at once and the method
     * recurses without animation. For example, with 5 entries and 3 child views, entries 4 and 3
     * go at once and entries 2, 1 and 0 animate. After row 0 the whole panel slides down.
     */
    private void removeOneItem() {
        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.menu_down);
        if (position < MenulistView.getChildCount()) {
            MenulistView.getChildAt(position).startAnimation(animation);
        } else {
            menuValues.remove(position);
            adapter.notifyDataSetChanged();
            position--;
            removeOneItem();
            return;
        }
        // The listener is set after startAnimation; the removal still happens in onAnimationEnd,
        // which fires only when the animation finishes.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal by index, so position must still point at the animated row when the
                // animation ends.
                menuValues.remove(position);
                adapter.notifyDataSetChanged();
                // Row 0 is the last one, so the panel itself animates down instead of recursing
                // again.
                if (position == 0) {
                    final Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isPanelShown = false;
                            // Lays the panel out from mainLayout's bottom edge down to
                            // screenHeight, outside the area of mainLayout, before hiding it.
                            hiddenPanel.layout(mainLayout.getLeft(),
                                    mainLayout.getBottom(),
                                    mainLayout.getRight(),
                                    screenHeight);

                            hiddenPanel.setVisibility(View.INVISIBLE);
                            pagerpouse = false;
                            // Runs only after the panel is hidden, so the chosen module or action
                            // starts after the closing animation.
                            menuClickDo();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    hiddenPanel.startAnimation(animation2);
                } else {
                    position--;
                    removeOneItem();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Acts on the choice stored in menuClickPosition. "Modules" opens the filtered module stored
     * under that position as a string key; "Actions" runs the function entry at that position.
     * contentMenuType starts null, so showAppModules or showMoreActions must have set it first, or
     * the equals call throws NullPointerException.
     */
    public void menuClickDo(){
        if(contentMenuType.equals("Modules")){
            PTBizModData biz_mod_prop = BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(menuClickPosition));
            Utils U = new Utils(activity, this);
            U.openModule(biz_mod_prop, "0");

        }else if(contentMenuType.equals("Actions")) {
            actionButtonDidPressAtPosition(menuClickPosition);

        }
    }

    /**
     * Runs the function entry stored under String.valueOf(position). It needs fillButtons3 or
     * fillButtons4 to have filled tabbarNavigationList; the lookup sits outside the try, so a null
     * map throws to the caller.
     */
    public void actionButtonDidPressAtPosition(int position) {
        JSONObject this_function_obj = (JSONObject) tabbarNavigationList.get(String.valueOf(position));
        try {
            // getString throws JSONException for a missing key; the catch below prints it, and
            // nothing is opened or closed.
            String fu_id = (this_function_obj.getString("fu_id")).trim();
            String fuSelector = (this_function_obj.getString("fuselector")).trim();
            clickedActionName = (this_function_obj.getString("fu_label")).trim();
            clickedInfo =  (this_function_obj.getString("fu_info")).trim();
            clickedBool1 = (this_function_obj.getString("fu_bool1")).trim();
            clickedBool2 = (this_function_obj.getString("fu_bool2")).trim();
            clickedBool3 = (this_function_obj.getString("fu_bool3")).trim();
            clickedBool4 = (this_function_obj.getString("fu_bool4")).trim();
            // Closes the layout's menu before the action runs.
            closeCurrentMenu();
            // Function id "32" opens a product module built from the entry: the row id is parsed
            // from "fu_info" and the view type is taken from "fuselector". For example, fu_info
            // "15" gives row id 15. A non-numeric fu_info throws NumberFormatException, which the
            // outer catch prints. These values are read again untrimmed.
            if (fu_id.equals("32")){
                Utils U = new Utils(activity, this);
                PTBizModData productData = new PTBizModData();
                productData.setRow_id(Integer.parseInt(this_function_obj.getString("fu_info")));
                productData.setBiz_mod_id("32");
                productData.setBiz_mod_name(this_function_obj.getString("fu_label"));
                productData.setIncludesStructure(true);
                productData.setViewType(this_function_obj.getString("fuselector"));

                U.openModule(productData, "0" );
            }else {
                // Any other id copies every clicked value and the tapped view into a fresh Utils
                // instance, then calls the method named by the trimmed selector.
                Utils U = new Utils(activity, this);
                U.setClicked_layout(clicked_layout);
                U.setClickedActionName(clickedActionName);
                U.setClickedBool1(clickedBool1);
                U.setClickedBool2(clickedBool2);
                U.setClickedBool3(clickedBool3);
                U.setClickedBool4(clickedBool4);
                U.setUsersInstallLabel(usersInstallLabel);
                U.setClickedInfo(clickedInfo);
                U.callByName(fuSelector);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Vertical list style with a close icon that asks the Layout2 host to close its menu. Buttons
     * are appended without weights; only the item at chosen_item gets colour 3. After layout, the
     * button column shakes once if it is wider than the scroll view.
     */
    public void fillButtons2(final int chosen_item){
        themeiml = new myImageLoader(activity);

        String templateName = BizInfo.BizProperty.themeObject.getBiz_theme_name();

        LinearLayout menuLayoutInner = mainLayout.findViewById(R.id.menuLayoutInner);
        String color1 = BizInfo.BizProperty.themeObject.getBiz_theme_color1();
        menuLayoutInner.setBackgroundColor(Color.parseColor(color1));

        LinearLayout actionsContainer = mainLayout.findViewById(R.id.actionsContainer);

        ImageView closeImage = mainLayout.findViewById(R.id.closeImage);
        String closingIcon = "close.svg";
        String themeImageURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), templateName, closingIcon);
        // The close icon is "close.svg" from the same template folder, tinted with colour 2 at 27
        // by 27.
        themeiml.DisplaySVG(themeImageURL, closingIcon, closeImage, String.format("theme/%s", templateName), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((Layout2) getActivity()).closeMenu();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Clearing happens after the close icon is set up; only the button container is cleared,
        // not the close icon.
        actionsContainer.removeAllViews();

        final ArrayList tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        final int totalActions = tabbarList.size();

        for (int i = 0; i < totalActions; i++) {
            View actionLayout = myInflater.inflate(R.layout.action_layout2, null);
            ImageView actionImage = actionLayout.findViewById(R.id.actionImage);
            TextView actionText = actionLayout.findViewById(R.id.actionText);
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            if(i == chosen_item){
                color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
            }
            actionText.setTextColor(Color.parseColor(color2));
            final BizNavigationObject currNavObj = (BizNavigationObject) tabbarList.get(i);
            if ((currNavObj.getIndex()).equals("1")) {
                ((extendLayouts) getActivity()).chousenModule = currNavObj.getModId();
                ((extendLayouts) getActivity()).chousenID = i;
            }
            actionText.setText(currNavObj.getName());
            String actionImageName = currNavObj.getIconName();
            String actionImageURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), actionImageName);
            themeiml.DisplaySVG(actionImageURL, actionImageName, actionImage, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), color2, 27, 27);
            actionLayout.setTag(i);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked_layout = v;

                    try {
                        BizNavigationObject currentNavigationObject = (BizNavigationObject) tabbarList.get((int) v.getTag());
                        ((extendLayouts) getActivity()).cureMarkedIcon = (int) v.getTag();
                        contentMenuLabel = currentNavigationObject.getName();

                        switch (currNavObj.getIndex()) {
                            case "4":
                                showMoreActions();
                                break;
                            case "1":
                                if ((currNavObj.getModId()).equals("7") && BizInfo.BizProperty.get_is_admin()) {

                                    View contextView = getActivity().findViewById(R.id.container_main);
                                    appHelpers.showSnackBar(contextView, getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);

                                } else {
                                    showUserChoiseWithNavigationObject(currentNavigationObject);
                                }
                                break;
                            case "0":
                                showAppModules();
                                break;
                            case "2":
                                showOwnerPrimeUtilityWithNavigationObject(currentNavigationObject);
                                break;
                            case "3":
                                showPersonalZoneWithNavigationObject(currentNavigationObject);
                                break;
                            case "-1":
                                showMainMenu();
                                break;
                        }
                        closeCurrentMenu();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            actionsContainer.addView(actionLayout);
        }


        // A global-layout listener runs once widths are measured; before layout, getWidth returns
        // 0 and the comparison would mean nothing.
        final ScrollView scrollView = mainLayout.findViewById(R.id.actionsVerticalScroll);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (shake) {
                            LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
                            int childWidth = actionsContainer.getWidth();
                            // alpha is true when the scroll view is at least as wide as the
                            // container plus its left and right padding. For example, a 300 px
                            // view with 10 px on each side and a 290 px container gives 300 < 310,
                            // so alpha is false and the shake plays.
                            boolean alpha = !((scrollView).getWidth() < (childWidth + (scrollView).getPaddingLeft() + (scrollView).getPaddingRight()));
                            if (alpha) {

                            } else {
                                actionsContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));

                            }

                            shake = false;
                        }
                    }
                });

    }


    /**
     * Side-menu style. It adds a header with the business name and a 70 by 70 logo on colour 3,
     * then the navigation items. An index "4" item becomes a section label, and items whose view
     * type is "function" are left out. After them come the function entries from get_tabbar, each
     * opening actionButtonDidPressAtPosition with its own index.
     */
    public void fillButtons3(final int chosen_item){
        themeiml = new myImageLoader(activity);
        LinearLayout menuLayoutInner = mainLayout.findViewById(R.id.menuLayoutInner);
        String color1 = BizInfo.BizProperty.themeObject.getBiz_theme_color1();
        menuLayoutInner.setBackgroundColor(Color.parseColor(color1));

        RelativeLayout sideMenuHeaderWrapper = mainLayout.findViewById(R.id.sideMenuHeaderWrapper);
        String color3 = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
        sideMenuHeaderWrapper.setBackgroundColor(Color.parseColor(color3));

        ImageView iconImage = mainLayout.findViewById(R.id.sideMenuIcon);
        TextView appName = mainLayout.findViewById(R.id.sideMenuAppName);
        appName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        // The short name is shown after passing through appHelpers.dbEscapeString.
        String bizShortName = appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());
        appName.setText(bizShortName);


        // The logo URL joins the session value "talnonorUrl", "icon" and the icon name, then
        // passes through returnImageURL together with the icon name. It is cached under
        // "bizImages/" plus the business id.
        String bizLogoURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon());
        themeiml.DisplayImage(bizLogoURL, activity, iconImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 70, 70);

        LinearLayout actionsContainer = mainLayout.findViewById(R.id.actionsContainer);
        actionsContainer.removeAllViews();

        final ArrayList tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        final int totalActions = tabbarList.size();

        for (int i = 0; i < totalActions; i++) {
            View actionLayout = myInflater.inflate(R.layout.action_layout3, null);
            ImageView actionImage = actionLayout.findViewById(R.id.actionImage);
            TextView actionText = actionLayout.findViewById(R.id.actionText);
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            if(i == chosen_item){
                color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
            }
            actionText.setTextColor(Color.parseColor(color2));
            final BizNavigationObject currNavObj = (BizNavigationObject) tabbarList.get(i);
            if ((currNavObj.getIndex()).equals("1")) {
                ((extendLayouts) getActivity()).chousenModule = currNavObj.getModId();
                ((extendLayouts) getActivity()).chousenID = i;
            }
            actionText.setText(currNavObj.getName());
            String actionImageName = currNavObj.getIconName();
            String actionImageURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), actionImageName);
            themeiml.DisplaySVG(actionImageURL, actionImageName, actionImage, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), color2, 27, 27);
            actionLayout.setTag(i);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked_layout = v;
                    try {
                        BizNavigationObject currentNavigationObject = (BizNavigationObject) tabbarList.get((int) v.getTag());
                        ((extendLayouts) getActivity()).cureMarkedIcon = (int) v.getTag();
                        contentMenuLabel = currentNavigationObject.getName();

                        switch (currNavObj.getIndex()) {
                            case "4":
                                showMoreActions();
                                break;
                            case "1":
                                if ((currNavObj.getModId()).equals("7") && BizInfo.BizProperty.get_is_admin()) {

                                    View contextView = getActivity().findViewById(R.id.container_main);
                                    appHelpers.showSnackBar(contextView, getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);

                                } else {
                                    showUserChoiseWithNavigationObject(currentNavigationObject);
                                }
                                break;
                            case "0":
                                showAppModules();
                                break;
                            case "2":
                                showOwnerPrimeUtilityWithNavigationObject(currentNavigationObject);
                                break;
                            case "3":
                                showPersonalZoneWithNavigationObject(currentNavigationObject);
                                break;
                            case "-1":
                                showMainMenu();
                                break;
                        }
                        closeCurrentMenu();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // An index "4" item adds only a label made of its name and a colon, so "More" becomes
            // "More:". A non-"4" item with view type "function" adds nothing. Every other item
            // adds its button. The click listener is set either way, but it only matters for views
            // that are added.
            if(currNavObj.getIndex().equals("4") || currNavObj.getViewType().equals("function")){
                if(currNavObj.getIndex().equals("4")){
                    View itemLayout = myInflater.inflate(R.layout.action_layout4_section, null);
                    TextView itemText = itemLayout.findViewById(R.id.actionText);
                    itemText.setTextColor(Color.parseColor(color2));
                    itemText.setText(String.format("%s:", currNavObj.getName()));
                    actionsContainer.addView(itemLayout);
                }
            }else{
                actionsContainer.addView(actionLayout);
            }

        }

        // The single parameter "3" is passed to get_tabbar. The result replaces the shared
        // tabbarNavigationList, so the tags set below match the keys
        // actionButtonDidPressAtPosition looks up.
        ArrayList<String> functionParams = new ArrayList<String>();
        functionParams.add("3");

        tabbarNavigationList = BizInfo.BizProperty.get_tabbar(functionParams,activity);
        JSONObject this_function_obj;
        final int totalFunctions = tabbarNavigationList.size();

        for(int i = 0; i < totalFunctions; i++){
            View itemLayout = myInflater.inflate(R.layout.action_layout4, null);
            ImageView itemImage = itemLayout.findViewById(R.id.actionImage);
            TextView itemText = itemLayout.findViewById(R.id.actionText);
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            itemText.setTextColor(Color.parseColor(color2));
            // Keys are expected to run from "0" to size minus 1. A missing key gives null, and the
            // getString call then throws NullPointerException, which this JSONException catch does
            // not handle.
            this_function_obj = (JSONObject) tabbarNavigationList.get(String.valueOf(i));
            try {
                String itemLabel = this_function_obj.getString("fu_label");
                itemText.setText(itemLabel);

                // The icon file is named after the function id, so fu_id "12" loads "12.svg" from
                // the template folder.
                String actionImageName = String.format("%s.svg", this_function_obj.getString("fu_id"));
                String actionImageURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), actionImageName);
                themeiml.DisplaySVG(actionImageURL, actionImageName, itemImage, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);
                // The tag equals the map key index, so a tap looks up the entry this row was built
                // from.
                itemLayout.setTag(i);

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked_layout = v;
                        actionButtonDidPressAtPosition((int) v.getTag());
                    }
                });
                actionsContainer.addView(itemLayout);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        final ScrollView scrollView = mainLayout.findViewById(R.id.actionsVerticalScroll);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Same one-time width check as in fillButtons2: the container shakes once
                        // only when it is wider than the scroll view's inner width.
                        if (shake) {
                            LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
                            int childWidth = actionsContainer.getWidth();
                            boolean alpha = !((scrollView).getWidth() < (childWidth + (scrollView).getPaddingLeft() + (scrollView).getPaddingRight()));
                            if (alpha) {

                            } else {
                                actionsContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));

                            }

                            shake = false;
                        }
                    }
                });

    }

    /**
     * Same item and function list as fillButtons3, but without the header, the highlighted item or
     * the host activity bookkeeping. All text and icons use colour 2, and taps do not set
     * cureMarkedIcon.
     */
    public void fillButtons4(){
        themeiml = new myImageLoader(activity);

        LinearLayout actionsContainer = mainLayout.findViewById(R.id.actionsContainer);
        actionsContainer.removeAllViews();

        final ArrayList tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        final int totalActions = tabbarList.size();

        for (int i = 0; i < totalActions; i++) {
            View actionLayout = myInflater.inflate(R.layout.action_layout4, null);
            ImageView actionImage = actionLayout.findViewById(R.id.actionImage);
            TextView actionText = actionLayout.findViewById(R.id.actionText);
            actionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            final BizNavigationObject currNavObj = (BizNavigationObject) tabbarList.get(i);
            actionText.setText(currNavObj.getName());
            String actionImageName = currNavObj.getIconName();
            String actionImageURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), actionImageName);
            themeiml.DisplaySVG(actionImageURL, actionImageName, actionImage, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);
            actionLayout.setTag(i);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clicked_layout = v;

                    try {
                        BizNavigationObject currentNavigationObject = (BizNavigationObject) tabbarList.get((int) v.getTag());
                        contentMenuLabel = currentNavigationObject.getName();

                        switch (currNavObj.getIndex()) {
                            case "4":
                                showMoreActions();
                                break;
                            case "1":
                                if ((currNavObj.getModId()).equals("7") && BizInfo.BizProperty.get_is_admin()) {

                                    View contextView = getActivity().findViewById(R.id.container_main);
                                    appHelpers.showSnackBar(contextView, getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);

                                } else {
                                    showUserChoiseWithNavigationObject(currentNavigationObject);
                                }
                                break;
                            case "0":
                                showAppModules();
                                break;
                            case "2":
                                showOwnerPrimeUtilityWithNavigationObject(currentNavigationObject);
                                break;
                            case "3":
                                showPersonalZoneWithNavigationObject(currentNavigationObject);
                                break;
                            case "-1":
                                showMainMenu();
                                break;
                        }
                        closeCurrentMenu();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            // Index "4" items become "Name:" section labels and "function" items are skipped; the
            // rest are added as buttons.
            if(currNavObj.getIndex().equals("4") || currNavObj.getViewType().equals("function")){
                if(currNavObj.getIndex().equals("4")){
                    View itemLayout = myInflater.inflate(R.layout.action_layout4_section, null);
                    TextView itemText = itemLayout.findViewById(R.id.actionText);
                    itemText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    itemText.setText(String.format("%s:", currNavObj.getName()));
                    actionsContainer.addView(itemLayout);
                }
            }else{
                actionsContainer.addView(actionLayout);
            }

        }

        ArrayList<String> functionParams = new ArrayList<String>();
        functionParams.add("3");

        // Replaces the shared function map, so actionButtonDidPressAtPosition reads this build's
        // entries.
        tabbarNavigationList = BizInfo.BizProperty.get_tabbar(functionParams,activity);
        JSONObject this_function_obj;
        final int totalFunctions = tabbarNavigationList.size();

        for(int i = 0; i < totalFunctions; i++){
            View itemLayout = myInflater.inflate(R.layout.action_layout4, null);
            ImageView itemImage = itemLayout.findViewById(R.id.actionImage);
            TextView itemText = itemLayout.findViewById(R.id.actionText);
            itemText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            this_function_obj = (JSONObject) tabbarNavigationList.get(String.valueOf(i));
            try {
                String itemLabel = this_function_obj.getString("fu_label");
                itemText.setText(itemLabel);

                String actionImageName = String.format("%s.svg", this_function_obj.getString("fu_id"));
                String actionImageURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), actionImageName);
                themeiml.DisplaySVG(actionImageURL, actionImageName, itemImage, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);
                itemLayout.setTag(i);

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked_layout = v;
                        actionButtonDidPressAtPosition((int) v.getTag());
                    }
                });
                // Only entries whose fields were all read without JSONException are added, so row
                // positions and tags can skip numbers when an entry is bad.
                actionsContainer.addView(itemLayout);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }


        final ScrollView scrollView = mainLayout.findViewById(R.id.actionsVerticalScroll);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Same one-time width check as the other list styles, sharing the single
                        // shake flag.
                        if (shake) {
                            LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
                            int childWidth = actionsContainer.getWidth();
                            boolean alpha = !((scrollView).getWidth() < (childWidth + (scrollView).getPaddingLeft() + (scrollView).getPaddingRight()));
                            if (alpha) {

                            } else {
                                actionsContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));

                            }

                            shake = false;
                        }
                    }
                });

    }

    /**
     * Starts the tail-first row removal from the last adapter index. Any exception sets
     * isPanelShown back to true. For example, an empty adapter gives position -1; getChildAt(-1)
     * returns null, and starting the animation on it throws inside removeOneItem.
     */
    private void closeMenu(){
        isPanelShown = false;
        try {
            position = MenulistView.getAdapter().getCount() - 1;
            removeOneItem();
        }catch (Exception er){
            isPanelShown = true;
        }
    }

    /**
     * Layout ids "2", "3" and "4" cast the host to the matching layout class and call its
     * closeMenu. Any other id does nothing. Only one of the string checks can match a given id.
     */
    private void closeCurrentMenu(){
        if(((extendLayouts) getActivity()).layoutID.equals("2")) {
            ((Layout2) getActivity()).closeMenu();
        }
        if(((extendLayouts) getActivity()).layoutID.equals("3")) {
            ((Layout3) getActivity()).closeMenu();
        }
        if(((extendLayouts) getActivity()).layoutID.equals("4")) {
            ((Layout4) getActivity()).closeMenu();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns unless this is request code 1 and the first result is PERMISSION_GRANTED. An
        // empty result array, as from a cancelled request, also returns.
        if (requestCode != MY_PERMISSIONS_ACCESS_LOCATION || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED ) {
            return;
        }else{
            Utils U = new Utils(activity, this);
            // With location granted, the fragment asks a fresh Utils instance to run mapme.
            U.mapme();

        }

    }
}
