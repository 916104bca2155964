package com.jaltaTix;

import android.support.v4.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {MemberSetup.RealTabHost.class, MemberSetup.RealTabSpec.class})
public class ProbeCustBTest {
    void show(String what, extendLayouts a) {
        System.out.println("=== " + what + " screen=" + CustomerAppRule.screen(a));
        Fragment f = CustomerAppRule.screen(a);
        System.out.println("TEXTS " + CustomerAppRule.texts(a.getWindow().getDecorView()));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    void step(String name, Runnable r) {
        try { r.run(); } catch (Throwable t) { System.out.println("FAIL " + name); t.printStackTrace(System.out); }
    }
    @Test
    public void probe() {
        extendLayouts a = MemberSetup.openAsMember(System.getProperty("probe.biz","390578"), System.getProperty("probe.cust","3002"));
        show("home", a);
        step("shop", () -> { CustomerAppRule.openScreen(a, MobileShop_Fragment.class, "9", "Shop"); show("shop", a); });
        step("coupons", () -> { CustomerAppRule.openScreen(a, Coupons_Fragment.class, "26", "Coupons"); show("coupons", a); });
        step("loyalty", () -> { CustomerAppRule.openScreen(a, LoyaltyCards_Fragment.class, "6", "Loyalty"); show("loyalty", a); });
        step("points", () -> { CustomerAppRule.openScreen(a, PointsShop_Fragment.class, "18", "Points"); show("points", a); });
        step("mycal", () -> { CustomerAppRule.openScreen(a, My_Calendar_Fragment.class, "17", "My"); show("mycal", a); });
        step("calendar", () -> { Calendar_Fragment c = CustomerAppRule.openScreen(a, Calendar_Fragment.class, "17", "Cal"); show("cal", a);
            CustomerAppRule.settle(10, () -> false);
            ((android.widget.Spinner) c.getView().findViewById(com.talnonor.R.id.spinnerEmployee)).setSelection(1);
            CustomerAppRule.settle(10, () -> false);
            ((android.widget.Spinner) c.getView().findViewById(com.talnonor.R.id.spinnerMeeting)).setSelection(1);
            CustomerAppRule.settle(10, () -> false);
            c.getView().findViewById(com.talnonor.R.id.searchButton).performClick();
            Class_Set_Meeting_Fragment m = CustomerAppRule.await(a, Class_Set_Meeting_Fragment.class); show("slots", a);
            android.support.v7.widget.RecyclerView rv = m.getView().findViewById(com.talnonor.R.id.listBtnList);
            rv.measure(0,0); rv.layout(0,0,1000,3000);
            System.out.println("slots " + (rv.getAdapter()==null? -1 : rv.getAdapter().getItemCount()) + " children " + rv.getChildCount());
            rv.getChildAt(0).performClick(); CustomerAppRule.settle(10, () -> false); show("afterslot", a);
            System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        });
        for (backend.Backend.Request r : CustomerAppRule.backend().requests()) System.out.println("REQ " + r.script + " " + r.action + " " + r.path);
    }
}
