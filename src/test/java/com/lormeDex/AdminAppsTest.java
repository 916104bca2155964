/*
 * Robolectric tests of the admin app's own flows, each reaching the app through AdminAppRule's
 * chain of install, AdminPreview, login, the app list and MyApp. The app list is checked for
 * search, for opening an app's dashboard, and for the gates set by a trial that has ended or by an
 * unbilled reseller. Two tests skip the login screen by setting the admin session values first,
 * then follow the activities a notification starts, one after another through next and start.
 * Backend rows a test changes are set back in a finally block, because all tests share one
 * backend.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.biz.dataManagement.PTCustomer;
import com.google.gson.JsonObject;
import com.talnonor.R;

import devTools.appHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** List, search and open my apps (with the trial-end and reseller gates); open a chat or push from a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminAppsTest {

    /** The list shows the owner's apps, the search filters them by name, a tap opens the app's dashboard. */
    @Test
    public void listSearchAndOpenAnApp() {
        MyAppsList list = login(preview(null), OWNER, PASSWORD);
        View apps = list.findViewById(R.id.appsList);
        assertNotNull(find(apps, "Corner Cafe"));
        assertNotNull(find(apps, "Shear Joy"));

        // The search view is reached through its menu item, as a person opens it.
        org.robolectric.Shadows.shadowOf(list).clickMenuItem(R.id.adminSearch);
        // Filtering happens as the query changes, without submitting; the upper-case query still
        // matches, so the match ignores case.
        list.searchView.setQuery("SHEAR", false);
        settle(3, () -> false);
        assertNull(find(apps, "Corner Cafe"));
        assertNotNull(find(apps, "Shear Joy"));
        list.searchView.setQuery("pizza", false);
        settle(3, () -> false);
        // A query matching no app shows the no-result view.
        assertTrue(com.jaltaTix.CustomerAppRule.seen(list.findViewById(R.id.noSearchResult)));
        // Closing the search clears the query, so the full list returns.
        list.findViewById(R.id.search_close_btn).performClick();
        settle(3, () -> false);
        assertNotNull(find(apps, "Corner Cafe"));

        // Marked before the tap, so the getAppData call is the first one the open makes.
        int since = mark();
        MyApp app = openApp(list, "Corner Cafe");
        assertEquals("390577", calls(since, "getAppData").get(0).get("bizid"));
        assertTrue(screen(app) instanceof ManageFragment);
        assertEquals("Corner Cafe", ((android.widget.TextView) app.findViewById(R.id.appName)).getText().toString());
        // The app is on a trial, so its dashboard shows the trial banner.
        assertEquals(View.VISIBLE, app.findViewById(R.id.trialBanner).getVisibility());
    }

    /** Gate: an app whose trial has ended opens on the trial-end screen, which offers only the plans. */
    @Test
    public void trialEndedAppOpensOnlyThePlans() {
        MyApp app = owner("Shear Joy");
        assertTrue(screen(app) instanceof EndTrialFragment);
        // The app's data reports status "0", and the preview menu item is hidden.
        assertEquals("0", app.appData.getBiz_status());
        assertFalse(app.mPreviewItem.isVisible());
    }

    /** Gate: an owner of an unbilled reseller cannot create a second app. */
    @Test
    public void unbilledResellerCannotCreateApps() {
        JsonObject owner = backend().row("owners", "username", OWNER);
        // Ties the owner to reseller 12 for this test only; the finally block puts the field back
        // to "0".
        owner.addProperty("reseller_id", "12");
        try {
            MyAppsList list = login(preview(null), OWNER, PASSWORD);
            View fab = list.findViewById(R.id.fab);
            // The create button is hidden; the click is forced to show that its handler refuses
            // too, with a toast and no start.
            assertEquals(View.GONE, fab.getVisibility());
            fab.performClick();
            assertEquals(string(R.string.reseller_buy_plan), toast());
            assertNull(started());
        } finally {
            owner.addProperty("reseller_id", "0");
        }
    }

    /** A chat notification (ShortCut of the admin build) logs in by itself and opens that customer's chat. */
    @Test
    public void chatNotificationOpensTheCustomersChat() {
        install();
        // With these admin session values set, AdminPreview logs in by itself instead of showing
        // the login box.
        appHelpers.setSession("AdminEmail", OWNER);
        appHelpers.setSession("AdminPassword", PASSWORD);
        appHelpers.setSession("AdminLoginType", "1");
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), com.global.ShortCut.class);
        notification.putExtra("chat_id", "5");
        notification.putExtra("biz_id", "390577");
        notification.putExtra("CustDeviceId", "3001");
        Robolectric.buildActivity(com.global.ShortCut.class, notification).setup();
        // ShortCut's only visible result is the AdminPreview intent it queues.
        Intent preview = next();
        assertEquals(AdminPreview.class.getName(), preview.getComponent().getClassName());
        start(preview);
        // The preview's start is built here; it should be the app list, which then queues MyApp.
        start(next());
        // Marked before MyApp starts, so the getCustomer call it makes comes first.
        int since = mark();
        MyApp app = myApp(next());
        ChatFragment chat = await(app, ChatFragment.class);
        assertEquals("3001", calls(since, "getCustomer").get(0).get("custid"));
        // The chat receives the customer as a serialized argument loaded by that call.
        PTCustomer customer = (PTCustomer) chat.getArguments().getSerializable("customer_data");
        assertEquals("Chris Customer", customer.getCust_first_name());
        // MyApp sets result code 6 when it opens the chat this way.
        assertEquals(6, org.robolectric.Shadows.shadowOf(app).getResultCode());
    }

    /** A push notification opens the app's dashboard with the push message. */
    @Test
    public void pushNotificationShowsItsMessage() {
        install();
        appHelpers.setSession("AdminEmail", OWNER);
        appHelpers.setSession("AdminPassword", PASSWORD);
        appHelpers.setSession("AdminLoginType", "1");
        Bundle extras = new Bundle();
        extras.putString("push_id", "9");
        extras.putString("biz_id", "390577");
        // The message extra's key is read exactly as spelled here.
        extras.putString("mesage", "New order from Chris");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AdminPreview.class).putExtras(extras);
        Robolectric.buildActivity(AdminPreview.class, in).setup();
        start(next());
        // The auto-login queues the app list, and the list queues MyApp, so both are started in
        // turn.
        MyApp app = myApp(next());
        assertTrue(screen(app) instanceof ManageFragment);
        assertEquals("New order from Chris", toast());
        // Once the message has been shown, the app data no longer flags an open push.
        assertFalse(app.appData.isOpenPush());
    }
}
