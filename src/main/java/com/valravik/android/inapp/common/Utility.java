package com.valravik.android.inapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.List;

public class Utility {

    /**
     * Returns true only when at least one activity can handle the URL and it was started.
     * Otherwise it shows a toast and returns false, so callers can report the outcome. A null URL
     * returns false at once.
     */
    public static boolean openDeepLink(Context context, String deepLinkUrl) {
        if (deepLinkUrl == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLinkUrl));
        // A receiver context can start an activity only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean isCallSuccessful = false;
        // Verify that the intent will resolve to an activity
        List<ResolveInfo> intentActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        // Checking first keeps startActivity from throwing ActivityNotFoundException when nothing
        // can handle the URL.
        if (intentActivities != null && !intentActivities.isEmpty()) {
            context.startActivity(intent);
            isCallSuccessful = true;
        } else {
            Toast.makeText(context, "Cannot resolve the given URL", Toast.LENGTH_LONG).show();
        }
        return isCallSuccessful;
    }
    /**
     * Output length is pattern + 2×api + app + pattern characters. For example, a 3-char apiKey, a
     * 2-char appKey and a 4-char pattern give 4 + 5 + 3 + 4 = 16 characters.
     */
    public static String getObfuscatedString(String apiKey, String appKey, String pyzeHostPattern) {

        String reverseApiKey = new StringBuilder(apiKey).reverse().toString();
        String reverseAppKey = new StringBuilder(appKey).reverse().toString();
        int length = reverseApiKey.length() + reverseAppKey.length() + reverseApiKey.length();
        // The capacity covers both keys, one inserted symbol per apiKey character, and the pattern
        // at both ends, so the builder never has to grow.
        StringBuilder keys = new StringBuilder(length + 2 * pyzeHostPattern.length());
        keys.append(reverseApiKey);
        keys.append(reverseAppKey);
        // Inserts one random symbol per apiKey character at a random position, so the result
        // differs on every call.
        for (int i = 1; i <= reverseApiKey.length(); i++) {
            String SYMBOLS = "[]{}@%$#^!";
            SecureRandom random = new SecureRandom();
            char randomChar = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
            // nextInt(keys.length()) never picks the final slot, so a symbol is never appended
            // after the last character. With both keys empty, nextInt(0) is never reached because
            // the loop does not run.
            keys.insert(random.nextInt(keys.length()), randomChar);
        }
        // The pattern is added only after the symbols, so random symbols never land inside the
        // leading or trailing pattern.
        keys.insert(0, pyzeHostPattern);
        keys.append(pyzeHostPattern);
        return keys.toString();
    }

}
