package com.global;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.biz.dataManagement.BizInfo;

import devTools.apiClass;

import user.userData;

/**
 * Background service for geo push: it follows the device location through the platform
 * LocationManager (GPS and network providers, at most every MIN_TIME ms or MIN_DISTANCE m) and
 * reports each new fix to the backend, which sends the business's geo-fenced pushes. The fix goes
 * in the long/lati parameters that every request carries. From Android O it runs in the
 * foreground, as it is started with startForegroundService.
 */
public class LocationService extends Service implements LocationListener {
    private static final String TAG = "LocationService";
    private static final String CHANNEL_ID = "geo_push";
    private static final int NOTIFICATION_ID = 4711;
    private static final long MIN_TIME = 5 * 60 * 1000;
    private static final float MIN_DISTANCE = 100;

    private LocationManager locationManager;
    private boolean listening;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInForeground();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a location permission there is nothing to report.
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!listening) {
            listening = requestUpdates();
        }
        return START_STICKY;
    }

    @SuppressWarnings("MissingPermission")
    private boolean requestUpdates() {
        boolean any = false;
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
                any = true;
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "provider " + provider + " refused", e);
            }
        }
        // The newest known fix is reported at once; the updates follow as the device moves.
        if (last != null) {
            onLocationChanged(last);
        }
        return any;
    }

    private void startInForeground() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(appName)
                .setSmallIcon(getApplicationInfo().icon)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        userData.latitude = location.getLatitude();
        userData.longitude = location.getLongitude();
        final String bizId = BizInfo.BizProperty.bizGeneralInfoData != null ? BizInfo.BizProperty.bizGeneralInfoData.getBiz_id() : null;
        if (bizId == null || bizId.isEmpty()) {
            return;
        }
        // The request is synchronous, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new apiClass(LocationService.this).getServerData("user_api", "setLocation", "bizid=" + bizId);
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        listening = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
