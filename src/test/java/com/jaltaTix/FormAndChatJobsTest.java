/*
 * Drives the form module 32 and the chat module 7 after CustomerJobs.open, checking both the
 * screens and what reaches the backend. Each test records the backend's request count before
 * acting and asks CustomerAppRule.calls only for requests after that index, so earlier traffic is
 * ignored. The form tests fill views found by their field_N tags and read the saved answers from
 * form_data. One of them edits form 2101's field list and trims form_data and documents back to
 * their earlier sizes afterwards. The chat tests send a message as a member, or, on a device that
 * never joined, follow the sign-up intent into ActionPopUp.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talnonor.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Runs under Robolectric so that the activities, dialogs and fragments run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FormAndChatJobsTest {

    /** The form module shows the business's form; filled and saved, the server keeps the answers. */
    @Test
    public void fillTheSignUpForm() {
        // Business 390579's module 32 holds form 2101.
        extendLayouts home = CustomerJobs.open("390579");
        CustomForms_Fragment form = openForm(home);
        View page = form.getView();
        assertTrue(CustomerAppRule.texts(page).toString(), CustomerAppRule.texts(page).contains("Membership sign-up"));
        ((EditText) page.findViewWithTag("field_1")).setText("Lee Member");
        // field_3 opens a choice dialog, and the option is picked from the latest dialog's decor
        // view.
        CustomerAppRule.tap(page.findViewWithTag("field_3"));
        View goals = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CustomerAppRule.tap(CustomerJobs.find(goals, "Cardio"));
        // A short settle lets the pick reach the form before the checkbox is set.
        CustomerAppRule.settle(2, () -> false);
        ((CheckBox) page.findViewWithTag("field_4")).setChecked(true);
        int since = CustomerAppRule.backend().requests().size();
        // The save button belongs to the activity, not to the form's own view.
        home.findViewById(R.id.btnSaveMainLayout).performClick();
        // Leaving the form screen marks the end of the save.
        CustomerAppRule.settle(20, () -> !(CustomerAppRule.screen(home) instanceof CustomForms_Fragment));
        Backend.Request saved = CustomerAppRule.calls(since, "user_forms", "saveCustomForm").get(0);
        assertEquals("2101", saved.get("formid"));
        JsonObject answers = CustomerAppRule.backend().row("form_data", "form_id", "2101").getAsJsonObject("values");
        assertEquals("Lee Member", answers.get("1").getAsString());
        // The chosen option is stored as "2", not as its label "Cardio".
        assertEquals("2", answers.get("3").getAsString());
        assertTrue(CustomerJobs.toasts().contains(home.getString(R.string.thank_you_filling_form)));
    }

    /** A required field left empty stops the save. */
    @Test
    public void formNeedsItsRequiredFields() {
        extendLayouts home = CustomerJobs.open("390579");
        openForm(home);
        int since = CustomerAppRule.backend().requests().size();
        // Nothing is filled in, so the required-field check stops the save.
        home.findViewById(R.id.btnSaveMainLayout).performClick();
        CustomerAppRule.settle(3, () -> false);
        assertTrue(CustomerJobs.toasts().contains(home.getString(R.string.fill_required_fields)));
        assertEquals(0, CustomerAppRule.calls(since, "user_forms", "saveCustomForm").size());
    }

    /** A choice field without options is left out; the fields after it are still saved. */
    @Test
    public void formSavesAroundAChoiceWithoutOptions() {
        backend.Store st = CustomerAppRule.backend();
        // This is the live field array of form 2101, so the changes below are what the app loads.
        com.google.gson.JsonArray fields = st.row("forms", "form_id", "2101").getAsJsonArray("fields");
        // The sizes are taken before the save, so the finally drops only the rows this test adds.
        int data = st.table("form_data").size(), docs = st.table("documents").size();
        JsonObject empty = new JsonObject();
        for (String[] kv : new String[][]{{"fld_id", "6"}, {"fld_type", "COMBO"}, {"fld_label", "Size"}, {"fld_required", "0"}})
            empty.addProperty(kv[0], kv[1]);
        // Index 1 is replaced with a COMBO field that has no options; set returns the old element,
        // which the finally puts back.
        com.google.gson.JsonElement date = fields.set(1, empty);
        try {
            extendLayouts home = CustomerJobs.open("390579");
            View page = openForm(home).getView();
            ((EditText) page.findViewWithTag("field_1")).setText("Sam Member");
            ((CheckBox) page.findViewWithTag("field_4")).setChecked(true);
            int since = st.requests().size();
            home.findViewById(R.id.btnSaveMainLayout).performClick();
            // The test waits for the request itself rather than for a screen change.
            CustomerAppRule.settle(20, () -> CustomerAppRule.calls(since, "user_forms", "saveCustomForm").size() > 0);
            List<Backend.Request> saved = CustomerAppRule.calls(since, "user_forms", "saveCustomForm");
            assertEquals(1, saved.size());
            // The checkbox, field 4, is sent as "1" even though it comes after the field with no
            // options.
            assertEquals("1", saved.get(0).get("4"));
        } finally {
            fields.set(1, date);
            while (st.table("form_data").size() > data) st.table("form_data").remove(data);
            while (st.table("documents").size() > docs) st.table("documents").remove(docs);
        }
    }

    /** The chat module loads the conversation; a sent message shows at once and reaches the business. */
    @Test
    public void chatWithTheBusiness() {
        extendLayouts home = CustomerJobs.open("390577");
        ((extendBaseFragment) CustomerAppRule.screen(home)).openModule("7");
        // Module 7 is the chat of business 390577.
        Chat_Fragment chat = CustomerAppRule.await(home, Chat_Fragment.class);
        ListView list = chat.getView().findViewById(R.id.listBtnList);
        // The test waits for the last existing message to load before it checks an earlier one.
        CustomerAppRule.settle(20, () -> rows(list).contains("Yes, always!"));
        assertTrue(rows(list).toString(), rows(list).contains("Do you have oat milk?"));
        int since = CustomerAppRule.backend().requests().size();
        ((EditText) home.findViewById(R.id.textBox)).setText("Table for two at 8?");
        CustomerAppRule.tap(home.findViewById(R.id.bt_send));
        // After the send, the test waits for a get_chat request and then for the new row in the
        // list.
        CustomerAppRule.settle(20, () -> CustomerAppRule.calls(since, "get_chat", null).size() > 0);
        CustomerAppRule.settle(10, () -> rows(list).contains("Table for two at 8?"));
        assertTrue(rows(list).toString(), rows(list).contains("Table for two at 8?"));
        // The message is looked up in the backend chat table by its text, so that text must appear
        // only once there.
        JsonObject sent = CustomerAppRule.backend().row("chat", "ch_message", "Table for two at 8?");
        assertEquals("3001", sent.get("cust_id").getAsString());
        assertEquals("0", sent.get("ch_dir").getAsString());
    }

    /** A device that never joined the business is asked to sign up before it can chat. */
    @Test
    public void chatAsksAStrangerToSignUp() {
        CustomerJobs.device();
        // Starts from the business's shortcut intent, routed as the app would route it.
        extendLayouts home = CustomerAppRule.start(CustomerAppRule.route(CustomerAppRule.shortcut("390577")));
        Bundle chat = new Bundle();
        for (String[] kv : new String[][]{{"biz_id", "390577"}, {"modID", "7"}, {"ms_level_no", "1"}, {"md_parent", "0"}, {"ms_view_type", "Chat"}, {"fromMenu", "1"}})
            chat.putString(kv[0], kv[1]);
        // The bundle names the chat module directly, and changeFragment with it is how the test
        // asks for the chat screen.
        home.changeFragment(chat, true);
        // Instead of the chat, the app starts an activity whose Layout extra is "customers".
        Intent signUp = PushJobsTest.next(home);
        assertEquals("customers", signUp.getStringExtra("Layout"));
        // That intent is run in ActionPopUp to check that its credentials form opens.
        ActionPopUp popup = Robolectric.buildActivity(ActionPopUp.class, signUp).setup().get();
        CustomerAppRule.settle(5, () -> false);
        assertTrue(popup.credentialsOpen);
    }

    /** The texts of the list's rows on screen. */
    static List<String> rows(ListView list) {
        return CustomerAppRule.texts(list);
    }

    /**
     * Opens module 32 from the current screen and waits until field_4 exists, because the fragment
     * appears before its fields do.
     */
    static CustomForms_Fragment openForm(extendLayouts home) {
        ((extendBaseFragment) CustomerAppRule.screen(home)).openModule("32");
        CustomForms_Fragment form = CustomerAppRule.await(home, CustomForms_Fragment.class);
        CustomerAppRule.settle(20, () -> form.getView().findViewWithTag("field_4") != null);
        return form;
    }
}
