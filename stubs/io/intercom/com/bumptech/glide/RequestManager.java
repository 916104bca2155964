// Stand-in for the Glide RequestManager shaded inside the Intercom SDK (not served); images load through the real Picasso.
package io.intercom.com.bumptech.glide;

import android.content.Context;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }
}
