/*
 * Opens a business as an already verified member and reads or taps what it shows. open sets the
 * device id, lets CustomerAppRule.route run ShortCut, inserts the member row, then starts the
 * layout. The order matters: the row can be written only after ShortCut has made the tables, and
 * it must exist before the layout starts. find and tap locate views by their exact visible text,
 * and toasts collects toast texts.
 */
package com.jaltaTix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import devTools.dbUtils;

/** Setup of the push, personal-zone, document, form, map, contact, prize, location and chat tests (custC). */
final class CustomerJobs {

    private CustomerJobs() {
    }

    /** This device is customer 3001 of Corner Cafe in the backend's data. */
    static void device() {
        // Writes the same id that route would otherwise set, but always, even when an id is
        // already set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** Locally, the customer has verified its phone with the business (after ShortCut has made the tables). */
    static void member(String bizId) {
        // insert or replace keeps a single row when a business is opened more than once.
        new dbUtils(RuntimeEnvironment.getApplication()).dbExecuteSQL("insert or replace into tbl_Customers (cust_id,cust_biz_id,cust_first_name,cust_phone1)"
                + " values ('robolectric-device'," + bizId + ",'Chris Customer','5550101')");
    }

    /** Opens the business from its shortcut as its verified member. */
    static extendLayouts open(String bizId) {
        return open(CustomerAppRule.shortcut(bizId), bizId);
    }

    static extendLayouts open(Intent shortcut, String bizId) {
        // member runs between route and start. Its table exists only after ShortCut, and the
        // layout has to see the member when it starts.
        device();
        Intent layout = CustomerAppRule.route(shortcut);
        member(bizId);
        return CustomerAppRule.start(layout);
    }

    /** The texts of the toasts shown so far (appHelpers.mess draws its own toast view). */
    static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts with no custom view add no text.
            out.addAll(t.getView() != null ? CustomerAppRule.toastTexts(t.getView()) : new ArrayList<String>());
        }
        return out;
    }

    /** Taps the view with the id (e.g. a row's card) in the row that shows the text. */
    static void tap(View root, String text, int id) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + CustomerAppRule.texts(root));
        while (v.findViewById(id) == null && v.getParent() instanceof View) v = (View) v.getParent();
        CustomerAppRule.tap(v.findViewById(id));
        CustomerAppRule.settle(5, () -> false);
    }

    static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // Needs exact text that is also seen, and returns the first match in depth-first order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && CustomerAppRule.seen(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
