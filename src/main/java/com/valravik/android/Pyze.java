package com.valravik.android;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.templates.ui.InAppNotificationTemplateDialogFragment;
import com.valravik.android.push.IPyzePushListener;
import com.valravik.android.push.PushManager;
import com.valravik.android.push.dto.PyzePushMessage;
import com.valravik.android.service.PyzeException;

/**
 * Public entry points of the Pyze SDK: initialization, in-app messages and push.
 */
public class Pyze {


    /**
     * The entry point of the package.
     * This has to be called in the Application class of the app which is using Pyze.
     *
     * @param appContext -- Application context of the app.
     */
    public static void initialize(Application appContext) {
        // Uses "PyzelogLevelMinimal" as the default log level.
        PyzeManager.initialize(appContext, "PyzelogLevelMinimal");
    }

    /**
     * The entry point of the package with a custom log level.
     *
     * @param appContext -- Application context of the app.
     * @param logLevel -- log level of the Pyze logger
     */
    public static void initialize(Application appContext, String logLevel) {
        PyzeManager.initialize(appContext, logLevel);
    }

    /**
     * Initializes the package with a log level and an additional value passed on to the manager.
     *
     * @param appContext -- Application context of the app.
     * @param logLevel -- log level of the Pyze logger
     * @param value -- additional value passed to PyzeManager.initialize
     */
    public static void initialize(Application appContext, String logLevel, String value) {
        // The extra value is passed to PyzeManager unchanged.
        PyzeManager.initialize(appContext, logLevel, value);
    }

    /**
     * Initializes event handling for the given application.
     *
     * @param application -- Application context of the app.
     */
    public static void initializeEvents(Application application) {
        PyzeManager.initializeEvents(application);
    }

    /**
     * The entry point of the package. This can be called to calculate duration of an event.
     * This returns a timer refrence which can be passed into the api, which will perform the duration calculation.
     *
     * @return The refrence for the timer, which can be passed along with the event post call.
     */
    public static double getTimerReference() { return PyzeMetrics.getTimerReference();}


    /**
     * Get a unique id assigned by Pyze if you are not able to pass userId, you can get the pyze appInsance Id and pass
     * to your app server.
     *
     * @return String instanceId
     */
    public static String getPyzeAppInstanceId(){
        return PyzeManager.getPyzeAppInstanceId();
    }

    /**
     * Show a view with the message ready for the current activity.
     */
    public static void showInAppNotificationUI(final Activity activity, InAppNotificationTemplateDialogFragment.OnButtonClickListener onButtonClickListener) {
        // Shows unread messages with no custom styling; a PyzeException is only printed, so
        // callers get no failure signal.
        try {
            PyzeManager.displayNotification(Constants.PyzeInAppMessageType.PyzeInAppTypeUnread, null, activity, onButtonClickListener);
        } catch (PyzeException e) {
               e.printStackTrace();
        }
    }

    /**
     * Show a view with the message ready for the current activity.
     */
    @Deprecated
    public static void showInAppNotificationUI(final Activity activity, Constants.PyzeInAppMessageType type, String defaultButtonTextColor, String defaultButtonsColor, String defaultButtonsBorderColor, String defaultStatsBarColor, final InAppNotificationTemplateDialogFragment.OnButtonClickListener onButtonClickListener) {
        // Note that the border colour argument is stored as the message background colour.
        CustomMessage customMessage = new CustomMessage();
        customMessage.type = type;
        customMessage.buttonTextColor = defaultButtonTextColor;
        customMessage.buttonBackgroundColor = defaultButtonsColor;
        customMessage.backgroundColor = defaultButtonsBorderColor;
        customMessage.navigationBarColor = defaultStatsBarColor;
        try {
            PyzeManager.displayNotification(type, customMessage, activity, onButtonClickListener);
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a view with the messages of the given type for the current activity.
     */

    public static void showInAppNotificationUI(final Activity activity, Constants.PyzeInAppMessageType type, String defaultStatsBarColor, final InAppNotificationTemplateDialogFragment.OnButtonClickListener onButtonClickListener) {
        // Only the type and navigation bar colour are set; other style fields stay at
        // CustomMessage defaults.
        CustomMessage customMessage = new CustomMessage();
        customMessage.type = type;
        customMessage.navigationBarColor = defaultStatsBarColor;
        try {
            PyzeManager.displayNotification(type, customMessage, activity, onButtonClickListener);
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pyze.closeInAppMessageDialog:
     * This will be used to dismiss the active message dialog.
     * @param activity
     */
    public static void closeInAppMessageDialog(Activity activity) {
        PyzeManager.closeInAppMessageDialog(activity);
    }

    /**
     * Get a count of new (unfetched) in-app notifications in background.
     *
     * @param getMessageCountListener listener to get the count message.
     */
    public static void countNewUnFetched(PyzeInAppMessagesManager.GetMessageCountListener getMessageCountListener) {
        // The count arrives through the listener; when PyzeManager throws, the listener is never
        // called.
        try {
            PyzeManager.getUnreadMsgCount(getMessageCountListener);
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the message headers for the given message type.
     *
     * @param pyzeInAppMessageType type of message
     * @param getMetadataListener listener to receive metadata for the message type.
     */
    public static void getMessageHeadersForType(Constants.PyzeInAppMessageType pyzeInAppMessageType, PyzeInAppMessagesManager.GetMetadataListener getMetadataListener) {
        try {
            PyzeManager.getMetadataForGivenType(pyzeInAppMessageType, getMetadataListener);
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the message content for the given content Id.
     *
     * @param pyzeInAppMessageType type of the message.
     * @param contentId            content id of the message.
     * @param getMessageListener listener to receive the message content.
     */
    public static void getMessageWithContentID(String pyzeInAppMessageType, String contentId, PyzeInAppMessagesManager.GetMessageListener getMessageListener) {
        try {
            PyzeManager.getMessage(contentId, pyzeInAppMessageType, getMessageListener);
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }
    // *************  Pyze In-App Messages APIS - END  ****************

    // *************  Pyze Push APIS - START  ****************
    /**
     * Registers the given listener for push notifications.
     * @param pyzePushListener
     */
    public static void registerForPushNotification(IPyzePushListener pyzePushListener) {
        PushManager.registerForPushNotification(pyzePushListener);
    }

    /**
     * Shows notification to the user for the given message data.
     * @param pyzePushMessage
     * This is called by the clients app code
     */
    public static void showPushNotification(PyzePushMessage pyzePushMessage) {
        // Messages missing a message id or campaign id are ignored silently; a null
        // pyzePushMessage throws.
        if (!(TextUtils.isEmpty(pyzePushMessage.messageId) || TextUtils.isEmpty(pyzePushMessage.campaignId))) {
            PushManager.processAndShowNotificationMessage(PyzeManager.getContext(), pyzePushMessage);
        }
    }

    /**
     * Call this when you need to update Pyze engagement as clicked.
     * @param pyzePushMessage
     */
    public static void notifyPushOpened(PyzePushMessage pyzePushMessage) {
        // Sends the "clicked" action only when both ids are present, the same rule as
        // showPushNotification.
        if (!(TextUtils.isEmpty(pyzePushMessage.messageId) || TextUtils.isEmpty(pyzePushMessage.campaignId))) {
            PushManager.notifyPyzeForPushAction(pyzePushMessage.messageId, pyzePushMessage.campaignId, "clicked");
        }
    }

    /**
     * Sends the FCM registration token to Pyze.
     * @param token
     */
    public static void setPushToken(String token){
        PyzeManager.sendFCMRegisteration(token);
    }

    // *************  Pyze Push APIS - END  ****************

    /**
     * In-App status class.
     */
    public static class InAppStatus {
        /**
         * Plain holder with public fields; nothing in this class fills it.
         */
        public boolean status;
        public String mId;
        public String cId;
        public int buttonId;
        public String title;
        public String deeplinkUrl;
    }
}
