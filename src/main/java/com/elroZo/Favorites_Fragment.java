/*
 * Shows the user's favourite businesses in a list and carries out the open, uninstall and restore
 * choices that FavoritesAdapter reports. The list comes from the "Favorites" session array when
 * one exists; otherwise it stays empty and the no-results view is shown. Uninstall asks for
 * confirmation, then a worker thread removes the local data, calls the favourites API and posts
 * the outcome to mainHandler. A message with what 0 shows apiError. A message with what 1 runs
 * afterUninstall, which prunes the list, rewrites the session copy and refreshes the adapter.
 */
package com.elroZo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketBizObject;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class Favorites_Fragment extends MarketFragmentExtend{

    FavoritesAdapter adapter;
    ArrayList<MarketBizObject> appsArray = new ArrayList<>();
    /**
     * The worker thread stores the id here after a successful uninstall; afterUninstall removes
     * the matching rows and then sets it back to empty.
     */
    String uninstalledId = "";
    /**
     * Message text the worker sets just before posting what 0; mainHandler shows it to the user.
     */
    private String apiError;
    /**
     * Created together with the fragment, so it is bound to the looper of the thread that
     * constructs the fragment and handles the worker's messages there.
     */
    private final mainHandler handler = new mainHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_search_frame, container, false);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((MarketSimple)getActivity()).setSupportActionBar(toolbar);
        if (((MarketSimple)getActivity()).getSupportActionBar() != null){
            ((MarketSimple)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //check if we have an array of results stored in session
        Object tempList = appHelpers.getArraySession("Favorites");
        // Without a session array, appsArray stays the empty list from its initializer and
        // fillFavorites shows the no-results view.
        if (tempList != null){
            appsArray = (ArrayList<MarketBizObject>) tempList;
        }

        fillFavorites();

        return mainLayout;
    }

    private void fillFavorites(){
        RecyclerView list = (RecyclerView) mainLayout.findViewById(R.id.appsList);

        // The adapter is created only when there is at least one favourite; with an empty list,
        // adapter stays null and the list is hidden.
        if (appsArray.size() > 0){
            adapter = new FavoritesAdapter(getActivity(), appsArray, R.layout.market_favorites_layout, new FavoritesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MarketBizObject item, int position, String operation) {
                    switch (operation){
                        case "open":
                            if (appHelpers.isOnline(getActivity())){
                                //track action
                                customerManager.registerGuestCustomer(String.valueOf(item.getBiz_id()), "", true);
                                //we will be opening the app in singleMode
                                MarketBizObject stripBizObj = new MarketBizObject();
                                // Only these five fields are copied into a fresh object, so
                                // showAppLoading receives the business without the rest of the
                                // favourite's data.
                                stripBizObj.setBiz_id(String.valueOf(item.getBiz_id()));
                                stripBizObj.setBiz_short_name(item.getBiz_short_name());
                                stripBizObj.setBiz_icon(item.getBiz_icon());
                                stripBizObj.setMs_view_type(item.getMs_view_type());
                                stripBizObj.setBiz_layout(item.getBiz_layout());
                                //show app loading
                                showAppLoading(stripBizObj);
                            }
                            else{
                                showNoInternet(false);
                            }
                            break;
                        case "uninstall":
                            uninstall(item);
                            break;
                        case "restore":
                            // Restore re-creates the home shortcut from the item's name, id and
                            // icon, and needs no network check.
                            String appId = item.getBiz_id();
                            String appName = item.getBiz_short_name();
                            String appIcon = item.getBiz_icon();
                            appShortcuts sc = new appShortcuts(getContext());
                            sc.saveShortcut(appName, appId, appIcon);
                            break;
                    }
                }
            });
            //pass market data
            adapter.marketData = ((MarketActivityExtend)getActivity()).marketData;
            // marketData is assigned to the adapter before setAdapter because the first bind reads
            // its accent colour.
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
            //show the results
            list.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        }
        else{
            //no results
            mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }

    private void uninstall(final MarketBizObject item){
        if (appHelpers.isOnline(getContext())){
            LayoutInflater li = getActivity().getLayoutInflater();
            final View promptsView = li.inflate(R.layout.custom_alert, null);
            // Both buttons start with a null listener and get real listeners after show, because
            // getButton returns the buttons only once the dialog is shown; with these custom
            // listeners a tap closes the dialog only where dismiss is called.
            final AlertDialog alert_d = new AlertDialog.Builder(getContext())
                    .setPositiveButton(getResources().getString(R.string.menu_label_40), null)
                    .setNegativeButton(getResources().getString(R.string.menu_label_41), null)
                    .create();
            alert_d.setView(promptsView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alert_d.show();
            // Cleared after show so that the dialog window can take focus and raise the soft
            // keyboard, which these two flags would otherwise prevent.
            alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            TextView t = (TextView) promptsView.findViewById(R.id.text);
            t.setText(getResources().getString(R.string.menu_label_42));

            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MarketActivityExtend) getActivity()).showLoading();
                    alert_d.dismiss();
                    // The error text is read here on the UI thread while the fragment is attached,
                    // so the worker's catch block can use it without calling getResources.
                    final String commError = getResources().getString(R.string.comunication_error);
                    Thread uninstall = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The steps run in order: load the business data, delete the local
                                // favourite, then tell the server. Only a response of exactly "ok"
                                // counts as success; any other response text becomes the error
                                // shown to the user.
                                BizInfo newDataObj = new BizInfo(item.getBiz_id(), getContext());
                                newDataObj.fillDataDB(item.getBiz_id(), getContext());
                                //delete any locally saved data and uninstall
                                newDataObj.deleteFavorite(getActivity());
                                String resp = appApi.unset_favorites(item.getBiz_id(), getContext());
                                if (resp.equals("ok")){
                                    uninstalledId = item.getBiz_id();
                                    handler.sendEmptyMessage(1);
                                }
                                else{
                                    apiError = resp;
                                    handler.sendEmptyMessage(0);
                                }
                            }
                            catch (Exception e){
                                // Any exception marks the shared business data as not full, so it
                                // is loaded again next time, and reports the communication error.
                                BizInfo.BizProperty.set_dataFull(false);
                                apiError = commError;
                                handler.sendEmptyMessage(0);
                            }
                        }
                    });
                    uninstall.start();
                }
            });

            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert_d.dismiss();
                }
            });
        }
        else{
            showNoInternet(false);
        }
    }

    /**
     * Runs on the handler's thread after a successful uninstall. The shortcut to delete is named
     * from the static BizInfo.BizProperty data, not from the list row. Rows whose id equals
     * uninstalledId are removed only when a session array exists; for example, ids 4, 7, 9 with
     * uninstalledId 7 become 4, 9. The list is then written back to the session in every case.
     * notifyDataSetChanged refreshes the adapter, which holds this same list.
     */
    private void afterUninstall(){
        //delete the shortcut
        new appShortcuts(getActivity()).deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                getResources().getString(R.string.menu_label_45), "ok", 0, true);
        //set it to false, this will force loading the data again
        BizInfo.BizProperty.set_dataFull(false);
        //if we have the array or results in session then we need to remove this bizId from it
        if (appHelpers.getArraySession("Favorites") != null){
            // The Iterator lets rows be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<MarketBizObject> i = appsArray.iterator();
            while (i.hasNext()) {
                if (i.next().getBiz_id().equals(uninstalledId)){
                    i.remove();
                    uninstalledId = "";
                }
            }
        }
        //now update the results in the session
        appHelpers.setArraySession("Favorites", appsArray);
        //there could be a case that the array is now empty as the user uninstalled all results
        if (appsArray.size() == 0){
            //show the no results text
            mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
        // adapter is never null here: this method runs only after an uninstall, an uninstall can
        // start only from a row, and rows exist only when fillFavorites has built the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Static and holding a WeakReference, so a pending message does not keep the fragment alive. A
     * message that arrives after the fragment is gone or detached is dropped, without hiding the
     * loading view.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Favorites_Fragment> myClassWeakReference;

        public mainHandler(Favorites_Fragment fragment) {
            myClassWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Favorites_Fragment myClass = myClassWeakReference.get();
            if (myClass != null && myClass.getActivity() != null) {
                //here we will handle the result
                ((MarketActivityExtend)myClass.getActivity()).hideLoading();
                // what 0 carries a failure and what 1 a success; any other value only reaches the
                // base handler.
                if (msg.what == 0) {
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id),
                            myClass.apiError, "error");
                }
                //if the uninstall has been made successfully...
                if (msg.what == 1) {
                    myClass.afterUninstall();
                }
            }
            super.handleMessage(msg);
        }
    }

}
