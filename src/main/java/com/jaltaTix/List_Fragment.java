/*
 * Shows one level of a module's item tree as a RecyclerView list and goes one level deeper when an
 * item with children is tapped. onCreateView inflates the layout and, when checkOnline reports
 * non-zero, reads the bundle arguments and starts fillInfo; otherwise it asks the activity to go
 * back. fillInfo runs a worker thread that either skips or performs the appApi.get_levels call,
 * then posts a code to mainHandler, which runs fillList on the handler's thread. fillList builds
 * the adapter from the level data held in BizInfo.BizProperty; a tap either plays or opens a video
 * link or hands the activity a bundle that describes the next level.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.ListRecyclerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.YouTubePlayer;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class List_Fragment extends extendBaseFragment {
    RecyclerView list;
    /**
     * Receives the codes posted by the worker thread in fillInfo (0 error, 1 and 2 build the list)
     * and runs the matching step on the thread whose looper it was created on.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Written by the worker thread; fillList reads its rows from BizInfo.BizProperty rather than
     * from this field.
     */
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();
    ListRecyclerAdapter adapter = null;


    public List_Fragment() {
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_list, container, false);
        activity = (Activity) mainLayout.getContext();

        myInflater = inflater;
        db = new dbUtils(activity);
        list = (RecyclerView)mainLayout.findViewById(R.id.listBtnList);
        ColorDrawable myColorDrawable = new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // A result of 0 leaves the screen at once; any other value loads, and fillInfo then checks
        // for 2 separately.
        if (this.checkOnline() != 0) {
            this.fillBundele();
            this.fillInfo();
        } else {
            ((extendLayouts) this.getActivity()).globalGoBack(true);
        }
        return mainLayout;
    }

    private void fillInfo() {
        this.setMainLabel(this.biz_mod_mod_name);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // A result of 2 skips the network call and builds the list from what
                    // BizInfo.BizProperty holds (code 1); any other value fetches the levels first
                    // (code 2).
                    if (checkOnline() == 2) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // Category and subcategory are taken from the session values stored under
                        // CAT_ID and SUB_CAT_ID.
                        responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // Any failure, including one thrown by get_levels, stores the error text in
                    // apiError before code 0 is posted, so the handler has something to show.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }

            }
        }).start();


    }


    /**
     * Fill the data in the listview
     */
    private void fillList() {

        // Rows are the items of this module at this level whose parent is md_parent.
        ArrayList<PTBizLevelData> resultFilter = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
        boolean withAvatar = false;
        // withAvatar becomes true as soon as one item has a non-empty icon: with three items where
        // only the second has an icon it is still true, and that single flag is handed to the
        // adapter for the whole list.
        for (int i = 0; i < resultFilter.size(); i++) {

            if (!resultFilter.get(i).getLd_icon().isEmpty()) {
                withAvatar = true;
            }

        }
        int layout = R.layout.layout_list;
        // Modules "4" and "24" use the gallery row layout; every other module id uses the plain
        // list row.
        if (modID.equals("4") || modID.equals("24"))
            layout = R.layout.layout_gallery_list;
        adapter = new ListRecyclerAdapter(activity,resultFilter, layout,new ListRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTBizLevelData item) {
                BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
                // The child count is turned into text and compared with "0": a count of 0 makes
                // the tap do nothing, while a count of 3 goes on to navigation.
                if (!(String.format("%s", item.getLd_childCount()).trim().equals("0"))) {

                    try {

                        if (item.getLd_nextViewType().equals("YouTube")) {

                            // A link containing "youtube" in any letter case goes to the in-app
                            // player, given the next level (level 2 becomes "3") and this row id
                            // as parent; any other link is opened with an ACTION_VIEW intent.
                            if (item.getMd_link().toLowerCase().contains("youtube")) {
                                YouTubePlayer eowManager = new YouTubePlayer();
                                eowManager.biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();

                                eowManager.modID = String.format("%s", item.getLd_mod_id());
                                eowManager.ms_level_no = String.valueOf((item.getLd_level_no() + 1));
                                eowManager.md_parent = String.format("%s", item.getLd_row_id());
                                eowManager.getVideoId(activity);
                            } else {
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getMd_link()));
                                // If no app can handle the link, the exception is caught and
                                // printed below.
                                startActivity(intent);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("biz_id", biz_id);
                            bundle.putString("biz_num_mod", biz_num_mod);
                            bundle.putString("modID", String.format("%s", item.getLd_mod_id()));
                            // A backslash before an apostrophe or a double quote is dropped, so a
                            // header stored as Joe\'s becomes Joe's.
                            bundle.putString("biz_mod_mod_name", item.getLd_header().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            // The next screen lists this item's children: level 1 with row id 57
                            // gives ms_level_no "2" and md_parent "57".
                            bundle.putString("ms_level_no", String.valueOf((item.getLd_level_no() + 1)));
                            bundle.putString("md_parent", String.format("%s", item.getLd_row_id()));
                            bundle.putString("ms_view_type", item.getLd_nextViewType());
                            bundle.putString("fromMenu", "0");
                            ((extendLayouts) getActivity()).changeFragment(bundle, true, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new ListRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTBizLevelData item) {

            }
        });

        adapter.displayAvatar = withAvatar;
        adapter.modID = modID;

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        ((extendLayouts) getActivity()).closePB();



    }

    @Override
    public void onResume() {
        super.onResume();

        this.showNested(false);
    }


    /**
     * Static and holding the fragment only through a WeakReference, so queued messages do not keep
     * a finished fragment in memory; once it is collected every message is ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<List_Fragment> myClassWeakReference;

        public mainHandler(List_Fragment service) {
            myClassWeakReference = new WeakReference<List_Fragment>(service);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            List_Fragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                // Code 0 shows apiError as an error toast and leaves the screen, but only while
                // the fragment is still attached to an activity.
                if (msg.what == 0 && myClass.getActivity() != null) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1) {
                    myClass.fillList();
                }
                // Codes 1 and 2 both build the list; only after code 2, which follows a fresh
                // fetch, are exceptions from fillList caught and printed.
                if (msg.what == 2) {

                    try {
                        myClass.fillList();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onPause() {
        // WebView.onPause is called by reflection on each web view that exists, so both are paused
        // with the fragment; a failure is logged only when it carries a message.
        if (this.webView != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.webView, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
        if (this.webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Drops the RecyclerView reference once the fragment leaves its activity.
        list = null;
        super.onDetach();
    }
}
