package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talnonor.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the featured home (Layout111): membership cards and a pager of the business's deals. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedHomeTest {

    @Test
    public void featuredHomeShowsDealsAndOpensTheTappedCoupon() {
        extendLayouts home = CustomerAppRule.open("390577");
        Layout111_Fragment featured = CustomerAppRule.await(home, Layout111_Fragment.class);
        View page = featured.getView();
        List<String> texts = CustomerAppRule.texts(page);
        // One page for each home row: a product with its price, a coupon, a points-shop item.
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome to Corner Cafe", "$3.50", "Banana bread", "Free", "points")));
        // Not verified yet: the membership card invites to join.
        assertTrue(texts.contains(home.getString(R.string.not_a_member)));

        ViewGroup pager = page.findViewById(R.id.pager);
        View coupon = null;
        for (int i = 0; i < pager.getChildCount() && coupon == null; i++)
            if (CustomerAppRule.texts(pager.getChildAt(i)).contains("Banana bread")) coupon = pager.getChildAt(i).findViewById(R.id.mainLayout);
        coupon.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Coupons_Info_Fragment info = (Coupons_Info_Fragment) CustomerAppRule.screen(home);
        assertEquals("501", info.getArguments().getString("md_parent"));
        assertEquals("26", info.getArguments().getString("modID"));
    }
}
