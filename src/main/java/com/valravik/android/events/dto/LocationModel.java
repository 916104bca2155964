/*
 * Reports the device position along with which location permission the app holds, and re-checks
 * both every time it is serialized.
 */
package com.valravik.android.events.dto;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valravik.android.PyzeMetrics;
import com.valravik.android.collections.DeviceLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {
    public String permission;
    public double latitude;
    public double longitude;
    public double altitude;

    public LocationModel(Context context) {
        refreshLocation(context);
    }

    private void refreshLocation(Context context) {
        DeviceLocation deviceLocation = null;
        // Fine permission is checked first. Coarse is checked only when fine is denied, and "NA"
        // is recorded when neither is granted; in that case no location is requested.
        int location = (context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()));
        if (location == PackageManager.PERMISSION_GRANTED) {
            deviceLocation = PyzeMetrics.getLocation(context);
            permission = "fine";
        } else {
            location = (context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()));
            if (location == PackageManager.PERMISSION_GRANTED) {
                deviceLocation = PyzeMetrics.getLocation(context);
                permission = "coarse";
            } else permission = "NA";
        }
        // Coordinates are overwritten only by a valid reading. Otherwise the previous values
        // remain, which are 0.0 after first construction. So the permission can change while the
        // coordinates stay stale.
        if (deviceLocation != null && deviceLocation.isValid()) {
            latitude = deviceLocation.getLatitude();
            longitude = deviceLocation.getLongitude();
            altitude = deviceLocation.getAltitude();
        }
    }

    public JSONObject toJson(Context context) {
        // Refreshing here makes the JSON reflect permission or position changes that happened
        // after construction.
        refreshLocation(context);

        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("altitude", altitude);
            json.put("permission", permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
