/*
 * Feeds a push data message straight to MyFirebaseMessagingService.onMessageReceived after a
 * market launch, then checks the backend reports, the notification shown and the session. The
 * first test also follows the notification's tap through ShortCut to the business layout. The
 * second shows that a chat push is not shown when the session's chat_cust_id matches the push's
 * customer device.
 */
package com.global;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import devTools.appHelpers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push received by MyFirebaseMessagingService, and the user tapping its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Only chat_id varies: "0" in the first test and "55" in the chat test; every other field is
     * fixed.
     */
    private static RemoteMessage push(String chatId) {
        return new RemoteMessage.Builder("talnonor@fcm").addData("biz_name", "Corner Cafe").addData("biz_id", "390577")
                .addData("message", "Pumpkin latte is back!").addData("push_id", "1801").addData("biz_icon", "")
                .addData("chat_id", chatId).addData("MenuType", "Menu").addData("LayoutID", "1")
                .addData("CustDeviceId", "market-device").addData("push_type", "1").build();
    }

    @Test
    public void aPushBuildsANotificationAndItsTapOpensTheBusinessAtThePush() {
        launchMarket();
        int mark = mark();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("0"));
        // The delivery report reaches the backend in the background, so the test waits for it.
        settle(20, () -> !calls(mark, "set_push_delivered").isEmpty());
        assertEquals("1801", calls(mark, "set_push_delivered").get(0).get("push_id"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Corner Cafe", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pumpkin latte is back!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Handling the push stores its CustDeviceId in the session.
        assertEquals("market-device", appHelpers.getSession("CustDeviceId", app()));

        // The notification's pending intent targets ShortCut; starting that intent does what the
        // user's tap would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ShortCut.class.getName(), tap.getComponent().getClassName());
        start(ShortCut.class, tap);
        Intent layout = nextStarted(40);
        // The layout class follows the push's LayoutID of 1.
        assertEquals("com.jaltaTix.Layout1", layout.getComponent().getClassName());
        assertEquals("1", layout.getStringExtra("frompush"));
        assertEquals("1801", layout.getStringExtra("pushID"));
        assertEquals("Pumpkin latte is back!", layout.getStringExtra("mesage"));
        // The push is reported opened in the background, after the layout intent has been started.
        settle(20, () -> !calls(mark, "setOpen").isEmpty());
        assertEquals("1801", calls(mark, "setOpen").get(0).get("push_id"));
    }

    @Test
    public void aChatPushForTheOpenChatShowsNoNotification() {
        launchMarket();
        // The chat_cust_id set here matches the push's CustDeviceId, which makes the message count
        // as belonging to the chat already open.
        appHelpers.setSession("chat_cust_id", "market-device", app());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("55"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked right after handling, without settling the looper.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
