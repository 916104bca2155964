/*
 * Receives a push message, copies its data payload into a Bundle and posts a system notification
 * whose tap opens ShortCut with those extras. Chat pushes, where chat_id is not "0", first refresh
 * the chat messages from the server and are dropped when pushManager.isInChat reports the chat is
 * already open. Other pushes are marked delivered on the server. The notification is built with
 * the framework builder up to API 25 and on a notification channel from API 26, and each one gets
 * a random id so several pushes show as separate entries.
 */
package com.global;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.models.chatManager;
import com.models.pushManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        Log.e("generateNotification", "here");
        if (remoteMessage == null)
            return;

        Map data = remoteMessage.getData();
        Bundle bundle = new Bundle();

        bundle.putString("biz_name", (String) data.get("biz_name"));
        bundle.putString("biz_id", (String) data.get("biz_id"));
        bundle.putString("message", (String) data.get("message"));
        bundle.putString("push_id", (String) data.get("push_id"));
        bundle.putString("biz_icon", (String) data.get("biz_icon"));
        bundle.putString("chat_id", (String) data.get("chat_id"));
        bundle.putString("MenuType", (String) data.get("MenuType"));
        bundle.putString("LayoutID", (String) data.get("LayoutID"));
        bundle.putString("CustDeviceId", (String) data.get("CustDeviceId"));
        // The optional routing keys are copied only when the payload has more than the nine base
        // keys. A payload with exactly nine keys leaves push_type, external_id, mod_id, level and
        // fragment_to_open absent from the bundle, so getString returns null for them.
        if (data.size() > 9) {
            bundle.putString("push_type", (String) data.get("push_type"));
            bundle.putString("external_id", (String) data.get("external_id"));
            bundle.putString("mod_id", (String) data.get("mod_id"));
            bundle.putString("level", (String) data.get("level"));
            bundle.putString("fragment_to_open", (String) data.get("fragment_to_open"));
        }

        // The customer device id from the push is kept in the session so later screens can read it
        // without the push.
        appHelpers.setSession("CustDeviceId", data.get("CustDeviceId"), getBaseContext());


        Intent intent = new Intent(getBaseContext(), ShortCut.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A unique action makes each Intent differ under Intent.filterEquals. Since the
        // PendingIntent below always uses request code 0 with FLAG_UPDATE_CURRENT, this keeps a
        // newer push from overwriting the extras of an older notification that is still pending.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        if (!data.get("chat_id").equals("0")) {
            chatManager _chatManager = new chatManager();
            _chatManager.getChatMessagesFromServer(bundle.getString("biz_id"), bundle.getString("CustDeviceId"), "", false);

            // The user is already viewing this chat, so the refreshed messages are enough and no
            // notification is shown.
            if (pushManager.isInChat(bundle))
                return;

        } else
            pushManager.markPushAsDeliveredOnServer(bundle);

        final Bitmap icon = pushManager.getPushIcon(bundle);

        int sdkVersion = Build.VERSION.SDK_INT;
        Random rand = new Random();
        // The value is uniform in [0, Integer.MAX_VALUE) and is used as the notification id, so a
        // new push almost never replaces an existing notification.
        int randomNumber = rand.nextInt(Integer.MAX_VALUE);

        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);


            // API 25 is the last level without notification channels; from API 26 a notification
            // must be posted on a channel or it is not shown.
            if (sdkVersion <= 25) {
                Notification.Builder builder = new Notification.Builder(getBaseContext());
                builder.setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.push_icon)
                        .setLargeIcon(icon)
                        .setTicker(String.format("Message from %s", data.get("biz_name")))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle((String) data.get("biz_name"))
                        .setContentText((String) data.get("message"))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setDefaults(Notification.DEFAULT_ALL);

                notificationManager.notify(randomNumber, builder.build());
            } else {
                // The channel is created on every push with the same id, and the same id is passed
                // to the compat builder so the notification is posted on it.
                NotificationChannel notificationChannel = new NotificationChannel("bobile_channel", "bobile_channel", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannel.setDescription("bobile_channel");
                Notification notification = new NotificationCompat.Builder(getBaseContext(), "bobile_channel")
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.push_icon)
                        .setLargeIcon(icon)
                        .setTicker(String.format("Message from %s", data.get("biz_name")))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle((String) data.get("biz_name"))
                        .setContentText((String) data.get("message"))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationManager.IMPORTANCE_MAX)
                        .build();


                notificationManager.notify(randomNumber, notification);
            }
        }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }
}
