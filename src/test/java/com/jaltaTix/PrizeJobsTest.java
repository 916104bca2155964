/*
 * Robolectric tests of two updates that reach an open business home: loyalty points stamped from
 * outside the app, which arrive over the web socket and show as a prize card, and the device's
 * location, which LocationService reports for geo-push. Both start from CustomerJobs.open and
 * check the result in the app session, on screen, or in the test backend's requests and tables.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.global.LocationService;
import com.google.gson.JsonObject;
import com.talnonor.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devTools.appHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrizeJobsTest {

    /** While the app is open, the business stamps the customer's card; the points arrive over the web socket and show as a prize card. */
    @Test
    public void pointsArriveThroughTheSocket() throws Exception {
        extendLayouts home = CustomerJobs.open("390577");
        CustomerAppRule.settle(6, () -> false); // the socket connects
        // The balance is read before the stamp, so the check after it is relative: a balance of 5
        // must become 15.
        int balance = Integer.parseInt(appHelpers.getSession("points_balance"));
        // The owner's admin app stamps card 601 of customer 3001.
        try (InputStream in = new URL("https://" + home.getString(R.string.talnonor_domain)
                + "/api/app_admin.php?action=punchLoyalty&bizid=390577&programId=601&custid=3001").openStream()) {
            // Reading the body to its end makes the test wait until the server has answered the
            // stamp before it watches the card.
            in.readAllBytes();
        }
        View prize = home.findViewById(R.id.prizeBobileX);
        CustomerAppRule.settle(20, () -> prize.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, prize.getVisibility());
        // The card's first text is the amount awarded: 10 followed by the localised points word.
        assertEquals("10 " + home.getString(R.string.points), CustomerAppRule.texts(prize.findViewById(R.id.prizeText)).get(0));
        assertEquals(balance + 10, Integer.parseInt(appHelpers.getSession("points_balance")));
        home.onBackPressed(); // back is held while the card shows
        assertEquals(View.VISIBLE, prize.getVisibility());
        // Only "got it" hides the card, which back could not do.
        prize.findViewById(R.id.prizeGotIt).performClick();
        assertEquals(View.GONE, prize.getVisibility());
    }

    /** A registered customer of a geo-push business, with location allowed, reports the device's place to the business. */
    @Test
    public void geoPushReportsTheLocation() {
        // Permissions, an enabled GPS provider and a fix are all in place before the home opens,
        // because opening is when the app starts LocationService.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        extendLayouts home = CustomerJobs.open("390577");
        // Robolectric records startService without running the service, so the recorded intent is
        // checked and then driven by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        int since = CustomerAppRule.backend().requests().size();
        // create then startCommand run the service's start with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        CustomerAppRule.settle(20, () -> CustomerAppRule.calls(since, "user_api", "setLocation").size() > 0);
        // The latitude is sent as the string "32.08" under "lati"; the longitude is checked on the
        // customer's row, where the server stored it.
        assertEquals("32.08", CustomerAppRule.calls(since, "user_api", "setLocation").get(0).get("lati"));
        JsonObject customer = CustomerAppRule.backend().row("customers", "cust_id", "3001");
        assertEquals("34.78", customer.get("cust_long").getAsString());
    }
}
