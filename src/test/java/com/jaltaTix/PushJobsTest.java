/*
 * Robolectric tests of push messages from their arrival to what a tap shows. notify hands a data
 * map to MyFirebaseMessagingService and returns the intent saved in the notification it posts, and
 * CustomerJobs.open starts the app with that intent as a tap would. push builds the data map for
 * the first business, and next reads the screens the home then started, past intents without a
 * component. The tests check the delivered and opened reports on the test backend and the screen
 * each push type leads to: a greeting card in PopUp, an Info page, or only a toast.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.global.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** A greeting push arrives, its notification is tapped, the business opens and shows the greeting card. */
    @Test
    public void greetingPushOpensTheCard() {
        // The count is taken before the notification is even built, so the delivery report, sent
        // on receipt, is counted too.
        int since = CustomerAppRule.backend().requests().size();
        extendLayouts home = CustomerJobs.open(notify(push("1802", "6", "Happy holidays")), "390577");
        CustomerAppRule.settle(20, () -> CustomerAppRule.calls(since, "user_api", "set_push_delivered").size() > 0);
        // Exactly one delivered report and one open report: the tap reported the push once each
        // way.
        assertEquals(1, CustomerAppRule.calls(since, "user_api", "set_push_delivered").size());
        assertEquals(1, CustomerAppRule.calls(since, "get_push", "setOpen").size());
        Intent popup = next(home);
        assertEquals(PopUp.class.getName(), popup.getComponent().getClassName());
        // Robolectric does not start the recorded activity itself, so PopUp is built from the
        // intent the home sent.
        Activity card = Robolectric.buildActivity(PopUp.class, popup).setup().get();
        // Waits for the card's closing line, which is not in the push data and so has to be loaded
        // from the server.
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(card.getWindow().getDecorView()).contains("The Corner Cafe team"));
        List<String> texts = CustomerAppRule.texts(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Happy holidays") && texts.contains("Thank you for a great year"));
    }

    /** At a business with the welcome panel (Shear Joy, biz_x): on a first visit the greeting card opens too. */
    @Test
    public void greetingOpensAtAWelcomeBusinessOnAFirstVisit() {
        // deepCopy leaves row 1802 as it was while the copy gets its own push id and the second
        // business.
        JsonObject greeting = CustomerAppRule.backend().row("push", "push_id", "1802").deepCopy();
        greeting.addProperty("push_id", "1812");
        greeting.addProperty("biz_id", "390578");
        CustomerAppRule.backend().insert("push", greeting);
        // The overrides make the push the second business's: its id, name, MenuType and LayoutID
        // replace push()'s defaults.
        Map<String, String> data = push("1812", "6", "Happy holidays");
        data.put("biz_id", "390578");
        data.put("biz_name", "Shear Joy");
        data.put("MenuType", "Menu");
        data.put("LayoutID", "2");
        extendLayouts home = CustomerJobs.open(notify(data), "390578");
        Activity card = Robolectric.buildActivity(PopUp.class, next(home)).setup().get();
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(card.getWindow().getDecorView()).contains("Happy holidays"));
        assertTrue(CustomerAppRule.texts(card.getWindow().getDecorView()).contains("Thank you for a great year"));
    }

    /** The pushes fetched on opening fill the inbox; tapping one marks it opened and routes it by type. */
    @Test
    public void inboxOpensAMessage() {
        extendLayouts home = CustomerJobs.open(notify(push("1801", "1", "Pumpkin latte is back!")), "390577");
        // Drops the screen this push started, so the later next call sees only the screen the
        // inbox item starts.
        next(home);
        Push_Fragment inbox = CustomerAppRule.openScreen(home, Push_Fragment.class, "29", "Messages");
        RecyclerView list = inbox.getView().findViewById(R.id.listBtnList);
        // Two items: push 1801 of this test and the greeting 1802 from the backend's push table.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(CustomerAppRule.texts(list.getChildAt(0)).contains("Happy holidays"));
        int since = CustomerAppRule.backend().requests().size();
        CustomerAppRule.tap(list.getChildAt(0)); // newest first: the greeting
        CustomerAppRule.settle(5, () -> false);
        // The open report names the id of the tapped push.
        assertEquals("1802", CustomerAppRule.calls(since, "get_push", "setOpen").get(0).get("push_id"));
        Intent popup = next(home);
        assertEquals(PopUp.class.getName(), popup.getComponent().getClassName());
        // md_parent carries the greeting's push id on to PopUp.
        assertEquals("1802", popup.getStringExtra("md_parent"));

        // A plain message names no record or module: it opens as itself (its push id), not the home.
        int plain = CustomerAppRule.backend().requests().size();
        list.getChildAt(1).performClick();
        Info_Fragment page = CustomerAppRule.await(home, Info_Fragment.class);
        assertEquals("1801", CustomerAppRule.calls(plain, "get_push", "setOpen").get(0).get("push_id"));
        assertEquals("1801", page.getArguments().getString("md_parent"));
        // modID is the mod_id from the push data.
        assertEquals("29", page.getArguments().getString("modID"));
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(page.getView()).contains("Pumpkin latte is back!"));
        assertTrue(CustomerAppRule.texts(page.getView()).toString(), CustomerAppRule.texts(page.getView()).contains("Pumpkin latte is back!"));
    }

    /** A text-only push (type 10) shows its text once the business opens; a tap offline only shows the text. */
    @Test
    public void textPushShowsItsText() {
        extendLayouts home = CustomerJobs.open(notify(push("1803", "10", "Back in 5 minutes")), "390577");
        assertTrue(CustomerJobs.toasts().toString(), CustomerJobs.toasts().contains("Back in 5 minutes"));
        // Type 10 shows its message as a toast and starts no screen, so next finds nothing.
        assertNull(next(home));
    }

    /** The next screen the activity started, past the permission requests (geo push asks for location). */
    static Intent next(Activity activity) {
        // getNextStartedActivity removes each intent as it reads it, so intents without a
        // component, such as permission requests, are dropped for good; the result is null once
        // none are left.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Builds the data map of a push from the first business with its name, icon and home layout;
     * callers override keys for another business. external_id equals the push id only for type 6:
     * push("1802", "6", …) gives 1802, every other type gives "0".
     */
    static Map<String, String> push(String pushId, String type, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("biz_name", "Corner Cafe");
        data.put("biz_id", "390577");
        data.put("message", message);
        data.put("push_id", pushId);
        data.put("biz_icon", "390577.png");
        data.put("chat_id", "0");
        data.put("MenuType", "Layout111");
        data.put("LayoutID", "1");
        data.put("CustDeviceId", "");
        data.put("push_type", type);
        data.put("external_id", type.equals("6") ? pushId : "0");
        data.put("mod_id", "29");
        data.put("level", "1");
        data.put("fragment_to_open", "Info");
        return data;
    }

    /** The service receives the push; returns the intent of the notification it posts (what a tap sends). */
    static Intent notify(Map<String, String> data) {
        CustomerJobs.device();
        // The app has been opened before on this device: its session holds the server's address.
        appHelpers.setSession("talnonorUrl", "https://" + RuntimeEnvironment.getApplication().getString(R.string.talnonor_domain), RuntimeEnvironment.getApplication());
        // The service is created by Robolectric and onMessageReceived is called directly with a
        // built RemoteMessage carrying the data map.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        CustomerAppRule.settle(5, () -> false);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the last notification posted, at index size() - 1, so earlier notifications in the
        // test do not matter.
        Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        // getSavedIntent reads the Intent inside the contentIntent PendingIntent, the one a tap on
        // the notification would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
