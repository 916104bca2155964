/*
 * Takes a snapshot of the device when constructed: build strings, rooted and telephony flags, a
 * device id, the serial number and total memory. It then serializes most of these to JSON.
 */
package com.valravik.android.events.dto;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valravik.android.PyzeMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModel {

    public String advertisingId;
    public String manufacturer;
    public String model;
    public String product;
    public String type;
    public int jailBroken;
    public int phoneCapable;
    public String id;
    public String androidDeviceSerial;
    public Long memory;

    public DeviceModel(Context context) {
        // advertisingId is not assigned anywhere in this class. Unless another class sets the
        // public field, it stays null and toJson leaves the key out.
        advertisingId = null;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        product = Build.PRODUCT;
        type = Build.DEVICE;
        // The rooted flag is encoded as 1 or 0 rather than a JSON boolean, and phoneCapable below
        // follows the same scheme.
        jailBroken = PyzeMetrics.isDeviceRooted(context) ? 1 : 0;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than PHONE_TYPE_NONE, such as GSM or CDMA, counts as phone capable.
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            phoneCapable = 0;
        } else {
            phoneCapable = 1;
        }
        id = PyzeMetrics.getDeviceUuid(context).toString();
        androidDeviceSerial = PyzeMetrics.getSerialNumber();
        memory = PyzeMetrics.getDeviceTotalMemory(context);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("advertisingId", advertisingId);
            json.put("manufacturer", manufacturer);
            json.put("model", model);
            json.put("product", product);
            json.put("type", type);
            json.put("jailBroken", jailBroken);
            json.put("phoneCapable", phoneCapable);
            json.put("id", id);
            json.put("androidDeviceSerial", androidDeviceSerial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
