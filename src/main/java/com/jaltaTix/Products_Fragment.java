/*
 * Shows one level of a product hierarchy in a two-column grid and opens the next level when an
 * item is tapped. onCreateView checks connectivity, then either loads the level on a background
 * thread through getData or redraws the cached responseLevel. The worker thread posts message 1
 * (success) or 0 (failure) to mainHandler, which calls fillMenu or shows the error and navigates
 * back. Tapping an item stores its header, row id, next level number and next view type in
 * inherited fields, then opens module "9". onResume adds a sticky header and sets up the category
 * drawer; onPause clears the header, closes the drawer and dismisses mobile search.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MobileShopRecycleAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint({ "NewApi", "InflateParams" })
public class Products_Fragment extends extendBaseFragment{
    // A no-argument Handler binds to the looper of the thread that creates the fragment, so
    // messages from getData's worker thread are handled there.
    private final mainHandler handler = new mainHandler(this);
	private static LayoutInflater inflater=null;
	View vi;
	// Cached between view recreations; an empty list triggers a fetch.
	ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();
    String original_biz_mod_mod_name = "";
	MobileShopRecycleAdapter adapter;
	CoverFlowAdapter coverCoverFlowAdapter;
	
	public Products_Fragment() {}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		db = new dbUtils(activity);
		imageLoader = new myImageLoader(activity);
        fillBundele();

		Bundle args = getArguments();
		original_biz_mod_mod_name = args.getString("biz_mod_mod_name");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.frame_shop_products, container, false);
		mainLayout = root;
		myInflater = inflater;
		setMainLabel(original_biz_mod_mod_name);
        // When offline, nothing is loaded: the progress indicator is closed and navigation goes
        // back.
        if (appHelpers.isOnline(activity)) {
			initMobileSearch();
			if(responseLevel.size() == 0)
				getData();
			else
				fillMenu();
		} else {
			((extendLayouts) getActivity()).closePB();
			((extendLayouts) getActivity()).globalGoBack(true);
		}
		return root;
	}

	private void getData() {
        new Thread(new Runnable() {
            @Override
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    // In search mode the current biz_mod_mod_name doubles as the search query;
                    // otherwise the query is empty.
                    String searchQuery = isInSearch ? biz_mod_mod_name : "";
                    responseLevel = appApi
                            .get_levels(biz_id, modID, ms_level_no, md_parent, "1", "1", searchQuery, activity);
                    // A non-empty, non-error reply is replaced by the levels BizInfo returns for
                    // modID, ms_level_no and md_parent; an error row or an empty result is kept as
                    // is for fillMenu to handle.
                    if (responseLevel != null && responseLevel.size() > 0 && !responseLevel.get(0).getLd_type().equals("error")) {
                        responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
                    }
                    // responseLevel is written on this worker thread and read by fillMenu only
                    // after the handler receives this message.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Resources come from the activity held since onCreate, so the lookup does not
                    // depend on the fragment still being attached.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
	}

    private void fillInfo() {
        LinearLayout sub_menu = (LinearLayout) stiky.findViewById(R.id.subMenu);
        sub_menu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(), "CC"));

        TextView categoriesLabel = (TextView) stiky.findViewById(R.id.categoriesLabel);
        categoriesLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
    }

	private void fillMenu() {
        TextView nothing = ((TextView) mainLayout.findViewById(R.id.nothing_here));
        RecyclerView gridview = ((RecyclerView) mainLayout.findViewById(R.id.gridview));
        nothing.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);

		// If the list is null or empty, neither branch runs: the grid stays visible and empty, and
		// no message appears.
		if (responseLevel != null && responseLevel.size() > 0) {
			// An "error" type on the first row marks the whole reply as an error.
			if (responseLevel.get(0).getLd_type().equals("error")) {
				nothing.setText(getResources().getString(R.string.menu_label_267));
				nothing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				nothing.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.GONE);
			} else {
                adapter = new MobileShopRecycleAdapter(getActivity(), responseLevel, R.layout.layout_mobile_shop_products, new MobileShopRecycleAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PTBizLevelData item) {
                            biz_mod_mod_name = item.getLd_header();
                            // For example, tapping an item with row id 57 at level 2 sets
                            // md_parent to "57" and ms_level_no to "3".
                            md_parent = String.format("%s", item.getLd_row_id());
                            ms_level_no = String.valueOf(item.getLd_level_no() + 1);
                            view_type = item.getLd_nextViewType();
                            BizInfo.BizProperty.set_selectedProduct(item);
                            openModule("9");
                        }
                    }, new MobileShopRecycleAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(PTBizLevelData item) {

                        }
                    });
                // Lays items out in two columns.
                gridview.setLayoutManager(new GridLayoutManager(getContext(), 2));
                gridview.setAdapter(adapter);
			}
		}
		((extendLayouts) getActivity()).closePB();
	}
	
	@Override
	public void onPause() {
        // Undoes what onResume set up, before super.onPause runs.
        clearCrumbs();
        if(draweropen)
            closeDrawer();
        dismissMobileSearch();
        super.onPause();
	}

    @Override
	public void onResume() {
		super.onResume();
        // Each resume inflates a fresh header, which clearCrumbs in onPause removes.
        stiky = myInflater.inflate(R.layout.layout_stiky_category, null);
        crumbs.addView(stiky);
        fillInfo();
        setCategoryDrawer();
	}

    private static class mainHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while a message is still pending;
         * messages that arrive after that are ignored.
         */
        private final WeakReference<Products_Fragment> myClassWeakReference;

        public mainHandler(Products_Fragment reference) {
            myClassWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            Products_Fragment reference = myClassWeakReference.get();
            if(reference != null) {
                // The error is shown only while the fragment still has an activity.
                if (msg.what == 0 && reference.getActivity() != null) {
                    appHelpers.mess(reference.activity, (ViewGroup) reference.activity.findViewById(R.id.custom_toast_layout_id), reference.apiError, "error");
                    ((extendLayouts) reference.getActivity()).closePB();
                    ((extendLayouts) reference.getActivity()).globalGoBack(true);
                }
                if (msg.what == 1) {
                    reference.fillMenu();
                }

                super.handleMessage(msg);
            }
        }
    }
}
