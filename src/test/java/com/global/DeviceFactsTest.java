/*
 * Checks what the market launch gathers about the device and sends to the backend, and which
 * colours apply when there is no reseller. Both tests go through launchMarket, which sets
 * ANDROID_ID to "market-device" and a face of user 0, pack 0, lang 0 before SplashScreen runs.
 */
package com.global;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import com.talnonor.R;

import devTools.appHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import user.userData;

/** userData's device facts sent with every request, and the reseller colours that follow the market. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Test
    public void theLaunchGathersTheDeviceFactsAndSendsThemWithEveryRequest() {
        // Permissions and a last known GPS fix are set before the launch, because userData reads
        // the location during the launch.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0853);
        here.setLongitude(34.7818);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Marked before the launch, so the launch's first getMarketData request is the one read
        // below.
        int mark = mark();
        launchMarket();
        assertEquals("market-device", userData.deviceID);
        assertEquals(32.0853, userData.latitude, 1e-6);
        assertEquals("Phone", userData.deviceType);
        Backend.Request market = calls(mark, "getMarketData").get(0);
        assertEquals("market-device", market.get("deviceID"));
        // The latitude travels as the text of the double, not rounded.
        assertEquals("32.0853", market.get("lati"));
        assertEquals("eng", market.get("lang"));
        assertEquals("1", market.get("country"));
        // The reseller id sent is the app's own reseller_id string resource.
        assertEquals(app().getString(R.string.reseller_id), market.get("resellerId"));
        assertEquals("0", market.get("appid"));
    }

    @Test
    public void resellerColoursKeepTheAppsOwnWithoutAReseller() {
        launchMarket();
        // The session keeps the app manager colour, yet Res must still resolve adminBlueDark to
        // the resource's own value rather than that colour.
        assertEquals("#2a7de1", appHelpers.getSession("appManagerColor", app()));
        Res res = new Res(app().getResources());
        assertEquals(app().getResources().getColor(R.color.adminBlueDark, null), res.getColor(R.color.adminBlueDark));
        assertNotEquals(Color.parseColor("#2a7de1"), res.getColor(R.color.adminBlueDark));
    }
}
