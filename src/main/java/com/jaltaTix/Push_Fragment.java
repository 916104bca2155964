/*
 * Shows the business's push messages as a vertical list and sends a tapped message to a new
 * fragment, a pop-up activity or an error toast. onCreateView inflates the layout, reads the
 * fragment bundle and loads the messages through pushManager into responseLevel. fillList then
 * wraps that list in a PushAdapter whose click listener builds one extras bundle from the tapped
 * item. The item's type and the connection state pick the route. onPause pauses the page and audio
 * web views held by the base fragment.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.PushAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.models.pushManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Push_Fragment extends extendBaseFragment {

	RecyclerView list;

	/**
	 * Holds the fragment only through a weak reference, so a pending message does not keep a
	 * finished fragment reachable.
	 */
	private final mainHandler handler = new mainHandler(Push_Fragment.this);
	/**
	 * Starts empty and is replaced in onCreateView before fillList passes it to the adapter, so
	 * the adapter shows the loaded messages.
	 */
	ArrayList<PTNotificationObject> responseLevel = new ArrayList<>();
	PushAdapter adapter = null;


	@Override
	public View onCreateView(final LayoutInflater myInflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(myInflater, container, savedInstanceState);
		mainLayout = myInflater.inflate(R.layout.frame_list, container, false);
		this.activity = (Activity) mainLayout.getContext();
		super.myInflater = myInflater;
		super.db = new dbUtils(activity);

		showNested(false);
		list = (RecyclerView) mainLayout.findViewById(R.id.listBtnList);

		ColorDrawable biz_theme_color2 = new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		// Runs before the label and the click extras are built, because they read
		// biz_mod_mod_name, biz_id and biz_num_mod from the base fragment.
		fillBundele();

		setMainLabel(super.biz_mod_mod_name);

		// Loads the messages for the current business id, passing 9999 as the second argument;
		// this must happen before fillList.
		responseLevel = pushManager.get_push_messages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 9999);
		fillList();
		fillCustData(false);

		return mainLayout;
	}

	private void fillList() {
		adapter = new PushAdapter(activity, responseLevel, R.layout.personal_zone_push_layout, new PushAdapter.OnItemClickListener() {
			@Override
            public void onItemClick(final PTNotificationObject item) {
				String md_parent;
				// Prefers the external id and falls back to the numeric push id; with an empty
				// external id and push id 42 the result is "42". The same key is sent to the
				// server as the opened message.
				if (appHelpers.isNullOrEmpty(item.getExternal_id())) md_parent = String.valueOf(item.getPushId());
				else md_parent = item.getExternal_id();

				Bundle extras = new Bundle();
				extras.putString("Layout", "push");
				// Empty item fields fall back to fixed defaults: view type "Info", module "29" and
				// level "1".
				extras.putString("ms_view_type", appHelpers.isNullOrEmpty(item.getOpen_view()) ? "Info" : item.getOpen_view());
				extras.putString("modID", appHelpers.isNullOrEmpty(item.getMod_id()) ? "29" : item.getMod_id());
				extras.putString("ms_level_no", appHelpers.isNullOrEmpty(item.getLevel()) ? "1" : item.getLevel());
				extras.putString("biz_id", biz_id);
				extras.putString("biz_num_mod", biz_num_mod);
				extras.putString("md_parent", md_parent);
				extras.putString("biz_mod_mod_name", item.getMessage());
				extras.putString("frompush", "1");
                //flip seen
                new pushManager().markPushAsOpenedOnServer(md_parent);
                // The server is told the message was opened before this check, so the call is made
                // even when the device is offline.
                if (appHelpers.isOnline(activity)) {
					// Types "6" and "7" open PopUp. Types "-1" and "10" show only the message text
					// as an error toast. Any other type replaces the current fragment using the
					// extras.
					if (!item.getType().equals("6") && !item.getType().equals("7")){
						if (item.getType().equals("-1") || item.getType().equals("10")) appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), item.getMessage(), "error", false);
						else ((extendLayouts) getActivity()).changeFragment(extras, true);
					} else {
						// The pop-up gets the same extras as a fragment change would and slides up
						// over the current screen.
						Intent i = new Intent(activity, PopUp.class);
						i.putExtras(extras);
						startActivity(i);
						activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
					}
				} else {
					// When offline, the message text itself is shown as the error toast instead of
					// opening anything.
					appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), item.getMessage(), "error", false);
				}
			}
		}, new PushAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(final PTNotificationObject item) {
			}
		});
		// The layout manager is set before the adapter so the list can lay out rows as soon as it
		// has data.
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(adapter);

		((extendLayouts) getActivity()).closePB();
	}

	/**
	 * Static, so it carries no hidden reference to the fragment. Message 0 shows the fragment's
	 * apiError as an error toast and asks the host activity to go back.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<Push_Fragment> myClassWeakReference;

		public mainHandler(final Push_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<>(myClassInstance);
		}

		@Override
		public void handleMessage(final Message msg) {
			final Push_Fragment myClass = myClassWeakReference.get();

			// If the fragment has already been collected, the message is dropped without any
			// action.
			if (myClass != null) {

				switch (msg.what)
				{
					case 0:
						appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
						((extendLayouts) myClass.getActivity()).globalGoBack(true);
						break;
				}
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onPause() {
		// Calls WebView.onPause through reflection on each web view that exists. A failure is only
		// logged and does not stop super.onPause.
		if (webView != null) {
			try { Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null); }
			catch (Exception e) { if (e.getMessage() != null) Log.e("error", e.getMessage()); }
		} if (webViewAudio != null) {
			try { Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null); }
			catch (Exception e) { if (e.getMessage() != null) Log.e("error", e.getMessage()); }
		}
		super.onPause();
	}
}
