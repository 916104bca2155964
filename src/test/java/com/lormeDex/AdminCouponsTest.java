/*
 * Drives the admin app's coupon and loyalty-card screens under Robolectric and checks the results
 * against the shared backend and the customer-facing API. Each test opens the cafe app, shows a
 * list fragment, taps add, fills the form by view tag and saves. mark() is taken just before the
 * edits, so calls(since, name) counts only the server calls made by those saves. Successful saves
 * are confirmed by reading the customer side back through appApi. The rules test instead checks
 * toasts and the dialog, and that no editCoupon call was made.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static com.lormeDex.AdminScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import devTools.appApi;
import devTools.appHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminCouponsTest {

    /**
     * Formats the date fromToday days from now as the current epoch seconds plus fromToday *
     * 86400; for example, day(30) is now + 2,592,000 s. The long literal makes the product a long,
     * so large offsets can't overflow an int.
     */
    private static String day(int fromToday) {
        return appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000 + fromToday * 86400L);
    }

    /** The owner adds a coupon (and confirms its activation); the customer app's coupon list loads it. */
    @Test
    public void addedCouponReachesTheCustomerApp() throws Exception {
        MyApp app = cafe();
        CouponsFragment list = show(app, CouponsFragment.class, null);
        // The seeded coupon must be listed before the add, which shows the list loaded from the
        // backend.
        assertTrue(texts(list.getView()).contains("2 for 1 coffee"));
        add(app);
        CouponFragment form = await(app, CouponFragment.class);
        // The mark is taken after the form opens, so only calls caused by the save below are
        // counted.
        int since = mark();
        type(form, "md_head", "Free muffin");
        type(form, "md_desc", "With any coffee");
        // The coupon starts today and ends in 30 days, so the end-after-start rule passes.
        type(form, "1_valid_field", day(0));
        type(form, "2_valid_field", day(30));
        save(form);
        // Saving asks the owner to confirm activation. Only the part of the dialog text before the
        // first '|' is compared.
        assertEquals(string(R.string.activate_coupon_mess), dialogText().split("\\|")[0]);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Exactly one editCoupon call is expected: the positive answer sends the coupon once.
        assertEquals(1, calls(since, "editCoupon").size());
        await(app, CouponsFragment.class);
        StringBuilder names = new StringBuilder();
        // Headers are joined with ';' so that a failing assertion prints every coupon the customer
        // API returned.
        for (PTCouponObject c : appApi.get_coupons("390577", "-1", "", "", RuntimeEnvironment.getApplication())) names.append(c.getHeader()).append(';');
        assertTrue(names.toString(), names.toString().contains("Free muffin"));
    }

    /** Rules: the end must follow the start, and selling a coupon needs the shop plan (group 4): the owner is sent to the plans. */
    @Test
    public void couponDatesAndSellingNeedTheirRules() {
        MyApp app = cafe();
        show(app, CouponsFragment.class, null);
        add(app);
        CouponFragment form = await(app, CouponFragment.class);
        int since = mark();
        type(form, "md_head", "Late deal");
        type(form, "1_valid_field", day(5));
        // An end date three days before the start must be refused with a toast.
        type(form, "2_valid_field", day(2));
        save(form);
        assertEquals(string(R.string.end_date_error), toast());

        // A valid end date lets the next saves get past the date rule and reach the selling rules.
        // The untagged lines then turn md_bool2 off, turn selling on, pick the first coupon type
        // and set the discount type to position 1.
        type(form, "2_valid_field", day(9));
        ((SwitchCompat) form.getView().findViewWithTag("md_bool2")).setChecked(false);
        ((SwitchCompat) form.getView().findViewWithTag("sell_coupon")).setChecked(true);
        ((RadioButton) form.getView().findViewWithTag("1_coupon_type")).setChecked(true);
        ((Spinner) form.getView().findViewById(R.id.discountType)).setSelection(1);
        save(form);
        // With selling on, the discount at position 1 and no price typed, the save stops at the
        // sell-price rule.
        assertEquals(string(R.string.sell_price_error), toast());
        ((Spinner) form.getView().findViewById(R.id.discountType)).setSelection(0);
        // At discount position 0 the price rule passes and the plan check is reached, which
        // refuses selling for this app.
        save(form);
        assertTrue(dialogText(), dialogText().contains(string(R.string.cant_sell_coupons)));
        // The refusal also switches selling back off.
        assertTrue(!((SwitchCompat) form.getView().findViewWithTag("sell_coupon")).isChecked());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer leads to the plans screen instead of saving.
        await(app, PlansFragment.class);
        // None of the three refused saves reached the server.
        assertEquals(0, calls(since, "editCoupon").size());
    }

    /** The owner adds a loyalty card (RewardFragment); the customer app's loyalty cards load it. */
    @Test
    public void addedLoyaltyCardReachesTheCustomerApp() throws Exception {
        MyApp app = cafe();
        RewardsFragment list = show(app, RewardsFragment.class, null);
        // The message lists the visible texts if the seeded card is missing.
        assertTrue(texts(list.getView()).toString(), texts(list.getView()).contains("Coffee card"));
        add(app);
        RewardFragment form = await(app, RewardFragment.class);
        int since = mark();
        type(form, "header", "Cake card");
        // The card gets six stamps; the plus program type is checked on the untagged line below
        // before saving.
        type(form, "stamp_number", "6");
        ((RadioButton) form.getView().findViewWithTag("plus_program_type")).setChecked(true);
        save(form);
        // A successful save sends exactly one saveLoyaltyStamps call.
        assertEquals(1, calls(since, "saveLoyaltyStamps").size());
        await(app, RewardsFragment.class);
        StringBuilder names = new StringBuilder();
        for (PTLoyaltyObject card : appApi.get_loyalty("390577", RuntimeEnvironment.getApplication())) names.append(card.getHeader()).append(';');
        assertTrue(names.toString(), names.toString().contains("Cake card"));
    }
}
