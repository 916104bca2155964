package com.elroZo;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import user.userData;

/** The market home (MainMarket) and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainMarketTest {

    private static Fragment tab(MainMarket market, String tag) {
        settle(30, () -> market.getSupportFragmentManager().findFragmentByTag(tag) != null
                && market.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return market.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void select(MainMarket market, int index) {
        ((TabLayout) market.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    @Test
    public void featuredShowsTheMarketsAppsAndATapOpensTheAppInfo() {
        MainMarket market = openMarket();
        View featured = tab(market, "Featured_Fragment").getView();
        TwoWayGridView ranked = featured.findViewById(R.id.gridviewTopRanked);
        settle(30, () -> ranked.getAdapter() != null && ranked.getAdapter().getCount() > 0);
        assertEquals(2, ranked.getAdapter().getCount());
        assertTrue(texts(featured).contains("Pulse Gym"));
        assertFalse(texts(featured).contains("Shear Joy"));
        ranked.performItemClick(ranked.getAdapter().getView(1, null, ranked), 1, 1);
        Intent info = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), info.getComponent().getClassName());
        assertEquals("390579", ((MarketBizObject) info.getSerializableExtra("app_data")).getBiz_id());
    }

    @Test
    public void categoryOpensItsSubCategoriesAndASubCategoryItsApps() {
        MainMarket market = openMarket();
        select(market, 1);
        ViewPager pager = tab(market, "Category_Fragment").getView().findViewById(R.id.pager);
        settle(30, () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        RecyclerView subs = tab(market, "SubCategory_Fragment").getView().findViewById(R.id.subCatList);
        clickRow(subs, 1);
        Intent list = shadowOf(app()).getNextStartedActivity();
        assertEquals("Search_Fragment", list.getStringExtra("fragment"));
        CategoryObject sub = (CategoryObject) list.getSerializableExtra("subCategory");
        assertEquals(sub.getName(), list.getStringExtra("label"));

        int mark = mark();
        MarketSimple simple = start(MarketSimple.class, list);
        RecyclerView apps = simple.findViewById(R.id.appsList);
        settle(30, () -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0);
        assertEquals(String.valueOf(sub.getId()), calls(mark, "search").get(0).get("subCatId"));
        assertEquals(1, apps.getAdapter().getItemCount());
        assertTrue(rows(apps).contains("Corner Cafe"));
    }

    @Test
    public void aDealOpensItsBusinessAtTheDeal() {
        MainMarket market = openMarket();
        select(market, 2);
        RecyclerView deals = tab(market, "Deals_Fragment").getView().findViewById(R.id.dealsList);
        int mark = mark();
        clickRow(deals, 0);
        assertEquals(View.VISIBLE, market.findViewById(R.id.loadingWrapper).getVisibility());
        Intent app = nextStarted(30);
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        assertEquals("390577", app.getStringExtra("biz_id"));
        assertEquals("open_coupon", app.getStringExtra("action"));
        assertEquals("Coupons_Info", app.getStringExtra("action_deal_view"));
        assertTrue(market.checkAppOpened("390577"));
        assertEquals("0", appHelpers.getSession("fromShortcut", market));
        settle(20, () -> !calls(mark, "set_customer").isEmpty() || !calls(mark, "initialBizCall").isEmpty());
        assertFalse(calls(mark, "set_customer").isEmpty() && calls(mark, "initialBizCall").isEmpty());
    }

    @Test
    public void nearMeMarksTheAppsAroundAndAMarkerShowsItsBusiness() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        userData.latitude = 32.0853;
        userData.longitude = 34.7818;
        MainMarket market = openMarket();
        select(market, 3);
        Fragment nearMe = tab(market, "NearMe_Fragment");
        int mark = mark();
        Field mapField = NearMe_Fragment.class.getDeclaredField("mapView");
        mapField.setAccessible(true);
        Field markersField = GoogleMap.class.getDeclaredField("markers");
        markersField.setAccessible(true);
        settle(40, () -> {
            try {
                GoogleMap map = (GoogleMap) mapField.get(nearMe);
                return map != null && ((List<?>) markersField.get(map)).size() >= 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        GoogleMap map = (GoogleMap) mapField.get(nearMe);
        List<?> markers = (List<?>) markersField.get(map);
        assertEquals(2, markers.size());
        Field click = GoogleMap.class.getDeclaredField("onMarkerClickListener");
        click.setAccessible(true);
        ((GoogleMap.OnMarkerClickListener) click.get(map)).onMarkerClick((Marker) markers.get(0));
        settle(3, () -> false);
        String name = ((TextView) nearMe.getView().findViewById(R.id.bizName)).getText().toString();
        assertTrue(name, name.equals("Corner Cafe") || name.equals("Pulse Gym"));
    }

    @Test
    public void accountOpensProfileSettingsAndFavourites() {
        MainMarket market = openMarket();
        select(market, 4);
        View account = tab(market, "Account_Fragment").getView();
        String[] expected = {"Profile_Fragment", "Settings_Fragment", "Favorites_Fragment"};
        int[] buttons = {R.id.pencilColor, R.id.btnSettings, R.id.btnFavorites};
        for (int i = 0; i < buttons.length; i++) {
            account.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(MarketSimple.class.getName(), next.getComponent().getClassName());
            assertEquals(expected[i], next.getStringExtra("fragment"));
        }
    }

    @Test
    public void anInactiveMarketSaysSoAndClosesOnOk() {
        Store store = backend();
        store.object("market").addProperty("active", "0");
        try {
            MainMarket market = openMarket();
            settle(10, () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(market.getString(R.string.market_not_active)));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(market.isFinishing());
        } finally {
            store.object("market").addProperty("active", "1");
        }
    }
}
