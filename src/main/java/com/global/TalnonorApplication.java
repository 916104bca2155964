/*
 * Application subclass that installs MultiDex before anything else and keeps the application
 * context in a static field for getAppContext. At startup it initializes the Adobe Creative SDK
 * and Intercom, and it serves the Adobe SDK its client credentials through the
 * IAdobeAuthClientCredentials getters.
 */
package com.global;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

import io.intercom.android.sdk.Intercom;

public class TalnonorApplication extends Application implements IAdobeAuthClientCredentials
{
    private static Context context;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, makes classes in secondary dex files loadable before
        // any startup code needs them.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this assignment has run.
        context = getApplicationContext();


        // The SDK gets its client id and secret from this Application through the getters below.
        AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());

        Intercom
                .initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
    }

    private static final String CREATIVE_SDK_SAMPLE_CLIENT_ID = "YOUR_ADOBE_CLIENT_ID";
    private static final String CREATIVE_SDK_SAMPLE_CLIENT_SECRET = "YOUR_ADOBE_CLIENT_SECRET";

    //region IAdobeAuthClientCredentials Overrides
    @Override
    public String getClientID() {
        return CREATIVE_SDK_SAMPLE_CLIENT_ID;
    }

    @Override
    public String getClientSecret() {
        return CREATIVE_SDK_SAMPLE_CLIENT_SECRET;
    }

    @Override
    public String getRedirectURI() {
        // No redirect URI is supplied.
        return null;
    }

    @Override
    public String[] getAdditionalScopesList() {
        return new String[0]; // return an empty array;
    }
    //endregion

    public static Context getAppContext() {
        return context;
    }
}
