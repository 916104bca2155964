/*
 * Gives every market fragment a shared base: the font is loaded when the fragment attaches, and
 * the loading, no-internet and app-opening calls go straight to the hosting activity, so any host
 * must be a MarketActivityExtend. Network replies arrive through getJSON, where subclasses handle
 * their own request codes before calling up here to hide the overlay and report a server error.
 * The not-active dialog and the app info screen are opened from here as well.
 */
package com.elroZo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.PTNotificationObject;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

/**
 * Base for the market screens hosted by MainMarket and MarketSimple. Each subclass inflates its
 * own layout into mainLayout; the loading, no-internet and app-opening helpers are those of the
 * hosting MarketActivityExtend.
 */
public class MarketFragmentExtend extends Fragment implements apiClass.OnJsonComplete {

    /**
     * A reply with request code 0 is treated as a failed request and shown as a communication
     * error.
     */
    private static final int SERVER_ERROR = 0;

    public View mainLayout;
    public Typeface helvetica;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the font asset can't be read, the default typeface is used instead, so helvetica
            // is set after attach either way.
            helvetica = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLight.ttf");
        } catch (Exception e) {
            helvetica = Typeface.DEFAULT;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private MarketActivityExtend getMarketActivity() {
        // The cast throws ClassCastException when the fragment is hosted by any other kind of
        // activity.
        return (MarketActivityExtend) getActivity();
    }

    public void showNoInternet(boolean closeapp) {
        getMarketActivity().showNoInternet(closeapp);
    }

    public void showAppLoading(MarketBizObject bizObj) {
        getMarketActivity().showAppLoading(bizObj);
    }

    public void showAppLoading(MarketBizObject bizObj, PTNotificationObject ptNotificationObj) {
        getMarketActivity().showAppLoading(bizObj, ptNotificationObj);
    }

    /**
     * Opens the app's info page (install, preview, rating) for the chosen market app.
     */
    public void openAppInfo(MarketBizObject app) {
        Bundle data = new Bundle();
        data.putSerializable("app_data", app);
        data.putSerializable("market_data", getMarketActivity().marketData);

        Intent intent = new Intent(getActivity(), MainApp.class);
        intent.putExtras(data);
        // Started from the fragment with request code 0, so the result comes back to this
        // fragment's onActivityResult rather than only to the activity.
        startActivityForResult(intent, 0);
    }

    /**
     * Shown when the market is switched off on the server. With closeapp the market closes when
     * the message is dismissed.
     */
    public void showNotActive(final boolean closeapp) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

        final AlertDialog alert_d = new AlertDialog.Builder(getActivity())
                .setPositiveButton(getResources().getString(R.string.menu_label_9), null)
                .setCancelable(false).create();
        alert_d.setView(contentView, 0, 0, 0, 0);
        alert_d.show();

        ((TextView) contentView.findViewById(R.id.text)).setText(getResources().getString(R.string.market_not_active));

        // Set after show() because the dialog's buttons exist only once it is shown; this listener
        // replaces the default handler, so the dialog has to be dismissed here explicitly.
        alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_d.dismiss();
                if (closeapp) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Subclasses handle their own request codes and then call this, which hides the loading overlay.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        // A reply can arrive after the fragment is detached; without this check getMarketActivity
        // and getResources would fail.
        if (getActivity() == null) {
            return;
        }
        getMarketActivity().hideLoading();

        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }
}
