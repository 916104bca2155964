// Stand-in for the Glide RequestBuilder shaded inside the Intercom SDK (not served); images load through the real Picasso.
package io.intercom.com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class RequestBuilder {

    private final Context context;
    private final String url;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Like Glide, an empty or null address clears the view instead of failing.
     */
    public void into(ImageView view) {
        if (url == null || url.trim().isEmpty()) {
            Picasso.with(context).cancelRequest(view);
            view.setImageDrawable(null);
            return;
        }
        // Glide's into(ImageView) downsamples to the view's size and applies its scale type; this
        // Picasso call, with no fit or resize, decodes at full size.
        Picasso.with(context).load(url).into(view);
    }
}
