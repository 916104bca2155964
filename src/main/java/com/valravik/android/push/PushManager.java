package com.valravik.android.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.events.dto.CommonModel;
import com.valravik.android.inapp.imagedownload.PyzeImageDownloader;
import com.valravik.android.push.dto.PyzePushButton;
import com.valravik.android.push.dto.PyzePushMessage;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class should be used to set the callback when a push notification messages
 * comes to the device.
 *
 * This will be responsible for the notification display and sending the
 * notification acknowledgments to the Pyze Platform.
 */
public class PushManager {
    /**
     * Only one listener is held; registering again replaces it, and passing null restores the
     * default notification display.
     */
    private static IPyzePushListener listner;

    /**
     * Call this method to configure the listener for the push notification messages
     * @param callback the default callback
     */
    public static void registerForPushNotification(IPyzePushListener callback) {
        listner = callback;
    }

    /**
     * Call this method when user taps on the notification or any button action is taken
     * @param messageId push message identifier for the server
     * @param campaignId push campaign identifier
     * @param action action name that needs to be acknowledged to the server
     */
    public static void notifyPyzeForPushAction(String messageId, String campaignId, String action) {
        try {
            final Context context = PyzeManager.getContext();
            // An empty message id or missing context skips the acknowledgement without any log.
            if(!TextUtils.isEmpty(messageId) && (context != null)) {
                JSONObject mapAttrs = new JSONObject();
                // The message id goes through the metrics helper rather than being stored as the
                // raw string.
                mapAttrs.put("mid", PyzeMetrics.getJSONObject(messageId));
                mapAttrs.put("cid", campaignId);
                mapAttrs.put("action", action);
                JSONObject eventJson = CommonModel.getInstanceForType(context, "event").toJson(context);
                // Action must be non-null here or this throws a NullPointerException, which the
                // JSONException handler does not catch. Only "delivered" maps to the opened event;
                // every other action, including the "clicked" sent by the tracking receiver, is
                // reported as an action taken.
                if (action.equals("delivered")) {
                    eventJson.put("event", "Push notification opened");
                } else {
                    eventJson.put("event", "Reach out action taken");
                }
                eventJson.put("attributes", mapAttrs);
                PyzePost.save(context, "n", eventJson,
                    new PyzePost.PyzePyzeServiceResponseListener() {
                        @Override
                        public void handleResponse (PyzeRestAPIResponse pyzeResponse){
                            // A null response is treated the same as a failed one.
                            if ((pyzeResponse != null) && !pyzeResponse.isFailed()) {
                                // mark the last successful push message send time
                                PyzeManager.getPyzePreferences(context)
                                    .edit().putLong("n-msSince1970",
                                    System.currentTimeMillis()).apply();

                                // The success timestamp above is stored even when the status code
                                // is zero or negative; only the debug log depends on it.
                                if (pyzeResponse.getStatusCode() > 0) {
                                    Log.d("Push acknowledge success for action: " + action +
                                        " status code:" + pyzeResponse.getStatusCode());
                                }
                            } else {
                                Log.e("Some problem occured. Please follow the setup instructions.");
                            }
                        }
                    }, false);
            }
        } catch (JSONException e) {
            Log.e("Error while saving device traits", e);
        }
    }

    //*****************************************************************************
    //                    Below methods are for Pyze push handling
    //*****************************************************************************

    public static void handlePushReceived(Context context, PyzePushMessage messageObj) {
        // A registered listener fully takes over display; no default notification is shown in that
        // case.
        if(listner != null) {
            // raise the push notification in callback
            listner.onPushNotificationReceived(messageObj);
        } else {
            // show default notification when listener object is null
            processAndShowNotificationMessage(context, messageObj);
        }
    }

    /**
     * processes all the payload received from Pyze platform and
     * shows the notification to participate user.
     *
     * @param context context object
     * @param message received push message
     */
    public static void processAndShowNotificationMessage(final Context context, final PyzePushMessage message) {
        // With an image URL, the notification appears only once the download calls back with
        // success or error; on error it falls back to the text style.
        if ((message.imageUrl != null) && !TextUtils.isEmpty(message.imageUrl)) {
            // prepare image downloader, download image & raise notification after image downloaded/failed.
            PyzeImageDownloader imageLoader = new PyzeImageDownloader(new PyzeImageDownloader.OnImageLoaderListener() {
                @Override
                public void onProgressChange(int percentage) { }

                @Override
                public void onComplete(Bitmap result, int requestCode) {
                    showNotification(context, message.messageId, message.campaignId, message.title, message.message, result,
                        message.actionType, message.actionInfo, message.actionButtons);
                }

                @Override
                public void onError(PyzeImageDownloader.ImageError e) {
                    showNotification(context, message.messageId, message.campaignId, message.title, message.message, null,
                        message.actionType, message.actionInfo, message.actionButtons);
                }
            });
            // start downloading the image
            imageLoader.download(message.imageUrl, false, 1111);
        } else {
            showNotification(context, message.messageId, message.campaignId, message.title, message.message, null,
                message.actionType, message.actionInfo, message.actionButtons);
        }
    }

    /**
     * Prepares the notification, shows to the participate users via notification manager.
     */
    private static void showNotification(Context context, String mid, String cid, String title, String message,
                                  Bitmap imageBm, String actionType, String actionInfo, List<PyzePushButton> buttons) {
        // Android O and above need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelAndShowNotification(context, mid, cid, title, message, imageBm,
                actionType, actionInfo, buttons);
            return ;
        }
        // get the pyze specific notification icon for showing in notification panel
        int iconResId = PyzeMetrics.getPyzeNotificationIcon(context);
        // Current time doubles as notification id, pending-intent request code and display time.
        // The cast to int truncates, e.g. 1700000000123 becomes a value that may be negative; it
        // is still unique enough for consecutive notifications.
        long notificationId = System.currentTimeMillis();
        // prepare pending intent. This intent is used to handle with the user action
        // of the notification.
        PendingIntent pendingIntent = getNotificationPendingIntent(context, mid, cid, (int)notificationId,
            actionType, actionInfo);

        // initialize the style object based on image bitmap is available
        NotificationCompat.Style style = (imageBm == null) ? (new NotificationCompat.BigTextStyle().bigText(message))
            : (new NotificationCompat.BigPictureStyle().bigPicture(imageBm).setSummaryText(message));

        // build the notification obj.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setContentTitle(title)
            .setContentText(message)
            .setTicker(message)
            .setSmallIcon(iconResId)
            .setWhen(notificationId)
            .setContentIntent(pendingIntent)
            .setStyle(style);

        // to display dynamic action buttons in notification panel
        if(buttons != null) {
            // Starts at 1 so button request codes differ from the content intent's code, which is
            // notificationId itself. Button n uses notificationId + n.
            int buttonIndex = 1;
            for (PyzePushButton button : buttons) {
                Intent intent = new Intent(context, PyzePushTrackingReceiver.class);
                intent.putExtra("mid", mid);
                intent.putExtra("cid", cid);
                intent.putExtra("pnid", (int)notificationId);
                intent.putExtra("a_type", button.actionType);
                intent.putExtra("a_info", button.actionInfo);
                // Distinct request codes keep each button's extras from overwriting the others,
                // since intents differing only in extras would otherwise share one PendingIntent.
                PendingIntent buttonPIntent = PendingIntent.getBroadcast(context, buttonIndex + (int)notificationId,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(0, button.buttonName, buttonPIntent);
                buttonIndex++;
            }
        }

        // now get the notification object & display the notification to the user.
        Notification pyzeNotification = builder.build();
        // when the notification is clicked, then the notification will be disappeared
        pyzeNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        pyzeNotification.defaults |= Notification.DEFAULT_SOUND;   // play default sound
        pyzeNotification.defaults |= Notification.DEFAULT_VIBRATE;   // default vibration

        // If the manager is unavailable the notification is silently not shown.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null) {
            manager.notify((int) notificationId, pyzeNotification);
        }
    }

    /**
     * Only reached when SDK_INT is at least O, as checked by the caller.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannelAndShowNotification(Context context, String mid, String cid, String title, String message,
                                  Bitmap imageBm, String actionType, String actionInfo, List<PyzePushButton> buttons) {
        // get the pyze specific notification icon for showing in notification panel
        int iconResId = PyzeMetrics.getPyzeNotificationIcon(context);
        // Same truncated time-based id scheme as the pre-O path, so the two paths stay
        // interchangeable for the tracking receiver.
        long notificationId = System.currentTimeMillis();
        PendingIntent pendingIntent = getNotificationPendingIntent(context, mid, cid, (int)notificationId,
            actionType, actionInfo);

        // Create the channel before try to display the notification
        NotificationManager mNotificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id must match the setChannelId value below, or the system drops the
        // notification on O and above. Recreating an existing channel is allowed and keeps its
        // user-changed settings.
        NotificationChannel mChannel = new NotificationChannel(context.getPackageName() + ".pyze",
            "General Notifications", NotificationManager.IMPORTANCE_DEFAULT);

        // Configure the notification channel.
        mChannel.setDescription("General App Notifications");
        // Channel creation and notify are both skipped when the manager is null.
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // initialize the style object based on image bitmap is available
        Notification.Style style = (imageBm == null) ? (new Notification.BigTextStyle().bigText(message))
            : (new Notification.BigPictureStyle().bigPicture(imageBm).setSummaryText(message));

        // build the notification obj.
        Notification.Builder builder = new Notification.Builder(context)
            .setContentTitle(title)
            .setContentText(message)
            .setTicker(message)
            .setSmallIcon(iconResId)
            .setWhen(notificationId)
            .setContentIntent(pendingIntent)
            .setStyle(style)
            .setChannelId(context.getPackageName() + ".pyze");

        // to display dynamic action buttons in notification panel
        if(buttons != null) {
            // Starts at 1 so button codes never collide with the content intent's request code.
            int buttonIndex = 1;
            for (PyzePushButton button : buttons) {
                Intent intent = new Intent(context, PyzePushTrackingReceiver.class);
                intent.putExtra("mid", mid);
                intent.putExtra("cid", cid);
                intent.putExtra("pnid", (int)notificationId);
                intent.putExtra("a_type", button.actionType);
                intent.putExtra("a_info", button.actionInfo);
                PendingIntent buttonPIntent = PendingIntent.getBroadcast(context, buttonIndex + (int)notificationId,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(0, button.buttonName, buttonPIntent);
                buttonIndex++;
            }
        }

        // now get the notification object & display the notification to the user.
        Notification pyzeNotification = builder.build();
        // when the notification is clicked, then the notification will be disappeared
        pyzeNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        pyzeNotification.defaults |= Notification.DEFAULT_SOUND;   // play default sound
        pyzeNotification.defaults |= Notification.DEFAULT_VIBRATE;   // default vibration

        if(mNotificationManager != null) {
            mNotificationManager.notify((int) notificationId, pyzeNotification);
        }
    }

    /**
     * Creates a pending intent for the notification and sets the "a_type",
     * "a_info" extras in the intent. This intent will be handled by
     * "PyzePushTrackingReceiver" class while users clicks on the
     * notification or a button in it.
     */
    private static PendingIntent getNotificationPendingIntent(Context context, String mid, String cid, int nid,
                                                              String actionType, String actionInfo) {
        // Every notification tap and button tap reaches the same receiver; only the extras tell
        // them apart.
        Intent intent = new Intent(context, PyzePushTrackingReceiver.class);
        intent.putExtra("mid", mid);
        intent.putExtra("cid", cid);
        intent.putExtra("pnid", nid);
        intent.putExtra("a_type", actionType);
        intent.putExtra("a_info", actionInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ONE_SHOT means each tap intent fires at most once.
        return PendingIntent.getBroadcast(context, nid, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
