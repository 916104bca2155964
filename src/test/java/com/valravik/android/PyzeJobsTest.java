package com.valravik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.jaltaTix.CustomerAppRule;
import com.lormeDex.AdminAppRule;
import com.lormeDex.ResLoaderShadow;
import com.valravik.android.constants.Constants;
import com.valravik.android.push.PyzePushTrackingReceiver;
import com.valravik.android.push.dto.PyzePushMessage;
import com.valravik.android.tags.PyzePersonalizationIntelligence;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The analytics SDK's jobs, each as its caller runs it, against the backend stand-in that keeps what it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class PyzeJobsTest {

    /**
     * Runs before every test so that static SDK state, such as `sIsPyzeInitialized`, and stored
     * preferences do not carry over between tests.
     */
    @Before
    public void freshProcess() {
        SdkKit.freshProcess();
    }

    @Test
    public void adminStartTracksInstallAndLaunch() {
        // The mark precedes `AdminAppRule.cafe()`, so the install and launch records that the
        // admin start sends fall after it.
        int since = SdkKit.mark();
        AdminAppRule.cafe();
        JsonObject install = SdkKit.await(since, "i", "event", "Application Installed");
        assertEquals("key-not-set", install.get("appKey").getAsString());
        SdkKit.await(since, "s", "newState", "l");
        assertFalse(SdkKit.records(since, "t").isEmpty());
        // Besides the records, initialisation leaves a static flag and an `installed` preference
        // that defaults to false, so true can only come from the SDK.
        assertTrue(PyzeManager.sIsPyzeInitialized);
        assertTrue(PyzeManager.getPyzePreferences(RuntimeEnvironment.getApplication()).getBoolean("installed", false));
    }

    @Test
    public void screensAreTimedAndSentWhenTheAppGoesToTheBackground() {
        Application app = SdkKit.start();
        int since = SdkKit.mark();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SdkKit.await(since, "s", "newState", "onResume");
        // Pausing and stopping the activity produces the `onPause` record. The UI-hidden trim
        // signal then triggers the background record, which carries the activity's class in its
        // screen flow.
        screen.pause().stop();
        SdkKit.await(since, "s", "newState", "onPause");
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        JsonObject background = SdkKit.await(since, "s", "newState", "b");
        assertTrue(SdkKit.text(background, "screenFlow"), SdkKit.text(background, "screenFlow").startsWith("$$android.app.Activity~~"));
    }

    @Test
    public void customAndNamedEventsAreSentWithTheirAttributes() {
        Context app = SdkKit.start();
        int since = SdkKit.mark();
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("plan", "yearly");
        PyzeEvents.postCustomEventWithAttributes("PlanChosen", attributes);
        PyzeEvents.PyzeCommerceCart.postAddItem("cart-1", "plans", "p2", new HashMap<String, Object>());
        assertEquals("yearly", SdkKit.text(SdkKit.await(since, "e", "event", "PlanChosen"), "plan"));
        assertEquals("cart-1", SdkKit.text(SdkKit.await(since, "e", "event", "CartAddedItem"), "cartId"));
        // Both calls append to the stored `eventflow`, where each entry has the form `$$name~~0`.
        assertTrue(PyzeManager.getPyzePreferences(app).getString("eventflow", "").contains("$$PlanChosen~~0"));
        String flow = PyzeManager.getPyzePreferences(app).getString("eventflow", "");
        // Equal first and last positions mean "$$CartAddedItem~~0" occurs at most once, and the
        // next assertion rules out zero. One add-item call must therefore leave exactly one entry.
        assertEquals(flow, flow.indexOf("$$CartAddedItem~~0"), flow.lastIndexOf("$$CartAddedItem~~0"));
        assertTrue(flow, flow.contains("$$CartAddedItem~~0"));
    }

    @Test
    public void theUserIdentityGoesWithEveryRecordUntilReset() {
        Context app = SdkKit.start();
        int since = SdkKit.mark();
        PyzeIdentity.setUserIdentifer("owner-7");
        SdkKit.await(since, "u", "userId", "owner-7");
        // Waits for the identity timestamp preference, which is written after the `u` record is
        // sent.
        SdkKit.settle(10, () -> PyzeManager.getPyzePreferences(app).getLong("u-msSince1970", 0) > 0);
        assertTrue(PyzeManager.getPyzePreferences(app).getLong("u-msSince1970", 0) > 0);
        PyzeEvents.postCustomEvent("Signed");
        assertEquals("owner-7", SdkKit.text(SdkKit.await(since, "e", "event", "Signed"), "userId"));
        PyzeIdentity.resetUserIdentifer();
        PyzeEvents.postCustomEvent("SignedOut");
        // Once the identity is reset, later records carry an empty `userId` rather than the old
        // one.
        assertEquals("", SdkKit.text(SdkKit.await(since, "e", "event", "SignedOut"), "userId"));
    }

    @Test
    public void inAppMessageOfTheServerIsShownAndItsButtonReported() {
        SdkKit.start();
        int since = SdkKit.mark();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the callback lambda store the status, since the lambda can only
        // capture effectively final locals.
        Pyze.InAppStatus[] clicked = new Pyze.InAppStatus[1];
        Pyze.showInAppNotificationUI(activity, status -> clicked[0] = status);
        SdkKit.settle(40, () -> activity.getFragmentManager().findFragmentByTag("pyze_dialog") != null);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("pyze_dialog")).getDialog();
        SdkKit.await(since, "n", "event", "In-App Displayed");
        // Waits until the dialog shows exactly four texts, the page counter, title, body and
        // button label, before comparing them in order.
        SdkKit.settle(10, () -> CustomerAppRule.texts(dialog.getWindow().getDecorView()).size() == 4);
        assertEquals(Arrays.asList("1/1", "Spring offer", "Two plans for the price of one this week", "See plans"),
                CustomerAppRule.texts(dialog.getWindow().getDecorView()));
        CustomerAppRule.tap(dialog.findViewById(R.id.firstButton));
        JsonObject action = SdkKit.await(since, "n", "event", "Reach out action taken");
        assertEquals("m-spring", SdkKit.text(action, "mid"));
        assertNotNull(clicked[0]);
        assertEquals("m-spring", clicked[0].mId);
    }

    @Test
    public void pushMessageIsShownAndItsTapOpensThePageAndIsReported() throws Exception {
        Context app = SdkKit.start();
        int since = SdkKit.mark();
        PyzePushMessage message = new PyzePushMessage();
        message.messageId = "pm-1";
        message.campaignId = "pc-1";
        message.title = "Your trial ends";
        message.message = "Choose a plan to keep your app";
        message.actionType = "w";
        message.actionInfo = "example.org/plans";
        Pyze.showPushNotification(message);
        // The notification is posted asynchronously, so the wait ends once the shadow manager
        // lists one.
        SdkKit.settle(10, () -> !shadowOf(notifications(app)).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications(app)).getAllNotifications().get(0);
        assertEquals("Your trial ends", shown.extras.getString(Notification.EXTRA_TITLE));
        shown.contentIntent.send();
        JsonObject opened = SdkKit.await(since, "n", "mid", "pm-1");
        assertEquals("clicked", SdkKit.text(opened, "action"));
        assertTrue(shadowOf(notifications(app)).getAllNotifications().isEmpty());
        Intent page = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://example.org/plans", page.getDataString());
        // Action type "w" with no action info must start nothing. The same intent with an empty
        // action type must start an activity carrying `FLAG_ACTIVITY_NEW_TASK`, since the receiver
        // starts it from a non-activity context.
        Intent bare = new Intent().putExtra("mid", "pm-1").putExtra("cid", "pc-1").putExtra("a_type", "w");
        new PyzePushTrackingReceiver().onReceive(app, bare);
        assertNull(shadowOf((Application) app).getNextStartedActivity());
        new PyzePushTrackingReceiver().onReceive(app, bare.putExtra("a_type", ""));
        Intent home = shadowOf((Application) app).getNextStartedActivity();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void personalisationTagsComeFromTheServer() {
        SdkKit.start();
        HashSet<?>[] tags = new HashSet<?>[1];
        // The callback delivers the tag set asynchronously into the one-element array; the
        // server's tags are "owner" and "trial".
        PyzePersonalizationIntelligence.getTags(set -> tags[0] = set);
        SdkKit.settle(20, () -> tags[0] != null);
        assertEquals(new HashSet<>(java.util.Arrays.asList("owner", "trial")), tags[0]);
        assertTrue(PyzePersonalizationIntelligence.isTagSet("trial"));
        // With tags {owner, trial}, "any" holds through "owner" while "all" fails on "vip".
        assertTrue(PyzePersonalizationIntelligence.areAnyTagsSet(new String[]{"vip", "owner"}));
        assertFalse(PyzePersonalizationIntelligence.areAllTagsSet(new String[]{"vip", "owner"}));
    }

    @Test
    public void instanceIdDevModeAndLogSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        // The `devmode` meta-data is set before `SdkKit.start()`, so the start reads it and writes
        // the dev-mode log line checked below.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("devmode", true);
        ShadowLog.clear();
        SdkKit.start();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Ascii-85 token")));
        String id = Pyze.getPyzeAppInstanceId();
        assertFalse(id.isEmpty());
        assertNotEquals("", PyzeMetrics.getPyzeAppInstanceId(app));
        PyzeManager.disableLogPrinting(app);
        ShadowLog.clear();
        PyzeEvents.postCustomEvent("Quiet");
        // The default passed is true, so reading false shows that disabling stored the switch. The
        // cleared log staying empty after an event shows printing stopped.
        assertFalse(PyzeManager.getPyzePreferences(app).getBoolean("print_logs", true));
        assertTrue(ShadowLog.getLogs().isEmpty());
        PyzeManager.enableLogPrinting(app);
        assertTrue(PyzeManager.getPyzePreferences(app).getBoolean("print_logs", false));
    }

    /**
     * Shortcut for the notification manager, whose shadow lists posted notifications.
     */
    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
