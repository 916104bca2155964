/*
 * Opens the market home and drives its tabs by index: featured, categories, deals, near me and
 * account. tab() waits for a tab's fragment and its view, and then taps or reflection reach the
 * grids, pager, lists and map. Each test checks the screen started next, the server calls since a
 * mark, or the texts shown. Tests that edit the backend Store undo the change in a finally block.
 */
package com.elroZo;

import static com.global.MarketKit.*;
import static com.jaltaTix.CustomerAppRule.seen;
import static com.jaltaTix.CustomerAppRule.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import com.google.gson.JsonObject;
import user.userData;

/** The market home (MainMarket) and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainMarketTest {

    /**
     * Both conditions are needed, because a fragment can be found before onCreateView has given it
     * a view.
     */
    private static Fragment tab(MainMarket market, String tag) {
        settle(30, () -> market.getSupportFragmentManager().findFragmentByTag(tag) != null
                && market.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return market.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The tests use these indices: 1 categories, 2 deals, 3 near me, 4 account.
     */
    private static void select(MainMarket market, int index) {
        ((TabLayout) market.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    @Test
    public void featuredShowsTheMarketsAppsAndATapOpensTheAppInfo() {
        MainMarket market = openMarket();
        View featured = tab(market, "Featured_Fragment").getView();
        TwoWayGridView ranked = featured.findViewById(R.id.gridviewTopRanked);
        settle(30, () -> ranked.getAdapter() != null && ranked.getAdapter().getCount() > 0);
        // Exactly two ranked apps show, and the assertFalse checks that one other app's name is
        // absent from the tab.
        assertEquals(2, ranked.getAdapter().getCount());
        assertTrue(texts(featured).contains("Pulse Gym"));
        assertFalse(texts(featured).contains("Shear Joy"));
        // The second grid child is the app with biz_id 390579, as the started intent's app_data
        // shows.
        tap(ranked.getChildAt(1));
        Intent info = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), info.getComponent().getClassName());
        assertEquals("390579", ((MarketBizObject) info.getSerializableExtra("app_data")).getBiz_id());
    }

    @Test
    public void categoryOpensItsSubCategoriesAndTheLastSubCategoryItsApps() {
        Store store = backend();
        // A deep copy of an existing business, so editing it leaves the stored row intact. The
        // copy gets a new id and sub-category 12.
        JsonObject diner = store.row("bizs", "biz_id", "390577").deepCopy();
        diner.addProperty("biz_id", "390590");
        diner.addProperty("biz_short_name", "Olive Table");
        diner.addProperty("sub_cat_id", "12");
        store.insert("bizs", diner);
        // The finally removes the inserted row even when an assertion fails, so other tests see
        // the original table.
        try {
            MainMarket market = openMarket();
            select(market, 1);
            ViewPager pager = tab(market, "Category_Fragment").getView().findViewById(R.id.pager);
            settle(30, () -> pager.getAdapter() != null && pager.getChildCount() > 0);
            // A person swipes through every category and back to the first, Drink & Dine.
            for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
                // Passing false jumps to the page without smooth scrolling; the short settle lets
                // each page be built.
                pager.setCurrentItem(i, false);
                settle(2, () -> false);
            }
            // ViewPager children are not kept in page order, so the current page is the child
            // whose left edge equals the pager's scroll offset.
            View page = null;
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
            assertTrue(texts(page).contains("Drink & Dine|"));
            tap(page);
            RecyclerView subs = tab(market, "SubCategory_Fragment").getView().findViewById(R.id.subCatList);
            settle(30, () -> subs.getAdapter() != null && subs.getAdapter().getItemCount() > 2);
            assertTrue(rows(subs).contains("Cafes|Restaurants|"));
            // Row 0 is the category's header: the last sub-category is the last row.
            int last = subs.getAdapter().getItemCount() - 1;
            // Tapping the last row starts a Search_Fragment labelled with that sub-category.
            tap(subs.findViewHolderForAdapterPosition(last).itemView);
            Intent list = shadowOf(app()).getNextStartedActivity();
            assertEquals("Search_Fragment", list.getStringExtra("fragment"));
            assertEquals("Restaurants", list.getStringExtra("label"));

            int mark = mark();
            // Starts the captured intent by hand to follow the app list it opens.
            MarketSimple simple = start(MarketSimple.class, list);
            RecyclerView apps = simple.findViewById(R.id.appsList);
            settle(30, () -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0);
            // The first search call after the mark carries sub-category 12, the one given to the
            // inserted business.
            assertEquals("12", calls(mark, "search").get(0).get("subCatId"));
            assertEquals(1, apps.getAdapter().getItemCount());
            assertTrue(rows(apps).startsWith("Olive Table|"));
        } finally {
            store.remove("bizs", diner);
        }
    }

    @Test
    public void aDealOpensItsBusinessAtTheDeal() {
        MainMarket market = openMarket();
        select(market, 2);
        RecyclerView deals = tab(market, "Deals_Fragment").getView().findViewById(R.id.dealsList);
        // Marked before the row click, so the business calls that the click sets off are counted.
        int mark = mark();
        clickRow(deals, 0);
        // The 3.5 s loading screen shows the app's name over the market.
        assertTrue(texts(market.findViewById(R.id.loadingWrapper)).startsWith("Corner Cafe|"));
        // The next screen is Layout1, opened at the deal's coupon view.
        Intent app = nextStarted(30);
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        assertEquals("390577", app.getStringExtra("biz_id"));
        assertEquals("open_coupon", app.getStringExtra("action"));
        assertEquals("Coupons_Info", app.getStringExtra("action_deal_view"));
        assertTrue(market.checkAppOpened("390577"));
        // fromShortcut is "0" because the app was opened from the market, not from a shortcut.
        assertEquals("0", appHelpers.getSession("fromShortcut", market));
        settle(20, () -> !calls(mark, "set_customer").isEmpty() || !calls(mark, "initialBizCall").isEmpty());
        // Fails only when both lists are empty, that is, when the opened app made neither call.
        assertFalse(calls(mark, "set_customer").isEmpty() && calls(mark, "initialBizCall").isEmpty());
    }

    @Test
    public void nearMeMarksTheAppsAroundAndAMarkerShowsItsBusiness() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Set before the market opens so that near me measures from this point; the miles test
        // uses the same point.
        userData.latitude = 32.0853;
        userData.longitude = 34.7818;
        MainMarket market = openMarket();
        select(market, 3);
        Fragment nearMe = tab(market, "NearMe_Fragment");
        int mark = mark();
        GoogleMap map = mapWithMarkers(nearMe);
        assertTrue(seen(nearMe.getChildFragmentManager().findFragmentById(R.id.mapview).getView()));
        assertTrue(seen(market.findViewById(R.id.fab)));
        List<?> markers = markers(map);
        assertEquals(2, markers.size());
        // The map's click listener is a private field, so it is read by reflection and called
        // directly, as a tap on a marker would call it.
        Field click = GoogleMap.class.getDeclaredField("onMarkerClickListener");
        click.setAccessible(true);
        ((GoogleMap.OnMarkerClickListener) click.get(map)).onMarkerClick((Marker) markers.get(0));
        settle(3, () -> false);
        String info = texts(nearMe.getView().findViewById(R.id.bizInfo));
        // Either nearby app may come first in the marker list, so both are accepted. The texts
        // serve as the failure message.
        assertTrue(info, info.contains("|Corner Cafe|") || info.contains("|Pulse Gym|"));
    }

    @Test
    public void nearMeGivesTheDistanceInMilesWhenTheSettingsSayMiles() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        userData.latitude = 32.0853;
        userData.longitude = 34.7818;
        MainMarket market = openMarket();
        // A USR_DISTANCE_TYPE of 1 makes distances show in miles; it is written before the tab
        // opens.
        new dbUtils(market).dbExecuteSQL("update tbl_settings set USR_DISTANCE_TYPE='1'");
        select(market, 3);
        Fragment nearMe = tab(market, "NearMe_Fragment");
        Field click = GoogleMap.class.getDeclaredField("onMarkerClickListener");
        click.setAccessible(true);
        GoogleMap map = mapWithMarkers(nearMe);
        for (Object m : markers(map)) {
            Marker marker = (Marker) m;
            ((GoogleMap.OnMarkerClickListener) click.get(map)).onMarkerClick(marker);
            settle(3, () -> false);
            float[] metres = new float[1];
            // distanceBetween writes the distance in metres from the marker to the user's point
            // into metres[0].
            Location.distanceBetween(marker.getPosition().latitude, marker.getPosition().longitude, userData.latitude, userData.longitude, metres);
            String shown = ((TextView) nearMe.getView().findViewById(R.id.bizDistance)).getText().toString();
            // The expected text divides kilometres by 1.6. For example, 8000 m gives 8000 / 1000 /
            // 1.6 = 5.00, shown as "5.00 " followed by milesaway. Locale.US keeps the decimal
            // point a dot.
            assertEquals(String.format(Locale.US, "%.2f %s", metres[0] / 1000f / 1.6, market.getString(R.string.milesaway)), shown);
        }
    }

    /** Waits until the near-me map holds the markers of at least two apps, and returns it. */
    private static GoogleMap mapWithMarkers(Fragment nearMe) throws Exception {
        // mapView is a private field of NearMe_Fragment, read by reflection.
        Field mapField = NearMe_Fragment.class.getDeclaredField("mapView");
        mapField.setAccessible(true);
        settle(40, () -> {
            try {
                GoogleMap map = (GoogleMap) mapField.get(nearMe);
                // A null map means it is not ready yet, and the wait goes on until at least two
                // markers exist.
                return map != null && markers(map).size() >= 2;
            } catch (ReflectiveOperationException e) {
                // Reflection errors are rethrown unchecked because the lambda cannot throw a
                // checked exception.
                throw new AssertionError(e);
            }
        });
        return (GoogleMap) mapField.get(nearMe);
    }

    private static List<?> markers(GoogleMap map) throws ReflectiveOperationException {
        // The list returned is the field's own object, so it reflects markers added later.
        Field markersField = GoogleMap.class.getDeclaredField("markers");
        markersField.setAccessible(true);
        return (List<?>) markersField.get(map);
    }

    @Test
    public void accountOpensProfileSettingsAndFavourites() {
        MainMarket market = openMarket();
        select(market, 4);
        View account = tab(market, "Account_Fragment").getView();
        // expected[i] is the fragment that buttons[i] opens.
        String[] expected = {"Profile_Fragment", "Settings_Fragment", "Favorites_Fragment"};
        int[] buttons = {R.id.pencilColor, R.id.btnSettings, R.id.btnFavorites};
        for (int i = 0; i < buttons.length; i++) {
            tap(account.findViewById(buttons[i]));
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // start from its own tap.
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(MarketSimple.class.getName(), next.getComponent().getClassName());
            assertEquals(expected[i], next.getStringExtra("fragment"));
        }
    }

    @Test
    public void anInactiveMarketSaysSoAndClosesOnOk() {
        Store store = backend();
        // Marks the market inactive in the backend for this test only.
        store.object("market").addProperty("active", "0");
        try {
            MainMarket market = openMarket();
            settle(10, () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(market.getString(R.string.market_not_active)));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // OK on the dialog closes the market activity.
            assertTrue(market.isFinishing());
        } finally {
            // Sets active back to 1 even if an assertion failed.
            store.object("market").addProperty("active", "1");
        }
    }
}
