/*
 * Checks the featured home fragments, Layout111 to Layout116, built from the home rows of
 * businesses 390577, 390578 and 390579. The tests check the texts on the pager pages, where a
 * coupon or the action button leads, and that the membership card still shows when no row is
 * visible. Tests change biz_mainmenu_view_type or a levels row in the shared backend and put it
 * back in finally. swipeTo walks the ViewPager one page at a time, as a person would, until the
 * page holding the wanted text is in view, and the tests then tap views inside that page.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.talnonor.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The featured homes (Layout111..116): a pager of the business's home rows, with membership cards or an action button. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedHomeTest {

    @Test
    public void featuredHomeShowsDealsAndOpensTheTappedCoupon() {
        // visit opens 390577 with its own home type, Layout111.
        extendLayouts home = CustomerAppRule.visit("390577");
        Layout111_Fragment featured = CustomerAppRule.await(home, Layout111_Fragment.class);
        View page = featured.getView();
        List<String> texts = CustomerAppRule.texts(page);
        // One page for each home row: a product with its price, a coupon, a points-shop item.
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome to Corner Cafe", "$3.50", "Banana bread", "Free", "points")));
        // Not verified yet: the membership card invites to join.
        assertTrue(texts.contains(home.getString(R.string.not_a_member)));

        // Tapping the coupon page's mainLayout opens Coupons_Info_Fragment with md_parent 501 and
        // modID 26.
        CustomerAppRule.tap(swipeTo(page.findViewById(R.id.pager), "Banana bread").findViewById(R.id.mainLayout));
        Coupons_Info_Fragment info = CustomerAppRule.await(home, Coupons_Info_Fragment.class);
        assertEquals("501", info.getArguments().getString("md_parent"));
        assertEquals("26", info.getArguments().getString("modID"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void featuredHomes112To116ShowTheHomeRowsAndOpenWhatTheyName() throws Exception {
        // Both rows are changed, and the finally sets them to Layout111 and Menu, the home types
        // the other tests open these businesses with.
        JsonObject cafe = CustomerAppRule.backend().row("bizs", "biz_id", "390577"), salon = CustomerAppRule.backend().row("bizs", "biz_id", "390578");
        try {
            // Layout113 draws the cafe's rows as Layout111 does; its coupon opens the coupon.
            cafe.addProperty("biz_mainmenu_view_type", "Layout113");
            extendLayouts home = CustomerAppRule.visit("390577");
            View page = CustomerAppRule.await(home, Layout113_Fragment.class).getView();
            assertTrue(CustomerAppRule.texts(page).containsAll(List.of("Welcome to Corner Cafe", "$3.50", "Banana bread")));
            CustomerAppRule.tap(swipeTo(page.findViewById(R.id.pager), "Banana bread").findViewById(R.id.mainLayout));
            assertEquals("501", CustomerAppRule.await(home, Coupons_Info_Fragment.class).getArguments().getString("md_parent"));

            // The salon's home rows: a haircut (service), a plain row, a content row (47) and a button row (48) booking a colour.
            for (String n : new String[]{"112", "114", "115", "116"}) {
                // Each pass sets the view type before visit, so the new activity builds that
                // layout.
                salon.addProperty("biz_mainmenu_view_type", "Layout" + n);
                home = CustomerAppRule.visit("390578");
                // The fragment class is looked up by name from the loop value, which is why the
                // cast is unchecked.
                Fragment featured = CustomerAppRule.await(home, (Class<Fragment>) Class.forName("com.jaltaTix.Layout" + n + "_Fragment"));
                CustomerAppRule.swipeUp(home);
                List<String> texts = CustomerAppRule.texts(featured.getView());
                // Each failure message starts with n, which names the layout that failed.
                assertTrue(n + texts, texts.containsAll(List.of("Haircut", "with Alex", "$25.00", "Book today")));
                // Only Layout112 shows the business name and description; the check goes both
                // ways, so the texts must be present for 112 and absent for the rest.
                assertEquals(n + texts, n.equals("112"), texts.containsAll(List.of("Shear Joy", "Cuts, colour and care in the heart of town.")));
                // 112 and 114 book the button row's service; 115 and 116 the service on show.
                assertTrue(n + texts, texts.contains(n.compareTo("115") < 0 ? "Book a colour" : home.getString(R.string.menu_label_152)));
                CustomerAppRule.tap(featured.getView().findViewById(R.id.actionButton));
                Class_Set_Meeting_Fragment booking = CustomerAppRule.await(home, Class_Set_Meeting_Fragment.class);
                // meet_id is 902 for 112 and 114, which book the button row's colour, and 901 for
                // 115 and 116, which book the haircut on show. compareTo on these three-digit
                // strings gives the same order as the numbers.
                assertEquals(n, n.compareTo("115") < 0 ? "902" : "901", booking.getArguments().getString("meet_id"));
                // Both services come with employee 1101.
                assertEquals("1101", booking.getArguments().getString("emp_id"));
            }
        } finally {
            cafe.addProperty("biz_mainmenu_view_type", "Layout111");
            salon.addProperty("biz_mainmenu_view_type", "Menu");
        }
    }

    /** A featured home whose business has no home rows still shows the membership card. */
    @Test
    public void featuredHomeWithNoRowsStillShowsTheMembershipCard() {
        // Two rows of 390579 are changed: its home type and its levels row.
        JsonObject gym = CustomerAppRule.backend().row("bizs", "biz_id", "390579"), row = CustomerAppRule.backend().row("levels", "md_biz_id", "390579");
        // A deep copy keeps the levels row's earlier values for the restore, because the test
        // writes into the live row.
        JsonObject saved = row.deepCopy();
        try {
            gym.addProperty("biz_mainmenu_view_type", "Layout113");
            // Setting md_visible_element to 0 is how this test gets a business with no home rows.
            row.addProperty("md_visible_element", "0");
            extendLayouts home = CustomerAppRule.visit("390579");
            View page = CustomerAppRule.await(home, Layout113_Fragment.class).getView();
            // A settle whose condition is never true runs its full 10 rounds, giving the card time
            // to fill in.
            CustomerAppRule.settle(10, () -> false);
            assertTrue(((android.widget.TextView) page.findViewById(R.id.membership_name)).getText().length() > 0);
        } finally {
            gym.addProperty("biz_mainmenu_view_type", "Menu");
            // The copied keys are written back, and a key the test added that the copy lacks is
            // removed next.
            for (String key : saved.keySet()) row.add(key, saved.get(key));
            if (!saved.has("md_visible_element")) row.remove("md_visible_element");
        }
    }

    /** Swipes the pager as a person does until the page showing the text is the one in view, and returns it. */
    static View swipeTo(ViewPager pager, String text) {
        // The loop makes at most 8 swipes; if no page in view shows the text by then, it ends in
        // the AssertionError below.
        for (int swipe = 0; swipe < 8; swipe++) {
            int[] at = new int[2], pagerAt = new int[2];
            pager.getLocationInWindow(pagerAt);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                page.getLocationInWindow(at);
                // A page counts as in view when its left edge is within a quarter of its width of
                // the pager's left edge; for example, a page 400 wide must be less than 100 pixels
                // off. The text check alone is not enough, because a ViewPager keeps its
                // neighbouring pages laid out.
                if (Math.abs(at[0] - pagerAt[0]) < page.getWidth() / 4 && CustomerAppRule.texts(page).contains(text)) return page;
            }
            // The page changes without smooth scrolling, then three settle rounds let the new page
            // lay out before the next check.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            CustomerAppRule.settle(3, () -> false);
        }
        throw new AssertionError("no page shows " + text);
    }
}
