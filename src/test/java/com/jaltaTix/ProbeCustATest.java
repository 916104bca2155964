package com.jaltaTix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeCustATest {
    @Test
    public void probe() {
        String biz; try { biz = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/custA-probe-biz"))).trim(); } catch (Exception e) { biz = "390577"; }
        extendLayouts a = CustomerAppRule.open(biz);
        System.out.println("ACTIVITY " + a.getClass() + " screen=" + CustomerAppRule.screen(a));
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        System.out.println("TEXTS " + CustomerAppRule.texts(a.getWindow().getDecorView()));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (backend.Backend.Request r : CustomerAppRule.backend().requests()) System.out.println("REQ " + r.script + " " + r.action + " " + r.path);
    }
}
