/*
 * Checks the calendar side of the admin app on the Pulse Gym business, 390579: employees, services
 * and class dates. Each test logs in and opens the app through gym(), shows a list fragment with
 * show() and adds an item with add(). It fills the item's form by tag before save(), then counts
 * requests since a mark() and reads backend rows to confirm what was stored. The class test also
 * reads the dates back through the server's getClassesDates call to see the new date arrive.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static com.lormeDex.AdminScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TabHost;

import com.talnonor.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devTools.apiClass;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ResLoaderShadow.class, AdminScreens.RealTabHost.class, AdminScreens.RealTabSpec.class})
public class AdminCalendarTest {

    /** Pulse Gym (390579), coach@example.com's app (trial running), with employees, services and classes. */
    private static MyApp gym() {
        // Starts from the login preview, signs in as the gym's owner and opens the app named Pulse
        // Gym from that account's list.
        return openApp(login(preview(null), "coach@example.com", "coach123"), "Pulse Gym");
    }

    private static RecyclerView list(android.support.v4.app.Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.listBtnList);
    }

    /** A new employee is saved switched off, with the message to connect services; then the owner connects one. */
    @Test
    public void newEmployeeWaitsForItsServices() {
        MyApp app = gym();
        EmployeesFragment employees = show(app, EmployeesFragment.class, null);
        // The screen's texts are the failure message, so a failing run shows what was listed.
        assertTrue(texts(employees.getView()).toString(), texts(employees.getView()).contains("Jordan"));
        add(app);
        EditEmployeeFragment form = await(app, EditEmployeeFragment.class);
        // Marked after the form opens, so only the save's request counts.
        int since = mark();
        type(form, "be_name", "Casey");
        ((SwitchCompat) form.getView().findViewWithTag("be_active")).setChecked(true);
        save(form);
        assertEquals(1, calls(since, "editEmployee").size());
        // Although the switch was turned on, a new employee with no services is saved inactive:
        // the form turns the switch back off, shows connect_services, and the row stores be_active
        // 0.
        assertEquals(string(R.string.connect_services), toast());
        assertTrue(!((SwitchCompat) form.getView().findViewWithTag("be_active")).isChecked());
        assertEquals("0", backend().row("employees", "be_name", "Casey").get("be_active").getAsString());
    }

    /** The owner adds a service; a second one with the same name is refused. */
    @Test
    public void serviceIsAddedOnceByName() {
        MyApp app = gym();
        show(app, ServiceFragment.class, null);
        add(app);
        EditServiceFragment form = await(app, EditServiceFragment.class);
        int since = mark();
        type(form, "bmt_name", "Pilates");
        type(form, "bmt_duration", "45");
        save(form);
        await(app, ServiceFragment.class);
        assertEquals(1, calls(since, "editService").size());
        add(app);
        form = await(app, EditServiceFragment.class);
        // This name differs only in case from the first, and the app refuses it with
        // service_name_exist.
        type(form, "bmt_name", "pilates");
        type(form, "bmt_duration", "30");
        save(form);
        assertEquals(string(R.string.service_name_exist), toast());
        // Summing both spellings must give one row in all, so the lowercase service was not
        // stored.
        assertEquals(1, backend().rows("services", "bmt_name", "Pilates").size() + backend().rows("services", "bmt_name", "pilates").size());
    }

    /** The owner adds a date to a class; the customer app's class dates load it. */
    @Test
    public void classDateReachesTheCustomerApp() throws Exception {
        MyApp app = gym();
        ClassesFragment classes = show(app, ClassesFragment.class, null);
        row(list(classes), "Morning yoga").performClick();
        ClassFragment form = await(app, ClassFragment.class);
        ((TabHost) form.getView().findViewById(R.id.tabHost)).setCurrentTab(1);
        form.getView().findViewById(R.id.addNewInnerLayout).performClick();
        // OK with no date or time chosen must be refused with fill_required_fields.
        form.getView().findViewById(R.id.btnOkAdd).performClick();
        assertEquals(string(R.string.fill_required_fields), toast());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // The date and time pickers (fourmob/sleepbot dialogs) report the owner's choice to the fragment.
        form.getView().findViewById(R.id.textBoxDate).performClick();
        // Each picker's callback is called directly with the chosen values after its field is
        // clicked.
        form.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        form.getView().findViewById(R.id.textBoxTime).performClick();
        // A chosen time of 10:56 is rounded up to 11:00 in the time field's tag.
        form.onTimeSet(null, 10, 56);
        assertEquals("11:00", form.getView().findViewById(R.id.textBoxTime).getTag());
        form.onTimeSet(null, 18, 30);
        int since = mark();
        form.getView().findViewById(R.id.btnOkAdd).performClick();
        settle(20, () -> !calls(since, "addClassDate").isEmpty());
        settle(3, () -> false);
        // Reads the dates of class 1301 of business 390579 from the server's getClassesDates call.
        String dates = new apiClass(app).getServerData("user_class", "getClassesDates", "bizid=390579&classId=1301");
        day.set(Calendar.HOUR_OF_DAY, 18);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        // The expected start_timestamp is the chosen day at 18:30:00 local time, in seconds. The
        // milliseconds left over from getInstance are dropped by the integer division by 1000.
        assertTrue(dates, dates.contains("\"start_timestamp\":\"" + day.getTimeInMillis() / 1000 + "\""));
    }
}
