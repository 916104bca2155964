/*
 * Opens one business through the ShortCut activity, then calls Utils.callByName with action names
 * and checks the intent or dialog each one produces. business() is the shared setup: it launches
 * the market, starts the shortcut for id 390577, starts whichever layout activity the shortcut
 * chose, and waits for the business data. It then clears the queued activity starts, so each test
 * sees only the intents its own actions start.
 */
package com.global;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.talnonor.R;

import devTools.dbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The business action buttons of com.global.Utils, in a business opened from its home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Opens Corner Cafe from its shortcut and returns its layout screen once the business is loaded. */
    private static Activity business() throws Exception {
        launchMarket();
        Intent shortcut = new Intent(app(), ShortCut.class);
        shortcut.setAction(Intent.ACTION_MAIN);
        shortcut.putExtra("biz_id", "390577");
        shortcut.putExtra("push_id", "0");
        start(ShortCut.class, shortcut);
        Intent layout = nextStarted(40);
        // The layout class is read from the intent's component, so the test follows whichever
        // layout activity the shortcut picked.
        Activity biz = start(Class.forName(layout.getComponent().getClassName()).asSubclass(Activity.class), layout);
        // Loading is judged by the static BizProperty data: the id must match and the mobile
        // number must be set before the call and text actions are tried.
        settle(30, () -> "390577".equals(com.biz.dataManagement.BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())
                && com.biz.dataManagement.BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele() != null);
        shadowOf(app()).clearNextStartedActivities();
        return biz;
    }

    @Test
    public void callTextAndShareButtonsHandTheBusinessToThePhone() throws Exception {
        Activity biz = business();
        Utils utils = new Utils(biz);
        utils.callByName("callme");
        // Without the permission it is asked for, and no call is made.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        utils.callByName("callme");
        assertEquals("tel", shadowOf(app()).getNextStartedActivity().getData().getScheme());
        utils.callByName("textme");
        assertEquals("sms", shadowOf(app()).getNextStartedActivity().getData().getScheme());
        utils.callByName("mailme");
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The text set here leads the shared message, followed by the download link that carries
        // the business id in its SESS value.
        utils.setClickedInfo("Come visit");
        utils.callByName("shareme");
        // The share goes through a chooser, so the actual send intent is the EXTRA_INTENT inside
        // it.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Come visit\n\nDownload it from: https://appmaker.example/qr/?SESS=GF87687-390577-98767698HG"));
    }

    @Test
    public void rateOnTheMarketFaceOpensTheRatingWindowWhichSendsAndKeepsTheScore() throws Exception {
        Activity biz = business();
        int mark = mark();
        new Utils(biz).callByName("rateme");
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rateRating)).setRating(4);
        // A short settle after setting the rating, so the change is handled before the positive
        // button is tapped.
        settle(2, () -> false);
        com.jaltaTix.CustomerAppRule.tap(rating.getButton(AlertDialog.BUTTON_POSITIVE));
        settle(30, () -> !rating.isShowing());
        assertFalse(rating.isShowing());
        assertEquals(1, calls(mark, "set_rate").size());
        // One press both sends a single set_rate request and saves the score in tbl_rating for
        // 390577, read back as 4.0.
        assertEquals(4f, Float.parseFloat(new dbUtils(biz).dbGetString("select rate_score from tbl_rating where rate_biz_id='390577'")), 0f);
    }
}
