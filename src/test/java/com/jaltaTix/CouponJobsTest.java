/*
 * Drives the customer app under Robolectric to check coupon claims, paid coupons, loyalty-card
 * stamps and the points shop. Each test compares what screens and toasts show with rows in the
 * local database (dbUtils) and in the backend Store. A test takes the Store from
 * CustomerAppRule.backend, opens the business through MemberSetup.openAsMember, and moves between
 * screens with openScreen, await and taps. Between steps it calls settle, so background requests
 * and the main looper finish before any assertion reads state.
 */
package com.jaltaTix;

import static com.jaltaTix.MemberSetup.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;
import devTools.appHelpers;
import devTools.dbUtils;

/** Coupons, loyalty cards and the points shop, on Corner Cafe (390577) for its customer 3001. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    /**
     * Opens the coupon list as a tap on module "26" would, taps the row showing the header text,
     * and waits until the coupon's detail fragment is the screen.
     */
    private Coupons_Info_Fragment openCoupon(extendLayouts a, String header) {
        Coupons_Fragment list = CustomerAppRule.openScreen(a, Coupons_Fragment.class, "26", "Coupons");
        tap(list.getView().findViewById(R.id.listCoupons), header);
        return CustomerAppRule.await(a, Coupons_Info_Fragment.class);
    }

    @Test
    public void claimShowCodeThenUnclaim() {
        Store st = CustomerAppRule.backend();
        extendLayouts a = openAsMember("390577", "3001");
        openCoupon(a, "2 for 1 coffee");
        click(a, R.id.floatingButtonIcon);
        // Waits up to 20 rounds for the claimed toast. If it never comes, the next assert fails
        // and shows the toast that did appear.
        CustomerAppRule.settle(20, () -> lastToast().equals(text(R.string.menu_label_228)));
        assertEquals(text(R.string.menu_label_228), lastToast());
        dbUtils db = new dbUtils(a);
        // The local redeem code must start with the coupon id 501 and equal the code the backend
        // stored for the claim, so the phone and the business hold the same code.
        String code = db.dbGetString("select redeem_code from tbl_coupons where cou_id=501");
        assertTrue(code.startsWith("501"));
        assertEquals(code, st.rows("coupon_claims", "coupon_id", "501").get(0).get("redeem_code").getAsString());

        // Opened again, the coupon shows its code and QR, and the button unclaims it.
        a.onBackPressed();
        openCoupon(a, "2 for 1 coffee");
        // A supplier that is always false makes settle run all 10 rounds, giving the reopened
        // screen time to load the claimed state before its views are read.
        CustomerAppRule.settle(10, () -> false);
        assertEquals(code, ((TextView) a.findViewById(R.id.cuponCodeNumber)).getText().toString());
        assertEquals(text(R.string.menu_label_123), ((TextView) a.findViewById(R.id.cuponCodeLabel)).getText().toString());
        // A free claimed coupon shows no pay-now text in its code area.
        assertFalse(CustomerAppRule.texts(a.findViewById(R.id.cuponCodeLayout)).contains(text(R.string.pay_now)));
        click(a, R.id.unclaimBtn);
        CustomerAppRule.settle(20, () -> lastToast().equals(text(R.string.menu_label_198)));
        // Unclaiming has to remove the claim both from tbl_coupons and from the backend's
        // coupon_claims.
        assertEquals(0, db.dbGetInt("select count(*) from tbl_coupons where cou_id=501"));
        assertTrue(st.rows("coupon_claims", "coupon_id", "501").isEmpty());
    }

    /** Claimed meanwhile from another phone: claiming here again moves the claim to this phone's code, which the business can redeem. */
    @Test
    public void claimAgainWithANewCodeKeepsThePhonesCode() {
        Store st = CustomerAppRule.backend();
        extendLayouts a = openAsMember("390577", "3001");
        openCoupon(a, "2 for 1 coffee");
        // Puts in a claim for the same coupon and customer with a different code before the tap,
        // as if it had been made from another phone.
        st.insert("coupon_claims", com.google.gson.JsonParser.parseString("{\"claim_id\":\"9\",\"coupon_id\":\"501\",\"biz_id\":\"390577\",\"cust_id\":\"3001\","
                + "\"redeem_code\":\"501000001\",\"redeem_date\":\"\"}").getAsJsonObject());
        click(a, R.id.floatingButtonIcon);
        CustomerAppRule.settle(20, () -> lastToast().equals(text(R.string.menu_label_228)));
        // Exactly one claim row remains and it carries this phone's local code, so the claim was
        // replaced rather than added.
        assertEquals(1, st.rows("coupon_claims", "coupon_id", "501").size());
        assertEquals(new dbUtils(a).dbGetString("select redeem_code from tbl_coupons where cou_id=501"),
                st.rows("coupon_claims", "coupon_id", "501").get(0).get("redeem_code").getAsString());
        // Removes the claims for 501 so that none are left in the Store after this test.
        st.rows("coupon_claims", "coupon_id", "501").forEach(c -> st.remove("coupon_claims", c));
    }

    @Test
    public void paidCouponGoesToTheCartAndCheckout() {
        Store st = CustomerAppRule.backend();
        // deepCopy leaves row 501 unchanged. The copy differs only in id 509, its header and price
        // 5, which makes it a paid coupon.
        com.google.gson.JsonObject paid = st.row("coupons", "recordID", "501").deepCopy();
        paid.addProperty("recordID", "509");
        paid.addProperty("cuponHeader", "Cake voucher");
        paid.addProperty("price", "5");
        st.insert("coupons", paid);
        extendLayouts a = openAsMember("390577", "3001");
        openCoupon(a, "Cake voucher");
        click(a, R.id.floatingButtonIcon);
        // A paid coupon starts ActionPopUp and adds one tbl_cart row with cart_order_id 0 instead
        // of claiming. The empty claims check for 509 confirms nothing reached the backend.
        CustomerAppRule.settle(10, () -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ActionPopUp.class.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new dbUtils(a).dbGetInt("select count(*) from tbl_cart where cart_order_id=0"));
        assertTrue(st.rows("coupon_claims", "coupon_id", "509").isEmpty());
    }

    @Test
    public void claimRefusedOffline() {
        extendLayouts a = openAsMember("390577", "3001");
        openCoupon(a, "2 for 1 coffee");
        // Offline is switched off in finally, so a failing click cannot leave it on for later
        // tests.
        MemberSetup.offline(true);
        try {
            click(a, R.id.floatingButtonIcon);
        } finally {
            MemberSetup.offline(false);
        }
        assertEquals(text(R.string.menu_label_230), lastToast());
        // Counts every tbl_coupons row, not only 501, so a refused claim may store nothing
        // locally.
        assertEquals(0, new dbUtils(a).dbGetInt("select count(*) from tbl_coupons"));
    }

    @Test
    public void loyaltyCardStampsAndRewardCode() {
        extendLayouts a = openAsMember("390577", "3001");
        LoyaltyCards_Fragment list = CustomerAppRule.openScreen(a, LoyaltyCards_Fragment.class, "6", "Loyalty");
        // The texts list is passed as the failure message, so a failure shows what the list
        // actually displayed.
        assertTrue(CustomerAppRule.texts(list.getView()).toString(), CustomerAppRule.texts(list.getView()).contains("3/9 stamps"));
        tap(list.getView().findViewById(R.id.listLoyalty), "Coffee card");
        Loyalty_Info_Fragment card = CustomerAppRule.await(a, Loyalty_Info_Fragment.class);
        CustomerAppRule.settle(6, () -> false);
        // Stamps 1 to 9 each show their number, and the card also shows the text 556677 from the
        // data.
        assertTrue(CustomerAppRule.texts(card.getView()).containsAll(java.util.List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "556677")));
        assertTrue(MemberSetup.all(card.getView(), R.id.stamp_free_Wrapper).stream().anyMatch(CustomerAppRule::seen));

        // The current stamp (the 4th) tells the customer to show it to the business.
        android.view.View current = null;
        // Keeps the last visible current-stamp wrapper. If none is visible, current stays null and
        // the tap fails, because seen(null) is false.
        for (android.view.View v : MemberSetup.all(card.getView(), R.id.stamp_current_Wrapper))
            if (v.getVisibility() == android.view.View.VISIBLE) current = v;
        CustomerAppRule.tap(current);
        CustomerAppRule.settle(3, () -> false);
        assertTrue(lastToast().contains("Corner Cafe"));
    }

    /** A card with no stamps yet (Shear Joy's, for its customer 3002) shows its empty stamp grid. */
    @Test
    public void cardWithNoStampsYetShowsItsStamps() {
        extendLayouts a = openAsMember("390578", "3002");
        LoyaltyCards_Fragment list = CustomerAppRule.openScreen(a, LoyaltyCards_Fragment.class, "6", "Loyalty");
        tap(list.getView().findViewById(R.id.listLoyalty), "Style club");
        Loyalty_Info_Fragment card = CustomerAppRule.await(a, Loyalty_Info_Fragment.class);
        CustomerAppRule.settle(6, () -> false);
        // A card with no stamps still shows a visible current-stamp wrapper.
        assertTrue(MemberSetup.all(card.getView(), R.id.stamp_current_Wrapper).stream().anyMatch(CustomerAppRule::seen));
    }

    /** A points-shop prize not yet redeemed opens from the personal zone; giving it back returns its points. */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
    public void prizeIsGivenBackForItsPoints() {
        Store st = CustomerAppRule.backend();
        // Adds an unredeemed points_redeem benefit worth 150 points for item 702, which the
        // personal zone lists as "Free breakfast".
        st.insert("benefits", com.google.gson.JsonParser.parseString("{\"benefit_id\":\"4003\",\"biz_id\":\"390577\",\"cust_id\":\"3001\",\"benefit_type\":\"points_redeem\","
                + "\"benefit_date\":\"2026-12-02 10:00:00\",\"item_id\":\"702\",\"points\":\"150\",\"redeemed\":\"0\"}").getAsJsonObject());
        extendLayouts a = openAsMember("390577", "3001");
        PersonalZone_Fragment zone = PersonalZoneJobsTest.zone(a);
        CustomerAppRule.tap(CustomerJobs.find(zone.getView(), "Free breakfast"));
        Loyalty_Info_Fragment card = CustomerAppRule.await(a, Loyalty_Info_Fragment.class);
        // The balance is read from the session before giving the prize back. Afterwards it must be
        // higher by exactly the benefit's 150 points.
        int before = Integer.parseInt(appHelpers.getSession("points_balance"));
        CustomerAppRule.tap(CustomerJobs.find(card.getView(), text(R.string.give_back_prize)));
        // Giving the prize back leaves the detail screen, so waiting for another screen marks the
        // end.
        CustomerAppRule.settle(20, () -> !(CustomerAppRule.screen(a) instanceof Loyalty_Info_Fragment));
        assertNull(st.row("benefits", "benefit_id", "4003"));
        assertEquals(before + 150, Integer.parseInt(appHelpers.getSession("points_balance")));
    }

    @Test
    public void pointsShop_claimPrize_andTooExpensive() {
        Store st = CustomerAppRule.backend();
        extendLayouts a = openAsMember("390577", "3001");
        PointsShop_Fragment shop = CustomerAppRule.openScreen(a, PointsShop_Fragment.class, "18", "Points");
        int before = Integer.parseInt(appHelpers.getSession("points_balance"));
        RecyclerView grid = shop.getView().findViewById(R.id.gridview);

        tap(grid, "Free breakfast", R.id.buyNow);
        // The refusal is expected only when before − 150 ≤ 0. For example, a balance of 150 gives
        // 0 and expects the toast, while 400 leaves this tap unchecked.
        if (before - 150 <= 0) assertEquals(text(R.string.not_enough_points), lastToast());

        tap(grid, "Free cookie", R.id.buyNow);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm dialog's visible texts in order: name, description, price as "50 " plus the
        // points label, and two button labels.
        assertEquals(java.util.List.of("Free cookie", "Any cookie from the counter", "50 " + text(R.string.points), text(R.string.menu_label_60), text(R.string.menu_label_40)),
                CustomerAppRule.texts(d.getWindow().getDecorView()));
        CustomerAppRule.tap(d.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        CustomerAppRule.settle(20, () -> lastToast().equals(text(R.string.benefit_yours)));
        assertEquals(text(R.string.benefit_yours), lastToast());
        // Confirming takes 50 points off the session balance. Index 0 counts every request the
        // backend has recorded, and exactly one of them must be claimFromPointsShop.
        assertEquals(before - 50, Integer.parseInt(appHelpers.getSession("points_balance")));
        assertEquals(1, CustomerAppRule.calls(0, "user_api", "claimFromPointsShop").size());
        assertFalse(st.rows("benefits", "benefit_type", "points_redeem").isEmpty());
    }

    @Test
    public void unverifiedCustomerIsAskedToRegister() {
        // A null customer id opens the business with no verified customer.
        extendLayouts a = openAsMember("390577", null);
        PointsShop_Fragment shop = CustomerAppRule.openScreen(a, PointsShop_Fragment.class, "18", "Points");
        // Recording the request count first means only requests made after the tap are checked: no
        // claim is sent, and a dialog is shown instead.
        int since = CustomerAppRule.backend().requests().size();
        tap(shop.getView().findViewById(R.id.gridview), "Free cookie", R.id.buyNow);
        assertTrue(CustomerAppRule.calls(since, "user_api", "claimFromPointsShop").isEmpty());
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }
}
