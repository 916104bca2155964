/*
 * Robolectric tests check the session recorder through its static state:
 * RecordingState.servicesRunning, SessionController's recording session, ScreenCapture.activities
 * and ScreenCapture.secureViews. freshProcess clears this state before each test so one test's
 * session cannot satisfy the next. The second test times the end of the session with the paused
 * main looper: a break of 1.5 s keeps the session, while 2.1 s after the last activity stops it
 * ends the session and clears the masked views.
 */
package com.uxcam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lormeDex.AdminAppRule;
import com.lormeDex.AdminPreview;
import com.lormeDex.ResLoaderShadow;
import com.uxcam.data.RecordingState;
import com.uxcam.video.screen.ScreenCapture;
import com.valravik.android.SdkKit;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The session-recording part: the admin start begins a session that follows the app's activities until it leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class RecordingJobsTest {

    @Before
    public void freshProcess() {
        SdkKit.freshProcess();
        // Stopping services with null and clearing the tracked activities make every test start
        // with no session.
        SessionController.getInstance().stopServices(null);
        ScreenCapture.activities.clear();
    }

    @Test
    public void adminStartRecordsTheSessionOfItsScreens() {
        AdminPreview preview = AdminAppRule.preview(null);
        assertTrue(RecordingState.servicesRunning);
        assertNotNull(SessionController.getInstance().getRecordingSession());
        // The admin preview activity must be tracked as soon as the admin start returns.
        assertTrue(ScreenCapture.activities.contains(preview));
    }

    @Test
    public void passwordFieldsAreMaskedAndTheSessionEndsWhenTheAppLeaves() {
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        LinearLayout root = new LinearLayout(screen.get());
        EditText password = new EditText(screen.get());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(password);
        root.addView(new EditText(screen.get()));
        screen.get().setContentView(root);
        screen.start().resume();
        assertTrue(RecordingState.servicesRunning);
        // Only the password-typed field is listed as masked; the plain EditText is not.
        assertTrue(ScreenCapture.secureViews.size() == 1);
        assertSame(password, ScreenCapture.secureViews.get(0).get());
        screen.pause();
        // Pausing for 1500 ms and resuming within 2 s must not end the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("a pause shorter than 2 s keeps the session", RecordingState.servicesRunning);
        screen.pause().stop();
        // A stopped activity leaves the tracked list at once, but the services keep running until
        // the delay passes.
        assertFalse(ScreenCapture.activities.contains(screen.get()));
        // Idling for 2100 ms, just past 2 s, lets the session end and clears secureViews.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(RecordingState.servicesRunning);
        assertTrue(ScreenCapture.secureViews.isEmpty());
    }
}
