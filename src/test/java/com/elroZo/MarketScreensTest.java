/*
 * Drives the market screens under Robolectric against the local backend. Each test reaches its
 * screen the way a user does, through MarketKit's openMarket, openSimple or openAppInfo, so the
 * splash setup and market data always come first. Assertions pair what is shown (rows, toasts,
 * dialog texts) with what reached the backend and with what was stored in the session or the
 * device database. Backend requests are isolated by taking mark() just before the action and
 * reading calls() after it. Waits go through settle, which runs the main looper until a condition
 * holds or its rounds run out.
 */
package com.elroZo;

import static com.global.MarketKit.*;
import static com.jaltaTix.CustomerAppRule.seen;
import static com.jaltaTix.CustomerAppRule.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.biz.dataManagement.MarketBizObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The market screens hosted by MarketSimple: search, profile edit, settings and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

    @Test
    public void searchFindsAppsAndATapOpensItsInfoAndKeepsItInHistory() {
        MainMarket market = openMarket();
        // The search screen is reached through the admin menu, so the started intent's fragment
        // extra is checked before MarketSimple is started with it.
        shadowOf(market).clickMenuItem(R.id.adminSearch);
        Intent search = shadowOf(app()).getNextStartedActivity();
        assertEquals("Search_Fragment", search.getStringExtra("fragment"));
        MarketSimple simple = start(MarketSimple.class, search);
        // A condition that is never true just runs all three rounds, about 0.9 s of looper time
        // plus 0.3 s of real sleep, so the fragment can lay out.
        settle(3, () -> false);
        // The mark is taken after the screen has settled, so calls() counts only the request
        // caused by the query below.
        int mark = mark();
        SearchView field = simple.findViewById(R.id.searchView);
        assertTrue(seen(field));
        // Passing true submits the query, as pressing search on the keyboard does.
        field.setQuery("Pulse Gym", true);
        RecyclerView apps = simple.findViewById(R.id.appsList);
        // settle fails nothing when its rounds run out, so an empty result surfaces in the asserts
        // below, not here.
        settle(30, () -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0);
        // The two words reach the server whole.
        assertEquals("Pulse Gym", calls(mark, "search").get(0).get("qs"));
        assertEquals(1, apps.getAdapter().getItemCount());
        // rows joins the visible texts with '|', so startsWith checks the first text of the only
        // row.
        assertTrue(rows(apps).startsWith("Pulse Gym|"));
        clickRow(apps, 0);
        Intent info = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), info.getComponent().getClassName());
        // The info screen receives the tapped app as a serialized MarketBizObject, whose id must
        // match the Pulse Gym row.
        assertEquals("390579", ((MarketBizObject) info.getSerializableExtra("app_data")).getBiz_id());
        // The same tap puts the app at the front of the in-memory searchHistory list.
        assertEquals("390579", ((ArrayList<MarketBizObject>) appHelpers.getArraySession("searchHistory")).get(0).getBiz_id());
    }

    @Test
    public void profileNeedsANameAndSavesTheMarketUser() {
        MarketSimple profile = openSimple("Profile_Fragment", null);
        ((EditText) profile.findViewById(R.id.nameBox)).setText("");
        tap(profile.findViewById(R.id.btnUpdateProfile));
        settle(2, () -> false);
        assertTrue(toast().contains(profile.getString(R.string.fill_required_fields)));
        assertFalse(profile.isFinishing());

        // Marked after the failed attempt, so only the successful save's setMarketUser request is
        // counted.
        int mark = mark();
        ((EditText) profile.findViewById(R.id.nameBox)).setText("Dana");
        ((EditText) profile.findViewById(R.id.emailBox)).setText("dana@example.com");
        tap(profile.findViewById(R.id.btnUpdateProfile));
        // The screen finishes only once the save has gone through, so finishing is the wait
        // condition.
        settle(30, profile::isFinishing);
        assertEquals("dana@example.com", calls(mark, "setMarketUser").get(0).get("email"));
        assertEquals("Dana", appHelpers.getSession("usr_name", profile));
        // The result code handed back to the screen's caller must be 11.
        assertEquals(11, shadowOf(profile).getResultCode());
    }

    @Test
    public void settingsNeedAStateInTheUsAndSaveCountryStateAndDistance() {
        MarketSimple settings = openSimple("Settings_Fragment", null);
        // The first tap runs with no state chosen, which must show menu_label_18 and leave the
        // screen open.
        tap(settings.findViewById(R.id.btnUpdateProfile));
        settle(2, () -> false);
        assertTrue(toast().contains(settings.getString(R.string.menu_label_18)));
        assertFalse(settings.isFinishing());

        ((Spinner) settings.findViewById(R.id.stateSpinner)).setSelection(2);
        tap(settings.findViewById(R.id.btnMiles));
        ((SeekBar) settings.findViewById(R.id.distanceBar)).setProgress(30);
        tap(settings.findViewById(R.id.btnUpdateProfile));
        // Saving settings finishes the screen within the tap itself, so no settle precedes this
        // check.
        assertTrue(settings.isFinishing());
        dbUtils db = new dbUtils(settings);
        assertEquals("1", db.dbGetString("select USR_COUNTRY_ID from tbl_settings"));
        assertNotEquals("0", db.dbGetString("select USR_STATE_ID from tbl_settings"));
        // btnMiles is what makes the stored distance type "1", and the seek bar's progress of 30
        // is stored as the distance.
        assertEquals("1", db.dbGetString("select USR_DISTANCE_TYPE from tbl_settings"));
        assertEquals("30", db.dbGetString("select USR_DISTANCE from tbl_settings"));
        // The session's state must equal the state id written to tbl_settings.
        assertEquals(db.dbGetString("select USR_STATE_ID from tbl_settings"), appHelpers.getSession("state", settings));
    }

    @Test
    public void favouritesListTheInstalledAppsAndUninstallRemovesOne() {
        MainApp info = openAppInfo(1);
        // The install button becomes clickable once the app's data has loaded.
        settle(30, () -> info.findViewById(R.id.installBtn).isClickable());
        tap(info.findViewById(R.id.installBtn));
        // Install is done only when both the device table and the in-memory Favorites list hold an
        // entry; either alone is not enough.
        settle(40, () -> !new dbUtils(info).dbGetString("select count(*) from tbl_favorites").equals("0")
                && appHelpers.getArraySession("Favorites") != null && !((ArrayList<?>) appHelpers.getArraySession("Favorites")).isEmpty());

        openMarket(); // the market's next start reads the favourites back from the device
        MarketSimple favourites = openSimple("Favorites_Fragment", null);
        RecyclerView list = favourites.findViewById(R.id.appsList);
        settle(10, () -> list.getAdapter() != null);
        // The gym under the category that the market lists it under.
        assertEquals("Pulse Gym|Beauty & Care|", rows(list));
        android.widget.ImageView icon = list.getChildAt(0).findViewById(R.id.bizIcon);
        // The icon loads after the row is laid out, so the test waits for its drawable.
        settle(20, () -> icon.getDrawable() != null);
        assertTrue(seen(icon) && icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The row's options control shows its icon; its menu removes the app.
        android.widget.ImageView options = list.getChildAt(0).findViewById(R.id.textViewOptions);
        assertTrue(seen(options) && options.getDrawable() != null);
        // Marked before the menu opens, so exactly one unset_favorites request is expected from
        // this removal.
        int mark = mark();
        tap(options);
        // tapPopup taps the popup item whose text is the uninstall label.
        com.lormeDex.AdminScreens.tapPopup(favourites.getString(R.string.menu_uninstall));
        assertEquals("Remove this app?|Cancel|OK|", dialogText());
        // The positive button confirms the removal; Cancel would keep the app.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle(40, () -> ((ArrayList<?>) appHelpers.getArraySession("Favorites")).isEmpty());
        // Removal must empty the backend side, the tbl_favorites table and the session list
        // together.
        assertEquals(1, calls(mark, "unset_favorites").size());
        assertEquals("0", new dbUtils(favourites).dbGetString("select count(*) from tbl_favorites"));
        assertTrue(((ArrayList<?>) appHelpers.getArraySession("Favorites")).isEmpty());
    }
}
