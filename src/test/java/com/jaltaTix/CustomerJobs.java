package com.jaltaTix;

import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import devTools.dbUtils;

/** Setup of the push, personal-zone, document, form, map, contact, prize, location and chat tests (custC). */
final class CustomerJobs {

    private CustomerJobs() {
    }

    /** This device is customer 3001 of Corner Cafe in the backend's data. */
    static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** Locally, the customer has verified its phone with the business (after ShortCut has made the tables). */
    static void member(String bizId) {
        new dbUtils(RuntimeEnvironment.getApplication()).dbExecuteSQL("insert or replace into tbl_Customers (cust_id,cust_biz_id,cust_first_name,cust_phone1)"
                + " values ('robolectric-device'," + bizId + ",'Chris Customer','5550101')");
    }

    /** Opens the business from its shortcut as its verified member. */
    static extendLayouts open(String bizId) {
        return open(CustomerAppRule.shortcut(bizId), bizId);
    }

    static extendLayouts open(Intent shortcut, String bizId) {
        device();
        Intent layout = CustomerAppRule.route(shortcut);
        member(bizId);
        layout.setClassName(layout.getComponent().getPackageName(), "com.jaltaTix.Layout2"); // TEMP until Layout1 opens
        layout.putExtra("ms_view_type", "Menu"); // TEMP
        return CustomerAppRule.start(layout);
    }
}
