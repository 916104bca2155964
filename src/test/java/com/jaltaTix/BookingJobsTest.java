/*
 * Robolectric tests drive the customer app's booking screens the way a member would. Each test
 * opens a business as a member, opens a screen with CustomerAppRule.openScreen, picks spinner
 * rows, searches and taps slots or classes. It then checks the backend's recorded requests and
 * rows, the latest toast or dialog, and the app's local tables read through dbUtils. Before an
 * action, a test stores the backend's request count, so CustomerAppRule.calls sees only the
 * requests made after it. searchSlots is the shared route to the free-slot list, and pick settles
 * the looper after each spinner change.
 */
package com.jaltaTix;

import static com.jaltaTix.MemberSetup.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;
import devTools.dbUtils;

/** Book an appointment, join a class, my appointments (Shear Joy 390578, Pulse Gym 390579). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BookingJobsTest {

    /** Calendar: pick the employee and the type, search, then tap the first free slot. */
    private Class_Set_Meeting_Fragment searchSlots(extendLayouts a, int employee, int type) {
        // Module id "17" and the module name are what a menu tap would pass; openScreen returns
        // only once a Calendar_Fragment with a view is the screen.
        Calendar_Fragment cal = CustomerAppRule.openScreen(a, Calendar_Fragment.class, "17", "Booking");
        // An index of 0 skips the pick and leaves the spinner on its first row, which the rules
        // test uses to search with nothing chosen.
        if (employee > 0) pick(cal.getView().findViewById(R.id.spinnerEmployee), employee);
        if (type > 0) pick(cal.getView().findViewById(R.id.spinnerMeeting), type);
        click(cal.getView(), R.id.searchButton);
        // With both indexes at 0 nothing is awaited and null is returned, because the search then
        // only shows a toast and the calendar stays up.
        return employee > 0 || type > 0 ? CustomerAppRule.await(a, Class_Set_Meeting_Fragment.class) : null;
    }

    @Test
    public void bookFreeAppointment() {
        Store st = CustomerAppRule.backend();
        // The service is inserted before the app opens, so the screens load it; a price of "0"
        // lets the booking go through without the payment path.
        st.insert("services", JsonParser.parseString("{\"bmt_id\":\"904\",\"biz_id\":\"390578\",\"bmt_name\":\"Consultation\",\"bmt_duration\":\"15\","
                + "\"service_price\":\"0\",\"employee_ids\":[\"1101\"]}").getAsJsonObject());
        extendLayouts a = openAsMember("390578", "3002");
        // Employee row 1 and type row 3; the assertions below expect this choice to book service
        // 904.
        Class_Set_Meeting_Fragment slots = searchSlots(a, 1, 3);
        // Baseline request count: calls(since, ...) skips every request made during setup and the
        // search.
        int since = st.requests().size();
        tapFirst(slots.getView().findViewById(R.id.listBtnList));
        CustomerAppRule.tap(a.findViewById(R.id.popupData).findViewById(R.id.btn_setmeet));
        // Each settle round idles the looper for 300 ms and then sleeps for 150 ms, so 20 rounds
        // give the request and the confirmation toast time to arrive.
        CustomerAppRule.settle(20, () -> !CustomerAppRule.calls(since, "set_meeting", null).isEmpty() && lastToast().equals(text(R.string.menu_label_225)));

        assertEquals("904", CustomerAppRule.calls(since, "set_meeting", null).get(0).get("meet_type"));
        assertEquals(1, st.rows("meetings", "meet_type_id", "904").size());
        assertEquals(text(R.string.menu_label_225), lastToast());
        // The booking is stored locally once, so the count below checks that opening My
        // appointments adds no duplicate.
        assertEquals(1, new dbUtils(a).dbGetInt("select count(*) from tbl_events"));

        // My appointments lists the booking once, as the server sends it back.
        String id = st.rows("meetings", "meet_type_id", "904").get(0).get("meet_id").getAsString();
        CustomerAppRule.openScreen(a, My_Calendar_Fragment.class, "17", "My appointments");
        // After the sync, exactly one local row has the meet_id that the server assigned.
        assertEquals(1, new dbUtils(a).dbGetInt("select count(*) from tbl_events where meet_id=" + id));
    }

    /** Going back from the free slots before the server's list of them arrives: the list comes to a closed screen, and the calendar stays up. */
    @Test
    public void backBeforeTheSlotsArriveStaysOnTheCalendar() {
        extendLayouts a = openAsMember("390578", "3002");
        Calendar_Fragment cal = CustomerAppRule.openScreen(a, Calendar_Fragment.class, "17", "Booking");
        pick(cal.getView().findViewById(R.id.spinnerEmployee), 1);
        pick(cal.getView().findViewById(R.id.spinnerMeeting), 1);
        // The app's requests wait here until let through, as on a slow network.
        Runnable replies = CustomerAppRule.holdRequests();
        cal.getView().findViewById(R.id.searchButton).performClick();
        // idle runs the click and the fragment change on the main looper, while the held requests
        // stay queued.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(CustomerAppRule.screen(a) instanceof Class_Set_Meeting_Fragment);
        a.onBackPressed();
        // A condition of () -> false makes settle run all 4 rounds.
        CustomerAppRule.settle(4, () -> false);
        assertTrue(CustomerAppRule.screen(a) instanceof Calendar_Fragment);
        // The list of free slots now arrives.
        replies.run();
        CustomerAppRule.settle(6, () -> false);
        assertTrue(CustomerAppRule.screen(a) instanceof Calendar_Fragment);
        // The search button still shows its default label menu_label_80, so the late reply changed
        // nothing on the calendar.
        assertEquals(text(R.string.menu_label_80), ((android.widget.TextView) CustomerAppRule.screen(a).getView().findViewById(R.id.searchButton)).getText().toString());
    }

    /** Pulse Gym's coach has no working hours: no free slot is found, and the app says so. */
    @Test
    public void noFreeSlotSaysSo() {
        extendLayouts a = openAsMember("390579", "3003");
        Calendar_Fragment cal = CustomerAppRule.openScreen(a, Calendar_Fragment.class, "17", "Booking");
        pick(cal.getView().findViewById(R.id.spinnerEmployee), 1);
        pick(cal.getView().findViewById(R.id.spinnerMeeting), 1);
        click(cal.getView(), R.id.searchButton);
        // This business's coach has no working hours, so the only expected result is the
        // no_free_times toast.
        CustomerAppRule.settle(20, () -> lastToast().equals(text(R.string.no_free_times)));
        assertEquals(text(R.string.no_free_times), lastToast());
    }

    @Test
    public void rules_noChoiceAndPaidSlotWithoutPayments() {
        extendLayouts a = openAsMember("390578", "3002");
        // Searching with nothing chosen gives the menu_label_328 toast and stays on the calendar;
        // the null return is ignored.
        searchSlots(a, 0, 0);
        assertEquals(text(R.string.menu_label_328), lastToast());
        assertTrue(CustomerAppRule.screen(a) instanceof Calendar_Fragment);

        // Haircut costs 25 and Shear Joy takes no payments: the merchant prompt, no cart.
        Class_Set_Meeting_Fragment slots = searchSlots(a, 1, 1);
        tapFirst(slots.getView().findViewById(R.id.listBtnList));
        // shadowMessage returns "" when no dialog was shown, so a missing prompt fails this
        // assertion instead of throwing.
        assertEquals(text(R.string.menu_label_330), shadowMessage());
        assertEquals(0, new dbUtils(a).dbGetInt("select count(*) from tbl_cart"));
    }

    @Test
    public void joinFreeClass_thenAlreadyBooked() {
        Store st = CustomerAppRule.backend();
        // deepCopy keeps class 1302's stored row unchanged; the copy becomes class 1309 with price
        // "0".
        JsonObject cls = st.row("classes", "recordID", "1302").deepCopy();
        cls.addProperty("recordID", "1309");
        cls.addProperty("class_name", "Open stretch");
        cls.addProperty("service_price", "0");
        st.insert("classes", cls);
        // Date 1403 is copied and pointed at class 1309, so the new class has one date to book.
        JsonObject date = st.row("class_dates", "ccd_id", "1403").deepCopy();
        date.addProperty("ccd_id", "1409");
        date.addProperty("class_id", "1309");
        st.insert("class_dates", date);

        extendLayouts a = openAsMember("390579", "3003");
        Calendar_Fragment cal = CustomerAppRule.openScreen(a, Calendar_Fragment.class, "17", "Classes");
        // The classes are on the second tab.
        assertEquals(java.util.List.of("Appointments", "Classes"), CustomerAppRule.texts(cal.getView().<TabHost>findViewById(R.id.tabHost).getTabWidget()));
        // Child 1 is the second tab, "Classes", as the assertion above checks.
        CustomerAppRule.tap(cal.getView().<TabHost>findViewById(R.id.tabHost).getTabWidget().getChildTabViewAt(1));
        // Folding the app bar gives the list more height, so more rows are laid out and can be
        // seen.
        CustomerAppRule.swipeUp(a);
        ListView list = cal.getView().findViewById(R.id.listClasses);
        // Lengths read as days, hours and minutes: Morning yoga's 60 minutes is an hour.
        assertTrue(CustomerAppRule.texts(list).toString(), CustomerAppRule.texts(list).contains("1 " + text(R.string.menu_label_446) + " "));
        View row = null;
        // Only laid-out children can be found, so the loop scrolls one item at a time and stops at
        // the first row that shows "Open stretch:".
        for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
            list.setSelection(i); // scrolled as a person would
            CustomerAppRule.settle(1, () -> false);
            for (int c = 0; c < list.getChildCount(); c++)
                if (CustomerAppRule.texts(list.getChildAt(c)).contains("Open stretch:")) row = list.getChildAt(c);
        }
        assertNotNull(CustomerAppRule.texts(list).toString(), row);
        CustomerAppRule.tap(row);
        Class_Info_Fragment info = CustomerAppRule.await(a, Class_Info_Fragment.class);

        CustomerAppRule.tap(info.getView().findViewById(R.id.btn_choose));
        CustomerAppRule.settle(10, () -> false);
        // The baseline is taken after the choose tap, so the count below includes only the confirm
        // tap's request.
        int since = st.requests().size();
        CustomerAppRule.tap(a.findViewById(R.id.popupData).findViewById(R.id.btn_setmeet));
        CustomerAppRule.settle(20, () -> lastToast().equals(text(R.string.menu_label_225)));
        assertEquals(1, CustomerAppRule.calls(since, "user_class", "setClassesDates").size());
        // The server holds one booking for date 1409; booking the same date again next must not
        // add a second one.
        assertEquals(1, st.rows("class_bookings", "ccd_id", "1409").size());

        // The same date again: the server says already booked and the app tells so.
        click(info.getView(), R.id.btn_choose);
        assertEquals(text(R.string.menu_label_453), lastToast());
    }

    /** The personal zone's "Show all" of the appointments opens My appointments, titled Appointments, synced with the server. */
    @Test
    public void myAppointments_syncsTheServerMeetings() {
        extendLayouts a = openAsMember("390578", "3002");
        PersonalZone_Fragment zone = CustomerAppRule.openScreen(a, PersonalZone_Fragment.class, "31", "My zone");
        CustomerAppRule.settle(20, () -> CustomerJobs.find(zone.getView(), "Show all") != null);
        dbUtils db = new dbUtils(a);
        // A local event that the server doesn't have; the sync is expected to delete it, as the
        // check of 99999 below shows.
        db.dbExecuteSQL("insert into tbl_events (meet_id,meet_biz_id,meet_type_name) values (?,?,?)", "99999", "390578", "gone");
        CustomerAppRule.tap(CustomerJobs.find(zone.getView(), "Show all"));
        My_Calendar_Fragment mine = CustomerAppRule.await(a, My_Calendar_Fragment.class);
        android.widget.TextView title = a.findViewById(R.id.textAboutUsHeader);
        // Seen whole between the header's buttons.
        assertTrue(CustomerAppRule.seen(title) && title.getLayout().getEllipsisCount(0) == 0);
        assertEquals("Appointments", title.getText().toString());
        assertTrue(CustomerAppRule.texts(mine.getView()).contains("Haircut"));
        assertTrue(CustomerAppRule.texts(mine.getView()).contains("Alex"));
        assertEquals(0, db.dbGetInt("select count(*) from tbl_events where meet_id='99999'"));
        // Meeting 1501 comes from the server's data for member 3002 and must be stored locally
        // after the sync.
        assertEquals(1, db.dbGetInt("select count(*) from tbl_events where meet_id='1501'"));
    }

    private static String shadowMessage() {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog may be null when none was shown; "" keeps string comparisons working.
        return d == null ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage());
    }

    private static void pick(Spinner spinner, int index) {
        spinner.setSelection(index);
        // Ten rounds let the spinner's selection listener and any loading it starts finish before
        // the next step.
        CustomerAppRule.settle(10, () -> false);
    }

    private static void tapFirst(RecyclerView list) {
        tap(list, null);
    }
}
