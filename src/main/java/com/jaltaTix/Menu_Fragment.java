/*
 * Shows the business's filtered modules in a CoverFlow carousel, with the centered module's name
 * shown beneath it. Item spacing in the carousel is derived from screen density. onCreateView
 * prepares the inherited activity, inflater and database helper; when checkOnline() is non-zero it
 * reads the arguments and calls fillInfo, otherwise it calls globalGoBack(true). fillInfo works on
 * a worker thread and reports through the weak-referenced handler, which calls fillMenu. fillMenu
 * builds the carousel, loads images on a second thread and asks the handler to refresh once they
 * are ready.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.CoverFlow;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Menu_Fragment extends extendBaseFragment {
    CoverFlowAdapter coverCoverFlowAdapter;
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();
    /**
     * Index of the last tapped item. setSelection restores it each time fillMenu rebuilds the
     * carousel; it starts at the first item.
     */
    private int lastPosition = 0;

    /**
     * Code 0 shows apiError and calls globalGoBack only while the fragment is still attached to an
     * activity. Code 1 refreshes the carousel after images load. Codes 3 and 4 both rebuild the
     * menu, and 4 also catches and prints any exception. A fragment that has been collected drops
     * the message.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Menu_Fragment> myClassWeakReference;

        public mainHandler(Menu_Fragment referance) {
            myClassWeakReference = new WeakReference<Menu_Fragment>(referance);
        }

        @Override
        public void handleMessage(Message msg) {
            Menu_Fragment fragment = myClassWeakReference.get();
            if (fragment == null)
                return;

            if (msg.what == 0 && fragment.getActivity() != null) {
                appHelpers.mess(fragment.activity, (ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id), fragment.apiError, "error");
                ((extendLayouts)fragment.getActivity()).globalGoBack(true);
            }

            if (msg.what==1){
                fragment.coverCoverFlowAdapter.notifyDataSetChanged();
            }
            if (msg.what==3){
                fragment.fillMenu();
            }
            if (msg.what==4){
                try{
                    fragment.fillMenu();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            super.handleMessage(msg);

        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the fragment. The worker threads below post codes here rather than touching
     * views themselves.
     */
    private final mainHandler handler = new mainHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_menu, container, false);
        activity= (Activity) mainLayout.getContext();
        myInflater=inflater;
        db=new dbUtils(activity);
        if(checkOnline()!=0){
            fillBundele();
            fillInfo();
        }else{
            ((extendLayouts)getActivity()).globalGoBack(true);
        }
        return mainLayout;
    }

    private void fillInfo(){
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        // The work runs off the calling thread; fillMenu is reached only through the handler
        // messages it sends.
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    // State 2 skips the network and builds the menu at once with code 3. Any other
                    // state fetches levels for the current module, level, parent and the CAT_ID
                    // and SUB_CAT_ID session values, then sends code 4. Any exception stores the
                    // communication error text in apiError and sends 0.
                    if(checkOnline()==2){
                        handler.sendEmptyMessage(3);
                    }else{
                        responseLevel=appApi.get_levels(biz_id,modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {

                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void fillMenu(){
        fillLogo();

        CoverFlow coverFlow= (CoverFlow)mainLayout.findViewById(R.id.coverflow);

        // The adapter is fed get_filtered_biz_modules, which is later looked up by the string form
        // of a position, while taps index get_filtered_modules_array. Both must list modules in
        // the same order for a tap to open the item shown.
        coverCoverFlowAdapter = new CoverFlowAdapter(activity, BizInfo.BizProperty.get_filtered_biz_modules());

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Carousel item width in pixels, used only to derive the spacing. Medium density keeps 420
        // unless the screen is under 800 pixels wide, which gives 280. TV and high give 350, xhigh
        // 420, and 400, 420 and 480 dpi give 644; any other density gets 700.
        int coverFlow_px=420;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM://160
                if(metrics.widthPixels<800){
                    coverFlow_px=280;
                }
                break;
            case DisplayMetrics.DENSITY_TV://213
                coverFlow_px=350;
                break;
            case DisplayMetrics.DENSITY_HIGH://240
                coverFlow_px=350;
                break;
            case DisplayMetrics.DENSITY_XHIGH://320
                coverFlow_px=420;
                break;
            case DisplayMetrics.DENSITY_400:
                coverFlow_px=420+224;
                break;
            case DisplayMetrics.DENSITY_420:
                coverFlow_px=420+224;
                break;
            case 480:
                coverFlow_px=644;
                break;
            default:
                coverFlow_px=700;
                break;
        }
        coverFlow.setAdapter(coverCoverFlowAdapter);
        // A negative spacing of half the width minus 100 makes neighbours overlap: 644 gives
        // -(544)/2 = -272, 280 gives -90 and 700 gives -300.
        coverFlow.setSpacing(-(coverFlow_px-100)/2);
        coverFlow.setAnimationDuration(1000);
        // Re-centres a rebuilt carousel on the item tapped last.
        coverFlow.setSelection(lastPosition);


        // setImg runs off the calling thread, and code 1 then makes the handler call
        // notifyDataSetChanged. A failure is logged only when it carries a message, and the
        // refresh is then not sent.
        new Thread(new Runnable() {
            public void run() {
                try {
                    coverCoverFlowAdapter.setImg();
                    handler.sendEmptyMessage(1);
                } catch (Exception ex) {
                    if(ex.getMessage()!=null){
                        Log.e("error", ex.getMessage());
                    }
                }
            }
        }).start();

        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Saved before opening, so the next fillMenu can restore it.
                lastPosition = position;

                PTBizModData bizMod=BizInfo.BizProperty.get_filtered_modules_array().get(position);
                // Module id "7" for an admin shows the real_customers notice in a blue snackbar
                // instead of opening; every other case calls openModule with false.
                if(bizMod.getBiz_mod_id().equals("7") && BizInfo.BizProperty.get_is_admin()){
                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                }else{
                    openModule(bizMod.getBiz_mod_id(), false , bizMod);
                }

            }
        });

        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // The view lookup and the colour parse both sit in this try, so a missing
                // textModuleName view or a malformed theme colour is only logged.
                try {
                    TextView selectedItem = (TextView) mainLayout.findViewById(R.id.textModuleName);
                    selectedItem.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    String bizModName="";
                    PTBizModData bizMod=BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(position));
                    try {
                        // Drops escaping left in stored names: a backslash before an apostrophe or
                        // a double quote is removed, so Joe\'s becomes Joe's. If the position has
                        // no module or the name is null, the error is logged and the label is set
                        // to an empty string.
                        bizModName = bizMod.getBiz_mod_name().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
                    } catch (Exception e) {
                        if(e.getMessage()!=null){
                            Log.e("error", e.getMessage());
                        }
                    }

                    selectedItem.setText(bizModName);
                } catch (Exception ex) {
                    if(ex.getMessage()!=null){
                        Log.e("error", ex.getMessage());
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Failures here, including getActivity() returning null, are printed and ignored.
        try{
            ((extendLayouts)getActivity()).closePB();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // showNested(false) is applied again on every resume, after the base class's own onResume.
        showNested(false);
    }
}
