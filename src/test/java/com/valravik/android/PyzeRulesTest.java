/*
 * Runs the analytics SDK under Robolectric against the backend store and checks its rules from the
 * outside. Each test starts with SdkKit.freshProcess, then watches two places: the files the SDK
 * queues in the app's "pyze" folder, and the rows and requests the backend keeps. SDK work
 * finishes on later looper turns, so every check follows a SdkKit.settle or await that loops until
 * a condition holds or its rounds run out. The assertion after it reports the state either way.
 * Marks taken before each action limit the checks to what that action produced.
 */
package com.valravik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.push.PushManager;
import com.valravik.android.push.dto.PyzePushMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The analytics SDK's rules and error paths: the offline queue, a server that refuses, push and in-app rules. */
@RunWith(RobolectricTestRunner.class)
public class PyzeRulesTest {

    private Application app;
    /**
     * The queue folder; the tests find the install record's file by the prefix i--- and custom
     * events' files by e---.
     */
    private File queue;

    @Before
    public void freshProcess() {
        // Statics are reset before the Application is taken, so the SDK meets this test's
        // Application with none of the previous test's state.
        SdkKit.freshProcess();
        app = RuntimeEnvironment.getApplication();
        queue = new File(app.getFilesDir(), "pyze");
    }

    @Test
    public void offlineRecordsWaitOnDiskUntilTheNetworkReturns() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline; the earlier info is held in online
        // so it can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Both marks are taken before initialize, so the later checks count only this test's
        // records and requests.
        int since = SdkKit.mark(), calls = SdkKit.store().requests().size();
        Pyze.initialize(app);
        // Waits for at least two queued files; the assertions then require one of them to be the
        // install record and no request to have reached the pyze script while offline.
        SdkKit.settle(10, () -> queued().size() >= 2);
        assertTrue(queued().toString(), queued().stream().anyMatch(name -> name.startsWith("i---")));
        assertEquals(0, pyzeCalls(calls));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Setting the network info sends no broadcast, so CONNECTIVITY_ACTION is sent by hand for
        // any receiver that reacts to the network coming back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkKit.await(since, "i", "event", "Application Installed");
        // Once the install is kept, the queue must drain completely: an empty list, not just the
        // absence of the i--- file.
        SdkKit.settle(40, () -> queued().isEmpty());
        assertEquals(new ArrayList<String>(), queued());
    }

    @Test
    public void recordsTheServerRefusesStayOnDiskAndGoOnceItTakesThem() {
        SdkKit.start();
        int since = SdkKit.mark();
        // Removing the app's registration row is what makes the backend refuse records in this
        // test; the row is kept so it can be put back.
        com.google.gson.JsonObject registration = SdkKit.store().rows("pyze_apps", row -> true).get(0);
        SdkKit.store().remove("pyze_apps", registration);
        // The finally puts the registration back even when an assertion fails, so the retry below
        // finds the app registered.
        try {
            PyzeEvents.postCustomEvent("Refused");
            SdkKit.settle(20, () -> queued().stream().anyMatch(name -> name.startsWith("e---")));
            assertTrue(queued().toString(), queued().stream().anyMatch(name -> name.startsWith("e---")));
            // Refused means queued on disk and not kept: there is no e record since the mark.
            assertTrue(SdkKit.records(since, "e").isEmpty());
        } finally {
            SdkKit.store().insert("pyze_apps", registration);
        }
        // Starting an activity, with no network change, is what prompts the queued event to be
        // sent again here.
        Robolectric.buildActivity(Activity.class).setup();
        SdkKit.await(since, "e", "event", "Refused");
        // The e--- file must disappear once the event is kept.
        SdkKit.settle(10, () -> queued().stream().noneMatch(name -> name.startsWith("e---")));
        assertTrue(queued().toString(), queued().stream().noneMatch(name -> name.startsWith("e---")));
    }

    @Test
    public void pushNeedsItsIdsAndAListenerTakesOverTheDisplay() {
        SdkKit.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with an id and a title but no campaignId must not produce a notification.
        PyzePushMessage noCampaign = new PyzePushMessage();
        noCampaign.messageId = "pm-2";
        noCampaign.title = "No campaign";
        Pyze.showPushNotification(noCampaign);
        // A condition that stays false makes settle run all three rounds, so it serves as a fixed
        // wait.
        SdkKit.settle(3, () -> false);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        List<PyzePushMessage> received = new ArrayList<>();
        // SdkKit.freshProcess clears this listener for the next test by registering null.
        Pyze.registerForPushNotification(received::add);
        noCampaign.campaignId = "pc-2";
        // With a campaignId set, the received push goes to the listener once and no notification
        // is posted.
        PushManager.handlePushReceived(app, noCampaign);
        SdkKit.settle(3, () -> false);
        assertEquals(1, received.size());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void inAppMessagesAskedBeforeInitAreShownAfterAndReadOnesAreKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asked for before initialisation, the pyze_dialog fragment is not there yet; only after
        // start() does it appear.
        Pyze.showInAppNotificationUI(activity, status -> { });
        assertNull(activity.getFragmentManager().findFragmentByTag("pyze_dialog"));
        SdkKit.start();
        SdkKit.settle(40, () -> activity.getFragmentManager().findFragmentByTag("pyze_dialog") != null);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("pyze_dialog"));
        Message[] message = new Message[1];
        // Looks the content id up among the unread messages; the callback fills the one-element
        // array that settle polls.
        Pyze.getMessageWithContentID("unread", "m-spring", m -> message[0] = m);
        SdkKit.settle(20, () -> message[0] != null);
        assertEquals("Spring offer", message[0].title);
        MetadataList[] read = new MetadataList[1];
        // The first read header is the same m-spring message, so the shown message is kept under
        // read.
        Pyze.getMessageHeadersForType(Constants.PyzeInAppMessageType.PyzeInAppTypeRead, list -> read[0] = list);
        SdkKit.settle(20, () -> read[0] != null);
        assertEquals("m-spring", read[0].get(0).mid);
    }

    private List<String> queued() {
        // File.list gives null while the folder does not exist, which becomes an empty list here;
        // the order of names is not fixed.
        String[] names = queue.list();
        List<String> out = new ArrayList<>();
        if (names != null) for (String name : names) out.add(name);
        return out;
    }

    /**
     * Counts requests to the pyze script from index since onward; for example, since 5 with 8
     * requests checks indices 5 to 7.
     */
    private static int pyzeCalls(int since) {
        List<Backend.Request> all = SdkKit.store().requests();
        int count = 0;
        for (int i = since; i < all.size(); i++) if ("pyze".equals(all.get(i).script)) count++;
        return count;
    }
}

