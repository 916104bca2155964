/*
 * Gathers application, device, locale, location, network, OS, screen, time zone and user-agent
 * details into one shared instance built on first use, and serializes them for event payloads.
 * toJson returns the full block. getPartialJson returns a smaller one with application, library,
 * OS and the current reachability. Most values are fixed when the instance is built. Location and
 * network are handed the context again when the block is serialized.
 */
package com.valravik.android.events.dto;

import android.content.Context;

import com.valravik.android.PyzeMetrics;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextModel {

    public ApplicationModel application;
    public DeviceModel device;
    private String library;
    private LocaleModel locale;
    private LocationModel location;
    private NetworkModel network;
    public OsModel os;
    public ScreenModel screen;
    private String timezone;
    private String userAgent;

    private static ContextModel _instance = null;

    /**
     * The first caller's context determines every value captured in the constructor; later calls
     * return that same instance unchanged.
     */
    public static ContextModel getInstance(Context context) {
        if (_instance == null) {
            _instance = new ContextModel(context);
        }
        return _instance;
    }

    private ContextModel(Context context) {
        application = new ApplicationModel(context);
        device = new DeviceModel(context);
        library = PyzeMetrics.getPyzeVersionHeader();
        locale = new LocaleModel();
        location = new LocationModel(context);
        network = new NetworkModel(context);
        os = new OsModel();
        screen = new ScreenModel(context);
        // Calendar.getInstance uses the default time zone whatever locale is passed, so this
        // stores the device zone's ID, for example "Europe/Berlin".
        timezone = Calendar.getInstance(Locale.US).getTimeZone().getID();
        userAgent = PyzeMetrics.getUserAgent(context);
    }

    public JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("application", application.toJson());
            json.put("device", device.toJson());
            json.put("library", library);
            json.put("locale", locale.toJson());
            // LocationModel.toJson re-runs its permission check and location read, so this part is
            // refreshed on every serialization.
            json.put("location", location.toJson(context));
            json.put("network", network.toJson(context));
            json.put("os", os.toJson());
            json.put("screen", screen.toJson());
            json.put("timezone", timezone);
            json.put("userAgent", userAgent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Package-private. Reachability is requested from the network model at call time, not taken
     * from a stored field.
     */
    JSONObject getPartialJson(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("application", application.toJson());
            json.put("library", library);
            json.put("os", os.toJson());
            json.put("network", new JSONObject().put("reachability", network.getReachability(context)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
