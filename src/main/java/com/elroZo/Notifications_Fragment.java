/*
 * Fetches the notification list once per fragment instance and keeps it in notificationsArray, so
 * a recreated view, such as on return from the back stack, reuses it instead of requesting again.
 * The request goes through apiClass with code 12; getJSON parses the reply, fills the list and
 * then lets the base class hide the loading overlay. The inner adapter reads notificationsArray
 * directly, and a tapped row calls openNotification, which registers a guest customer for that
 * app's id and opens the app through the hosting activity with the notification attached.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.PTNotificationObject;
import com.global.TalnonorApplication;
import com.models.customerManager;
import com.models.marketManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ui.objects.RoundedCornersTransform;

/**
 * The notifications the market's apps sent to this device. A tap opens the app on the screen the
 * notification points to.
 */
public class Notifications_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete {

    /**
     * Null until the first reply is parsed; the adapter is only created after that, so its reads
     * never see null.
     */
    ArrayList<PTNotificationObject> notificationsArray;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Notifications_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_search_frame, container, false);

        if (notificationsArray == null) {
            loadData();
        } else {
            fillNotifications();
        }

        return mainLayout;
    }

    private void loadData() {
        // Offline, the no-internet screen is shown without closing the market and no request is
        // sent.
        if (appHelpers.isOnline(getActivity())) {
            ((MarketActivityExtend) getActivity()).showLoading();
            // The server base comes from the stored session value "talnonorUrl"; the action
            // parameter selects the notification list.
            String url = String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("talnonorUrl", getActivity()), "getNotifications");
            // 12 is the request code that getJSON matches to route the reply back here.
            new apiClass(12, this, getActivity()).execute(url, null);
        } else {
            showNoInternet(false);
        }
    }

    private void fillNotifications() {
        RecyclerView list = (RecyclerView) mainLayout.findViewById(R.id.appsList);

        // An empty list hides the RecyclerView and shows the no-result text, set to the
        // no-notifications message, in its place.
        if (notificationsArray.size() > 0) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(new NotificationsAdapter());
            list.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_267));
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }

    private void openNotification(PTNotificationObject notification) {
        if (appHelpers.isOnline(getActivity())) {
            // The notification's app id is registered as a guest customer before the app is
            // opened.
            customerManager.registerGuestCustomer(String.valueOf(notification.getPushBizId()), "", true);

            // Built only from the fields the notification carries, since no full app record is
            // loaded here; the notification itself goes along to showAppLoading.
            MarketBizObject app = new MarketBizObject();
            app.setBiz_id(String.valueOf(notification.getPushBizId()));
            app.setBiz_short_name(notification.getPushBizName());
            app.setBiz_icon(notification.getPushBizIcon());
            app.setMs_view_type(notification.getPushBizView());
            app.setBiz_layout(notification.getPushBizLayout());

            showAppLoading(app, notification);
        } else {
            showNoInternet(false);
        }
    }

    @Override
    public void getJSON(int responseID, String json) {
        if (responseID == 12) {
            try {
                // On malformed JSON the list stays as it was, so a failed first load leaves the
                // screen empty while the super call below still hides the overlay.
                notificationsArray = marketManager.getNotificationArray(new JSONArray(json));
                fillNotifications();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called for every reply, not only code 12, so the overlay is hidden whatever the code and
        // a code 0 reply is reported as an error.
        super.getJSON(responseID, json);
    }

    class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(getActivity()).inflate(R.layout.market_notification_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bindList(notificationsArray.get(position));
        }

        @Override
        public int getItemCount() {
            return notificationsArray.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            ImageView featuredFavIcon;
            TextView featuredFavAppName, txtTime, txtMess;

            MyHolder(View itemView) {
                super(itemView);
                featuredFavIcon = itemView.findViewById(R.id.featuredFavIcon);
                featuredFavAppName = itemView.findViewById(R.id.featuredFavAppName);
                txtTime = itemView.findViewById(R.id.txtTime);
                txtMess = itemView.findViewById(R.id.txtMess);
            }

            void bindList(final PTNotificationObject item) {
                featuredFavAppName.setText(appHelpers.stripSlashes(item.getPushBizName()));
                txtMess.setText(appHelpers.stripSlashes(item.getMessage().trim()));
                // The send time is shown only when present, with the literal text "null" counting
                // as missing too; date and time are formatted separately from the same trimmed
                // value.
                if (!appHelpers.isNullOrEmpty(item.getSendTime()) && !item.getSendTime().equals("null")) {
                    txtTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(item.getSendTime().trim()), appHelpers.getFormatedTimeSQL(item.getSendTime().trim())));
                }
                // Without an icon URL no load starts and the view keeps its current image.
                if (!appHelpers.isNullOrEmpty(item.getPushBizIcon())) {
                    Picasso.with(TalnonorApplication.getAppContext()).load(item.getPushBizIcon()).transform(new RoundedCornersTransform(0.25f)).into(featuredFavIcon);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's own notification is captured at bind time, so the tap opens
                        // exactly that one.
                        openNotification(item);
                    }
                });
            }
        }
    }
}
