/*
 * Loads the business's loyalty cards and lists them, and opens a detail screen for a tapped card.
 * onCreateView reads the bundle arguments and calls fillInfo, which sets the title and starts
 * fillData. fillData calls appApi.get_loyalty on a worker thread and posts a code to mainHandler.
 * The handler then either builds the RecyclerView adapter through fillList or shows the error,
 * closes the progress indicator and goes back.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.LoyaltyAdapter;
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoyaltyCards_Fragment extends extendBaseFragment {

    RecyclerView list;
    /**
     * Receives code 1 (build the list) or 0 (error) from the worker thread started in fillData.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Starts empty and is replaced by the worker thread; when the device is offline it keeps its
     * current contents.
     */
    ArrayList<PTLoyaltyObject> responseCards = new ArrayList<>();
    LoyaltyAdapter adapterLoyalty = null;

    public LoyaltyCards_Fragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_loyalty, container, false);
        activity = (Activity) mainLayout.getContext();

        myInflater = inflater;
        db = new dbUtils(activity);
        this.showNested(false);
        list = (RecyclerView) mainLayout.findViewById(R.id.listLoyalty);
        this.fillBundele();
        this.fillInfo();
        return mainLayout;
    }

    private void fillInfo() {
        this.setMainLabel(this.biz_mod_mod_name);
        fillData();
    }

    private void fillData() {
        // A new progress dialog is shown only when the activity already holds one that is not
        // showing; when pd is null no dialog is created here.
        if (((extendLayouts) getActivity()).pd != null)
            if (!((extendLayouts) getActivity()).pd.isShowing())
                ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Offline, the fetch is skipped but code 1 is still posted, so the list is
                    // built from the current responseCards, which on a first load is empty.
                    if (appHelpers.isOnline(activity)) {
                        responseCards = appApi.get_loyalty(biz_id, activity);
                    }
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Any failure stores the error text in apiError before code 0 is posted, so
                    // the handler can show it.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    private void fillList() {
        adapterLoyalty = new LoyaltyAdapter(activity,responseCards, new LoyaltyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTLoyaltyObject item) {

                Bundle bundle = new Bundle();
                // The bundle asks for a Loyalty_Info screen and carries the tapped card as a
                // Serializable under card_data, with workingOnLocal and the module and business
                // ids passed on unchanged.
                bundle.putString("Label", item.getHeader().trim());
                bundle.putString("Layout", "coupon");
                bundle.putString("ms_view_type", "Loyalty_Info");
                bundle.putInt("workingOnLocal", workingOnLocal);
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                // Backslash-escaped apostrophes and double quotes in the header are unescaped for
                // the next screen's title.
                bundle.putString("biz_mod_mod_name", item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                bundle.putSerializable("card_data", item);
                ((extendLayouts) getActivity()).changeFragment(bundle);
            }
        }, new LoyaltyAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTLoyaltyObject item) {

            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterLoyalty);
        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Static and holding the fragment only through a WeakReference, so pending messages do not
     * keep it alive; after it is collected messages are ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<LoyaltyCards_Fragment> myClassWeakReference;

        public mainHandler(LoyaltyCards_Fragment service) {
            myClassWeakReference = new WeakReference<LoyaltyCards_Fragment>(service);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LoyaltyCards_Fragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                // Both codes act only while the fragment is attached, since each path goes through
                // getActivity; code 0 also closes the progress indicator that fillData may have
                // opened.
                if (msg.what == 0 && myClass.getActivity() != null) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1 && myClass.getActivity() != null) {
                    myClass.fillList();
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
