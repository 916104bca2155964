package com.valravik.android.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valravik.android.inapp.common.Utility;

/**
 * This class handles the user's action on each push notification. It notifies the
 * tap action information to the Pyze platform.
 */
public class PyzePushTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // send message to pyze server about that push is opened by user
        if (intent.hasExtra("mid") && intent.hasExtra("cid")) {
            // Both extras must be present, but either may still hold null; the push manager
            // ignores an empty message id.
            PushManager.notifyPyzeForPushAction(intent.getStringExtra("mid"), intent.getStringExtra("cid"), "clicked");
        }else{
            Log.d("Pyze", "mid or cid is null/empty");
        }

        // now let the system know that notification is tapped by user and removed from the tray
        int notificationId = intent.getIntExtra("pnid", 0);
        NotificationManager mng = (NotificationManager) context.
            getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing "pnid" cancels id 0, which matches no notification from this sender.
        mng.cancel(notificationId);

        // Without "a_type" the tap only reports and dismisses, and nothing is launched.
        if (intent.hasExtra("a_type")) {
            // a missing or empty action type falls through to the home screen
            char actionType = '\0';
            String actionTypeExtra = intent.getStringExtra("a_type");
            if (actionTypeExtra != null && actionTypeExtra.length() > 0) {
                // Only the first character selects the action, so e.g. "web" behaves like "w".
                actionType = actionTypeExtra.charAt(0);
            }
            // decide what needs to be done on user tap
            switch (actionType) {
                case 'w':   // open a URL in an external browser
                    launchWebIntent(context, intent.getStringExtra("a_info"));
                    break;
                case 's':   // share some info. URL via some sharable mechanisms
                    launchShareIntent(context, intent.getStringExtra("a_info"));
                    break;
                case 'c':   // close the dialog and no action required
                    break;
                case 'd':   // open the screen based on deep link
                    Utility.openDeepLink(context, intent.getStringExtra("a_info"));
                    break;
                // Unknown letters, and null or empty action types, open the launcher activity.
                default:    // default is to open the home screen
                    launchHomeActivity(context);
                    break;
            }
        }
    }

    /**
     * launches the home activity of the application
     * @param context context object
     */
    private void launchHomeActivity(Context context) {
        // The launch intent can be null for packages without a launcher activity, which would
        // throw on the next line.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Called from a receiver context, so starting the activity needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * launches the given url in an external web browser
     * @param context context object
     * @param externalUrl url of any external web app.
     */
    private void launchWebIntent(Context context, String externalUrl) {
        if (externalUrl == null) {
            return;
        }
        if(!externalUrl.startsWith("http://") && !externalUrl.startsWith("https://")) {
            externalUrl = "http://" + externalUrl;
        }
        Uri uri = Uri.parse(externalUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * opens any available share apps and share the text.
     * @param context context object
     * @param textToShare text/url to share
     */
    private void launchShareIntent(Context context, String textToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        // The plain-text type lets any app that accepts text offer itself as a share target.
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }
}
