// Stand-in for the analytics SDK's PlatformDependentUtils (missing from the tree copy): the advertising id lookup.
package com.valravik.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PlatformDependentUtils {

    /**
     * No advertising-id service is part of this build, so the id is null (the traits then leave it
     * out). The callback still comes asynchronously on the main thread, as the callers expect.
     */
    public static void getAdvertisingId(Context context, final AdvertisingIdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdvertisingIdReceived(null);
            }
        });
    }

    public interface AdvertisingIdCallback {
        void onAdvertisingIdReceived(String id);
    }
}
