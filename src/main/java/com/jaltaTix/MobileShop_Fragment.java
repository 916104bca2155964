/*
 * Builds the shop front: a strip of discounted items and a strip of featured items, both fed from
 * one shop-display request, plus a sticky category bar placed in crumbs. onCreate reads the
 * arguments; when modID is "0" it switches to main-menu mode, using module "9" and the business
 * menu header as title. onCreateView either fetches data on a worker thread through getProducts or
 * reuses returnData already held by this instance; the handler then calls fillViewPager. Tapping
 * an item fills the inherited navigation fields and the selected product, then opens module "9".
 * onResume builds the sticky bar, and onPause closes the drawer and search, pauses the web views
 * and clears crumbs.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldeto.MobileShopMainAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MobileShop_Fragment extends extendBaseFragment {

    TwoWayGridView dealsVP;
    TwoWayGridView featuredVP;
    ListView list;

    /**
     * Code 0 is handled only while an activity is attached: it shows apiError, then calls closePB
     * and globalGoBack(true). Code 2 means returnData has been filled; it builds the strips and
     * prints, rather than rethrows, any exception from them.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MobileShop_Fragment> myClassWeakReference;

        public mainHandler(MobileShop_Fragment referance) {
            myClassWeakReference = new WeakReference<MobileShop_Fragment>(referance);
        }

        @Override
        public void handleMessage(Message msg) {
            MobileShop_Fragment fragment = myClassWeakReference.get();
            if (fragment == null)
                return;

            if (msg.what == 0 && fragment.getActivity() != null) {
                appHelpers.mess(fragment.activity, (ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id), fragment.apiError, "error");

                ((extendLayouts)fragment.getActivity()).closePB();

                ((extendLayouts)fragment.getActivity()).globalGoBack(true);

            }

            if (msg.what == 2) {//* data gotten

                try{
                    fragment.fillViewPager();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            super.handleMessage(msg);

        }
    }

    private final mainHandler handler = new mainHandler(this);

    ArrayList<PTBizLevelData> responseFeaturedLevel = new ArrayList<PTBizLevelData>();
    ArrayList<PTBizLevelData> responseDiscountedLevel = new ArrayList<PTBizLevelData>();

    /**
     * Result of get_shop_display, expected to map "discounted" and "featured" to lists of levels.
     * It stays empty until a fetch succeeds, which is how onCreateView decides whether to fetch
     * again.
     */
    HashMap<String, Object> returnData = new HashMap<String, Object>();;

    /**
     * Title given to setMainLabel. It is kept apart from the inherited biz_mod_mod_name, which
     * item taps overwrite.
     */
    String original_biz_mod_mod_name = "";
    /**
     * True when the fragment was opened with modID "0". It then shows the logo and logo shade,
     * hides the sub-menu and skips mobile search.
     */
    boolean isMainMenu = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
        db=new dbUtils(activity);
        imageLoader=new myImageLoader(activity);
        fillBundele();

        // Requires arguments to be set. It is read after fillBundele and replaced below in
        // main-menu mode.
        original_biz_mod_mod_name = getArguments().getString("biz_mod_mod_name");

        // Module "0" means the shop acts as the main menu: it is treated as module "9", with the
        // business menu header as both the current and the kept title.
        if(modID.equals("0")){
            modID = "9";
            biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            original_biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            isMainMenu=true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_shop_deals, container, false);
        myInflater=inflater;
        setMainLabel(original_biz_mod_mod_name);
        showNested(false);

        // Mobile search is set up only when the shop is a sub-screen.
        if(!isMainMenu){
            initMobileSearch();
        }

        if(appHelpers.isOnline(activity)){
            // An empty returnData means this instance has fetched nothing yet. Otherwise the held
            // lists are redrawn without a new request, as when the view is recreated while the
            // fragment object survives.
            if (returnData.size() == 0) {
                getProducts();
            }else{
                fillViewPager();
            }
        }else{
            // Offline, no request is made: only the themed no-internet text is shown, and closePB
            // is called.
            TextView noInternet = (TextView)mainLayout.findViewById(R.id.noInternetText);
            noInternet.setVisibility(View.VISIBLE);

            noInternet.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            noInternet.setText(getResources().getString(R.string.menu_label_366));

            ((extendLayouts)getActivity()).closePB();
        }

        return mainLayout;
    }

    /**
     * Runs the request off the calling thread. Success stores the map and sends code 2; any
     * exception stores the communication error text in apiError and sends code 0.
     */
    public void getProducts(){
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    returnData= appApi.get_shop_display(biz_id, activity);

                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);

                }
            }
        }).start();
    }

    public void fillViewPager(){

        // Both keys must be present. The casts check only that each value is an ArrayList, not the
        // type of its elements.
        responseDiscountedLevel = (ArrayList<PTBizLevelData>) returnData.get("discounted");
        responseFeaturedLevel = (ArrayList<PTBizLevelData>) returnData.get("featured");

        LinearLayout dealsWrapper = (LinearLayout) mainLayout.findViewById(R.id.dealsWrapper);
        LinearLayout featuredWrapper = (LinearLayout) mainLayout.findViewById(R.id.featuredWrapper);

        TextView dealsLabelAll = (TextView) mainLayout.findViewById(R.id.dealsLabelAll);
        TextView featuredLabelAll = (TextView) mainLayout.findViewById(R.id.featuredLabelAll);

        dealsLabelAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        featuredLabelAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Both "All" labels open the same full listing through openProduct with a null first
        // argument and id "-1".
        dealsLabelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProduct(null, "-1", "All Products");
            }
        });

        featuredLabelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProduct(null, "-1", "All Products");
            }
        });

        // A wrapper is made visible only when its list has items; an empty list leaves the wrapper
        // as the layout set it.
        if (responseDiscountedLevel.size() != 0 ) {
            dealsWrapper.setVisibility(View.VISIBLE);
        }
        if (responseFeaturedLevel.size() != 0 ) {
            featuredWrapper.setVisibility(View.VISIBLE);
        }

        // Discounted items use the horizontal cell layout, and featured items use the vertical
        // one.
        MobileShopMainAdapter adapter = new MobileShopMainAdapter(getActivity(),responseDiscountedLevel, R.layout.deal_horizontal_cell);
        dealsVP = (TwoWayGridView) mainLayout.findViewById(R.id.dealsOfTheDaySlider);
        dealsVP.setAdapter(adapter);

        dealsVP.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View view, int position, long id) {

                // The tapped item becomes the next navigation target: its header as title, its row
                // id as parent, one level deeper (level 2 gives "3") and its next view type. All
                // of these are set before openModule("9") is called.
                biz_mod_mod_name=responseDiscountedLevel.get(position).getLd_header();
                md_parent = String.format("%s",responseDiscountedLevel.get(position).getLd_row_id());
                ms_level_no = String.valueOf(responseDiscountedLevel.get(position).getLd_level_no()+1);
                view_type=responseDiscountedLevel.get(position).getLd_nextViewType();

                // The item is also stored as the selected product in the shared BizInfo state.
                BizInfo.BizProperty.set_selectedProduct(responseDiscountedLevel.get(position));
                openModule("9");
            }
        });

        MobileShopMainAdapter adapter2 = new MobileShopMainAdapter(getActivity(),responseFeaturedLevel, R.layout.deal_vertical_cell);
        featuredVP = (TwoWayGridView) mainLayout.findViewById(R.id.featuredSlider);
        featuredVP.setAdapter(adapter2);
        featuredVP.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View view, int position, long id) {

                // Same navigation setup as the deals strip, read from the featured list.
                biz_mod_mod_name=responseFeaturedLevel.get(position).getLd_header();
                md_parent = String.format("%s",responseFeaturedLevel.get(position).getLd_row_id());
                ms_level_no = String.valueOf(responseFeaturedLevel.get(position).getLd_level_no()+1);
                view_type=responseFeaturedLevel.get(position).getLd_nextViewType();

                BizInfo.BizProperty.set_selectedProduct(responseFeaturedLevel.get(position));
                openModule("9");
            }
        });

        // Only the main-menu shop shows the business logo.
        if(isMainMenu){
            fillLogo();
        }


        ((extendLayouts)getActivity()).closePB();
    }

    /**
     * Reads views from stiky, so it relies on onResume having just inflated the sticky bar.
     */
    private void fillInfo(){

        LinearLayout imageMainLogoShade = (LinearLayout)mainLayout.findViewById(R.id.imageMainLogoShade);
        LinearLayout subMenu = (LinearLayout) stiky.findViewById(R.id.subMenu);

        if(isMainMenu){
            imageMainLogoShade.setVisibility(View.VISIBLE);
            subMenu.setVisibility(View.GONE);
        }

        // The sub-menu background is theme colour 4 passed to transColor with "CC". In main-menu
        // mode the bar is hidden anyway.
        subMenu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(),"CC"));

        TextView dealsLabel = (TextView)mainLayout.findViewById(R.id.dealsLabel);
        // Section titles get a trailing colon from the "%s:" format.
        dealsLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_395)));
        dealsLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView featuredLabel = (TextView)mainLayout.findViewById(R.id.featuredLabel);
        featuredLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_396)));
        featuredLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView categoriesLabel = (TextView)stiky.findViewById(R.id.categoriesLabel);
        categoriesLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

    }

    @Override
    public void onPause()
    {
        // An open drawer is closed and search is dismissed before the web views are paused.
        if(draweropen==true){
            closeDrawer();
        }

        dismissMobileSearch();

        if(webView!=null){
            try {
                // Calls WebView's public no-argument onPause by name through reflection. Any
                // failure, including a missing method, is logged only when it has a message, and
                // the audio web view is still handled.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);

            } catch (Exception ex) {
                if(ex.getMessage()!=null){
                    Log.e("error", ex.getMessage());
                }
            }
        }
        if(webViewAudio!=null){
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch (Exception ex) {
                if(ex.getMessage()!=null){
                    Log.e("error", ex.getMessage());
                }
            }
        }
        // Crumbs are cleared on every pause, and onResume adds a newly inflated sticky bar to them
        // each time.
        clearCrumbs();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Inflated with no parent so it can be added to crumbs directly; fillInfo then reads its
        // views.
        stiky=myInflater.inflate(R.layout.layout_stiky_category, null);
        crumbs.addView(stiky);
        fillInfo();
        setCategoryDrawer();

    }
}
