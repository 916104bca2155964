package com.pack;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.global.SplashScreen;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pack's app list (PackList), as the pack face's launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class PackListTest {

    private static Intent launchPack() {
        backend();
        face(0, 1, 0);
        start(SplashScreen.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return nextStarted(40);
    }

    @Test
    public void packListShowsThePacksAppsAndATapOpensOne() {
        PackList list = start(PackList.class, launchPack());
        GridView grid = list.findViewById(R.id.appsList);
        settle(30, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals("Springfield Guide", ((TextView) list.findViewById(R.id.textAboutUsHeader)).getText().toString());
        assertTrue(rows(grid.getAdapter().getView(0, null, grid)).contains("Corner Cafe"));
        settle(3, () -> grid.getChildCount() > 0);
        assertTrue("the grid lays its rows out on screen", grid.isShown() && grid.getChildCount() > 0 && grid.getChildAt(0).getHeight() > 0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layoutGridbtn).performClick();
        Intent app = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        assertEquals("390577", app.getStringExtra("biz_id"));
    }

    @Test
    public void offlinePackListOffersAReloadThatKeepsThePack() {
        Intent intent = launchPack();
        offline();
        PackList list = start(PackList.class, intent);
        assertEquals(list.getString(R.string.no_internet), ((TextView) list.findViewById(R.id.offline_message)).getText().toString());
        list.findViewById(R.id.offline_reload).performClick();
        Intent reload = shadowOf(app()).getNextStartedActivity();
        assertEquals("1", reload.getStringExtra("packid"));
        assertEquals("applist", reload.getStringExtra("layout"));
    }
}
