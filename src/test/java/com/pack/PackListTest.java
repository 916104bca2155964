/*
 * Robolectric tests launch the app through SplashScreen with a pack face, start PackList from the
 * intent the splash fires, and check the pack's app grid, its menu and share sheet, and the
 * offline screen. launchPack and openPack share the start-up path. The offline test stops after
 * launchPack, goes offline, and only then starts PackList, so the splash itself ran online.
 */
package com.pack;

import static com.global.MarketKit.*;
import static com.jaltaTix.CustomerAppRule.seen;
import static com.jaltaTix.CustomerAppRule.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.global.SplashScreen;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pack's app list (PackList), as the pack face's launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {com.jaltaTix.RealTabHost.class, com.jaltaTix.RealTabHost.Spec.class})
public class PackListTest {

    // backend() is called only for its side effect, before face(0, 1, 0) and the splash start.
    // nextStarted(40) returns the intent the splash fires, waiting up to 40.
    private static Intent launchPack() {
        backend();
        face(0, 1, 0);
        start(SplashScreen.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return nextStarted(40);
    }

    private static PackList openPack() {
        PackList list = start(PackList.class, launchPack());
        GridView grid = list.findViewById(R.id.appsList);
        settle(30, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Once the grid has items, a never-true settle lets the rest of the screen finish before
        // the tests read it.
        settle(2, () -> false);
        return list;
    }

    @Test
    public void packListShowsThePacksAppsAndATapOpensOne() {
        PackList list = openPack();
        GridView grid = list.findViewById(R.id.appsList);
        // The whole window's text must be exactly the two app names.
        assertEquals("Springfield Guide|Corner Cafe|", texts(list.getWindow().getDecorView()));
        tap(grid.getChildAt(0).findViewById(R.id.layoutGridbtn));
        Intent app = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        // The first grid item opens Layout1 for business 390577.
        assertEquals("390577", app.getStringExtra("biz_id"));

        // The visitor is the business's guest: its personal zone greets it by its guest name.
        com.jaltaTix.extendLayouts cafe = com.jaltaTix.CustomerAppRule.start(app);
        com.jaltaTix.CustomerAppRule.closePanels(cafe, R.id.welcomeNoText2, R.id.btn_not_now);
        android.view.ViewGroup tabs = cafe.findViewById(R.id.actionsContainer);
        // The last tab in actionsContainer opens the personal zone.
        tap(tabs.getChildAt(tabs.getChildCount() - 1));
        String hello = list.getString(R.string.menu_label_232) + " Guest - market|";
        settle(20, () -> texts(cafe.getWindow().getDecorView()).contains(hello));
        assertTrue(texts(cafe.getWindow().getDecorView()), texts(cafe.getWindow().getDecorView()).contains(hello));
    }

    @Test
    public void theMenuOpensFromItsButtonAndItsFirstItemSharesThePack() {
        PackList list = openPack();
        tap(list.findViewById(R.id.btnmenu));
        ListView menu = list.findViewById(R.id.pack_menu_list);
        // The menu is filled after the button is tapped, so the wait ends at exactly three rows.
        settle(20, () -> menu.getChildCount() == 3);
        assertEquals(PackInfo.PackProperty.get_pack_menu_2() + "|" + PackInfo.PackProperty.get_pack_menu_3() + "|"
                + PackInfo.PackProperty.get_pack_menu_4() + "|", rows(menu));
        // Tell a friend: the menu closes item by item, then the share sheet opens.
        tap(menu.getChildAt(0));
        // The chooser starts only after the menu finishes closing, so the test waits for it
        // instead of reading at once.
        Intent chooser = nextStarted(20);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Springfield Guide", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get the guide\n"));
        // The menu must no longer be visible once the share sheet opens.
        assertFalse(seen(menu));
    }

    @Test
    public void offlinePackListOffersAReloadThatKeepsThePack() {
        Intent intent = launchPack();
        offline();
        PackList list = start(PackList.class, intent);
        settle(2, () -> false);
        // Offline, the screen shows only the no_internet text and the menu_label_129 label.
        assertEquals(list.getString(R.string.no_internet) + "|" + list.getString(R.string.menu_label_129) + "|", texts(list.getWindow().getDecorView()));
        tap(list.findViewById(R.id.offline_reload));
        Intent reload = shadowOf(app()).getNextStartedActivity();
        // The reload intent keeps packid "1" and the "applist" layout, so the same pack's list is
        // started again.
        assertEquals("1", reload.getStringExtra("packid"));
        assertEquals("applist", reload.getStringExtra("layout"));
    }
}
