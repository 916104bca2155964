/*
 * Opens the Corner Cafe edit hub and drives its contact info, brand icon, address and working
 * hours forms: each is opened, edited and saved. The result is checked in the request sent, in the
 * app's data, in the backend row of business 390577 and in what the customer app's get_biz reads.
 * form() walks from the main screen through the hub to one form and waits for its save button.
 * save() taps the button, waits for the named action and wraps that action's requests in a
 * Backend0. cafe0() and customerView() read the stored and the customer-side results. Each test
 * keeps the tables it changes for the length of a try block.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnonor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Contact info, brand (icon, logo, splash), address, working hours: the hub's forms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminBrandTest {

    /** Opens the edit hub of Corner Cafe and taps one of its entries; returns the form screen. */
    private static <T extends Fragment> T form(MyApp app, int entry, Class<T> cls) {
        // Each tap is followed by await for the next screen, since a fragment's views can only be
        // found once it is shown.
        com.jaltaTix.CustomerAppRule.tap(screen(app).getView().findViewById(R.id.editApp));
        com.jaltaTix.CustomerAppRule.tap(await(app, EditFragment.class).getView().findViewById(entry));
        T form = await(app, cls);
        // Returns only once the form's view holds its save button; returning earlier would leave
        // save() with no button to tap.
        settle(5, () -> form.getView().findViewById(R.id.btn_save_form) != null);
        return form;
    }

    /**
     * Forms tag each field with the name it is sent under, such as biz_phone1; an unknown tag
     * gives null and the cast passes null through.
     */
    private static TextView field(Fragment form, String tag) {
        return (TextView) form.getView().findViewWithTag(tag);
    }

    /** Taps save and waits for the action's request. */
    private static Backend0 save(Fragment form, String action) {
        // Marking before the tap limits the result to requests caused by this save.
        int since = mark();
        com.jaltaTix.CustomerAppRule.tap(form.getView().findViewById(R.id.btn_save_form));
        // Waits up to 20 rounds for the action. If the form refuses the input, no request comes
        // and the wait runs out, which none() then reports.
        settle(20, () -> !calls(since, action).isEmpty());
        // Three more rounds let replies and late duplicates arrive before the caller asserts.
        settle(3, () -> false);
        return new Backend0(since, action);
    }

    /** The requests of one action after a save. */
    private static final class Backend0 {
        /**
         * The mark taken before the save; requests are read from this point on.
         */
        final int since;
        final String action;

        Backend0(int since, String action) {
            this.since = since;
            this.action = action;
        }

        /**
         * Reads a field of the first matching request. It throws if none was sent, so use none()
         * where a refusal is expected.
         */
        String sent(String field) {
            return calls(since, action).get(0).get(field);
        }

        /**
         * True when no request of the action followed the save, as when the form refused the
         * input.
         */
        boolean none() {
            return calls(since, action).isEmpty();
        }
    }

    /**
     * The backend row of business 390577, the cafe used by every test here.
     */
    private static JsonObject cafe0() {
        return backend().row("bizs", "biz_id", "390577");
    }

    /** A field of the business as the customer app loads it (get_biz). */
    private static Object customerView(String field) throws Exception {
        // Calls the customer app's get_biz for 390577 and reads the field from the first object it
        // returns.
        return devTools.appApi.get_biz("390577", org.robolectric.RuntimeEnvironment.getApplication()).get(0).get(field);
    }

    /** A new phone is saved, kept in the app's data and reaches the customer app, and the e-mail stays; a bad email is refused. */
    @Test
    public void contactInfo() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            ContactInfoFragment form = form(app, R.id.contactInfo, ContactInfoFragment.class);
            assertEquals("5551000", field(form, "biz_phone1").getText().toString());
            assertEquals("hello@cornercafe.example", field(form, "biz_email").getText().toString());
            field(form, "biz_phone1").setText("5557000");
            Backend0 sent = save(form, "setContactDetails");
            assertEquals("5557000", sent.sent("biz_phone1"));
            assertEquals("5557000", app.appData.getBiz_phone1());
            // The phone is stored under the column call, and the customer app reads the same name,
            // unlike the form tag biz_phone1.
            assertEquals("5557000", cafe0().get("call").getAsString());
            assertEquals("5557000", customerView("call"));
            assertEquals("hello@cornercafe.example", cafe0().get("email").getAsString());

            // The "saved" snackbar lies over the save bar until it goes, as a person sees.
            settle(15, () -> false);
            // The address has no @, so the save must send no setContactDetails, and the toast
            // explains why.
            field(form, "biz_email").setText("cafe-at-example");
            assertTrue(save(form, "setContactDetails").none());
            assertEquals(string(R.string.wrong_mail_format), toast());
        }
    }

    /** A new icon is picked, cropped and uploaded; the app's icon changes and MyApp tells the list. */
    @Test
    public void brandIconUpload() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            BrandFragment form = form(app, R.id.editBrand, BrandFragment.class);
            // Tapping the icon starts a chooser intent, which next() returns as the latest started
            // activity.
            form.getView().findViewWithTag("biz_icon").performClick();
            Intent chooser = next();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

            // The owner picks a photo; the cropper hands back its cropped copy (a real JPEG file).
            File picked = new File(app.getCacheDir(), "picked.jpg");
            // The image is blank; only the file's existence and path matter to the checks that
            // follow.
            java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(512, 512, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(photo, "jpg", picked);
            // Answering the chooser with the file's URI makes the form start the crop screen, and
            // that intent carries the same URI as CROP_IMAGE_EXTRA_SOURCE.
            shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Intent cropIntent = next();
            assertEquals(Uri.fromFile(picked), cropIntent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
            // Given as a plain path: Robolectric's graphics cannot decode a file: URI for the form's preview.
            shadowOf(app).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.parse(picked.getPath())));
            // The form records the cropped file's path as the tag of the icon view's parent.
            assertEquals(picked.getPath(), ((View) form.getView().findViewWithTag("biz_icon").getParent()).getTag());

            Backend0 sent = save(form, "setBrand");
            // The request carries a local image rather than an http link. The server stores it
            // under a name that begins with the business id and biz_icon_, and the app's data
            // takes the same name.
            assertFalse(sent.sent("biz_icon").startsWith("http"));
            String icon = cafe0().get("biz_icon").getAsString();
            assertTrue(icon.startsWith("390577_biz_icon_"));
            assertEquals(icon, app.appData.getIconImageName());
            // MyApp sets ICON_CHANGED as its activity result, which is how the list learns the
            // icon changed.
            assertEquals(MyApp.ICON_CHANGED, shadowOf(app).getResultCode());
        }
    }

    /** The street and city are changed and saved, and customers get the new address line and place; an empty required street is refused. */
    @Test
    public void address() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            AddressFragment form = form(app, R.id.businessAddress, AddressFragment.class);
            assertEquals("Springfield", field(form, "biz_city").getText().toString());
            assertEquals("USA", field(form, "biz_country").getText().toString());
            // A street of a single space is refused like an empty one.
            field(form, "biz_street").setText(" ");
            assertTrue(save(form, "setAddress").none());
            assertEquals(string(R.string.fill_required_fields), toast());

            field(form, "biz_street").setText("Harbour Rd");
            field(form, "biz_city").setText("Shelbyville");
            Backend0 sent = save(form, "setAddress");
            assertEquals("Shelbyville", sent.sent("biz_city"));
            assertEquals("Shelbyville", app.appData.getBiz_city());
            assertEquals("Harbour Rd", cafe0().get("street").getAsString());
            assertEquals("Shelbyville", customerView("city"));
            // The customer address line joins number, street, a comma and city: 12, Harbour Rd and
            // Shelbyville give "12 Harbour Rd, Shelbyville".
            assertEquals("12 Harbour Rd, Shelbyville", customerView("address"));
            // Latitude and longitude come back as strings with four decimals.
            assertEquals("32.1000", customerView("lati"));
            assertEquals("34.8000", customerView("long"));
        }
    }

    /** Every day is offered; Sunday is closed and Monday opens later; the server keeps the new hours and the form reopens with them. */
    @Test
    public void workingHours() throws Exception {
        // Both the business and its hours tables are kept, because the save rewrites rows in
        // biz_hours.
        try (AutoCloseable kept = keep("bizs", "biz_hours")) {
            MyApp app = cafe();
            WorkingHoursFragment form = form(app, R.id.workingHours, WorkingHoursFragment.class);
            // Days are numbered 1 to 7 in the tags. The prefix 0_ marks a day's on switch and 1_
            // its start time, so 0_day_7 is Sunday's switch and 1_day_1 is Monday's start.
            for (int day = 1; day <= 7; day++) assertNotNull(form.getView().findViewWithTag("0_day_" + day));
            ((SwitchCompat) form.getView().findViewWithTag("0_day_7")).setChecked(false);
            field(form, "1_day_1").performClick();
            // Tapping the time field opens a TimePickerDialog, taken here as the latest shown
            // dialog.
            android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            picker.updateTime(8, 30);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("08:30", field(form, "1_day_1").getText().toString());
            Backend0 sent = save(form, "setWorkHours");
            // A day is sent as active flag, start and end joined by |, with 12-hour times. For
            // example, 0|08:00 AM|02:00 PM keeps Sunday's hours while the day is off.
            assertEquals("0|08:00 AM|02:00 PM", sent.sent("day_7"));
            JsonObject monday = backend().rows("biz_hours", row -> row.get("biz_id").getAsString().equals("390577")
                    && row.get("day_no").getAsString().equals("1")).get(0);
            assertEquals("08:30", monday.get("day_start_hour").getAsString());
            JsonObject sunday = backend().rows("biz_hours", row -> row.get("biz_id").getAsString().equals("390577")
                    && row.get("day_no").getAsString().equals("7")).get(0);
            assertEquals("0", sunday.get("day_is_active").getAsString());
            // A closed day keeps its start hour, stored in 24-hour form as 08:00.
            assertEquals("08:00", sunday.get("day_start_hour").getAsString());

            // Reopening from the hub must build a new form, checked with assertNotSame, so the
            // values shown are those loaded back from the server.
            await(app, EditFragment.class).getView().findViewById(R.id.workingHours).performClick();
            WorkingHoursFragment again = await(app, WorkingHoursFragment.class);
            assertNotSame(form, again);
            assertEquals("08:30", field(again, "1_day_1").getText().toString());
            assertFalse(((SwitchCompat) again.getView().findViewWithTag("0_day_7")).isChecked());
        }
    }
}
