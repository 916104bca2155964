/*
 * Base class for the app's screen fragments. It manages the host activity's shared chrome: the
 * header, the collapsing app bar, the bottom bar, the background layers, the search box and the
 * right-hand category drawer. It finds these views by id on the activity and casts the activity to
 * extendLayouts for navigation and the progress indicator. A subclass first calls fillBundele to
 * copy its arguments into the public navigation fields. openModule, openProduct, showMap and
 * setWishListButton then read those fields to build the bundle passed to changeFragment. Category
 * levels load on a worker thread and return through a weakly referenced Handler, which fills the
 * drawer on the main thread. This class never assigns activity, mainLayout, myInflater or stiky,
 * so they must be set before the methods that use them run.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizModStructData;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.ValueObject;
import com.global.Utils;
import com.models.customerManager;
import com.models.wishListManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import pl.droidsonroids.gif.GifImageView;

import user.userData;

abstract public class extendBaseFragment extends Fragment implements apiClass.OnJsonComplete {
    /**
     * Request codes for activity results. RETURN_FROM_CALENDAR is the code passed when the
     * calendar editor is launched on SDK levels below 14.
     */
    public static final int SEND_FILE           = 87;
    public static final int DOWNLOAD_FILE       = 88;
    public static final int RETURN_FROM_CALENDAR       = 8;
    /**
     * Message codes read by fHandler and extendedHandler. The category thread posts
     * GET_LOYALTY_CARD when the levels are ready and SERVER_ERROR when the fetch fails. Neither
     * handler here acts on GET_CLASSES or GET_CLASSES_DATES.
     */
    static final int SERVER_ERROR     = 0;
    static final int GET_LOYALTY_CARD     = 1;
    static final int GET_CLASSES     = 2;
    static final int GET_CLASSES_DATES     = 3;

    public ViewGroup myContainer;
    /**
     * Navigation state filled by fillBundele from the fragment arguments. The navigation methods
     * below copy these values into the next fragment's bundle, so they must be loaded first.
     */
    public String biz_id;
    public String biz_num_mod;
    public String modID;
    public String wbURL;
    public String cust_id;
    public String biz_mod_mod_name;
    public String ms_level_no;
    public String md_parent;
    public String view_type;
    public String address;
    public String adminCode = "";
    public String valCode;
    /**
     * addToLocalCalendarDo splits this view's tag on commas. It needs at least two parts, start
     * and end, each a Unix time in seconds.
     */
    public View lastClickedView;
    public WebView webView,webViewAudio;
    public OrderObject ordObject;
    public myImageLoader imageLoader;
    public int workingOnLocal;
    /**
     * The category thread sets apiError just before posting SERVER_ERROR, so the handler shows the
     * message for that failure.
     */
    public String fromMenu,fromPush,apiError,mapAddress, responseUserCode;
    public LayoutInflater myInflater;
    public BizInfo bi;
    public dbUtils db;
    public boolean isInSearch;
    public View mainLayout;
    public Activity activity;
    private RelativeLayout lastEventItem;
    private final extendedHandler localHandler = new extendedHandler(this);
    /**
     * onRequestPermissionsResult acts only on MY_PERMISSIONS_ACCESS_LOCATION. A result for the
     * calendar or storage codes is ignored.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION=1, MY_PERMISSIONS_CALENDAR=2, MY_PERMISSIONS_STORAGE = 3;

    LinearLayout crumbs,categoryListMain, categoryContainer, rightDrawer,rightDrawerContent;
    /**
     * Levels shown in the category drawer. If the list is empty, setCategoryDrawer starts a fetch.
     * After a fetch, index 0 holds the added all-items entry with row id -1.
     */
    ArrayList<PTBizLevelData> responseCategoryLevel = new ArrayList<>();
    ImageView heartButton;
    View stiky;
    RelativeLayout container_main;
    AlertDialog d;
    /**
     * Chooses the branch after location permission is granted: non-null opens showMap for this
     * element, null runs Utils.mapme.
     */
    PTBizLevelData workingElement;
    boolean draweropen = false;
    /**
     * When true, addToLocalCalendarDo records the result but does not navigate back.
     */
    boolean isMainMenu = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header wrapper holds a custom header as its second child when an earlier screen
        // called setMainHeader. That header is removed here so each new fragment starts from the
        // default header.
        RelativeLayout headerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerWrapper);
        crumbs = (LinearLayout) getActivity().findViewById(R.id.crumbs);
        // The default header is child 0. Any count above 1 means an extra view was added by
        // setMainHeader.
        if(headerWrapper.getChildCount() > 1)
        {
            getActivity().findViewById(R.id.headerInnerWrapper).setVisibility(View.VISIBLE);
            headerWrapper.removeViewAt(1);
            getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.mainLayout).getLayoutParams();
            // Restores the default overlay from the activity. setMainHeader changed it to fit the
            // custom header that was just removed.
            if(params != null)
            {
                ((AppBarLayout.ScrollingViewBehavior)params.getBehavior()).setOverlayTop(((extendLayouts)getActivity()).defaultHeaderOverlay);
            }
        }

        // Returns whatever the base Fragment produces. Subclasses that call through to this method
        // still get the header reset above.
        return super.onCreateView(inflater, container, savedInstanceState);

    }
    
    //////////////////////////////////////////////////////////
    // Bottom Navigation
    //////////////////////////////////////////////////////////
    public void setMainLabel(String s)
    {
        // An empty label falls back to the trimmed name of the business's first module. If that
        // module is not found, the empty string is shown.
        if(s.equals(""))
        {
            // The same lookup pattern is used in openModule: get_biz_first_id returns a module id,
            // which is resolved to its module data.
            PTBizModData bm = BizInfo.BizProperty.get_biz_module_with_id(BizInfo.BizProperty.get_biz_first_id());
            if(bm != null) s = bm.getBiz_mod_name().trim();
        }
        ((TextView)activity.findViewById(R.id.textAboutUsHeader)).setText(s);
        // Needs mainLayout set, because displayBottomSpace searches inside it.
        displayBottomSpace();
    }
    public void hideTopMenuButtons()
    {
        // Puts the screen into detail mode: the list icon is swapped for the back icon, and the
        // right-hand buttons and bottom bar are hidden. showTopMenuButtons is the exact reverse.
        ImageView menuIcon = (ImageView) activity.findViewById(R.id.imgButtonList);
        if(menuIcon != null) menuIcon.setVisibility(View.GONE);
        ImageView restraunt = (ImageView) activity.findViewById(R.id.imgButtonBack);
        if(restraunt != null) restraunt.setVisibility(View.VISIBLE);
        LinearLayout rightTopbarIcons = (LinearLayout) activity.findViewById(R.id.rightButtons);

        if(rightTopbarIcons != null) rightTopbarIcons.setVisibility(View.GONE);
        hideBottomBar();
    }
    public void showTopMenuButtons()
    {
        ImageView menuIcon = (ImageView) activity.findViewById(R.id.imgButtonList);
        if(menuIcon != null) menuIcon.setVisibility(View.VISIBLE);
        ImageView restrauntBackButton = (ImageView) activity.findViewById(R.id.imgButtonBack);
        if(restrauntBackButton != null) restrauntBackButton.setVisibility(View.GONE);
        LinearLayout rightTopbarIcons = (LinearLayout) activity.findViewById(R.id.rightButtons);
        if(rightTopbarIcons != null) rightTopbarIcons.setVisibility(View.VISIBLE);
        showBottomBar();
    }
    //////////////////////////////////////////////////////////
    // Hiding and showing views
    //////////////////////////////////////////////////////////
    public void hideBottomBar()
    {
        // Each view is null-checked because not every layout variant of the activity contains it.
        RelativeLayout menuLayoutShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if(menuLayoutShade != null) menuLayoutShade.setVisibility(View.GONE);
        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if(menuLayout != null) menuLayout.setVisibility(View.GONE);
    }
    public void showBottomBar()
    {
        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if(menuLayout != null) menuLayout.setVisibility(View.VISIBLE);
        RelativeLayout menuLayoutShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if(menuLayoutShade != null) menuLayoutShade.setVisibility(View.VISIBLE);
    }
    public void hideNested()
    {
        RelativeLayout container = (RelativeLayout)getActivity().findViewById(R.id.container_main);
        if(container != null)
        {
            // Color 0 is fully transparent, so the full-screen background beneath the container
            // shows through.
            container.setBackgroundColor(0);
        }
        RelativeLayout gradiantWrapper = (RelativeLayout)getActivity().findViewById(R.id.gradiantWrapper);
        if(gradiantWrapper != null)
        {
            gradiantWrapper.setVisibility(View.INVISIBLE);
        }

        ImageView backdrop = (ImageView) getActivity().findViewById(R.id.backdrop);
        GifImageView backdropGif = (GifImageView) getActivity().findViewById(R.id.backdropGif);
        // Only backdrop is null-checked. backdropGif is assumed to exist whenever backdrop does;
        // the same holds for the full-background pair below.
        if(backdrop != null)
        {
            backdrop.setVisibility(View.INVISIBLE);
            backdropGif.setVisibility(View.INVISIBLE);
        }

        ImageView fullBackground = (ImageView) getActivity().findViewById(R.id.fullBackground);
        GifImageView fullBackgroundGif = (GifImageView) getActivity().findViewById(R.id.fullBackgroundGif);
        if(fullBackground != null)
        {
            // The animated version is shown only when the theme asks for a live background and the
            // device is online. Otherwise the static image is used.
            if (BizInfo.BizProperty.themeObject.isBiz_theme_live_background() && appHelpers.isOnline(activity)) {
                fullBackgroundGif.setVisibility(View.VISIBLE);
                fullBackground.setVisibility(View.INVISIBLE);
            } else {
                fullBackground.setVisibility(View.VISIBLE);
                fullBackgroundGif.setVisibility(View.INVISIBLE);
            }
        }
    }
    public void showNested(boolean expand)
    {
        // Used for nested screens: the app bar is expanded and the backdrop behind it is shown,
        // while the full-screen background is hidden.
        AppBarLayout appBarLayout = (AppBarLayout)getActivity().findViewById(R.id.appbar);
        if(appBarLayout != null)
        {
            appBarLayout.setExpanded(true);
        }
        RelativeLayout container = (RelativeLayout)getActivity().findViewById(R.id.container_main);
        // Container colors are applied only when the theme defines a background type. expand
        // chooses theme color 4, otherwise theme color 1.
        if(BizInfo.BizProperty.themeObject.getBiz_theme_bckg_type() != null && container != null)
        {
            if(expand) container.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            else container.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        }
        RelativeLayout gradiantWrapper = (RelativeLayout)getActivity().findViewById(R.id.gradiantWrapper);
        if(gradiantWrapper != null)
        {
            gradiantWrapper.setVisibility(View.VISIBLE);
        }

        ImageView backdrop = (ImageView) getActivity().findViewById(R.id.backdrop);
        GifImageView backdropGif = (GifImageView) getActivity().findViewById(R.id.backdropGif);
        if(backdrop != null)
        {
            if(BizInfo.BizProperty.themeObject.isBiz_theme_live_background() && appHelpers.isOnline(activity))
            {
                backdropGif.setVisibility(View.VISIBLE);
                backdrop.setVisibility(View.INVISIBLE);
            }
            else
            {
                backdrop.setVisibility(View.VISIBLE);
                backdropGif.setVisibility(View.INVISIBLE);
            }
        }

        ImageView fullBackground = (ImageView) getActivity().findViewById(R.id.fullBackground);
        ImageView fullBackgroundGif = (ImageView) getActivity().findViewById(R.id.fullBackgroundGif);

        if(fullBackground != null)
        {
            fullBackground.setVisibility(View.INVISIBLE);
            fullBackgroundGif.setVisibility(View.INVISIBLE);
        }

        // The gradient runs top to bottom from transparent (0) to the same color set on the
        // container, so the header area fades into the content.
        View gradientArea = getActivity().findViewById(R.id.gradientView);
        if(gradientArea != null)
        {
            GradientDrawable gradient;
            if(expand)
            {
                gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {0,Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4())});
            }
            else
            {
                gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {0,Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())});
            }
            gradient.setCornerRadius(0);
            appHelpers.setBackgroundDrawableToObject(gradientArea,gradient);
        }
    }
    /**
     * Height saved by hideAppBar and restored by showAppBar. showAppBar relies on hideAppBar
     * having run first; before that the value is 0.
     */
    private int headerHeight;
    public void hideAppBar()
    {
        // Collapses the bar and pins it. Scroll flags 0 stop the toolbar from scrolling, the
        // collapsing part is removed from layout, and the top bar gets theme color 3 instead of a
        // transparent one.
        AppBarLayout appBarLayout = (AppBarLayout)getActivity().findViewById(R.id.appbar);
        if(appBarLayout != null)
        {
            appBarLayout.setExpanded(false);
            CollapsingToolbarLayout ctl = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) ctl.getLayoutParams();
            params.setScrollFlags(0);
            ctl.setLayoutParams(params);
            ctl.setVisibility(View.GONE);

            getActivity().findViewById(R.id.topNavigationBar).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            // The original height is saved before it is replaced, so showAppBar can bring it back.
            headerHeight = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height;
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height = (int)getResources().getDimension(R.dimen.topbar_height_closed);
        }
    }
    public void showAppBar()
    {
        AppBarLayout appBarLayout = (AppBarLayout)getActivity().findViewById(R.id.appbar);
        if(appBarLayout != null)
        {
            // Reverses hideAppBar: the scroll and exit-until-collapsed flags are restored, and the
            // top bar is made transparent again.
            appBarLayout.setExpanded(true);
            CollapsingToolbarLayout ctl = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) ctl.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            ctl.setLayoutParams(params);
            ctl.setVisibility(View.VISIBLE);

            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height = headerHeight;

            getActivity().findViewById(R.id.topNavigationBar).setBackgroundColor(0);

        }
    }
    public void setMainHeader(View v,int height)
    {
        // The default inner header is made invisible, not removed, so onCreateView can show it
        // again after it drops this view.
        RelativeLayout headerInnerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerInnerWrapper);
        headerInnerWrapper.setVisibility(View.INVISIBLE);
        RelativeLayout headerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerWrapper);
        // The new header becomes the wrapper's second child, which is the view onCreateView later
        // removes at index 1.
        headerWrapper.addView(v);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.mainLayout).getLayoutParams();
        ((AppBarLayout.ScrollingViewBehavior)params.getBehavior()).setOverlayTop(height);
    }
    public void makeFullScreen()
    {
        getActivity().findViewById(R.id.topNavigationBar).setVisibility(View.GONE);
    }
    public void cancelFullScreen()
    {
        getActivity().findViewById(R.id.topNavigationBar).setVisibility(View.VISIBLE);
    }

    //////////////////////////////////////////////////////////
    // Data methods
    //////////////////////////////////////////////////////////
    public void fillBundele()
    {
        // getArguments must be non-null, or this throws. Missing string keys become null, except
        // for the two defaults below.
        Bundle bundle = getArguments();
        biz_id = bundle.getString("biz_id");
        view_type = bundle.getString("ms_view_type");
        biz_num_mod = bundle.getString("biz_num_mod");
        modID = bundle.getString("modID");
        biz_mod_mod_name = bundle.getString("biz_mod_mod_name");
        // A missing level defaults to "1" and a missing parent to "0". Both are later parsed as
        // integers by setWishListButton.
        ms_level_no = bundle.getString("ms_level_no") == null ? "1" : bundle.getString("ms_level_no");
        md_parent = bundle.getString("md_parent") == null ? "0" : bundle.getString("md_parent");
        fromMenu = bundle.getString("fromMenu");
        fromPush = bundle.getString("frompush");

        cust_id = bundle.getString("cust_id");
        isInSearch = bundle.getBoolean("isInSearch");
        wbURL = bundle.getString("url");
        address = bundle.getString("address");
        // The cart icon is refreshed on every screen entry, through the activity.
        updateCartIcon();
        // The tab bar's visibility is managed per screen only when the business layout is "1".
        if(BizInfo.BizProperty.get_biz_layout().equals("1"))
        {
            updateTabBarVisibility();
        }
    }
    public void updateTabBarVisibility()
    {
        // Hides the bottom menu for the Chat view and shows it for every other view type. The
        // menuLayout view must exist in this layout.
        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        //hidden in chat view
        if(view_type.equals("Chat"))
        {
            menuLayout.setVisibility(View.GONE);
        }
        else
        {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }
    //////////////////////////////////////////////////////////
    // Utilities
    //////////////////////////////////////////////////////////
    public int checkOnline()
    {
        // Returns one of three codes: 1 when online; 2 when offline but the favorites setting is
        // "1", so the caller can continue offline; 0 when offline otherwise, after showing the
        // no-internet message.
        if(!appHelpers.isOnline(activity))
        {
            if(BizInfo.BizProperty.get_in_favorites().equals("1"))
            {
                return 2;
            }
            else
            {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                return 0;
            }
        }

        return 1;
    }
    public void openModule(String modID)
    {
        // Module "7" is blocked for admin users: they get a snackbar instead of navigation.
        if(modID.equals("7") == true && BizInfo.BizProperty.get_is_admin())
        {
            appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main),getResources().getString(R.string.real_customers),R.color.white, Color.BLUE);
        }
        else openModule(modID,false);
    }
    public void openModule(String modID, boolean fromCalendar)
    {
        openModule(modID,fromCalendar,null);
    }
    public void openModule(String modID, boolean fromCalendar, Object object)
    {
       // A customer who is not verified for this business is asked to register before module "7"
       // opens. No other module is checked here.
       if(customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()) == false && modID.equals("7") == true)
        {
            ((extendLayouts)getActivity()).askToRegister();
        }
        else
        {
            // mod may be null for an unknown id. Branches that call mod methods then throw, and
            // the catch below only logs, so no navigation happens.
            PTBizModData mod = BizInfo.BizProperty.get_biz_module_with_id(modID);
            BizModStructData sdata = BizInfo.BizProperty.get_biz_module_struct_for_modid(modID);

            // These module ids cannot open offline. For example, openModule("24") with no
            // connection shows the error and returns.
            if(!appHelpers.isOnline(activity) && (modID.equals("3") || modID.equals("4") || modID.equals("7") || modID.equals("24") || modID.equals("19") || modID.equals("9")
            || modID.equals("26") || modID.equals("6") || modID.equals("32") || modID.equals("18")))
            {
                appHelpers.mess(activity,(ViewGroup)activity.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_230),"error");
            }
            else
            {
                // Exactly one of the four branches below fills the bundle; changeFragment then
                // switches to the new screen.
                try
                {
                    Bundle b = new Bundle();
                    // Module "29" always opens as a top-level Push view with a fixed title, and
                    // its module data is not read.
                    if(modID.equals("29"))
                    {
                        b.putString("biz_id",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        b.putString("biz_num_mod",BizInfo.BizProperty.get_biz_num_mod());
                        b.putString("modID",modID);
                        b.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_302));
                        b.putString("ms_level_no","1");
                        b.putString("md_parent","0");
                        b.putString("ms_view_type","Push");
                        b.putString("fromMenu","1");
                    }
                    else if(modID.equals("9") && !md_parent.equals("0"))
                    {
                        b.putString("biz_id",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        b.putString("biz_num_mod",BizInfo.BizProperty.get_biz_num_mod());
                        b.putString("modID",modID);
                        b.putString("biz_mod_mod_name", biz_mod_mod_name);
                        b.putString("ms_level_no",ms_level_no);
                        b.putString("md_parent",md_parent);
                        b.putString("ms_view_type",view_type);
                        b.putString("fromMenu","1");
                        b.putString("row_id",String.valueOf(mod.getRow_id()));
                    }
                    else if(fromCalendar && modID.equals("17"))
                    {
                        b.putString("biz_id",biz_id);
                        b.putString("biz_num_mod",biz_num_mod);
                        b.putString("modID",modID);
                        b.putString("biz_mod_mod_name", mod.getBiz_mod_name().trim());
                        b.putString("ms_level_no",sdata.getMs_level_no().trim());
                        b.putString("md_parent",md_parent);
                        b.putString("ms_view_type","My_Calendar");
                        b.putString("fromMenu","1");
                        b.putString("row_id",String.valueOf(mod.getRow_id()));
                    }
                    else
                    {
                        // Default path. The row id and title come from the module, and the level
                        // and view type from its structure data.
                        String rowId = String.valueOf(mod.getRow_id());
                        String moduleName = mod.getBiz_mod_name().trim();
                        String openTab = "";

                        // The extra object can change the bundle. With module "32", a PTBizModData
                        // supplies its own row id and name. A non-empty String becomes open_tab.
                        if (object != null) {
                            if (object instanceof PTBizModData && modID.equals("32")) {

                                rowId = String.valueOf(((PTBizModData) object).getRow_id());
                                moduleName = String.valueOf(((PTBizModData) object).getBiz_mod_name().trim());
                            }

                            if (object instanceof String) {
                                if (!((String) object).isEmpty())
                                    openTab = (String) object;
                            }

                        }

                        b.putString("biz_id", biz_id);
                        b.putString("biz_num_mod", biz_num_mod);
                        b.putString("modID", modID);
                        b.putString("biz_mod_mod_name", moduleName);
                        b.putString("ms_level_no", sdata.getMs_level_no().trim());
                        b.putString("md_parent", md_parent);
                        b.putString("ms_view_type", sdata.getMs_view_type().trim());
                        b.putString("fromMenu", "1");
                        b.putString("row_id", rowId);
                        b.putString("open_tab", openTab);
                    }

                    ((extendLayouts)getActivity()).changeFragment(b);
                }
                catch (Exception e)
                {
                    // Only the message is logged. A failing lookup leaves the user on the current
                    // screen.
                    if(e.getMessage() != null)Log.e("error",e.getMessage());
                }
            }
        }
    }
    public void displayBottomSpace()
    {
        // Needs mainLayout. The bottom spacer keeps its layout height only when the activity's
        // layoutID is "1"; for any other layout it shrinks to 1 pixel. It is made visible in both
        // cases.
        LinearLayout space = (LinearLayout) mainLayout.findViewById(R.id.space);
        if(space != null)
        {
            if(!((extendLayouts)getActivity()).layoutID.equals("1"))
            {
                space.getLayoutParams().height = 1;
                space.requestLayout();
            }

            space.setVisibility(View.VISIBLE);
        }
    }
    public void openProduct(final EditText input,final String category_id, final String category_name)
    {
        // Opens the Products view at level 2, with the category id as parent. An id of "-1" with a
        // blank name, such as an empty search, does nothing. The bundle is handed through
        // rightDrawerContent's context, so setCategoryDrawer must have run first.
        if(category_id.equals("-1") && category_name.trim().equals("")) {}
        else
        {
            Bundle b = new Bundle();
            b.putString("biz_id",biz_id);
            b.putString("biz_num_mod",biz_num_mod);
            b.putString("modID",modID);
            b.putString("biz_mod_mod_name",category_name);
            b.putString("ms_level_no","2");
            b.putString("md_parent",category_id);
            b.putString("ms_view_type","Products");
            b.putString("fromMenu","0");

            if(input != null)
            {
                // isInSearch is set only when the field has text. The keyboard is then hidden and
                // the field cleared, so leaving the screen does not keep the search.
                if(!input.getText().toString().isEmpty())  b.putBoolean("isInSearch",true);
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                input.setText("");
            }
            ((extendLayouts)rightDrawerContent.getContext()).changeFragment(b, true, true);
        }
    }
    public void fillEmptyColor(LinearLayout lVariation,ArrayList<ValueObject> aviVOs)
    {
        // Resets every color swatch in the row to its unselected look: the label underline is
        // cleared and the swatch gets a 2-pixel border in a translucent theme color 2.
        for(int i = 0;i<lVariation.getChildCount();i++)
        {
            LinearLayout lColor = (LinearLayout)lVariation.getChildAt(i);
            LinearLayout c = (LinearLayout) lColor.findViewById(R.id.colorLayout);
            TextView t = (TextView) lColor.findViewById(R.id.txtColor);
            t.setPaintFlags(t.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            GradientDrawable gdd = (GradientDrawable) c.getBackground();
            // The cast assumes each swatch background is a GradientDrawable. Its border is changed
            // on that drawable directly.
            gdd.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
    }
    public void fillEmptyType(Object v)
    {
        // Walks nested LinearLayouts depth-first. Each TextView found is reset to normal weight,
        // theme color 2 text, a translucent 2-pixel border and a transparent fill. Nested
        // LinearLayouts are visited in turn; any other child view is skipped by the instanceof
        // check.
        if(v instanceof LinearLayout)
        {
            LinearLayout lSize = (LinearLayout)v;

            for(int i = 0;i<lSize.getChildCount();i++)
            {
                Object object =lSize.getChildAt(i);
                if(object instanceof TextView)
                {
                    TextView c = (TextView)object;
                    c.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    c.setTypeface(null, Typeface.NORMAL);
                    GradientDrawable gdds = (GradientDrawable) c.getBackground();
                    gdds.setStroke(2,appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    gdds.setColor(0);
                }
                else fillEmptyType(object);
            }
        }
    }
    public void updateCartIcon()
    {
        ((extendLayouts)getActivity()).updateCartIcon();
    }
    public void animateCartIcon(View v)
    {
        ((extendLayouts)getActivity()).animateCartIcon(v);
    }

    public void showMap()
    {
        // workingElement must be set. Its module id and description become the map screen's module
        // and title, and mapAddress is passed as the address.
        Bundle b2 = new Bundle();
        b2.putString("biz_id",biz_id);
        b2.putString("biz_num_mod",biz_num_mod);
        b2.putString("ms_view_type","Map");
        b2.putString("fromMenu","0");
        b2.putString("address",mapAddress);
        b2.putString("modID",String.valueOf(workingElement.getLd_mod_id()));
        String title = workingElement.getLd_desc().trim();
        // The regex matches a backslash followed by a quote, so an escaped title such as Joe\'s
        // becomes Joe's. Escaped double quotes are undone the same way.
        title = title.replaceAll("\\\\'","'");
        title = title.replaceAll("\\\\\"","\"");
        b2.putString("biz_mod_mod_name", title);
        ((extendLayouts)getActivity()).changeFragment(b2);
    }
    public Drawable createButton()
    {
        // Draws a 600-by-600 glossy round button in the theme colors: a shaded disc, a white shine
        // near the top and a colored glow lower down.
        int radians = 300;
        int yCoor = 300;
        int xCoor = 300;
        int drawableSize = 600;
        int ovalWidth = 440;
        int ovalHeight = 300;
        int ovalTop = 15;
        int shineHeight = 220;
        int padding = 80;
        int orbsYCoor = 370;

        int mainColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
        // Stops 0 to 0.85 are solid main color. The color then darkens by factor 0.85 at 0.9 and
        // 0.6 at the edge, giving the disc a darker rim.
        int[] grad = {mainColor,mainColor, appHelpers.darkerColor(mainColor,0.85f),appHelpers.darkerColor(mainColor,0.6f)};
        float[] posits = {0.0f,0.85f,0.9f,1.0f};

        Bitmap bitmap = Bitmap.createBitmap(drawableSize, drawableSize, Bitmap.Config.ARGB_8888);
        RadialGradient radialGradient = new RadialGradient(xCoor,yCoor,radians,grad,posits, Shader.TileMode.CLAMP);
        Paint rectangulerPaint = new Paint();;
        rectangulerPaint.setAntiAlias(true);
        rectangulerPaint.setShader(radialGradient);
        Canvas c = new Canvas(bitmap);
        // Centre (300,300) with radius 300 fills the whole 600-pixel bitmap.
        c.drawCircle(xCoor,yCoor,radians,rectangulerPaint);

        // The shine oval spans x 80 to 520 and y 15 to 315 over the upper half of the disc.
        RectF insOval = new RectF(padding,ovalTop,padding + ovalWidth,ovalTop + ovalHeight);
        int[] colorsBack = {Color.parseColor("#CCFFFFFF"),mainColor};
        // Fades from semi-transparent white at y 0 to the main color at y 220. CLAMP keeps the
        // main color below that.
        LinearGradient shine= new LinearGradient(0,0,0, shineHeight,colorsBack,null,Shader.TileMode.CLAMP);
        Paint paintShine = new Paint();
        paintShine.setAntiAlias(true);
        paintShine.setShader(shine);
        c.drawOval(insOval,paintShine);

        // Adding alpha to theme color 5 by string insertion assumes a #RRGGBB value. For example,
        // #336699 becomes #00336699 (transparent) and #99336699 (partly opaque).
        String color5Back = BizInfo.BizProperty.themeObject.getBiz_theme_color5().replace("#","#00");
        int[] color6Back = {Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5().replace("#","#99")),Color.parseColor(color5Back)};
        // The glow is centred at (280,370) with radius 220 and fades from the partly opaque color
        // to transparent at its edge.
        RadialGradient orb = new RadialGradient(280,orbsYCoor,220,color6Back,null, Shader.TileMode.CLAMP);
        Paint paintOrb = new Paint();
        paintOrb.setAntiAlias(true);
        paintOrb.setShader(orb);
        c.drawCircle(280,orbsYCoor,220,paintOrb);

        return new BitmapDrawable(getResources(), bitmap);
    }
    public void addToLocalCalendarDo(){addToLocalCalendarDo(true);}
    /**
     * Saves the appointment on the current screen to the device calendar. The title, details and
     * request text are read from views in mainLayout, and the times from lastClickedView's tag.
     */
    public void addToLocalCalendarDo(boolean goback)
    {
        TextView textDetailsMeeting = (TextView)mainLayout.findViewById(R.id.textDetailsMeeting);
        TextView textDetailsWith = (TextView)mainLayout.findViewById(R.id.textDetailsWith);
        EditText edittextRequest = (EditText)mainLayout.findViewById(R.id.edittextRequest);
        // For example, a tag of "1700000000,1700003600" gives a one-hour event. Each part is in
        // seconds and is multiplied by 1000 to get milliseconds before conversion.
        String[] highlightedPlace = lastClickedView.getTag().toString().split(",");
        Long beginTimeLong =  appHelpers.converLocalTimeToUtcTime((Long.parseLong(highlightedPlace[0])*1000));
        Long endTimeLong = appHelpers.converLocalTimeToUtcTime((Long.parseLong(highlightedPlace[1])*1000));

        // From SDK 14 on, the event is inserted directly through the calendar provider. Older
        // versions open the system event editor instead.
        if(Build.VERSION.SDK_INT >= 14)
        {
            int calId = 0;
            String[] l_projection = new String[]{"_id", "calendar_displayName","ownerAccount","account_name"};
            Uri l_calendars = Uri.parse("content://com.android.calendar/calendars");
            // All columns are requested. l_projection supplies only the column names looked up
            // below.
            Cursor l_managedCursor = getActivity().getContentResolver().query(l_calendars, null, null, null, null);
            if (l_managedCursor != null && l_managedCursor.getCount() > 0)
            {
                if(l_managedCursor.moveToFirst())
                {
                    String l_calId;
                    String owner;
                    String accountName;
                    // Each column index is looked up once, before the row loop.
                    int l_calIdCol = l_managedCursor.getColumnIndex(l_projection[0]);
                    int ownerCol = l_managedCursor.getColumnIndex(l_projection[2]);
                    int accountCol = l_managedCursor.getColumnIndex(l_projection[3]);

                    // pick the first calendar whose owner is its own account
                    do {
                        l_calId = l_managedCursor.getString(l_calIdCol);
                        owner = l_managedCursor.getString(ownerCol);
                        accountName = l_managedCursor.getString(accountCol);
                        // Keeps the first calendar whose owner equals its account name. Later rows
                        // are still read but change nothing once calId is set.
                        if(calId == 0)
                        {
                            if(owner != null && accountName != null)
                            {
                                if (owner.equals(accountName) == true) {
                                    calId = Integer.parseInt(l_calId);
                                }
                            }
                        }
                    } while (l_managedCursor.moveToNext());
                    l_managedCursor.close();
                }

                Calendar calendar = Calendar.getInstance();
                int tmpId = calId;
                // If no calendar qualifies, id 1 is used.
                if(tmpId == 0) tmpId = 1;
                ContentResolver cr = getActivity().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, beginTimeLong);
                values.put(CalendarContract.Events.DTEND, endTimeLong);
                values.put(CalendarContract.Events.TITLE, textDetailsMeeting.getText().toString());
                values.put(CalendarContract.Events.DESCRIPTION, String.format("%s\n%s",textDetailsWith.getText(),edittextRequest.getText()));
                values.put(CalendarContract.Events.CALENDAR_ID, tmpId);
                values.put(CalendarContract.Events.HAS_ALARM, 1);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, calendar.getTimeZone().getID());
                // Without WRITE_CALENDAR the method returns here. Nothing is inserted, and the
                // go-back step below is skipped as well.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                else
                {
                    Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                    if (uri != null)
                    {
                        // The new event's id is the last path segment of the returned URI.
                        // appHelpers.setReminder then adds a reminder with the value 15.
                        long eventID = Long.parseLong(uri.getLastPathSegment());
                        int time = 15;
                        appHelpers.setReminder(cr, eventID, time);
                    }
                }
            }
            // This point is also reached when no calendar rows were found. The result flag is then
            // set and the screen goes back without an event having been inserted.
            if(goback)
            {
                ((extendLayouts) getActivity()).globalResult = 1;

                if (isMainMenu == false)
                    ((extendLayouts) getActivity()).globalGoBack(true);
            }
        }
        else
        {
            // Pre-14 path. The editor receives the same times and texts as extras, and the result
            // comes back under RETURN_FROM_CALENDAR.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", beginTimeLong);
            intent.putExtra("hasAlarm", 1);
            intent.putExtra("endTime", endTimeLong);
            intent.putExtra("title", textDetailsMeeting.getText().toString());
            intent.putExtra("description", String.format("%s\n%s",textDetailsWith.getText(),edittextRequest.getText()));
            startActivityForResult(intent, RETURN_FROM_CALENDAR);
        }
    }
    public void fillCustData(boolean isGuest)
    {
        // Builds the user greeting header and installs it through setMainHeader with overlay 0.
        // Guests get a fixed label; known customers get their first name and, if present, their
        // picture.
        String custFirstName = "";
        String custPic = "";
        View header_user = myInflater.inflate(R.layout.header_user,null,false);
        setMainHeader(header_user,0);
        TextView textLabel = (TextView)header_user.findViewById(R.id.textLabel);
        textLabel.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        ImageView imgCustBox = (ImageView)header_user.findViewById(R.id.imgCustBox);

        // custName is a shared field set on both paths. The greeting text below reads it.
        if(isGuest)
        {
            custName = getResources().getString(R.string.menu_label_233);
        }
        else
        {
            Cursor c = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),userData.deviceID);

            if(c.getCount() > 0)
            {
                // Reads the row at the cursor's current position, so it relies on customerManager
                // returning a cursor already on its first row.
                custFirstName = c.getString(c.getColumnIndex("cust_first_name"));
                custPic = c.getString(c.getColumnIndex("cust_pic"));
                custName = custFirstName;

                if(appHelpers.isNullOrEmpty(custPic) == false)
                {
                    try
                    {
                        imageLoader = new myImageLoader(activity);
                        // The full image URL is built from the session theme URL and the business
                        // id, with "talnonor-thumbs" replaced by "talnonor" in the stored path.
                        // Load errors are only logged.
                        String imageURL = String.format("%s/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), custPic.replace("talnonor-thumbs", "talnonor"));
                        imageLoader.DisplayImage(appHelpers.returnImageURL(imageURL, c.getString(c.getColumnIndex("cust_pic")).replace("talnonor-thumbs", "talnonor")), activity, imgCustBox, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 200, 200, R.drawable.avatar);
                    }
                    catch (Exception e)
                    {if(e.getMessage() != null)Log.e("error", e.getMessage());}
                }
            }
        }

        textLabel.setText(String.format("%s %s", getResources().getString(R.string.menu_label_232), custName));
        View container_main = header_user.findViewById(R.id.container_header_user);
        container_main.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
    }
    /////////////////////////////////////////////////////////////////////////////////
    // Categories and menu
    ////////////////////////////////////////////////////////////////////////////////
    public void setCategoryDrawer()
    {
        // Needs stiky and imageLoader set before the call. The category layout is inflated into
        // the drawer only once; later calls find categoryListMain already present and reuse its
        // filled list.
        rightDrawerContent = (LinearLayout) getActivity().findViewById(R.id.rightDrawerContent);
        rightDrawerContent.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        rightDrawer = (LinearLayout) getActivity().findViewById(R.id.rightDrawer);
        ImageView categoriesIcon = (ImageView) stiky.findViewById(R.id.categoriesIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/filter.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "filter.svg", categoriesIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 50, 50);
        categoryListMain = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);
        // On the first inflation the list is filled either at once from cached levels or after a
        // background fetch.
        if(categoryListMain == null)
        {
            myInflater.inflate(R.layout.category_layout, rightDrawerContent, true);
            categoryListMain = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);

            if(responseCategoryLevel.size() == 0)
            {
                Thread tABS = new Thread(new Runnable() {
                    @SuppressLint("FloatMath")
                    public void run() {
                        try
                        {
                            // Runs off the main thread. The "999" argument is passed to
                            // appApi.get_levels as given.
                            responseCategoryLevel = appApi.get_levels(biz_id, "999", ms_level_no, md_parent,true,activity);

                            // Adds an all-items entry at index 0 with row id -1. Tapping it opens
                            // products with md_parent "-1".
                            PTBizLevelData all = new PTBizLevelData();
                            all.setLd_row_id(-1);
                            all.setLd_header(getResources().getString(R.string.menu_label_329));
                            responseCategoryLevel.add(0,all);
                            // Views must be changed on the main thread, so the handler calls
                            // fillCategory instead of this thread.
                            fHandler.sendEmptyMessage(GET_LOYALTY_CARD);
                        }
                        catch (Exception e)
                        {
                            // Any failure shows a communication error, and the handler closes the
                            // progress indicator and goes back.
                            apiError = activity.getResources().getString(R.string.comunication_error);
                            fHandler.sendEmptyMessage(SERVER_ERROR);
                        }
                    }
                });
                tABS.start();
            }
            else
            {
                fillCategory();
            }
        }
        ImageView categoriesListIcon = (ImageView) categoryListMain.findViewById(R.id.categoriesListIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/right.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "right.svg", categoriesListIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 50, 50);

        // Click listeners are set on every call, so a repeat call replaces them rather than
        // stacking them.
        categoriesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is made visible before sliding in. mOpenListener dims the shade only
                // when the animation ends.
                rightDrawer.setVisibility(View.VISIBLE);
                Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_animation);
                slideIn.setAnimationListener(mOpenListener);
                rightDrawer.startAnimation(slideIn);
            }});

        TextView categoriesListLabel = (TextView) categoryListMain.findViewById(R.id.categoriesListLabel);
        categoriesListLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesListLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        categoriesListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
    }
    public void initMobileSearch()
    {
        // Wires the top-bar search. The icon swaps the logo for the search field and shows the
        // keyboard. The back icon closes it, and the clear icon empties the field.
        ImageView imgButtonSearch = (ImageView) getActivity().findViewById(R.id.imgButtonSearch);
        ImageView imgButtonSearchBack = (ImageView) getActivity().findViewById(R.id.imgButtonSearchBack);
        final ImageView imgButtonSearchClear = (ImageView) getActivity().findViewById(R.id.imgButtonSearchClear);
        final EditText searchString = (EditText) getActivity().findViewById(R.id.editTextSearch);

        imgButtonSearch.setVisibility(View.VISIBLE);

        imgButtonSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().findViewById(R.id.img_logo).setVisibility(View.GONE);
                getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.VISIBLE);
                searchString.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        imgButtonSearchBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeHideLayout();
            }
        });

        // Clearing the text also hides the clear button, which stays hidden until the field has
        // text again.
        imgButtonSearchClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchString.setText("");
                v.setVisibility(View.GONE);
            }
        });

        searchString.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps the clear button in step with the text: visible only while the field is not
            // empty.
            public void afterTextChanged(Editable s) {
                if (searchString.getText().toString().isEmpty()) {
                    imgButtonSearchClear.setVisibility(View.GONE);
                } else
                    imgButtonSearchClear.setVisibility(View.VISIBLE);
            }

        });
        searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs a product search with category "-1". An empty
                // query is ignored by openProduct's blank-name check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    openProduct(searchString, "-1", searchString.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }
    public void closeHideLayout()
    {
        // Hides the keyboard and clears the query before restoring the logo, so the next opening
        // starts empty.
        EditText searchString = (EditText) getActivity().findViewById(R.id.editTextSearch);
        appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), searchString.getWindowToken());
        searchString.setText("");
        getActivity().findViewById(R.id.img_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.GONE);
    }
    public void dismissMobileSearch()
    {
        // Also hides the search icon, for screens that do not offer search.
        ImageView imgButtonSearch = (ImageView) getActivity().findViewById(R.id.imgButtonSearch);
        imgButtonSearch.setVisibility(View.GONE);
        closeHideLayout();
    }
    private void fillCategory()
    {
        // Appends one row per level. It must run only once per inflated list, or the rows are
        // added again.
        categoryContainer = (LinearLayout)categoryListMain.findViewById(R.id.categoryContainer);
        for (int i = 0; i < responseCategoryLevel.size(); i++)
        {
            final View categoryInnerView = myInflater.inflate(R.layout.category_inner_layout, null, false);
            TextView categorInnerName = (TextView) categoryInnerView.findViewById(R.id.categorInnerName);
            categorInnerName.setText(responseCategoryLevel.get(i).getLd_header());
            categorInnerName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            // Each listener keeps its own index, so it opens the level at the position it was
            // built for.
            final int finalI = i;
            categoryInnerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    openProduct(null, String.valueOf(responseCategoryLevel.get(finalI).getLd_row_id()), responseCategoryLevel.get(finalI).getLd_header());
                }
            });
            categoryContainer.addView(categoryInnerView);
        }
    }
    public void closeDrawer()
    {
        // The shade is reset at once. mCloseListener hides the drawer only after the slide-out
        // ends.
        draweropen = false;
        LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
        rightDrawerShade.setAlpha(1.0f);
        rightDrawerShade.setBackgroundColor(0);
        Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_animation);
        slideOut.setAnimationListener(mCloseListener);
        rightDrawer.startAnimation(slideOut);
    }
    public void fillLogo()
    {
        // Loads the business logo into mainLayout, then resizes it once its measured size is
        // known. A matching shadow view is given the same width.
        final ImageView imgLogo = (ImageView)mainLayout.findViewById(R.id.imageMainLogo);
        imageLoader = new myImageLoader(activity);
        try
        {
            String logo = BizInfo.BizProperty.bizGeneralInfoData.getBiz_logo();
            String imageURL = String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl", activity), logo);
            imageLoader.DisplayImage(appHelpers.returnImageURL(imageURL,logo),activity,imgLogo,String.format("bizImages/%s",biz_id),300,150,false);
        }
        catch (Exception e)
        {
            if(e.getMessage() != null)Log.e("error",e.getMessage());
        }

        // A pre-draw listener waits for layout, because the width is 0 until the view has been
        // measured.
        imgLogo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if(imgLogo.getWidth() > 0)
                {
                    ImageView imgShadowLogo = (ImageView)mainLayout.findViewById(R.id.imageShadowLogo);

                    int widthScreen = userData.screenWidth;
                    int heightScreen = userData.screenHeight;
                    int width = imgLogo.getWidth();
                    int height = imgLogo.getHeight();
                    // Integer division, so the ratio truncates. For example, 300 by 200 gives 1,
                    // and 250 by 100 gives 2.
                    float imageSizeRatio = width/height;

                    // Wide logos, twice as wide as tall or more, take 75% of the screen width. For
                    // example, a 1080-pixel screen gives 810.
                    if(imageSizeRatio >= 2)
                    {
                        int expectedWidth = (int)((double)widthScreen * 0.75);
                        imgLogo.getLayoutParams().width = expectedWidth;
                        imgLogo.requestLayout();

                        imgShadowLogo.getLayoutParams().width = expectedWidth;
                        imgShadowLogo.requestLayout();
                    }
                    else
                    {
                        // Other logos get 20% of the screen height and a width scaled to keep
                        // their aspect. For example, a 300-by-200 logo on a 1920-pixel-high screen
                        // gets height 384 and width about 576.
                        int heightExpected = (int)((double)heightScreen * 0.2);
                        float expectedHeightToWidthRatio = (float)imgLogo.getHeight() / heightExpected;
                        imgLogo.getLayoutParams().height = heightExpected;
                        int widthExpected = (int)((float)imgLogo.getWidth() / expectedHeightToWidthRatio);

                        imgLogo.getLayoutParams().width = widthExpected;
                        imgLogo.requestLayout();

                        imgShadowLogo.getLayoutParams().width = widthExpected;
                        imgShadowLogo.requestLayout();
                    }

                    // The listener is removed after the first sizing so later draws do not scale
                    // the logo again.
                    imgLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }
    public void setWishListButton()
    {
        // Modules "1", "29" and "12" get no wish-list button. For the others, modID and md_parent
        // must parse as integers.
        if(!modID.equals("1") && !modID.equals("29") && !modID.equals("12"))
        {
            heartButton = (ImageView) mainLayout.findViewById(R.id.heartButtonInner);
            // Uses the inner heart view when the layout has one, and the outer heart view
            // otherwise.
            if(heartButton == null) heartButton = (ImageView) mainLayout.findViewById(R.id.heartButton);
            heartButton.setVisibility(View.VISIBLE);
            // Not in the list gives a translucent theme color 2 (alpha "33"); in the list gives
            // solid theme color 3.
            int transColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33");
            if (wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), Integer.parseInt(modID), Integer.parseInt(md_parent)) == true) {
                transColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
            }
            appHelpers.changePngColor(heartButton, transColor);
            heartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is checked again on each click, so the toggle follows the stored
                    // state rather than the icon color.
                    if (wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), Integer.parseInt(modID), Integer.parseInt(md_parent)) == true) {
                        wishListManager.deleteWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), Integer.parseInt(modID), Integer.parseInt(md_parent));
                        appHelpers.changePngColor(heartButton, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "33"));
                    } else {
                        wishListManager.setWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), Integer.parseInt(modID), Integer.parseInt(md_parent), Integer.parseInt(ms_level_no));
                        appHelpers.changePngColor(heartButton, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    }
                }
            });
        }
    }
    public void clearCrumbs()
    {
        if(crumbs.getChildCount() > 0)
        {
            crumbs.removeAllViews();
        }
    }
    //////////////////////////////////////////////////////////
    // Permission result
    ///////////////////////////////////////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is handled. A denied result, or any other request code, does
        // nothing.
        if (requestCode == MY_PERMISSIONS_ACCESS_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(workingElement == null)
                {
                    Utils u = new Utils(activity,this);
                    u.mapme();
                }
                else showMap();
            }
        }
    }

    /**
     * Posts from the category thread arrive here on the thread that built the fragment. The weak
     * reference lets a finished fragment be freed even while a message is pending.
     */
    private final fragmentHandler fHandler = new fragmentHandler(extendBaseFragment.this);
    private static class fragmentHandler extends Handler {
        private final WeakReference<extendBaseFragment> myClassWeakReference;

        public fragmentHandler(extendBaseFragment classInstance) {
            myClassWeakReference = new WeakReference<extendBaseFragment>(classInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            extendBaseFragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                // Error handling needs a live activity. A message that arrives after detachment is
                // dropped.
                if (msg.what == SERVER_ERROR && myClass.getActivity() != null) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                // The levels are in place, so fillCategory builds the drawer rows. Any error is
                // printed and the drawer stays empty.
                if(msg.what == GET_LOYALTY_CARD)
                {
                    try
                    {
                        myClass.fillCategory();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        }
    }
    /**
     * At the end of the slide-in, the shade is turned into a 60% black dim behind the drawer.
     */
    private Animation.AnimationListener mOpenListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            draweropen = true;
            LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
            rightDrawerShade.setAlpha(0.6f);
            rightDrawerShade.setBackgroundColor(Color.BLACK);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    /**
     * At the end of the slide-out, the drawer is hidden so it stops taking touches.
     */
    private Animation.AnimationListener mCloseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            draweropen = false;
            rightDrawer.setVisibility(View.GONE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    //////////////////////////////////////////////////////////
    // Show Chat
    //////////////////////////////////////////////////////////
    //region chat variables
    View credentials;
    LinearLayout imageLayout;
    /**
     * custName is shared with fillCustData, which sets it before building the greeting.
     */
    String customerID,phone = "",custName,responseValidation = "";
    int credentialsStep = 1;
    final int API_GET_CHAT = 1;
    //endregion
    class myWebViewClient extends WebViewClient
    {
        /**
         * When autoPlay is true, onPageFinished starts the first video on each page that loads.
         */
        public boolean autoPlay = false;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Uri myURL = Uri.parse(url);
            String host = myURL.getHost();
            // A URL without a host is not loaded.
            if(host == null)
            {
                return true;
            }
            // Only hosts containing the app's domain string load inside this WebView.
            if(host.toLowerCase().contains(getString(R.string.talnonor_domain)))
            {
                try
                {
                    view.loadUrl(url);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return true;
            }
            // YouTube links open in an external viewer through ACTION_VIEW.
            if(host.toLowerCase().contains("youtube"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, myURL);
                activity.startActivity(intent);
            }
            // Returning true cancels the WebView's own load, so links to any other host do
            // nothing.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The injected script plays the first video element on the page. It throws in the page
            // if there is none.
            if (autoPlay)
            {
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByTagName('video')[0].play(); " +
                        "})()");
            }
        }
    }
    //////////////////////////////////////////////////////////
    // On Pause
    //////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        super.onPause();
    }
    //////////////////////////////////////////////////////////
    // Generic method
    //////////////////////////////////////////////////////////
    @Override
    public void getJSON(int jsonID, String result) {
        ((extendLayouts)getActivity()).closePB();
        // The progress indicator is closed for every reply. A jsonID of 0 also shows a
        // communication error, using the toast layout inside mainLayout.
        if(jsonID == 0)
        {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }
    /**
     * Same weak-reference pattern as fragmentHandler. It handles only SERVER_ERROR, and it neither
     * checks getActivity nor closes the progress indicator.
     */
    private static class extendedHandler extends Handler {
        private final WeakReference<extendBaseFragment> myClassWeakReference;

        public extendedHandler(extendBaseFragment classInstance) {
            myClassWeakReference = new WeakReference<extendBaseFragment>(classInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            extendBaseFragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == SERVER_ERROR) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                super.handleMessage(msg);
            }
        }
    }
}
