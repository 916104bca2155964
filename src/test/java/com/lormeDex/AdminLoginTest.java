/*
 * Drives the admin app's login screen end to end under Robolectric. Each test builds the preview
 * activity with preview(null), acts on it through the AdminAppRule helpers, and then checks three
 * things together: the server calls recorded since a mark(), the session values read through
 * appHelpers, and the next started intent. mark() must be taken before the action, because
 * calls(since, name) returns only calls recorded after that point. The logout test chains three
 * activities by hand, passing each result code back with receiveResult, because the test drives
 * every step itself.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.biz.dataManagement.PTAppData;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Log in (and auto-login), Facebook log-in, forgot password, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminLoginTest {

    /**
     * Returns the name of each app in the "apps" extra of the intent that opens the apps list, so
     * tests can check which apps arrived. The cast assumes the extra is an ArrayList of PTAppData,
     * and a missing extra makes the for-each loop throw on null.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<String> names(Intent appsList) {
        ArrayList<String> names = new ArrayList<>();
        for (PTAppData app : (ArrayList<PTAppData>) appsList.getSerializableExtra("apps")) names.add(app.getName());
        return names;
    }

    /** The owner logs in, gets his apps; the next start logs him in by itself. */
    @Test
    public void loginOpensTheOwnersAppsAndTheNextStartLogsInAlone() {
        AdminPreview preview = preview(null);
        assertTrue(screen(preview) instanceof LoginFragment);
        int since = mark();
        // The email is padded with spaces, and the later check that the login call carries OWNER
        // exactly shows the input is trimmed before it is sent.
        typeLogin(preview, " " + OWNER + " ", PASSWORD);
        Intent list = next();
        assertEquals(MyAppsList.class.getName(), list.getComponent().getClassName());
        assertTrue(names(list).containsAll(java.util.Arrays.asList("Corner Cafe", "Shear Joy")));
        // get(0) is the first login call after the mark, so the check also fails if no login was
        // sent.
        assertEquals(OWNER, calls(since, "login").get(0).get("username"));
        // These session values show that the reply was stored, and the automatic login below
        // depends on that session.
        assertEquals("7001", appHelpers.getSession("AdminID"));
        assertEquals("Dana Owner", appHelpers.getSession("AdminName"));
        assertEquals("1", appHelpers.getSession("AdminLoginType"));

        // A fresh mark separates the automatic login from the first one. The new activity gets an
        // empty intent and no typing, so its login call can only use the stored session, and the
        // password check confirms this.
        since = mark();
        Robolectric.buildActivity(AdminPreview.class, new Intent()).setup();
        Intent again = next();
        assertEquals(MyAppsList.class.getName(), again.getComponent().getClassName());
        assertTrue(names(again).contains("Shear Joy"));
        assertEquals(PASSWORD, calls(since, "login").get(0).get("password"));
    }

    /** Rules: empty fields and a bad email are refused before any call; a wrong password, offline. */
    @Test
    public void loginRefusals() {
        AdminPreview preview = preview(null);
        int since = mark();
        // A password of one space counts as empty. The malformed email below is also refused
        // locally, and neither attempt sends a login call.
        typeLogin(preview, OWNER, " ");
        assertEquals(string(R.string.all_fields_reqwired), toast());
        typeLogin(preview, "owner.example.com", PASSWORD);
        assertEquals(string(R.string.wrong_mail_format), toast());
        assertTrue(calls(since, "login").isEmpty());

        // A wrong password does reach the server, hence exactly one call. Nothing starts, the
        // screen stays on login, and no password is kept in the session.
        typeLogin(preview, OWNER, "owner124");
        assertEquals(string(R.string.menu_label_322), toast());
        assertEquals(1, calls(since, "login").size());
        assertNull(started());
        assertEquals("", appHelpers.getSession("AdminPassword"));
        assertTrue(screen(preview) instanceof LoginFragment);

        // With no active network info the app sees no connection. The call count stays at one,
        // which proves the offline check runs before any request.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        typeLogin(preview, OWNER, PASSWORD);
        assertEquals(string(R.string.no_internet), toast());
        assertEquals(1, calls(since, "login").size());
        assertNull(started());
    }

    /** The Facebook sign-in stand-in refuses, so no login is sent, the spinner closes and the owner stays on the login screen. */
    @Test
    public void facebookLoginIsRefused() {
        AdminPreview preview = preview(null);
        int since = mark();
        com.jaltaTix.CustomerAppRule.tap(preview.findViewById(R.id.loginWithFB));
        // The condition is always false, so settle only lets pending work run before the spinner
        // is checked.
        settle(5, () -> false);
        assertFalse(preview.pd.isShowing());
        assertTrue(calls(since, "login").isEmpty());
        assertNull(started());
        assertTrue(screen(preview) instanceof LoginFragment);
        assertEquals("", appHelpers.getSession("AdminEmail"));
    }

    /** Forgot password sends the typed email and shows the server's answer. */
    @Test
    public void forgotPasswordShowsTheAnswer() {
        AdminPreview preview = preview(null);
        com.jaltaTix.CustomerAppRule.tap(preview.findViewById(R.id.loginButton));
        type(preview.findViewById(R.id.emailText), " " + OWNER);
        int since = mark();
        com.jaltaTix.CustomerAppRule.tap(preview.findViewById(R.id.adminForgotButton));
        // The answer arrives asynchronously, so the wait lasts until a toast exists. Its text is
        // the server's message unchanged.
        settle(10, () -> toast() != null);
        assertEquals(OWNER, com.jaltaTix.CustomerAppRule.calls(since, "forgot_password", null).get(0).get("username"));
        assertEquals("A link to set a new password was sent to " + OWNER + ".", toast());

        type(preview.findViewById(R.id.emailText), "nobody@example.com");
        com.jaltaTix.CustomerAppRule.tap(preview.findViewById(R.id.adminForgotButton));
        // The earlier toast stays the latest until the new one arrives, so the wait looks for the
        // start of the refusal text.
        settle(10, () -> toast().startsWith("No account"));
        assertEquals("No account uses this email address.", toast());

        // A new mark isolates the third request. The exact username check shows the plus sign
        // arrives as typed.
        int plus = mark();
        type(preview.findViewById(R.id.emailText), "dana+shop@example.com");
        com.jaltaTix.CustomerAppRule.tap(preview.findViewById(R.id.adminForgotButton));
        settle(10, () -> !com.jaltaTix.CustomerAppRule.calls(plus, "forgot_password", null).isEmpty());
        assertEquals("dana+shop@example.com", com.jaltaTix.CustomerAppRule.calls(plus, "forgot_password", null).get(0).get("username"));
    }

    /** Log out from an app: the server hears it, the session is cleared and the login screen comes back. */
    @Test
    public void logoutReturnsToTheLoginScreen() {
        AdminPreview preview = preview(null);
        typeLogin(preview, OWNER, PASSWORD);
        Intent listIntent = next();
        MyAppsList list = (MyAppsList) start(listIntent);
        Intent appIntent = null;
        // find returns the view that shows the text, which can be a child of the row. Walking up
        // to the first clickable parent reaches the view that takes the tap.
        android.view.View row = find(list.findViewById(R.id.appsList), "Corner Cafe");
        while (!row.isClickable()) row = (android.view.View) row.getParent();
        com.jaltaTix.CustomerAppRule.tap(row);
        appIntent = next();
        MyApp app = myApp(appIntent);

        int since = mark();
        shadowOf(app).clickMenuItem(R.id.logout);
        // Logout is picked from the app screen's options menu, and the wait ends once the logout
        // call is recorded.
        settle(10, () -> !calls(since, "logout").isEmpty());
        assertTrue(app.isFinishing());
        // The app screen finishes with result code 2, and that same code is passed on to the list
        // below.
        assertEquals(2, shadowOf(app).getResultCode());
        assertEquals(OWNER, calls(since, "logout").get(0).get("username"));
        assertEquals("", appHelpers.getSession("AdminEmail"));
        assertEquals("", appHelpers.getSession("AdminID"));

        // Each result is handed back by hand. The app's code makes the list finish, and the list's
        // code then returns the preview to the login screen with the password cleared, while the
        // preview itself keeps running.
        shadowOf(list).receiveResult(appIntent, shadowOf(app).getResultCode(), null);
        assertTrue(list.isFinishing());
        shadowOf(preview).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
        settle(5, () -> false);
        assertTrue(screen(preview) instanceof LoginFragment);
        assertEquals("", appHelpers.getSession("AdminPassword"));
        assertFalse(preview.isFinishing());
    }
}
