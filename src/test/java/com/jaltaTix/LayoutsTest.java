/*
 * Checks the four home layouts: Layout1's tab bar for 390577, Layout2's sliding side menu for
 * 390578, and the Layout3 and Layout4 side menus for 390579. tap and menu find the bar or menu as
 * the first extendTabBarFragment among the activity's fragments and work on the children of its
 * actionsContainer. The Layout4 case switches biz_layout in the backend row and sets it back to 3
 * in finally.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen in Layout1..4 with its tab bar or side menu, and the menu variants. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Clicks the tab bar / side menu item with the given label. */
    static void tap(extendLayouts activity, String label) {
        // Only the first extendTabBarFragment is searched, because the loop body either returns or
        // throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof extendTabBarFragment)) continue;
            ViewGroup items = f.getView().findViewById(com.talnonor.R.id.actionsContainer);
            for (int i = 0; i < items.getChildCount(); i++) {
                // Children without an actionText view are skipped.
                TextView text = items.getChildAt(i).findViewById(com.talnonor.R.id.actionText);
                if (text != null && label.equals(text.getText().toString())) {
                    // The click goes to the whole item, not to its text view.
                    items.getChildAt(i).performClick();
                    return;
                }
            }
            // The failure message lists what the bar does show.
            throw new AssertionError(label + " not in " + CustomerAppRule.texts(items));
        }
        throw new AssertionError("no tab bar");
    }

    /**
     * Returns the texts of the first bar's actionsContainer, in layout order.
     */
    static List<String> menu(extendLayouts activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof extendTabBarFragment) return CustomerAppRule.texts(f.getView().findViewById(com.talnonor.R.id.actionsContainer));
        throw new AssertionError("no tab bar");
    }

    @Test
    public void layout1TabBarOpensTheModulesListAndAModule() {
        extendLayouts home = CustomerAppRule.visit("390577");
        assertTrue(home instanceof Layout1);
        CustomerAppRule.await(home, Layout111_Fragment.class);
        // The labels come in the order the bar lays them out.
        assertEquals(List.of("Home", "About", "Modules", "Actions", "Me"), menu(home));

        tap(home, "Modules");
        Modules_Fragment modules = CustomerAppRule.await(home, Modules_Fragment.class);
        ListView list = modules.getView().findViewById(com.talnonor.R.id.pack_menu_list);
        // The list shows one row for each of the business's modules in the backend.
        assertEquals(CustomerAppRule.backend().rows("modules", "bm_biz_id", "390577").size(), list.getAdapter().getCount());

        tap(home, "About");
        CustomerAppRule.await(home, Info_Fragment.class);
        // About opens module 1.
        assertEquals("1", CustomerAppRule.screen(home).getArguments().getString("modID"));

        tap(home, "Home");
        CustomerAppRule.await(home, Layout111_Fragment.class);
    }

    @Test
    public void layout2SideMenuSlidesInAndOpensAModule() {
        extendLayouts home = CustomerAppRule.open("390578");
        assertTrue(home instanceof Layout2);
        CustomerAppRule.await(home, Menu_Fragment.class);
        ((Layout2) home).btn_list_click(null);
        // Three settle rounds let the menu slide in.
        CustomerAppRule.settle(3, () -> false);
        assertEquals(View.VISIBLE, home.findViewById(com.talnonor.R.id.menuLayout2).getVisibility());
        assertEquals(List.of("Home", "Book a visit", "About"), menu(home));

        tap(home, "About");
        CustomerAppRule.await(home, Info_Fragment.class);
        // Opening a module slides the menu away, and the wait ends once the menu is GONE.
        CustomerAppRule.settle(5, () -> home.findViewById(com.talnonor.R.id.menuLayout2).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(com.talnonor.R.id.menuLayout2).getVisibility());
    }

    @Test
    public void layout3And4SideMenusListTheNavigationWithSections() {
        extendLayouts home = CustomerAppRule.open("390579");
        assertTrue(home instanceof Layout3);
        ((Layout3) home).btn_list_click(null);
        CustomerAppRule.settle(3, () -> false);
        assertEquals("Pulse Gym", ((TextView) home.findViewById(com.talnonor.R.id.sideMenuAppName)).getText().toString());
        // An index-4 item is a section title, not a row.
        assertEquals(List.of("Home", "Classes", "Actions:"), menu(home));

        JsonObject biz = CustomerAppRule.backend().row("bizs", "biz_id", "390579");
        // biz_layout 4 makes open build a Layout4 for the same business.
        biz.addProperty("biz_layout", "4");
        try {
            extendLayouts home4 = CustomerAppRule.open("390579");
            assertTrue(home4 instanceof Layout4);
            ((Layout4) home4).btn_list_click(null);
            CustomerAppRule.settle(3, () -> false);
            // Layout4 shows a shadow while its menu is open, and picking an item hides it again
            // right away.
            assertEquals(View.VISIBLE, home4.findViewById(com.talnonor.R.id.shadow).getVisibility());
            assertEquals(List.of("Home", "Classes", "Actions:"), menu(home4));
            tap(home4, "Home");
            assertEquals(View.GONE, home4.findViewById(com.talnonor.R.id.shadow).getVisibility());
            CustomerAppRule.await(home4, Menu_Fragment.class);
        } finally {
            biz.addProperty("biz_layout", "3");
        }
    }
}
