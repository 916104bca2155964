/*
 * Checks the owner's dashboard, the edit/promote hub, the store-listing form and the customer
 * preview under Robolectric. It uses the seeded cafe app and, for the listing, the Pulse Gym app.
 * Values are read only from views the user can see, via text(). Charts are checked through the
 * HTML that the WebView shadows record from loadDataWithBaseURL. Server effects are checked
 * through the call log after mark() and through the backend rows; the listing test changes a bizs
 * row inside keep.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnonor.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dashboard and statistics, the edit/promote/engage hub, store-listing submission, preview as a customer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminDashboardTest {

    /** The text of a view that a person sees. */
    private static String text(View root, int id) {
        // Fails when the view isn't shown, so a value that is set but hidden can't pass.
        assertTrue(com.jaltaTix.CustomerAppRule.seen(root.findViewById(id)));
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dashboard flips to the statistics page: store status, revenue, installs, counters and the charts' data. */
    @Test
    public void dashboardStatistics() {
        MyApp app = cafe();
        View page = screen(app).getView();
        assertEquals("Corner Cafe", text(page, R.id.appName));
        // dot1 flips to the statistics page, and settle waits its full 3 rounds for the page to
        // fill.
        com.jaltaTix.CustomerAppRule.tap(page.findViewById(R.id.dot1));
        settle(3, () -> false);
        assertEquals(string(R.string.stats_not_published), text(page, R.id.androidIconLabel));
        assertEquals(string(R.string.stats_not_published), text(page, R.id.iosIconLabel));
        assertEquals("310", text(page, R.id.revenueTotal));
        assertEquals("$", text(page, R.id.revenueCurrency));
        assertEquals("42", text(page, R.id.installTotal));
        assertEquals("100", text(page, R.id.pushTotal));
        assertEquals("5", text(page, R.id.couponTotal));
        // The installs chart's HTML must hold today's row with 42 installs, the same total shown
        // in installTotal.
        String installs = shadowOf((WebView) page.findViewById(R.id.webView_installs)).getLastLoadDataWithBaseURL().data;
        assertTrue(installs.contains("['" + LocalDate.now() + "',42.0,0.0],"));
        String top = shadowOf((WebView) page.findViewById(R.id.webView_topScreen)).getLastLoadDataWithBaseURL().data;
        assertTrue(top.contains("About us"));
        // No ##data## placeholder may remain in the top-screens chart's HTML.
        assertFalse(top.contains("##data##"));

        com.jaltaTix.CustomerAppRule.tap(page.findViewById(R.id.dot0));
        settle(3, () -> false);
        com.jaltaTix.CustomerAppRule.tap(page.findViewById(R.id.editApp));
        // The edit button opens the hub in "edit" mode.
        assertEquals("edit", await(app, EditFragment.class).getArguments().getString("mType"));
    }

    /** The hub's tabs; publishing needs a paid plan, so a trial app is sent to the plans. */
    @Test
    public void hubTabsAndThePlanGateOfPublishing() {
        MyApp app = cafe();
        // The promote button opens the same hub, with its promote icons shown.
        com.jaltaTix.CustomerAppRule.tap(screen(app).getView().findViewById(R.id.promoteApp));
        EditFragment hub = await(app, EditFragment.class);
        View v = hub.getView();
        assertEquals(string(R.string.promote_app), text(v, R.id.headerLabel));
        assertEquals(View.VISIBLE, v.findViewById(R.id.promoteIcons).getVisibility());
        com.jaltaTix.CustomerAppRule.tap(v.findViewById(R.id.ic_edit));
        assertEquals(string(R.string.edit_app), text(v, R.id.headerLabel));
        assertEquals(View.VISIBLE, v.findViewById(R.id.secAboutAs).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.secModule3).getVisibility());

        // The cafe's plan id is 0, so tapping publish sends the owner to the plans.
        assertEquals("0", app.appData.getCurrent_plan_id());
        com.jaltaTix.CustomerAppRule.tap(v.findViewById(R.id.publishLabel));
        await(app, PlansFragment.class);
        // Pressing back twice returns through the hub to the dashboard.
        app.onBackPressed();
        await(app, EditFragment.class);
        app.onBackPressed();
        await(app, ManageFragment.class);
    }

    /** The owner of a paid app opens the store listing (its own labelled fields) from the hub, edits it and saves it to the server. */
    @Test
    public void storeListingSubmission() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            // No purchase can succeed here: the test's own set-up gives Pulse Gym a paid plan.
            backend().row("bizs", "biz_id", "390579").addProperty("plan_id", "2");
            backend().row("bizs", "biz_id", "390579").addProperty("plan_paid", "1");
            // The test logs in as the gym's owner only after the plan is set, so the app loads as
            // paid.
            MyApp app = openApp(login(preview(null), "coach@example.com", "coach123"), "Pulse Gym");
            com.jaltaTix.CustomerAppRule.tap(screen(app).getView().findViewById(R.id.editApp));
            EditFragment hub = await(app, EditFragment.class);
            com.jaltaTix.CustomerAppRule.tap(hub.getView().findViewById(R.id.publishLabel));
            SubmissionFragment form = await(app, SubmissionFragment.class);
            // The listing fields are built after their data loads, so the test waits until the
            // description field exists.
            settle(10, () -> form.getView().findViewWithTag("app_description") != null);
            TextView description = (TextView) form.getView().findViewWithTag("app_description");
            assertTrue(com.jaltaTix.CustomerAppRule.seen(description));
            assertEquals("Classes every day.", description.getText().toString());
            java.util.List<String> seen = texts(form.getView());
            // Each of these field labels must appear on the form.
            for (int label : new int[]{R.string.field_biz_icon, R.string.field_biz_info, R.string.field_app_description, R.string.field_store_keywords}) {
                assertTrue(seen.contains(string(label)));
            }
            type(description, "Classes every day, trainers on call.");
            int since = mark();
            // menu_label_10 labels the save action. The test waits for setStoreListing, then five
            // more rounds for the reply.
            com.jaltaTix.CustomerAppRule.tap(find(form.getView(), string(R.string.menu_label_10)));
            settle(20, () -> !calls(since, "setStoreListing").isEmpty());
            settle(5, () -> false);
            // The call must carry the edited description, and the backend row must store it.
            assertEquals("Classes every day, trainers on call.", calls(since, "setStoreListing").get(0).get("app_description"));
            assertEquals("Classes every day, trainers on call.", backend().row("bizs", "biz_id", "390579").get("app_description").getAsString());
        }
    }

    /** The preview item opens the app as its customers see it, signed in as the app manager guest. */
    @Test
    public void previewTheAppAsACustomer() {
        MyApp app = cafe();
        int since = mark();
        // The adminPreview menu item must start the customer Layout1 activity with this app's
        // biz_id and modID 1.
        shadowOf(app).clickMenuItem(R.id.adminPreview);
        Intent layout = next();
        assertEquals("com.jaltaTix.Layout1", layout.getComponent().getClassName());
        assertEquals("390577", layout.getStringExtra("biz_id"));
        assertEquals("1", layout.getStringExtra("modID"));
        com.jaltaTix.extendLayouts customerApp = com.jaltaTix.CustomerAppRule.start(layout);
        assertNotNull(com.jaltaTix.CustomerAppRule.screen(customerApp));
        // Starting the customer app must call user_api, which is recorded in the customer rule's
        // log after the mark.
        assertFalse(com.jaltaTix.CustomerAppRule.calls(since, "user_api", null).isEmpty());
    }
}
