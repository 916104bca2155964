package com.jaltaTix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class CustCScratchTest {
    static extendLayouts open577() { return CustomerJobs.open("390577"); }
    static Fragment show(extendLayouts a, Class<? extends Fragment> c, String mod) {
        Fragment f = null;
        try {
            f = CustomerAppRule.openScreen(a, c, mod, "T");
            CustomerAppRule.settle(10, () -> false);
            System.out.println("SCREEN " + c.getSimpleName() + " " + CustomerAppRule.texts(f.getView()));
        } catch (Throwable t) { System.out.println("FAIL " + c.getSimpleName() + " " + t); t.printStackTrace(System.out); 
            System.out.println("NOW " + CustomerAppRule.screen(a) + " " + a.getSupportFragmentManager().getFragments());}
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        return f;
    }
    @Test public void pz() { extendLayouts a = open577(); show(a, PersonalZone_Fragment.class, "31"); }
    @Test public void push() { extendLayouts a = open577(); Fragment f = show(a, Push_Fragment.class, "29");
        RecyclerView l = f.getView().findViewById(com.talnonor.R.id.listBtnList); for (backend.Backend.Request r : CustomerAppRule.calls(0, "user_api", null)) System.out.println("REQ " + r.action + " " + r.params);
        System.out.println("ITEMS " + l.getAdapter().getItemCount() + " children " + l.getChildCount() + " h " + l.getHeight()); }
    @Test public void chat() { extendLayouts a = open577(); 
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("biz_id", "390577"); bundle.putString("modID", "7"); bundle.putString("biz_mod_mod_name", "Chat");
        bundle.putString("ms_level_no", "1"); bundle.putString("md_parent", "0"); bundle.putString("ms_view_type", "Chat"); bundle.putString("fromMenu", "1");
        a.changeFragment(bundle, true);
        for (int i = 0; i < 5; i++) { CustomerAppRule.settle(3, () -> false);
          for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + i + " " + f + " added=" + f.isAdded() + " view=" + (f.getView() != null) + " " + (f.getView() != null ? CustomerAppRule.texts(f.getView()) : ""));
          System.out.println("STARTED " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()); }
    }
}
