/*
 * Routes intents through ShortCut with CustomerAppRule's helpers: shortcut builds the intent for a
 * business id, and route runs it and returns the next started intent, or null. A plain shortcut
 * loads the business from the backend before opening its layout. A push that names its layout
 * opens that layout directly and is reported opened. Offline, with the business not in the
 * favourites, nothing opens and a toast says there is no internet.
 */
package com.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jaltaTix.CustomerAppRule;
import com.talnonor.R;

import devTools.appHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A business opens from its home-screen shortcut or from a push, through ShortCut. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutTest {

    @Test
    public void shortcutLoadsTheBusinessAndOpensItsLayout() {
        // The request count before routing, so calls() sees only this route's requests.
        int since = CustomerAppRule.backend().requests().size();
        Intent next = CustomerAppRule.route(CustomerAppRule.shortcut("390578"));

        // Business 390578's data must lead to Layout2, with "2" passed as its module count.
        assertEquals("com.jaltaTix.Layout2", next.getComponent().getClassName());
        assertEquals("390578", next.getStringExtra("biz_id"));
        assertEquals("Menu", next.getStringExtra("ms_view_type"));
        assertEquals("0", next.getStringExtra("modID"));
        assertEquals("2", next.getStringExtra("biz_num_mod"));
        assertEquals("elegant", appHelpers.getSession("biz_theme"));
        // Exactly one initialBizCall must be sent, and the visit must be recorded with status
        // "visited".
        assertEquals(1, CustomerAppRule.calls(since, "user_api", "initialBizCall").size());
        assertEquals("visited", CustomerAppRule.calls(since, "user_api", "setCustomerHistory").get(0).get("status"));
        // The shortcut path fetches the business itself.
        assertFalse(CustomerAppRule.calls(since, "user_api", "get_biz").isEmpty());
    }

    @Test
    public void pushOpensTheLayoutItNamesAndIsMarkedOpened() {
        int since = CustomerAppRule.backend().requests().size();
        Intent push = CustomerAppRule.shortcut("390577");
        push.putExtra("biz_name", "Corner Cafe");
        push.putExtra("push_id", "1801");
        push.putExtra("push_type", "1");
        push.putExtra("message", "Pumpkin latte is back!");
        // MenuType becomes the layout's ms_view_type, and LayoutID 1 selects Layout1.
        push.putExtra("MenuType", "Layout111");
        push.putExtra("LayoutID", "1");
        push.putExtra("mod_id", "0");
        Intent next = CustomerAppRule.route(push);

        assertEquals("com.jaltaTix.Layout1", next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("frompush"));
        assertEquals("1801", next.getStringExtra("pushID"));
        assertEquals("Layout111", next.getStringExtra("ms_view_type"));
        assertEquals("Pumpkin latte is back!", next.getStringExtra("mesage"));
        // setOpen is sent in the background, so the test waits up to twenty rounds for it.
        CustomerAppRule.settle(20, () -> !CustomerAppRule.calls(since, "get_push", "setOpen").isEmpty());
        assertEquals("1801", CustomerAppRule.calls(since, "get_push", "setOpen").get(0).get("push_id"));
        // The push path opens its layout without fetching the business.
        assertTrue(CustomerAppRule.calls(since, "user_api", "get_biz").isEmpty());
    }

    @Test
    public void offlineWithoutTheBusinessInFavoritesSaysNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network is what makes routing take the offline branch.
        shadowOf(cm).setActiveNetworkInfo(null);

        // route returns null because no activity was started; the toast carries the no_internet
        // text.
        assertNull(CustomerAppRule.route(CustomerAppRule.shortcut("390577")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
