/*
 * Drives the MainApp info page with the MarketKit and CustomerAppRule helpers. Each test opens a
 * page, taps, and settles until a condition holds. It then checks the server calls recorded since
 * a mark, the local database, the session, pinned shortcuts and the visible texts. A test that
 * changes backend data, such as the rating test, takes its change back at the end.
 */
package com.elroZo;

import static com.global.MarketKit.*;
import static com.jaltaTix.CustomerAppRule.seen;
import static com.jaltaTix.CustomerAppRule.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An app's info page (MainApp): install, remove, preview, rate; and all its reviews. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    /**
     * Reads a private static field of Robolectric's ShadowShortcutManager by reflection. A missing
     * field becomes an AssertionError, so the test fails instead of passing silently.
     */
    private static java.util.Map<?, ?> disabledShortcuts() {
        try {
            java.lang.reflect.Field f = org.robolectric.shadows.ShadowShortcutManager.class.getDeclaredField("disabledPinnedShortcuts");
            f.setAccessible(true);
            return (java.util.Map<?, ?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Draws the view into an ARGB bitmap and counts the pixels exactly equal to the market's
     * accent colour. Blended edge pixels do not count, so any positive count means something was
     * drawn in that colour.
     */
    private static int accentPixels(android.view.View v) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == android.graphics.Color.parseColor(market().getAccentColor())) n++;
        return n;
    }

    @Test
    public void installSavesTheFavouriteAndItsShortcutAndRemoveUndoesIt() {
        // Index 0 opens the first listed app, whose biz_id the next line pins down.
        MainApp info = openAppInfo(0);
        assertEquals("390577", info.appData.getBiz_id());
        // The star-count chart draws its one review's five-star bar, in the market's colour.
        settle(5, () -> false);
        assertTrue(seen(info.findViewById(R.id.ratingChart)) && accentPixels(info.findViewById(R.id.ratingChart)) > 0);
        // calls() returns only the server calls made after this mark, so earlier traffic does not
        // affect the counts.
        int mark = mark();
        tap(info.findViewById(R.id.installBtn));
        // menu_label_202 is the button's label once the app is installed, so this waits for the
        // install to finish.
        settle(40, () -> info.getString(R.string.menu_label_202).equals(((TextView) info.findViewById(R.id.installBtn)).getText().toString()));
        assertEquals(info.getString(R.string.menu_label_202), ((TextView) info.findViewById(R.id.installBtn)).getText().toString());
        // Exactly one set_favorites call is expected; a second would mean the tap was handled
        // twice.
        assertEquals(1, calls(mark, "set_favorites").size());
        assertEquals("1", new dbUtils(info).dbGetString("select count(*) from tbl_favorites where biz_id='390577'"));
        // The first pinned shortcut must carry the app's id and open ShortCut with the same
        // biz_id, as a home-screen launch would.
        android.content.pm.ShortcutInfo pinned = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("390577", pinned.getId());
        assertEquals(com.global.ShortCut.class.getName(), pinned.getIntent().getComponent().getClassName());
        assertEquals("390577", pinned.getIntent().getStringExtra("biz_id"));
        assertTrue(((ArrayList<?>) appHelpers.getArraySession("Favorites")).contains(info.appData));
        assertTrue(info.checkAppOpened("390577"));

        tap(info.findViewById(R.id.installBtn));
        // dialogText lists the dialog's texts, message then buttons, with a bar after each.
        assertEquals("Remove this app?|Cancel|OK|", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the server call and the removal of the local row, which may finish in
        // either order.
        settle(40, () -> !calls(mark, "unset_favorites").isEmpty()
                && "0".equals(new dbUtils(info).dbGetString("select count(*) from tbl_favorites where biz_id='390577'")));
        assertEquals("0", new dbUtils(info).dbGetString("select count(*) from tbl_favorites where biz_id='390577'"));
        // Gives the shortcut change time to land before it is checked.
        settle(5, () -> false);
        // A pinned shortcut cannot be removed by the app: it is disabled.
        assertTrue(disabledShortcuts().containsKey("390577"));
    }

    @Test
    public void previewOpensTheAppAndRatingIsSentWithTheUsersName() {
        MainApp info = openAppInfo(1);
        assertEquals("390579", info.appData.getBiz_id());
        // A profile name must be set before rating; without one the rate button shows a register
        // dialog instead.
        appHelpers.setSession("usr_name", "Noa Levi", info);
        tap(info.findViewById(R.id.previewBtn));
        Intent app = nextStarted(30);
        assertEquals("com.jaltaTix.Layout3", app.getComponent().getClassName());
        assertEquals("390579", app.getStringExtra("biz_id"));

        int mark = mark();
        tap(info.findViewById(R.id.buttonRate));
        settle(3, () -> false);
        RatingBar stars = info.findViewById(R.id.rateRating);
        assertTrue(seen(stars));
        // A rating of 4 reaches the server as the float text "4.0".
        stars.setRating(4);
        ((EditText) info.findViewById(R.id.textBox)).setText("Good classes & kind coach");
        tap(info.findViewById(R.id.btnMakePurchase));
        // Also waits for the rating popup to close, so the checks below see the page after the
        // popup.
        settle(30, () -> !calls(mark, "setRating").isEmpty() && !info.popupOpen);
        // The name and the review reach the server whole, and the review shows as the user's own.
        assertEquals("4.0", calls(mark, "setRating").get(0).get("rating"));
        assertEquals("Noa Levi", calls(mark, "setRating").get(0).get("name"));
        assertEquals("Good classes & kind coach", calls(mark, "setRating").get(0).get("review"));
        settle(3, () -> false);
        assertTrue(texts(info.findViewById(R.id.myReview)).contains("Good classes & kind coach|"));
        // Pulse Gym is the app with no review (allReviewsListsTheAppsReviews): the rating is taken back.
        backend().delete("reviews", "biz_id", "390579");
    }

    @Test
    public void ratingNeedsAProfileNameThenAnOpenedApp() {
        MainApp info = openAppInfo(1);
        tap(info.findViewById(R.id.buttonRate));
        // Without usr_name the first tap asks the user to register, and OK starts a screen whose
        // fragment extra is Profile_Fragment.
        assertTrue(dialogText().contains(info.getString(R.string.registertorate)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Profile_Fragment", shadowOf(app()).getNextStartedActivity().getStringExtra("fragment"));

        appHelpers.setSession("usr_name", "Dana", info);
        // With a name but an empty OpenedApps list, the rate button asks the user to get or
        // preview the app first.
        appHelpers.setArraySession("OpenedApps", new ArrayList<String>());
        tap(info.findViewById(R.id.buttonRate));
        assertTrue(dialogText().contains(info.getString(R.string.getorpreviewtorate)));
    }

    @Test
    public void allReviewsListsTheAppsReviews() {
        // Only the biz_id is set on the app object passed to the reviews screen.
        MarketBizObject app = new MarketBizObject();
        app.setBiz_id("390578");
        Bundle extras = new Bundle();
        extras.putSerializable("app_data", app);
        MarketSimple simple = openSimple("Reviews_Fragment", extras);
        RecyclerView list = simple.findViewById(R.id.reviewsList);
        settle(30, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rows(list).contains("Pat"));

        MarketBizObject gym = new MarketBizObject();
        gym.setBiz_id("390579");
        // The same Bundle is reused: putSerializable replaces app_data, so the second screen asks
        // for the other app.
        extras.putSerializable("app_data", gym);
        MarketSimple none = openSimple("Reviews_Fragment", extras);
        settle(30, () -> none.findViewById(R.id.noSearchResult).getVisibility() == android.view.View.VISIBLE);
        // Exact equality means the layout shows only the no-reviews message, with no review rows.
        assertEquals(none.getString(R.string.market_no_reviews) + "|", texts(none.findViewById(R.id.mainLayout)));
    }
}
