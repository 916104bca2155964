// Stand-in for the Adobe Creative SDK foundation init (the SDK is not served by a registry); it signs nobody in.
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

public final class AdobeCSDKFoundation {

    private static IAdobeAuthClientCredentials credentials;

    private AdobeCSDKFoundation() {
    }

    /**
     * As in the SDK, the application object must carry the client credentials; they are kept for
     * later auth requests, and nothing is sent anywhere here.
     */
    public static void initializeCSDKFoundation(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!(app instanceof IAdobeAuthClientCredentials)) {
            throw new IllegalStateException("The Application class must implement IAdobeAuthClientCredentials");
        }
        IAdobeAuthClientCredentials given = (IAdobeAuthClientCredentials) app;
        if (given.getClientID() == null || given.getClientSecret() == null) {
            throw new IllegalArgumentException("Client id and secret are required");
        }
        credentials = given;
    }
}
