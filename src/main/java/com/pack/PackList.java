package com.pack;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen that loads a pack by id from the "packid" extra and, for the "applist" layout, fills a
 * grid with the pack's apps fetched off the main thread.
 */
public class PackList  extends PackActivity {

	/**
	 * Written by the worker thread in fillData and read by bi.fillData; nothing else reads it
	 * here.
	 */
	ArrayList<HashMap<String, Object>> responsePack;


	// The following are variables/objects specific to the body of the public
	// class PackList.
	// A Gridview
	GridView grid;
	// ArrayList to hold the response items from the json
	ArrayList<HashMap<String, String>> response = new ArrayList<HashMap<String, String>>();
	// An adapter to bind the list values to the grid
	PackGridAdapter adapter = null;
	// An API Error to alert the messages if any.
	String apiError;

	/**
	 * Posts results from the worker thread back to the main thread; the handler holds only a weak
	 * reference to this activity.
	 */
	private final mainHandler handler = new mainHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// no full screen unless running on Appetize
		if(!appHelpers.getSession("isAppetize",this).equals("1"))
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// retrieve any passed data from previous screen
		Bundle getBun = getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with both "layout" and "packid" set.
		String layoutName = getBun.getString("layout");
		pack_id = getBun.getString("packid");
		
		setContentView(R.layout.pack_template);

		// make a note of this... 
		workingOnScreen = layoutName;

		// get ID of layout
		int changetoLayout = getResources().getIdentifier(layoutName,"layout", getPackageName());

		// The chosen layout, or the offline screen, is inserted into this container of
		// pack_template, so setContentView must run first.
		ViewGroup templateView = (ViewGroup) findViewById(R.id.inclusionlayout);
		View layoutView = null;
		if (appHelpers.isOnline(this))
			layoutView = getLayoutInflater().inflate(changetoLayout, null);
		else
			layoutView = offlineScreen();

		//add to Linear layout
		templateView.addView(layoutView);

		// modify to fit all screen sizes
		layoutView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		layoutView.getLayoutParams().width = LayoutParams.MATCH_PARENT;

		// get pack applist
		if (layoutName != null) {
			// Only the "applist" layout loads data; other layouts are shown as inflated. When
			// offline, findViewById below finds no grid in the offline view.
			if (layoutName.equals("applist")) {
				grid = (GridView) findViewById(R.id.appsList);
				// call api
				fillData();
			}
		}


	}

	/**
	 * Does nothing when offline; offlineScreen has hidden the loading indicator then.
	 */
	private void fillData(){

		if (appHelpers.isOnline(this)) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {

						// get pack data
						responsePack = appApi.get_pack(pack_id,PackList.this);
						// Pack properties must be loaded before the font and label are read from
						// PackInfo.PackProperty below.
						bi.fillData(responsePack,PackList.this);

						// get pack text font
						font = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", PackInfo.PackProperty.get_pack_font()));

						// get pack apps
						response = appApi.get_pack_apps(pack_id,PackList.this);

						// notify the handler that the data was loaded
						handler.sendEmptyMessage(1);

					} catch (Exception e) {
						// Any failure, including a missing font asset, lands here and shows the
						// generic communication error via message 0.
						apiError = getResources().getString(R.string.comunication_error);
						handler.sendEmptyMessage(0);
					}
				}
			});
			thread.start();
		}
	}
	/**
	 * Static with a weak reference so a queued message does not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<PackList> myClassWeakReference;

		public mainHandler(PackList instance) {
			myClassWeakReference = new WeakReference<PackList>(instance);
		}
		@Override
		public void handleMessage(Message msg) {
			PackList myClassInstance = myClassWeakReference.get();
			if (myClassInstance != null) {
				try {
					myClassInstance.hideLoading();
				} catch (Exception ex) { ex.printStackTrace();}

				// Message 1 means data loaded, 0 means failure. An empty response list makes
				// get(0) throw here.
				if(msg.what == 1){
					// show an error if the api returned one, otherwise fill the grid
					if(myClassInstance.response.get(0).get("biz_id").equals("error"))
						appHelpers.mess(myClassInstance, (ViewGroup) myClassInstance.findViewById(R.id.custom_toast_layout_id),myClassInstance.getResources().getString(R.string.menu_label_49),"error",0, true);
					else
						myClassInstance.fillGrid();

				} else if (msg.what == 0){
					appHelpers.mess(myClassInstance, (ViewGroup) myClassInstance.findViewById(R.id.custom_toast_layout_id),myClassInstance.apiError,"error");
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Must run on the main thread after fillData succeeds, since it reads the font and response
	 * set by the worker and touches views.
	 */
	private void fillGrid() {
		TextView textHeader = (TextView) findViewById(R.id.textAboutUsHeader);
		textHeader.setText(PackInfo.PackProperty.get_pack_label());
		textHeader.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_label_color()));
		textHeader.setTypeface(font);

		adapter = new PackGridAdapter(PackList.this, response);
		grid.setAdapter(adapter);

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


}
