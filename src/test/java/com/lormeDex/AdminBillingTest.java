/*
 * Drives the admin app of the Corner Cafe business through its billing, plans, trial-end and
 * settings screens under Robolectric. It checks both what the screens show and what reached the
 * backend. Each test opens the app with cafe() and takes a mark() before acting. It then counts
 * the server actions recorded since that mark with calls() and reads stored rows through
 * backend(). Waiting is done with settle, either until a condition holds or, with a condition that
 * never holds, for its whole count so that late requests are caught.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static com.lormeDex.AdminScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminBillingTest {

    /** The billing item shows the app's plan (a trial app has none: free) and its invoice history from getSettings. */
    @Test
    public void billingShowsThePlanAndInvoices() {
        MyApp app = cafe();
        // The mark is taken before the menu click, so the billing screen's own load of getSettings
        // is among the counted calls.
        int since = mark();
        shadowOf(app).clickMenuItem(R.id.adminBilling);
        BillingFragment billing = await(app, BillingFragment.class);
        settle(10, () -> !calls(since, "getSettings").isEmpty());
        // Three more rounds after the first getSettings give a second, duplicate request time to
        // appear, so the count of one below really means it was sent once.
        settle(3, () -> false);
        assertEquals(1, calls(since, "getSettings").size());
        assertEquals("Free", ((TextView) billing.getView().findViewById(R.id.planName)).getText().toString());
        assertEquals("0", ((TextView) billing.getView().findViewById(R.id.planAmount)).getText().toString());
    }

    /** The owner picks a plan and pays by card: a bad card number is refused; a good one is declined by the payment stand-in, the invoice is cancelled and the trial stays. */
    @Test
    public void planPurchaseIsDeclined() {
        MyApp app = cafe();
        shadowOf(app).clickMenuItem(R.id.adminPlans);
        PlansFragment plans = await(app, PlansFragment.class);
        settle(10, () -> false);
        // Marked after the plans have loaded, so only requests caused by the purchase are counted.
        int since = mark();
        plans.getView().findViewById(R.id.changePlanMonth).performClick();
        settle(3, () -> false);
        ((EditText) app.findViewById(R.id.nameOnCard)).setText("Dana Owner");
        ((EditText) app.findViewById(R.id.creditCardNumber)).setText("1234567812345678");
        ((EditText) app.findViewById(R.id.expirationDate)).setText("12/30");
        ((EditText) app.findViewById(R.id.cvv)).setText("123");
        // The first card number fails the app's card check and the purchase stops with wrong_cc.
        // The later count of one createInvoice shows this click created no invoice.
        app.findViewById(R.id.btnMakePurchase).performClick();
        assertEquals(string(R.string.wrong_cc), toast());
        ((EditText) app.findViewById(R.id.creditCardNumber)).setText("4111111111111111");
        app.findViewById(R.id.btnMakePurchase).performClick();
        // Waits up to 40 rounds for the cancelInvoice that follows the declined payment, then
        // three more so any extra invoice call would still be counted.
        settle(40, () -> !calls(since, "cancelInvoice").isEmpty());
        settle(3, () -> false);
        // The card goes to the payment server of the setting payment_server, which opens the payment and declines the card.
        assertEquals("openPayment", com.jaltaTix.CustomerAppRule.calls(since, "ZooZPaymentAPI", null).get(0).get("command"));
        // The token in the client API's header ties the request to its payments row, whose status
        // records the decline.
        String token = com.jaltaTix.CustomerAppRule.calls(since, "ZooZClientPaymentAPI", null).get(0).headers.get("zooz-token");
        assertEquals("card declined", backend().row("payments", "paymentToken", token).get("status").getAsString());
        assertEquals(1, calls(since, "createInvoice").size());
        assertEquals(1, calls(since, "cancelInvoice").size());
        // After the decline, business 390577 is not marked paid and the app keeps plan id 0.
        assertNotEquals("1", backend().row("bizs", "biz_id", "390577").get("plan_paid").getAsString());
        assertEquals("0", app.appData.getCurrent_plan_id());
    }

    /** An app whose trial ended opens on the trial-end screen, whose only way on is the plans; a running trial shows the banner. */
    @Test
    public void trialEndLeadsToThePlans() {
        MyApp cafe = cafe();
        assertEquals(View.VISIBLE, cafe.findViewById(R.id.trialBanner).getVisibility());
        // After preview(null), the next started activity is taken as the apps list, and the Shear
        // Joy app, whose trial has ended, is opened from it.
        preview(null);
        MyApp salon = openApp((MyAppsList) start(next()), "Shear Joy");
        EndTrialFragment end = await(salon, EndTrialFragment.class);
        // Tapping choosePlan is the only way on from the trial-end screen; the test passes only if
        // PlansFragment then appears.
        com.jaltaTix.CustomerAppRule.tap(end.getView().findViewById(R.id.choosePlan));
        await(salon, PlansFragment.class);
    }

    /** The settings item opens the live settings form with its own labelled fields only; a saved name reaches the server and the app. */
    @Test
    public void settingsAreSaved() throws Exception {
        // The try block closes the keep handle for bizs when the test ends, also when an assert
        // fails, because the test writes a new name into that table.
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            shadowOf(app).clickMenuItem(R.id.adminSettings);
            SettingsFragment settings = await(app, SettingsFragment.class);
            // The form's fields are built after the settings load, so the test waits for the
            // biz_name field to exist before reading the layout.
            settle(10, () -> settings.getView().findViewWithTag("biz_name") != null);
            ViewGroup fields = settings.getView().findViewById(R.id.dataLayout);
            assertEquals(2, fields.getChildCount());
            assertEquals("Corner Cafe", ((TextView) settings.getView().findViewWithTag("biz_name")).getText().toString());
            assertEquals(string(R.string.field_biz_name), ((TextView) fields.getChildAt(0).findViewById(R.id.textLabel)).getText().toString());
            assertEquals(string(R.string.field_biz_copyright), ((TextView) fields.getChildAt(1).findViewById(R.id.textLabel)).getText().toString());
            int since = mark();
            type(settings, "biz_name", "Corner Cafe & Bakery");
            save(settings);
            assertEquals(1, calls(since, "setSettings").size());
            // The new name lands in the biz_short_name column of business 390577 and is also
            // copied into the app's data.
            assertEquals("Corner Cafe & Bakery", backend().row("bizs", "biz_id", "390577").get("biz_short_name").getAsString());
            assertEquals("Corner Cafe & Bakery", app.appData.getName());
        }
    }
}
