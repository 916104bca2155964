/*
 * Lists the business's coupons and opens a detail screen when one is tapped. After arguments are
 * read, a background thread fetches the coupons through appApi and posts message 2 on success or 0
 * on failure. The static mainHandler receives these messages, moves the fetched list into
 * responseNews and builds the RecyclerView adapter. It holds the fragment only weakly and ignores
 * messages once the fragment is gone or detached. If the device is offline at creation, the
 * fragment navigates straight back.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.CouponsAdapter;
import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Coupons_Fragment extends extendBaseFragment {
    /**
     * A Handler made with no Looper argument binds to the thread that constructs the fragment, so
     * fillList and the error branch run there rather than on the worker thread.
     */
    private final mainHandler handler = new mainHandler(this);
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    /**
     * Written by the worker thread and only moved into responseNews by the handler after message
     * 2.
     */
    ArrayList<PTCouponObject> responseNewsTemp = new ArrayList<PTCouponObject>();
    ArrayList<PTCouponObject> responseNews = new ArrayList<PTCouponObject>();
    ArrayList<PTCouponObject> responseNewsNew = new ArrayList<PTCouponObject>();
    CouponsAdapter adapterCoupons = null;
    RecyclerView list;
    int position;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.frame_cupon, container, false);

        mainLayout = view;
        activity = (Activity) view.getContext();
        myInflater = inflater;

        db = new dbUtils(activity);

        showNested(false);

        // Zero is passed on to both the adapter and the detail screen's arguments.
        workingOnLocal = 0;

        list = (RecyclerView) mainLayout.findViewById(R.id.listCoupons);

        // checkOnline returning 0 is the offline case. No request is made and the fragment leaves
        // at once.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return view;
    }

    private void fillInfo() {
        setMainLabel(biz_mod_mod_name);

        fillData();

    }

    private void fillData() {
        // A progress dialog is shown only when pd already exists and is not showing; if pd is
        // null, no dialog is created here.
        if (((extendLayouts) getActivity()).pd != null && !((extendLayouts) getActivity()).pd.isShowing()) {
            ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
        }

        // Fill lists
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Runs on the worker thread. Any exception, including one from the network
                    // call, takes the catch branch and posts message 0.
                    responseNewsTemp = appApi.get_coupons(biz_id, "-1", "", "", activity);
                    // Message 2 swaps in the new list before filling, whereas message 1 would only
                    // rebuild the adapter from the current responseNews.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    // The string is read through the activity, so this still works if the fragment
                    // is detached when the call fails.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });

        thread.start();

    }

    private void fillList() {

        CouponsAdapter.OnItemClickListener oiCl = new CouponsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCouponObject item) {
                Bundle pass = new Bundle();
                pass.putString("Label", item.getHeader().trim());
                pass.putString("Layout", "coupon");
                pass.putString("ms_view_type", "Coupons_Info");
                pass.putInt("workingOnLocal", workingOnLocal);
                pass.putString("modID", modID);
                pass.putString("biz_id", biz_id);
                pass.putString("biz_num_mod", biz_num_mod);
                // The regexes strip a backslash placed before a quote, so a header like It\'s
                // becomes It's, and \" becomes ".
                pass.putString("biz_mod_mod_name", item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                pass.putSerializable("coupon_data", item);
                ((extendLayouts) getActivity()).changeFragment(pass);


            }
        };

        CouponsAdapter.OnItemLongClickListener oiLCl = new CouponsAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTCouponObject item) {

            }
        };

        // The adapter gets the responseNews reference that the handler assigned just before this
        // call.
        adapterCoupons = new CouponsAdapter(activity, responseNews, oiCl, oiLCl);
        adapterCoupons.workingOn = workingOnLocal;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterCoupons);


        ((extendLayouts) getActivity()).closePB();

    }


    public void onPause() {

        // WebView.onPause is called through reflection on both web views from the base class. A
        // failure is only logged, and only when the exception has a message.
        if (webView != null) {

            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }

            }
        }

        if (webViewAudio != null) {

            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webViewAudio, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        super.onPause();
    }

    private static class mainHandler extends Handler {

        private final WeakReference<Coupons_Fragment> myClassWeakReference;

        public mainHandler(Coupons_Fragment reference) {
            myClassWeakReference = new WeakReference<Coupons_Fragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {

            final Coupons_Fragment myClass = myClassWeakReference.get();
            // Skips every message once the fragment has been collected or detached, because each
            // branch needs the activity.
            if (myClass != null && myClass.getActivity() != null) {

                // On error the message stored in apiError by the worker thread is shown before
                // navigating back.
                if (msg.what == 0) {
                    // error
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1) {
                    myClass.fillList();
                }

                if (msg.what == 2) {
                    // The reference is reassigned rather than copied, so responseNews and
                    // responseNewsTemp point to the same list afterwards.
                    myClass.responseNews = myClass.responseNewsTemp;
                    // close progress bar
                    myClass.fillList();

                }


                super.handleMessage(msg);
            }
        }
    }


}
