/*
 * Shows the business's filtered module list as a tappable grid built on the shared fragment base.
 * onCreateView sets up the inherited activity, inflater and database helper. When checkOnline()
 * returns anything but 0, it reads the arguments and builds the screen through fillInfo and
 * fillMenu; a 0 result calls globalGoBack(true) instead. A tap opens the chosen module, except
 * module id "7" for an admin, which only shows a snackbar. A weak-referenced handler reacts to
 * message codes 0, 1 and 3.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MenuGridAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuGrid_Fragment extends extendBaseFragment {
    CoverFlowAdapter coverCoverFlowAdapter;
    ArrayList<PTBizModData> modulesList;
    MenuGridAdapter adapter;
    ViewGroup parentLayout;

    /**
     * Holds the fragment only through a WeakReference, so queued messages don't keep it alive;
     * once it is collected, handleMessage returns without acting. Code 1 expects fillMenu to have
     * run first, because adapter is only created there.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MenuGrid_Fragment> myClassWeakReference;

        public mainHandler(MenuGrid_Fragment referance) {
            myClassWeakReference = new WeakReference<MenuGrid_Fragment>(referance);
        }

        @Override
        public void handleMessage(Message msg) {
            MenuGrid_Fragment fragment = myClassWeakReference.get();
            if (fragment == null)
                return;
            if (msg.what == 0) {
                appHelpers.mess(fragment.activity, (ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id), fragment.apiError, "error");
                ((extendLayouts) fragment.getActivity()).globalGoBack(true);
            }

            if (msg.what == 1) {
                fragment.adapter.notifyDataSetChanged();
            }
            if (msg.what == 3) {
                fragment.fillMenu();
            }

            super.handleMessage(msg);

        }
    }

    private final mainHandler handler = new mainHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_menugrid, container, false);
        parentLayout=container;
        // The activity comes from the inflated view's context rather than getActivity(), and the
        // cast assumes that context is an Activity.
        activity= (Activity) mainLayout.getContext();
        myInflater=inflater;
        db=new dbUtils(activity);
        showNested(false);

        // Any non-zero online state builds the menu; 0 skips both fillBundele and fillInfo and
        // calls globalGoBack(true).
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
        fillMenu();
    }

    private void fillMenu(){

        fillLogo();

        final GridView grid = (GridView)mainLayout.findViewById(R.id.appsList);

        // Kept as a field so the click listener indexes the same list the adapter was built from:
        // a tap at position n opens modulesList.get(n).
        modulesList=BizInfo.BizProperty.get_filtered_modules_array();


        adapter = new MenuGridAdapter(activity,modulesList);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                PTBizModData bizMod = modulesList.get(position);
                // Module id "7" is blocked for admin users, who get the real_customers message in
                // a blue snackbar. Any other module, and id "7" for a non-admin, goes through
                // openModule with false.
                if(bizMod.getBiz_mod_id().equals("7") && BizInfo.BizProperty.get_is_admin()){
                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                }else{
                    openModule(bizMod.getBiz_mod_id(), false, bizMod);
                }


            }
        });

        ((extendLayouts)getActivity()).closePB();

    }

    /**
     * Adds nothing to the base class's result handling; results pass straight to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
