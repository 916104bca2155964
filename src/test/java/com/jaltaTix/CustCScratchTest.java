package com.jaltaTix;

import android.widget.EditText;
import com.talnonor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class CustCScratchTest {
    @Test public void doc() throws Exception {
        extendLayouts home = CustomerJobs.open("390577");
        Add_Document_Fragment add = PersonalZoneJobsTest.addDocument(home, "report.pdf");
        System.out.println("ADD " + CustomerAppRule.texts(add.getView()) + " toasts " + CustomerJobs.toasts());
        ((EditText) add.getView().findViewById(R.id.textBox)).setText("Lease contract");
        home.findViewById(R.id.btnSaveMainLayout).performClick();
        CustomerAppRule.settle(30, () -> !(CustomerAppRule.screen(home) instanceof Add_Document_Fragment));
        System.out.println("DOCS " + CustomerAppRule.backend().table("documents"));
        System.out.println("STATE prize=" + (home.findViewById(R.id.prizeBobileX) != null ? home.findViewById(R.id.prizeBobileX).getVisibility() : -1) + " cred=" + home.credentialsOpen + " popup=" + home.popupOpen + " bs=" + home.getSupportFragmentManager().getBackStackEntryCount());
        System.out.println("AFTER " + CustomerAppRule.screen(home) + " toasts " + CustomerJobs.toasts());
        for (backend.Backend.Request r : CustomerAppRule.calls(0, "user_documents", null)) System.out.println("REQ " + r.action + " " + r.params.keySet());
    }
    @Test public void wish() throws Exception {
        extendLayouts home = CustomerJobs.open("390577");
        CustomerAppRule.screen(home).getView().findViewById(R.id.heartButton).performClick();
        CustomerAppRule.settle(10, () -> false);
        PersonalZone_Fragment zone = PersonalZoneJobsTest.zone(home);
        System.out.println("WL " + CustomerAppRule.texts(zone.getView().findViewById(R.id.tabWishListContent)));
        for (backend.Backend.Request r : CustomerAppRule.calls(0, "user_api", "get_get_personal_zone")) System.out.println("REQ " + r.action + " " + r.params.keySet());
        System.out.println("WISHES " + CustomerAppRule.backend().table("wishlist"));
    }
}
