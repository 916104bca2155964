// Stand-in for the analytics SDK's PyzeServiceReachability (missing from the tree copy): the network the device is on.
package com.valravik.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valravik.android.constants.Constants;

public class PyzeServiceReachability {

    /**
     * "w" on Wi-Fi or Ethernet, "m" on a mobile network, "NA" when offline or unknown.
     */
    @SuppressWarnings("deprecation")
    public static String getReachability(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Constants.DONT_HAVE_PERMISSION;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return "w";
            case ConnectivityManager.TYPE_MOBILE:
                return "m";
            default:
                return Constants.DONT_HAVE_PERMISSION;
        }
    }
}
