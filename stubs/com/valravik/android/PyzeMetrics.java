// Stand-in for the analytics SDK's PyzeMetrics (missing from the tree copy): ids, app, device and format helpers.
package com.valravik.android;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import com.valravik.android.collections.DeviceLocation;
import com.valravik.android.constants.Constants;
import com.valravik.android.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PyzeMetrics {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PYZE_PREFS, 0);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- app key and ids

    public static String getPyzeAppKeyFromManifest(Application application) {
        Bundle bundle = metaData(application);
        Object key = bundle == null ? null : bundle.get(Constants.PYZE_MANIFEST_KEY);
        if (key == null) {
            Log.e(Constants.NO_API_KEY_ERROR_MSG);
            return "";
        }
        return key.toString().trim();
    }

    public static void savePyzeAppKey(Context context, String pyzeAppKey) {
        prefs(context).edit().putString(Constants.PREFS_PYZE_APP_KEY, pyzeAppKey == null ? "" : pyzeAppKey).commit();
    }

    public static String getPyzeAppKey(Context context) {
        return prefs(context).getString(Constants.PREFS_PYZE_APP_KEY, "");
    }

    public static String getPyzeAppInstanceId(Context context) {
        return storedId(context, Constants.PREFS_UUID);
    }

    public static String getPyzeAppInstanceId2(Context context) {
        return storedId(context, Constants.PREFS_UUID2);
    }

    // A random UUID in URL-safe base64, made once and kept in the preferences.
    private static synchronized String storedId(Context context, String key) {
        String id = prefs(context).getString(key, null);
        if (id == null) {
            UUID uuid = UUID.randomUUID();
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            id = Base64.encodeToString(buffer.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs(context).edit().putString(key, id).commit();
        }
        return id;
    }

    public static Object getDeviceUuid(Context context) {
        String id = prefs(context).getString(Constants.PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(Constants.PREFS_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static String getNewMessageId() {
        return UUID.randomUUID().toString();
    }

    public static String getPyzeVersionHeader() {
        return Constants.PYZE_SDK_VERSION + "-" + Constants.PYZE_DATA_VERSION;
    }

    // ---- device and environment

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.isEmpty()) {
            agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        }
        return agent;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static boolean isDeviceRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static Long getDeviceTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }

    public static int getscreenLayoutSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getOSVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getAppBuildVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppBuildVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static WifiInfo wifiInfo(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return null;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    public static String getCurrentWiFiSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    public static String getCurrentWiFiBSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? null : info.getBSSID();
    }

    @SuppressWarnings("deprecation")
    public static boolean haveNetworkConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The freshest last known fix of the enabled providers, or null when the app may not read one.
    public static DeviceLocation getLocation(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.e("Location not permitted", e);
        }
        return best == null ? null : new DeviceLocation(best.getLatitude(), best.getLongitude(), best.getAltitude());
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    private static Intent batteryIntent(Context context) {
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static int getBatteryState(Context context) {
        Intent battery = batteryIntent(context);
        return battery == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                : battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    public static float getBatteryLevel(Context context) {
        Intent battery = batteryIntent(context);
        if (battery == null) {
            return -1f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level < 0 || scale <= 0) ? -1f : level * 100f / scale;
    }

    // ---- formatting and time

    public static String concatDigits(double value, int decimals) {
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    public static double getTimerReference() {
        return SystemClock.elapsedRealtime() / 1000.0;
    }

    public static String getLocalDeviceTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    // ---- JSON and storage

    public static String getJSONObject(String value) {
        return value;
    }

    // The whole stream as one JSON object, or null when it is empty or no object.
    public static JSONObject getJsonFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            inputStream.close();
            String text = out.toString("UTF-8").trim();
            return text.isEmpty() ? null : new JSONObject(text);
        } catch (IOException | JSONException e) {
            Log.e("Could not read the server response", e);
            return null;
        }
    }

    public static String getInAppStoragePath(Context context, String fileName) {
        File folder = new File(context.getFilesDir(), "pyze_inapp");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }

    // ---- manifest and resources

    public static boolean getDevModeMetaValue(Context context) {
        Bundle bundle = context == null ? null : metaData(context);
        return bundle != null && bundle.getBoolean(Constants.PYZE_MANIFEST_DEVMODE, false);
    }

    public static int getPyzeNotificationIcon(Context context) {
        Bundle bundle = metaData(context);
        int icon = bundle == null ? 0 : bundle.getInt(Constants.PYZE_NOTIFCIATION_MANIFEST_KEY, 0);
        if (icon == 0) {
            icon = context.getResources().getIdentifier(Constants.PYZE_NOTIFICATION_ICON, "drawable", context.getPackageName());
        }
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        return icon;
    }
}
