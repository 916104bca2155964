package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /** The business's actions list: "Email us" writes to its address, "Call us" dials its number once allowed, "Share" shares the app. */
    @Test
    public void contactTheBusiness() {
        extendLayouts home = CustomerJobs.open("390577");
        Actions_Fragment actions = CustomerAppRule.openScreen(home, Actions_Fragment.class, "-1", "Actions");
        actions.menuClickDo(1);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("hello@cornercafe.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        actions.menuClickDo(0);
        assertTrue(shadowOf(home).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS")); // the dialer waits for CALL_PHONE
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        actions.menuClickDo(0);
        assertEquals("tel:5551000", shadowOf(home).getNextStartedActivity().getDataString());
        actions.menuClickDo(3);
        Intent share = shadowOf(home).getNextStartedActivity();
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains("390577"));
    }

    /** Without Play services the map is not opened. */
    @Test
    public void noMapWithoutPlayServices() {
        extendLayouts home = CustomerJobs.open("390577");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Actions_Fragment actions = CustomerAppRule.openScreen(home, Actions_Fragment.class, "-1", "Actions");
        actions.menuClickDo(2);
        CustomerAppRule.settle(5, () -> false);
        assertTrue(CustomerAppRule.screen(home) instanceof Actions_Fragment);
    }

    /** "Find us", with location allowed and Play services present, opens the map of the business's address. */
    @Test
    public void mapOfTheBusiness() {
        extendLayouts home = CustomerJobs.open("390577");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        Actions_Fragment actions = CustomerAppRule.openScreen(home, Actions_Fragment.class, "-1", "Actions");
        actions.menuClickDo(2);
        Map_Fragment map = CustomerAppRule.await(home, Map_Fragment.class);
        assertEquals("Main St 12, Springfield", map.getArguments().getString("address"));
        android.support.v4.app.Fragment mapView = map.getChildFragmentManager().findFragmentById(R.id.mapview);
        assertTrue(mapView instanceof ui.objects.nestedMapFragment);
        // The map fills the screen below the header.
        assertTrue(CustomerAppRule.seen(mapView.getView()) && mapView.getView().getHeight() > 100);
    }

    /** On an Amazon device: "Find us" opens the Amazon map with the business's marker, again after going back. */
    @Test
    public void mapOfTheBusinessOnAnAmazonDevice() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("Amazon");
        extendLayouts home = CustomerJobs.open("390577");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CustomerAppRule.openScreen(home, Actions_Fragment.class, "-1", "Actions");
        java.lang.reflect.Field markers = com.amazon.geo.mapsv2.AmazonMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        for (int open = 0; open < 2; open++) {
            CustomerAppRule.tap(CustomerJobs.find(CustomerAppRule.await(home, Actions_Fragment.class).getView(), "Find us"));
            CustomerAppRule.await(home, Map_Fragment.class);
            ui.objects.nestedMapAmazon mapView = (ui.objects.nestedMapAmazon) home.getFragmentManager().findFragmentById(R.id.mapview);
            assertTrue(CustomerAppRule.seen(mapView.getView()) && mapView.getView().getHeight() > 100);
            awaitMarker(mapView.getMap());
            assertEquals(1, ((java.util.List<?>) markers.get(mapView.getMap())).size());
            home.onBackPressed();
        }
    }

    /** On an Amazon device without location allowed: "Find us" still opens the Amazon map with the business's marker, and the loading dialog closes. */
    @Test
    public void mapOfTheBusinessOnAnAmazonDeviceWithoutLocation() {
        org.robolectric.shadows.ShadowBuild.setManufacturer("Amazon");
        extendLayouts home = CustomerJobs.open("390577");
        CustomerAppRule.openScreen(home, Actions_Fragment.class, "-1", "Actions");
        CustomerAppRule.tap(CustomerJobs.find(CustomerAppRule.await(home, Actions_Fragment.class).getView(), "Find us"));
        CustomerAppRule.await(home, Map_Fragment.class);
        ui.objects.nestedMapAmazon mapView = (ui.objects.nestedMapAmazon) home.getFragmentManager().findFragmentById(R.id.mapview);
        assertTrue(CustomerAppRule.seen(mapView.getView()) && mapView.getView().getHeight() > 100);
        assertEquals(1, awaitMarker(mapView.getMap()).size());
        assertFalse(home.pd.isShowing());
    }

    /** Waits until the Amazon map holds a marker, and returns its markers: the address is looked up off the main thread, and the geocoder here answers only when it gives up (15 s). */
    private static java.util.List<?> awaitMarker(com.amazon.geo.mapsv2.AmazonMap map) {
        CustomerAppRule.settle(200, () -> markers(map).size() >= 1);
        return markers(map);
    }

    private static java.util.List<?> markers(com.amazon.geo.mapsv2.AmazonMap map) {
        try {
            java.lang.reflect.Field markers = com.amazon.geo.mapsv2.AmazonMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return (java.util.List<?>) markers.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
