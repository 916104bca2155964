/*
 * Robolectric tests open the old market's Main activity with different "layout" extras and walk
 * its screens: featured apps, business info and its rating dialog, categories, business lists,
 * coupons, and the notifications list. A tap usually only fires an intent. The test reads that
 * intent with getNextStartedActivity, checks its extras, and starts the next Main from it. Backend
 * requests are counted from mark(), and settle waits until adapters fill, dialogs close or
 * requests appear before the assertions run.
 */
package com.market;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static com.jaltaTix.CustomerAppRule.seen;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The old market (com.market.Main, declared in the manifest): featured apps, app info with its rating window, coupons; and the new market's notifications. */
@RunWith(RobolectricTestRunner.class)
public class OldMarketTest {

    /** Starts the declared activity as its tab bar does: a screen name and the market data. */
    private static Main open(String layout, String... extras) {
        // launchMarket runs only while the talnonorUrl session value is still empty, so a later
        // open reuses the market that was already set up.
        if (appHelpers.getSession("talnonorUrl", app()).isEmpty()) launchMarket();
        Intent intent = new Intent(app(), Main.class).setAction(Intent.ACTION_MAIN);
        intent.putExtra("layout", layout);
        // Extras are name/value pairs, so ("SUB_CAT_ID","11","TEXT","Cafes") gives SUB_CAT_ID=11
        // and TEXT=Cafes. An odd count throws ArrayIndexOutOfBoundsException when the last name
        // has no value.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // market_data is put last, so it replaces any caller pair with the same name.
        intent.putExtra("market_data", market());
        return start(Main.class, intent);
    }

    /**
     * Waits until the top grid holds more than index items, clicks that item, and starts the info
     * screen from the intent the click fired. If the click started nothing, info is null and
     * getStringExtra throws.
     */
    private static Main tapTopApp(Main featured, int index) {
        TwoWayGridView top = featured.findViewById(R.id.gridviewTop);
        settle(30, () -> top.getAdapter() != null && top.getAdapter().getCount() > index);
        // The item view comes from adapter.getView, not from the grid's children, so the click
        // needs no layout pass.
        top.performItemClick(top.getAdapter().getView(index, null, top), index, index);
        Intent info = shadowOf(app()).getNextStartedActivity();
        assertEquals("bizinfo", info.getStringExtra("layout"));
        return start(Main.class, info);
    }

    @Test
    public void featuredListsTheAppsAndOneOpensItsInfoAndPreview() {
        // mark() comes before open, so the getFeatured and checkIp requests made while opening are
        // counted.
        int mark = mark();
        Main featured = open("featured");
        Main info = tapTopApp(featured, 1);
        // The first getFeatured request asks for category "0".
        assertEquals("0", calls(mark, "getFeatured").get(0).get("category"));
        assertEquals(2, ((TwoWayGridView) featured.findViewById(R.id.gridviewTop)).getAdapter().getCount());
        // The texts helper ends every text with '|', so "Corner Cafe|" matches a whole label.
        assertTrue(texts(featured.findViewById(R.id.gridviewTop)).contains("Corner Cafe|"));
        settle(10, () -> !calls(mark, "checkIp").isEmpty());
        // After the wait, exactly one checkIp request must have been sent.
        assertEquals(1, calls(mark, "checkIp").size());

        // The info screen opened from index 1 shows Pulse Gym first.
        assertTrue(texts(info.findViewById(R.id.inclusionlayout)).startsWith("Pulse Gym|"));
        info.findViewById(R.id.bizinfoPreview).performClick();
        // The preview opens Layout3 for business 390579 with modID "12".
        Intent app = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.jaltaTix.Layout3", app.getComponent().getClassName());
        assertEquals("390579", app.getStringExtra("biz_id"));
        assertEquals("12", app.getStringExtra("modID"));
    }

    /** A sub-category's business list: a row shows the app's icon, name and category, and its buttons side by side with their labels whole. */
    @Test
    public void theBusinessListsRowsShowTheAppAndItsButtons() {
        Main cafes = open("bizlist", "SUB_CAT_ID", "11", "TEXT", "Cafes");
        android.widget.ListView list = cafes.findViewById(R.id.category_list);
        settle(30, () -> list.getChildCount() > 0);
        android.view.View row = list.getChildAt(0);
        // The whole row text is matched in order: name, category, then the five button labels.
        assertEquals("Corner Cafe|Drink & Dine|Info|Directions|Email|Call|SMS|", texts(row));
        assertTrue(seen(row.findViewById(R.id.imgGridInflater)));
        android.widget.TextView info = row.findViewById(R.id.infoBut);
        // Each button must share infoBut's top, which keeps the row on one line. Its label's
        // measured width must fit the width minus both paddings, or the label would be cut.
        for (int id : new int[]{R.id.infoBut, R.id.goBut, R.id.emailBut, R.id.callBut, R.id.smsBut}) {
            android.widget.TextView button = row.findViewById(id);
            assertEquals(info.getTop(), button.getTop());
            assertTrue(button.getText().toString(), button.getPaint().measureText(button.getText().toString()) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        }
    }

    /** The categories open by a tap on their row: a category its sub-categories, a sub-category its businesses; an empty one says so. */
    @Test
    public void aCategoryRowOpensItsSubCategoriesAndTheirBusinesses() {
        Main categories = open("category");
        android.widget.ListView list = categories.findViewById(R.id.category_list);
        settle(30, () -> list.getChildCount() > 1);
        assertEquals("DRINK & DINE|BEAUTY & CARE|", rows(list));
        // Index 1 is the second category, BEAUTY & CARE.
        com.jaltaTix.CustomerAppRule.tap(list.getChildAt(1).findViewById(R.id.txtButton));
        Intent category = shadowOf(app()).getNextStartedActivity();
        assertEquals("subcategory", category.getStringExtra("layout"));
        Main subs = start(Main.class, category);
        android.widget.ListView subList = subs.findViewById(R.id.category_list);
        settle(30, () -> subList.getChildCount() > 1);
        assertEquals("HAIR SALONS|GYMS|", rows(subList));
        com.jaltaTix.CustomerAppRule.tap(subList.getChildAt(0).findViewById(R.id.txtButton));
        // The never-true settle gives the toast time to appear.
        settle(2, () -> false);
        assertTrue(toast().contains(subs.getString(R.string.menu_label_31)));
        // The empty sub-category (HAIR SALONS) only shows menu_label_31 and starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        com.jaltaTix.CustomerAppRule.tap(subList.getChildAt(1).findViewById(R.id.txtButton));
        Main gyms = start(Main.class, shadowOf(app()).getNextStartedActivity());
        android.widget.ListView bizs = gyms.findViewById(R.id.category_list);
        settle(30, () -> bizs.getChildCount() > 0);
        assertTrue(rows(bizs).startsWith("Pulse Gym|Beauty & Care|"));
    }

    @Test
    public void theRatingWindowSendsTheScoreAndKeepsIt() {
        // Index 0 opens the info of business 390577, the id the rate request is checked against.
        Main info = tapTopApp(open("featured"), 0);
        int mark = mark();
        info.findViewById(R.id.bizinfoRatItbutton).performClick();
        AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) window.findViewById(R.id.rateRating)).setRating(4);
        window.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the dialog to close before it reads the request.
        settle(30, () -> !window.isShowing());
        Backend.Request rate = calls(mark, "set_rate").get(0);
        assertEquals("390577", rate.get("bizid"));
        // The score is sent as the float text "4.0" but stored locally as a number that casts to
        // 4.
        assertEquals("4.0", rate.get("score"));
        assertEquals("4", new dbUtils(info).dbGetString("select cast(rate_score as int) from tbl_rating where rate_biz_id='390577'"));
        settle(2, () -> false);
        // The info screen's rating bar must match what appApi.get_rate returns, within 0.01.
        assertEquals(Float.parseFloat(appApiRate("390577")), ((RatingBar) info.findViewById(R.id.bizinfoRating)).getRating(), 0.01);
        info.findViewById(R.id.bizinfoRatItbutton).performClick();
        // Reopening the dialog preselects the score 4 that was just given.
        assertEquals(4f, ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rateRating)).getRating(), 0.01);
    }

    @Test
    public void aCouponIsClaimedByItsRecordIdAndKeptOnTheDevice() {
        Main coupons = open("cupons");
        myGridView list = coupons.findViewById(R.id.listNews);
        settle(30, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        int mark = mark();
        // Index 1 is the second of the three coupons, whose record id is 502.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("10% off cakes|"));
        card.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dbUtils db = new dbUtils(coupons);
        // The wait ends once tbl_coupons holds a row, meaning the claim was saved on the device.
        settle(30, () -> !db.dbGetString("select count(*) from tbl_coupons").equals("0"));
        Backend.Request claim = calls(mark, "claim_coupon").get(0);
        assertEquals("502", claim.get("coupon_id"));
        assertEquals("390577", claim.get("bizid"));
        // The redeem code sent with the claim must equal the one stored for coupon 502.
        assertEquals(claim.get("redeem_code"), db.dbGetString("select redeem_code from tbl_coupons where cou_id='502'"));
        assertTrue(toast().contains(coupons.getString(R.string.menu_label_228)));
    }

    @Test
    public void theMarketsNotificationsShowTheirAppsWithTheirIcons() {
        int mark = mark();
        RecyclerView list = openSimple("Notifications_Fragment", null).findViewById(R.id.appsList);
        settle(30, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rows(list).contains("Corner Cafe|Pumpkin latte is back!|"));
        // requests().stream().skip(mark) leaves out requests made before the list opened, so only
        // this screen's icon fetch counts.
        settle(30, () -> backend().requests().stream().skip(mark).anyMatch(r -> r.path.equals("/icon/390577.png")));
        assertTrue(backend().requests().stream().skip(mark).anyMatch(r -> r.path.equals("/icon/390577.png")));
    }

    /**
     * Turns get_rate's checked exception into an AssertionError, so the call can sit inside an
     * assertion and a failure still carries its cause.
     */
    private static String appApiRate(String bizId) {
        try {
            return devTools.appApi.get_rate(bizId, app());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
