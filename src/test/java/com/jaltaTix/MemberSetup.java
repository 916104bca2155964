/*
 * Helpers shared by the member job tests. openAsMember sets ANDROID_ID to a fixed device id and
 * builds the routed shortcut intent. Given a server id, it also writes a local tbl_Customers row
 * and session values before the activity starts, so the app finds a verified member on launch; it
 * then closes the welcome panel. The click and tap helpers act on views and RecyclerView rows and
 * settle after each action. offline swaps the shadow network, and lastToast reads either a plain
 * toast or one with a custom view.
 */
package com.jaltaTix;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import devTools.appHelpers;
import devTools.dbUtils;

/**
 * Setup of custB's job tests (shop, coupons, loyalty, points, booking): opens a business from its shortcut with this
 * device already a verified member (the local tbl_Customers row and server id that the phone check of MembershipTest leaves).
 */
final class MemberSetup {

    /**
     * The same value serves as ANDROID_ID and as the local cust_id, so the row matches this
     * device.
     */
    static final String DEVICE = "robolectric-device";

    /**
     * The private constructor means the class is never instantiated.
     */
    private MemberSetup() {
    }

    static extendLayouts openAsMember(String bizId, String serverId) {
        Application app = RuntimeEnvironment.getApplication();
        // The id is set before route and start, so the app reads this device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        Intent layout = CustomerAppRule.route(CustomerAppRule.shortcut(bizId));
        // A null serverId opens the business as a non-member, with nothing written.
        if (serverId != null) {
            new dbUtils(app).dbExecuteSQL("insert or replace into tbl_Customers (cust_id,cust_biz_id,cust_first_name,cust_phone1,cust_email) values (?,?,?,?,?)",
                    DEVICE, bizId, "Chris Customer", "5550101", "chris@example.com");
            appHelpers.setSession("customer_server_id", serverId);
            appHelpers.setSession("validPhoneNumber", "5550101");
        }
        // The customer row and session values are already in place when the activity starts.
        extendLayouts a = CustomerAppRule.start(layout);
        // A first visit to a business with the welcome panel (biz_x) shows it over the home: "No thanks" closes it.
        CustomerAppRule.closePanels(a, com.talnonor.R.id.welcomeNoText2);
        return a;
    }

    static void click(android.view.View root, int id) {
        android.view.View v = root.findViewById(id);
        // The failure message gives the id's resource entry name.
        if (v == null) throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        v.performClick();
        // Every click is followed by ten settle rounds.
        CustomerAppRule.settle(10, () -> false);
    }

    static void click(android.app.Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Taps the row of the list showing the given text. */
    static void tap(android.support.v7.widget.RecyclerView list, String rowText) {
        tap(list, rowText, 0);
    }

    /** As tap, tapping the row's view with the id (0: the row itself); scrolls the list to each row as a person would. */
    static void tap(android.support.v7.widget.RecyclerView list, String rowText, int id) {
        // The adapter count is read again on each pass; a list without an adapter ends the loop at
        // once and fails.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // The list scrolls first because a RecyclerView has view holders only for rows it has
            // laid out, and findViewHolderForAdapterPosition returns null for the others.
            list.scrollToPosition(i);
            CustomerAppRule.settle(1, () -> false);
            android.support.v7.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A null rowText takes the first row that has a holder.
            if (row != null && (rowText == null || CustomerAppRule.texts(row.itemView).contains(rowText))) {
                CustomerAppRule.tap(id == 0 ? row.itemView : row.itemView.findViewById(id));
                CustomerAppRule.settle(6, () -> false);
                return;
            }
        }
        throw new AssertionError("no row " + rowText + " in " + CustomerAppRule.texts(list));
    }

    /** Every view with the id under root. */
    static java.util.List<android.view.View> all(android.view.View root, int id) {
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        // The walk is depth-first, parent before children, and the root itself counts.
        if (root.getId() == id) out.add(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) out.addAll(all(((android.view.ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** The device loses (or gets back) its network. */
    static void offline(boolean off) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Null active network info reads as no connection; otherwise the device gets a connected
        // Wi-Fi network.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(off ? null
                : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The text of the last toast, plain or the app's custom one (appHelpers.mess). */
    static String lastToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // With no toast shown yet, the result is an empty string.
        if (t == null) return "";
        // A toast without a custom view is a plain text toast.
        if (t.getView() == null) return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The texts of a custom toast view are joined with spaces.
        return String.join(" ", CustomerAppRule.toastTexts(t.getView()));
    }
}
