// Stand-in for the analytics SDK's PyzeNetworkListner (missing from the tree copy): tells the SDK when the network comes and goes.
package com.valravik.android.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.valravik.android.PyzeMetrics;

public class PyzeNetworkListner extends BroadcastReceiver {

    private static PyzeNetworkListner registered;

    private final PyzeNetworkStatus status;

    private PyzeNetworkListner(PyzeNetworkStatus status) {
        this.status = status;
    }

    /**
     * Registers one receiver per process; a later call only replaces the one that is told.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void RegisterPyzeNetworkListner(Application application, PyzeNetworkStatus status) {
        if (registered != null) {
            try {
                application.unregisterReceiver(registered);
            } catch (IllegalArgumentException e) {
                // registered with an earlier Application object
            }
        }
        registered = new PyzeNetworkListner(status);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(registered, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(registered, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        status.onChangeNetwork(PyzeMetrics.haveNetworkConnection(context));
    }

    public interface PyzeNetworkStatus {
        void onChangeNetwork(boolean isNetworkAvaliable);
    }
}
