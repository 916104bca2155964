// Stand-in for simple-fb's SimpleFacebook (simple-fb is not served by a registry); there is no Facebook here, so sign-in never succeeds.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.listeners.OnAccountsListener;
import com.sromku.simple.fb.listeners.OnActionListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

    private static final String TAG = "SimpleFacebook";
    private static final String NOT_LOGGED_IN = "You are not logged in";

    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();

    private Activity activity;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration facebookConfiguration) {
        configuration = facebookConfiguration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Always false, since nobody can sign in here; the library reports its real session.
     */
    public boolean isLogin() {
        return false;
    }

    /**
     * No Facebook app or web login can be reached, so every attempt ends in onFail.
     */
    public void login(OnLoginListener onLoginListener) {
        if (configuration.getAppId() == null) {
            fail(onLoginListener, "No Facebook app id was configured");
            return;
        }
        fail(onLoginListener, "Facebook login is not available on this device");
    }

    public void logout(OnLogoutListener onLogoutListener) {
        // Nobody is signed in, so the session is already clear.
        if (onLogoutListener != null) {
            onLogoutListener.onLogout();
        }
    }

    public void getProfile(OnProfileListener onProfileListener) {
        fail(onProfileListener, NOT_LOGGED_IN);
    }

    public void getAccounts(OnAccountsListener onAccountsListener) {
        fail(onAccountsListener, NOT_LOGGED_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No login flow was started, so no result belongs to this library.
    }

    private void fail(OnLoginListener listener, String reason) {
        Log.e(TAG, reason);
        if (listener != null) {
            listener.onFail(reason);
        }
    }

    private void fail(OnActionListener<?> listener, String reason) {
        Log.e(TAG, reason);
        if (listener != null) {
            listener.onFail(reason);
        }
    }
}
