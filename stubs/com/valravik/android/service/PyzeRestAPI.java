// Stand-in for the analytics SDK's PyzeRestAPI (missing from the tree copy): its endpoints, on the server the app's talnonor_domain setting names.
package com.valravik.android.service;

import android.content.Context;

import com.valravik.android.PyzeManager;
import com.valravik.android.R;

public class PyzeRestAPI {

    /**
     * Before initialization there is no context: the URLs are then relative, and the callers'
     * new URL(...) fails with the MalformedURLException they already handle.
     */
    private static String base() {
        Context context = PyzeManager.getContext();
        if (context == null) {
            return "";
        }
        return "https://" + context.getString(R.string.talnonor_domain) + "/pyze/";
    }

    /**
     * Records of every class ("i", "t", "e", "s", "u", "n"): POST, class in header "t".
     */
    public static String getPyzeRestApiUrlClasses() {
        return base() + "classes";
    }

    /**
     * In-app messages not yet fetched by this app instance: POST {paid, paid2, pak}.
     */
    public static String getAllUnreadMessagesApi() {
        return base() + "inapp/unread";
    }

    /**
     * Personalization tags of this app instance: PUT {paid, paid2, pak}.
     */
    public static String getTagsUrl() {
        return base() + "tags";
    }
}
