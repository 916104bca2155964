/*
 * Checks the Bubbles and OneButton home screens of business 390578 against engagement button lists
 * that the test writes into the backend row. open swaps the row's view type and engagement array,
 * starts the app through CustomerAppRule, and puts the old values back once the activity exists,
 * so each test sees only its own buttons. The tests then wait for the home fragment, tap as a user
 * would, and read either the arguments of the screen that opens or the intent the app starts.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnonor.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-button and bubbles homes, built from the business's engagement buttons. */
@RunWith(RobolectricTestRunner.class)
public class EngagementHomeTest {

    /** Opens Shear Joy (390578) with the given home and engagement buttons, restoring its data afterwards. */
    private static extendLayouts open(String home, String engagement, Runnable check) {
        // The backend row is changed in place, so the app reads the changed values when it opens
        // the business, until the finally block puts them back.
        JsonObject biz = CustomerAppRule.backend().row("bizs", "biz_id", "390578");
        // Both old values are kept before they are overwritten; either may be absent, and then get
        // returns null.
        JsonElement view = biz.get("biz_mainmenu_view_type"), buttons = biz.get("engagement");
        biz.addProperty("biz_mainmenu_view_type", home);
        // The engagement text must parse as a JSON array, or getAsJsonArray throws.
        biz.add("engagement", JsonParser.parseString(engagement).getAsJsonArray());
        try {
            return CustomerAppRule.open("390578");
        } finally {
            // Gson stores a null passed to add as JSON null, so a row that had no view type gets
            // the key back with a null value.
            biz.add("biz_mainmenu_view_type", view);
            // A missing engagement list comes back as an empty array rather than a null.
            biz.add("engagement", buttons == null ? new JsonArray() : buttons);
        }
    }

    /** Four saved bubbles and the XS one that the stand-in makes from the business's data all show on the first screen; the fourth opens its module. */
    @Test
    public void bubbleOfAModuleOpensIt() {
        // The XL, M and L buttons point to module 9, and the S button "About us" points to module
        // 1, which the last step taps.
        extendLayouts home = open("Bubbles", "[{\"eng_id\":\"1\",\"eng_title\":\"Book\",\"eng_text\":\"Pick a time\",\"eng_size\":\"XL\","
                + "\"eng_entity_type\":\"module\",\"eng_entity_id\":\"9\"},{\"eng_id\":\"2\",\"eng_title\":\"Prices\",\"eng_size\":\"M\","
                + "\"eng_entity_type\":\"module\",\"eng_entity_id\":\"9\"},{\"eng_id\":\"3\",\"eng_title\":\"Team\",\"eng_size\":\"L\","
                + "\"eng_entity_type\":\"module\",\"eng_entity_id\":\"9\"},{\"eng_id\":\"4\",\"eng_title\":\"About us\",\"eng_size\":\"S\","
                + "\"eng_entity_type\":\"module\",\"eng_entity_id\":\"1\"}]", null);
        Bubbles_Fragment bubbles = CustomerAppRule.await(home, Bubbles_Fragment.class);

        // A first visit shows the welcome panel over the home: "No thanks" closes it.
        CustomerAppRule.tap(home.findViewById(R.id.welcomeNoText2));
        // The order Book, Team, Prices follows the bubble layout, not the list order 1, 2, 3. Only
        // "Book" shows an eng_text line, and the closing "Navigate" is the XS bubble that no entry
        // in this list supplies.
        assertEquals(List.of("Book", "Pick a time", "Team", "Prices", "About us", "Navigate"), CustomerAppRule.texts(bubbles.getView()));
        // smallButton is the S bubble, here "About us" with entity id 1.
        CustomerAppRule.tap(bubbles.getView().findViewById(R.id.smallButton));
        Info_Fragment about = CustomerAppRule.await(home, Info_Fragment.class);
        // modID carries the tapped bubble's eng_entity_id.
        assertEquals("1", about.getArguments().getString("modID"));
    }

    /** Offline, the saved copy keeps a button's params: the booking button opens the booking with its employee chosen. */
    @Test
    public void oneButtonKeepsItsParamsOffline() {
        devTools.appHelpers.setSession("firstRun", "1", RuntimeEnvironment.getApplication()); // the app's first run saves the business for offline use
        // The single button's params hold emp_id 1101, which must survive the save and the offline
        // reopen.
        extendLayouts online = open("OneButton", "[{\"eng_id\":\"1\",\"eng_title\":\"Book Alex\",\"eng_type\":\"addMeeting\",\"eng_action_selector\":\"addAppointment\","
                + "\"eng_regular_selector\":\"\",\"eng_size\":\"XL\",\"eng_entity_type\":\"function\",\"params\":[{\"paramName\":\"emp_id\",\"paramValue\":\"1101\"}]}]", null);
        // Both conditions must hold before going offline, so the offline open reads a finished
        // saved copy that includes the params rows.
        CustomerAppRule.settle(40, () -> new devTools.dbUtils(online).dbGetInt("select count(*) from tbl_eng_params") > 0
                && devTools.appHelpers.getSession("firstRun", online).equals("0")); // the save has ended
        // The network goes off only after the save, and the finally turns it back on even when an
        // assertion fails.
        MemberSetup.offline(true);
        try {
            extendLayouts home = CustomerAppRule.open("390578");
            // The OneButton screen is reached through openScreen on the offline activity, and its
            // inner fill is the part that takes the click.
            CustomerAppRule.openScreen(home, OneButton_Fragment.class, "0", "Home").getView().findViewById(R.id.baseButtonInnerFill).performClick();
            // The emp_id param of the saved button arrives here as preSelectedEmployeeId.
            assertEquals("1101", CustomerAppRule.await(home, Calendar_Fragment.class).getArguments().getString("preSelectedEmployeeId"));
        } finally {
            MemberSetup.offline(false);
        }
    }

    @Test
    public void oneButtonRunsItsFunction() {
        // callme is the action selector the click runs; eng_text is set, but only the title is
        // expected in centerText.
        extendLayouts home = open("OneButton", "[{\"eng_id\":\"1\",\"eng_title\":\"Call us\",\"eng_text\":\"We pick up\",\"eng_type\":\"function\","
                + "\"eng_action_selector\":\"callme\",\"eng_regular_selector\":\"\",\"eng_size\":\"XL\",\"eng_entity_type\":\"function\"}]", null);
        OneButton_Fragment button = CustomerAppRule.await(home, OneButton_Fragment.class);
        assertEquals(List.of("Call us"), CustomerAppRule.texts(button.getView().findViewById(R.id.centerText)));

        // The call permission is granted before the click, and the next started activity is read
        // right after it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        button.getView().findViewById(R.id.baseButtonInnerFill).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // callme opens the dialer with the business's number.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The data string doubles as the failure message.
        assertTrue(call.getDataString(), call.getDataString().startsWith("tel:"));
    }
}
