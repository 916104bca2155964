package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminProbeATest {

    static void p(String s) { System.out.println(s); }

    @Test
    public void probe() {
        MyApp app = cafe();
        Fragment m = screen(app);
        m.getView().findViewById(R.id.dot1).performClick();
        settle(5, () -> false);
        p("STATS " + texts(m.getView()));
        m.getView().findViewById(R.id.editApp).performClick();
        EditFragment e = await(app, EditFragment.class);
        p("EDIT " + texts(e.getView()));
        int[] ids = {R.id.contactInfo, R.id.editBrand, R.id.businessAddress, R.id.workingHours, R.id.switchLayout, R.id.switchStyle, R.id.secEditMain, R.id.secPages};
        for (int id : ids) {
            View v = e.getView().findViewById(id);
            p("CLICK " + app.getResources().getResourceEntryName(id) + " vis=" + (v == null ? "null" : v.getVisibility() + " click=" + v.hasOnClickListeners()));
            if (v == null) continue;
            try {
                v.performClick();
                settle(15, () -> screen(app) != e && screen(app) != null && screen(app).getView() != null);
                settle(5, () -> false);
                Fragment f = screen(app);
                p("  SHOWN " + f + " " + texts(f.getView()) + " toast=" + toast());
            } catch (Throwable t) {
                p("  FAIL " + t);
                t.printStackTrace(System.out);
            }
            app.onBackPressed();
            settle(10, () -> screen(app) instanceof EditFragment);
        }
    }
}
