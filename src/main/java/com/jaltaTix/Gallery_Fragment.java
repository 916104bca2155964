/*
 * Shows a grid of level images for one module and opens a full-screen slider at the tapped image.
 * When online, onCreateView loads the bundle values and calls fillInfo. fillInfo's worker thread
 * fetches the levels through appApi and posts message 2, and the handler then runs fillMenu on the
 * handler's thread. fillMenu reads the levels back from BizInfo.BizProperty, drops those without
 * an icon and binds the rest to a three-column RecyclerView. A failure posts message 0, which
 * shows an error toast, closes the progress bar and leaves the screen.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.GalleryAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Gallery_Fragment extends extendBaseFragment {

    /**
     * Icon names of the kept levels, in the same order as responseLevel, so a grid position is
     * also an index into this array.
     */
    String[] imageUrls;
    ArrayList<HashMap<String, String>> modulesList;
    GalleryAdapter adapter;
    CoverFlowAdapter coverCoverFlowAdapter;
    /**
     * Levels shown in the grid. fillMenu replaces the list, and the click listener reads it to
     * turn an item back into its position.
     */
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_gallery, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        // With no connection nothing is loaded and the host activity goes back instead, so the
        // inflated layout is returned unfilled.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
        return mainLayout;
    }

    private void fillInfo() {
        setMainLabel(biz_mod_mod_name);
        // The fetch runs off the UI thread, and its outcome reaches the views only through handler
        // messages.
        Thread myThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    if (!appHelpers.isOnline(activity)) {
                        // apiError is set before the message is sent because the handler reads it
                        // when it shows the toast.
                        apiError = getResources().getString(R.string.menu_label_230);
                        handler.sendEmptyMessage(0);
                    } else {
                        appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);

                        // fillMenu takes the levels from BizInfo.BizProperty, not from a return
                        // value of get_levels.
                        handler.sendEmptyMessage(2); // fill gallery grid
                    }
                } catch (Exception e1) {
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });
        myThread.start();

    }


    private void fillMenu() {
        // Unwanted levels are gathered first and removed after the loop, because removing from
        // responseLevel while iterating over it would throw ConcurrentModificationException.
        ArrayList<PTBizLevelData> arrayDelete = new ArrayList<>();
        responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
        StringBuilder path = new StringBuilder();
        String separator = "";
        for (PTBizLevelData biz : responseLevel) {
            String ld_icon = biz.getLd_icon();
            // Both the placeholder name and an empty name drop the level. Example: icons a.png,
            // no_icon_levels.png and b.png give the path "a.png,b.png" and leave two levels, so
            // the b.png level sits at index 1 in both lists.
            if (!ld_icon.equals("no_icon_levels.png") && !ld_icon.equals("")) {
                path.append(String.format("%s%s", separator, ld_icon));
                // The separator is empty only before the first kept icon, so the joined string has
                // no leading comma.
                separator = ",";
            } else {
                arrayDelete.add(biz);
            }
        }
        for (PTBizLevelData deleteLevel : arrayDelete) {
            responseLevel.remove(deleteLevel);
        }

        // When no level is left, the grid is not bound and only the progress bar is closed.
        if (responseLevel.size() > 0) {
            /***************** databinding *****************************************************/
            BizInfo.BizProperty.set_biz_gallery(path.toString().split(","));

            imageUrls = BizInfo.BizProperty.get_biz_gallery();
            RecyclerView recyclerView = mainLayout.findViewById(R.id.gridview);

            adapter = new GalleryAdapter(getActivity(), responseLevel, R.layout.layout_grid_image,
                    new GalleryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PTBizLevelData item) {
                            // indexOf gives the item's position in the filtered list, which
                            // matches its slot in imageUrls because both were built from the same
                            // kept levels in the same order.
                            startImagePagerActivity(responseLevel.indexOf(item));
                        }
                    },
                    new GalleryAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(PTBizLevelData item) {
                        }
                    });


            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView.setAdapter(adapter);
        }
        ((extendLayouts) getActivity()).closePB();
    }

    private void startImagePagerActivity(int position) {
        Intent intent = new Intent(activity, Slider.class);
        intent.putExtra("galleryImages", imageUrls);
        intent.putExtra("galleryPosition", position);
        startActivityForResult(intent, 1);
    }

    private final mainHandler handler = new mainHandler(this);
    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep the
     * fragment alive. A message that arrives after the fragment has been collected is ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Gallery_Fragment> myClassWeakReference;

        public mainHandler(Gallery_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Gallery_Fragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                // The error path needs an attached activity for the toast, the progress bar and
                // back navigation; if the fragment is detached, the message does nothing.
                if (msg.what == 0 && myClass.getActivity() != null) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }

                if (msg.what == 1) {
                    myClass.coverCoverFlowAdapter.notifyDataSetChanged();
                }

                if (msg.what == 2) {
                    // An exception while binding the grid is printed and otherwise swallowed.
                    try {
                        myClass.fillMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);

            }
        }
    }
}
