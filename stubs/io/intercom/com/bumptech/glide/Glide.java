// Stand-in for the Glide copy shaded inside the Intercom SDK (not served); images load through the real Picasso.
package io.intercom.com.bumptech.glide;

import android.app.Activity;

public final class Glide {

    private Glide() {
    }

    /**
     * No request is bound to the activity's lifecycle here, whereas Glide pauses requests when the
     * activity stops and clears them when it is destroyed.
     */
    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }
}
