/*
 * Takes a snapshot of the device's carrier, SIM and Wi-Fi details when it is built and writes them
 * to a JSON object, together with a reachability value that is looked up only when the JSON is
 * made.
 */
package com.valravik.android.events.dto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.valravik.android.PyzeMetrics;
import com.valravik.android.PyzeServiceReachability;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for Network
 */
class NetworkModel {
    private String carrier;
    private String carrierCountryCode;
    private String carrierMccMnc;
    private String wifiSsid;
    private String wifiBssid;
    private int networkType;

    /**
     * Not cached: each call asks PyzeServiceReachability again, so toJson reports reachability at
     * the moment it runs, while every other field dates from construction.
     */
    String getReachability(Context context) {
        return PyzeServiceReachability.getReachability(context);
    }

    NetworkModel(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = telephonyManager.getNetworkOperatorName();
        carrierCountryCode = telephonyManager.getSimCountryIso();
        carrierMccMnc = telephonyManager.getSimOperator();
        wifiSsid = PyzeMetrics.getCurrentWiFiSSID(context);
        wifiBssid = PyzeMetrics.getCurrentWiFiBSSID(context);
        // networkType holds the TelephonyManager network type constant as a raw int.
        networkType = telephonyManager.getNetworkType();

    }

    public JSONObject toJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing operator name or SSID leaves
            // that key out instead of writing null; a JSONException is printed and the partly
            // filled object is still returned.
            jsonObject.put("carrier", carrier);
            jsonObject.put("carrierCountryCode", carrierCountryCode);
            jsonObject.put("carrierMccMnc", carrierMccMnc);
            jsonObject.put("reachability", getReachability(context));
            jsonObject.put("wifiSSID", wifiSsid);
            jsonObject.put("wifiBSSID", wifiBssid);
            jsonObject.put("networkType", networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
