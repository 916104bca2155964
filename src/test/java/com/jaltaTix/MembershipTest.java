/*
 * Checks the welcome panel of 390578 and the phone verification form of 390577 through the app's
 * own views and the fake backend's requests and rows. The welcome tests tap No thanks or Register
 * and check visibility, the openWelcome session value and the justRegistered call. The
 * verification test runs the form in a fixed order: empty name, short phone, offline, online send,
 * wrong code, right code. Each step is checked by its toast or by a view becoming visible. It uses
 * a new device id and deletes that customer row at the end.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lamudi.phonefield.PhoneEditText;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The welcome panel of an "X" business, and becoming a member by verifying a phone number with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    @Test
    public void welcomePanelNoThanksHidesItAndTellsTheServer() {
        extendLayouts home = CustomerAppRule.open("390578");
        View welcome = home.findViewById(R.id.welcomeBobileX);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals("Shear Joy", ((TextView) home.findViewById(R.id.welcomeAppName)).getText().toString());
        // The welcome panel replaces the automatic membership form.
        assertEquals(null, home.findViewById(R.id.verifyButton));

        // Requests before this index are ignored, so only the call caused by this tap is counted.
        int since = CustomerAppRule.backend().requests().size();
        home.findViewById(R.id.welcomeNoText2).performClick();
        assertEquals(View.GONE, welcome.getVisibility());
        // The session flag changes at once, before the server call.
        assertEquals("0", appHelpers.getSession("openWelcome"));
        // The server call is asynchronous, so the test waits for it and then checks that it was
        // sent exactly once.
        CustomerAppRule.settle(20, () -> !CustomerAppRule.calls(since, "user_api", "justRegistered").isEmpty());
        assertEquals(1, CustomerAppRule.calls(since, "user_api", "justRegistered").size());
    }

    @Test
    public void welcomePanelRegisterOpensTheMembershipFormOverIt() {
        extendLayouts home = CustomerAppRule.open("390578");
        home.findViewById(R.id.btn_ok_register).performClick();
        View verify = home.findViewById(R.id.verifyButton);
        // isInside walks up from the verify button's parents to show that the form opened inside
        // the welcome panel.
        assertTrue(isInside(verify, home.findViewById(R.id.welcomeBobileX)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fullName).getVisibility());
    }

    @Test
    public void phoneVerifiedBySmsCodeMakesTheCustomerAMember() {
        // A new phone: the server makes it a guest customer, which the SMS code then verifies.
        CustomerAppRule.device("new-phone");
        try {
            extendLayouts home = CustomerAppRule.open("390577");
            String bizId = "390577";
            assertFalse(customerManager.isVerifiedCustomer(bizId));
            // Unverified, the form opens by itself over the home screen.
            TextView verify = home.findViewById(R.id.verifyButton);
            EditText name = home.findViewById(R.id.fullName);
            PhoneEditText phone = home.findViewById(R.id.phone_edit_text);

            verify.performClick();
            // With no name entered, the first click only shows a toast.
            assertEquals(home.getString(R.string.menu_label_22), ShadowToast.getTextOfLatestToast());

            name.setText("Dana Levi");
            ((EditText) phone.getChildAt(1)).setText("12");
            verify.performClick();
            // A two-digit number fails with a different toast.
            assertEquals(home.getString(R.string.menu_label_254), ShadowToast.getTextOfLatestToast());

            // With US as the default country, 2025550143 is sent with countryCode 1.
            phone.setDefaultCountry("us");
            ((EditText) phone.getChildAt(1)).setText("2025550143");
            // Offline, nothing is sent.
            ShadowConnectivityManager network = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
            // The current network info is kept so it can be restored after the offline step.
            NetworkInfo online = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            network.setActiveNetworkInfo(null);
            int before = CustomerAppRule.backend().requests().size();
            verify.performClick();
            CustomerAppRule.settle(3, () -> false);
            // While offline, no validate_full_phone_number request is made.
            assertTrue(CustomerAppRule.calls(before, "validate_full_phone_number", null).isEmpty());
            network.setActiveNetworkInfo(online);
            int since = CustomerAppRule.backend().requests().size();
            verify.performClick();
            CustomerAppRule.settle(30, () -> home.findViewById(R.id.validationCode).getVisibility() == View.VISIBLE);
            assertEquals("1", CustomerAppRule.calls(since, "validate_full_phone_number", null).get(0).get("countryCode"));
            // The real code is read from the backend's phone_codes row for the business.
            String code = CustomerAppRule.backend().row("phone_codes", "biz_id", bizId).get("code").getAsString();

            EditText codeField = home.findViewById(R.id.validationCode);
            // The wrong code only has to differ from the real one: 1111 if the real code is 0000,
            // otherwise 0000.
            codeField.setText("0000".equals(code) ? "1111" : "0000");
            verify.performClick();
            CustomerAppRule.settle(30, () -> home.getString(R.string.menu_label_420).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(home.getString(R.string.menu_label_420), ShadowToast.getTextOfLatestToast());

            codeField.setText(code);
            verify.performClick();
            // doneWrapper shows once the right code is accepted.
            CustomerAppRule.settle(40, () -> home.findViewById(R.id.doneWrapper).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, home.findViewById(R.id.doneWrapper).getVisibility());
            assertTrue(customerManager.isVerifiedCustomer(bizId));
            assertEquals("2025550143", appHelpers.getSession("validPhoneNumber"));
            JsonObject customer = CustomerAppRule.backend().row("customers", "cust_device_id", "new-phone");
            assertEquals("2025550143", customer.get("cust_phone1").getAsString());
            assertEquals("1", customer.get("valid_phone").getAsString());
        } finally {
            // Deletes the customer the backend made for new-phone, so other tests start without
            // it.
            CustomerAppRule.backend().delete("customers", "cust_device_id", "new-phone");
        }
    }

    /**
     * Walks up the parent chain starting from v itself, and stops at the first parent that is not
     * a View, such as the view root.
     */
    private static boolean isInside(View v, View parent) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (p == parent) return true;
        return false;
    }
}
