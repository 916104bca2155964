/*
 * Robolectric tests of the registration form. One fills the first business's fields in the order
 * they are checked, through the required field, the email format and a country chosen in a spinner
 * dialog, to the local save and the set_customer request. The other adds a picture field to the
 * second business's field list and checks that the form draws an image box for it. Both change
 * backend rows in place and restore them in finally blocks; toasts gathers the texts of the toasts
 * shown so far.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talnonor.R;

import java.util.ArrayList;
import java.util.List;

import devTools.dbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The personal details form (the business's registration fields), saved locally and sent to the business. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void requiredFieldIsCheckedThenDetailsAreSavedAndSent() {
        // deepCopy keeps the customer row's values as they were before the form changes them;
        // finally copies each saved value back onto the live row.
        com.google.gson.JsonObject customer = CustomerAppRule.backend().row("customers", "cust_id", "3001");
        com.google.gson.JsonObject saved = customer.deepCopy();
        // A chosen spinner row reaches its listener with the row's view, as on a phone (the host's default passes none).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            fill();
        } finally {
            // Cleared even when fill fails, so later tests keep the default spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
            for (String key : saved.keySet()) customer.add(key, saved.get(key));
        }
    }

    @Test
    public void newCustomersFormShowsThePictureField() {
        // The fields array is the live one inside the business row, so adding to it changes the
        // fields the app is served; finally takes the picture out again.
        com.google.gson.JsonArray fields = CustomerAppRule.backend().row("bizs", "biz_id", "390578").getAsJsonArray("fields");
        com.google.gson.JsonObject picture = com.google.gson.JsonParser.parseString("{\"f_id\":\"1\",\"f_label\":\"Picture\",\"f_db_name\":\"cust_pic\",\"f_req\":\"0\",\"f_index\":\"0\",\"f_type\":\"image\"}").getAsJsonObject();
        fields.add(picture);
        try {
            extendLayouts home = CustomerAppRule.visit("390578");
            home.btn_settings_click(null);
            Registration_Fragment form = CustomerAppRule.await(home, Registration_Fragment.class);
            ViewGroup list = form.getView().findViewById(R.id.listBtnFields);
            // Two rows: the business's one field plus the added picture.
            assertEquals(2, list.getChildCount());
            // Both rows are searched for the image box, because the picture's place among the
            // fields is not asserted.
            assertTrue(list.getChildAt(0).findViewById(R.id.imgBox) != null || list.getChildAt(1).findViewById(R.id.imgBox) != null);
        } finally {
            fields.remove(picture);
        }
    }

    private void fill() {
        extendLayouts home = CustomerAppRule.open("390577");
        home.btn_settings_click(null);
        Registration_Fragment form = CustomerAppRule.await(home, Registration_Fragment.class);
        ViewGroup fields = form.getView().findViewById(R.id.listBtnFields);
        // The first two rows are the name and email text boxes and the third is the country
        // spinner.
        assertEquals(4, fields.getChildCount());
        EditText name = fields.getChildAt(0).findViewById(R.id.textBox);
        EditText email = fields.getChildAt(1).findViewById(R.id.textBox);

        // OK with every field empty fails on the name first; menu_label_102 holds a #fname# slot
        // filled with the field's label.
        form.getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(toasts().toString(), toasts().contains(home.getString(R.string.menu_label_102).replace("#fname#", "Name")));

        // Counted only now, so the set_customer looked up later is the one sent by the final save.
        int since = CustomerAppRule.backend().requests().size();
        name.setText("Dana Levi");
        // An address with no domain fails the email check, which shows menu_label_25.
        email.setText("yael@");
        form.getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(toasts().toString(), toasts().contains(home.getString(R.string.menu_label_25)));
        email.setText("dana@example.com");
        CustomerAppRule.tap(home.findViewById(R.id.btn_not_now));
        CustomerAppRule.settle(3, () -> false);
        // The spinner's choices open in a dialog; the latest dialog's window is searched for the
        // country.
        CustomerAppRule.tap(fields.getChildAt(2).findViewById(R.id.spinnerBox));
        android.view.View countries = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CustomerAppRule.tap(CustomerJobs.find(countries, "Albania"));
        CustomerAppRule.settle(2, () -> false);
        form.getView().findViewById(R.id.btn_ok).performClick();
        // A successful save shows menu_label_434 as the latest toast, read through ShadowToast
        // instead of toasts().
        assertEquals(home.getString(R.string.menu_label_434), ShadowToast.getTextOfLatestToast());
        // The local tbl_Customers row is keyed by the business id and the device's id
        // "robolectric-device".
        assertEquals("Dana Levi", new dbUtils(home).dbGetString("SELECT cust_first_name FROM tbl_Customers WHERE cust_biz_id=390577 AND cust_id='robolectric-device'"));
        CustomerAppRule.settle(20, () -> !CustomerAppRule.calls(since, "user_api", "set_customer").isEmpty());
        Backend.Request sent = CustomerAppRule.calls(since, "user_api", "set_customer").get(0);
        assertEquals("Dana Levi", sent.get("cust_first_name"));
        assertEquals("dana@example.com", sent.get("cust_email"));
        // The country is sent as the code "3", not as the name shown in the list.
        assertEquals("3", sent.get("cust_country"));
    }

    /**
     * Robolectric's list holds every toast shown since the test began, so earlier messages stay in
     * the result; toasts without a view are skipped, and the others give their texts through
     * toastTexts.
     */
    static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            if (t.getView() != null) out.addAll(CustomerAppRule.toastTexts(t.getView()));
        return out;
    }
}
