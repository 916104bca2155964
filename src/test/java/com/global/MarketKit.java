/*
 * Helpers shared by the market tests. backend() brings up the local backend and clears the
 * in-memory lists for each new test; the open* methods walk the user path from the launcher's
 * SplashScreen to the screen under test; settle runs the main looper while background work
 * finishes. Requests are matched by index: mark() records the backend's request count and calls()
 * returns the requests of one action made after it, so a mark must be taken before the action it
 * isolates. The text helpers turn what is shown into '|'-joined strings so one assertEquals covers
 * a whole screen.
 */
package com.global;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.models.marketManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

/**
 * Shared setup of the launch, market, pack and devTools job tests: the backend stand-in, the face of the
 * installed package (its meta-data), the connection, and running the looper with the background work.
 */
public final class MarketKit {

    /**
     * Holds the application object seen by the last backend() call; Robolectric gives each test a
     * new application, so a change means a new test has begun.
     */
    private static Object process;

    private MarketKit() {
    }

    /** The backend's data (another test JVM may hold the port for a while: wait); the phone gets its ANDROID_ID. */
    public static Store backend() {
        // ANDROID_ID is written on every call so the app always reads "market-device" as the
        // device id.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "market-device");
        if (process != app()) {
            // A new test is a fresh process: the in-memory lists start empty.
            for (String list : new String[]{"Favorites", "OpenedApps", "searchHistory"}) devTools.appHelpers.setArraySession(list, null);
            process = app();
        }
        // Waits up to 600000 ms while the port is bound elsewhere, retrying once a second.
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                Store store = Backend.start().store();
                // Once this property is set, a later BindException fails at once instead of
                // waiting out the ten minutes.
                System.setProperty("market.backend", "up");
                return store;
            } catch (java.net.BindException e) {
                if (System.getProperty("market.backend") != null || System.currentTimeMillis() > end)
                    throw new IllegalStateException("backend port held", e);
                sleep(1000);
            } catch (Exception e) {
                // Any other startup failure fails at once, wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the installed package's meta-data, as a build flavour would. */
    public static void face(int userId, int pack, int lang) {
        Application app = app();
        ApplicationInfo ai = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (ai.metaData == null) ai.metaData = new Bundle();
        // Writes to both the package manager's record and the application's own ApplicationInfo,
        // so code reading either sees the same values; a null bundle on the application side is
        // skipped.
        for (Bundle meta : new Bundle[]{ai.metaData, app.getApplicationInfo().metaData}) {
            if (meta == null) continue;
            meta.putInt("user_id", userId);
            meta.putInt("pack", pack);
            meta.putInt("user_lang", lang);
        }
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity checks see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper with short real sleeps until done or the rounds run out. */
    public static void settle(int rounds, BooleanSupplier done) {
        for (int i = 0; i < rounds; i++) {
            // Each round advances 300 ms of looper time, then sleeps 100 ms of real time for
            // background threads to post their results; 30 rounds cap the wait at about 9 s of
            // looper time and 3 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) return;
            sleep(100);
        }
        // When the rounds run out, a last idle runs whatever is due, and nothing fails here;
        // callers assert afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until an activity is started and returns its intent (null if none). */
    public static Intent nextStarted(int rounds) {
        // peek leaves the intent queued, so the get below still returns it.
        settle(rounds, () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The market data the launcher reads from the backend. */
    public static MarketObject market() {
        try {
            // Reads the market object from the backend's data by round-tripping it through its
            // JSON text; backend() may also reset the lists on a new test.
            return marketManager.getMarketFromJson(new JSONObject(backend().object("market").toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend's requests of an action made after the mark (see mark()). */
    public static List<Backend.Request> calls(int mark, String action) {
        List<Backend.Request> out = new ArrayList<>();
        List<Backend.Request> all = backend().requests();
        // Scans from the mark to the end: with a mark of 5 and 8 requests, only indices 5, 6 and 7
        // are checked.
        for (int i = mark; i < all.size(); i++) if (action.equals(all.get(i).action)) out.add(all.get(i));
        return out;
    }

    public static int mark() {
        // The current size is the index the next request will take.
        return backend().requests().size();
    }

    /** Launches the market face (SplashScreen: setup, DB upgrade, market data) and returns the intent it opens. */
    public static Intent launchMarket() {
        // The backend and the device id must be ready before the face is set and SplashScreen
        // runs.
        backend();
        face(0, 0, 0);
        start(SplashScreen.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent market = nextStarted(40);
        // Forty rounds without a started activity fail the test here rather than later with a null
        // intent.
        if (market == null) throw new AssertionError("the launcher opened nothing");
        return market;
    }

    /** Starts the market as the user does, from the launcher. */
    public static com.elroZo.MainMarket openMarket() {
        return start(com.elroZo.MainMarket.class, launchMarket());
    }

    /** Starts a MarketSimple screen with the extras its callers give. */
    public static com.elroZo.MarketSimple openSimple(String fragment, Bundle extras) {
        // Launches first when the session has no talnonorUrl, so the screen starts with the state
        // a launch leaves.
        if (devTools.appHelpers.getSession("talnonorUrl", app()).isEmpty()) launchMarket();
        Intent intent = new Intent(app(), com.elroZo.MarketSimple.class);
        if (extras != null) intent.putExtras(extras);
        // Every MarketSimple screen receives the market data the launcher would pass.
        intent.putExtra("market_data", market());
        intent.putExtra("fragment", fragment);
        return start(com.elroZo.MarketSimple.class, intent);
    }

    /** Opens the market and taps the top-ranked app at the index, as the user does. */
    public static com.elroZo.MainApp openAppInfo(int index) {
        com.elroZo.MainMarket market = openMarket();
        // Waits until the featured fragment both exists and has a view, since its grid is looked
        // up in that view.
        settle(30, () -> market.getSupportFragmentManager().findFragmentByTag("Featured_Fragment") != null
                && market.getSupportFragmentManager().findFragmentByTag("Featured_Fragment").getView() != null);
        com.jess.ui.TwoWayGridView ranked = market.getSupportFragmentManager().findFragmentByTag("Featured_Fragment").getView().findViewById(com.talnonor.R.id.gridviewTopRanked);
        settle(30, () -> ranked.getAdapter() != null && ranked.getAdapter().getCount() > index);
        // Two more rounds let the grid lay out its children, so getChildAt(index) returns a view.
        settle(2, () -> false);
        com.jaltaTix.CustomerAppRule.tap(ranked.getChildAt(index));
        // The tap only records an intent, so the info activity is started from it explicitly.
        com.elroZo.MainApp info = start(com.elroZo.MainApp.class, shadowOf(app()).getNextStartedActivity());
        // A non-empty description marks the app's data as loaded.
        settle(30, () -> ((android.widget.TextView) info.findViewById(com.talnonor.R.id.descriptionText)).length() > 0);
        return info;
    }

    /** Taps the row at a position of a RecyclerView once it is shown, scrolling to it as a person does. */
    public static void clickRow(android.support.v7.widget.RecyclerView list, int position) {
        settle(30, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Scrolling and settling first make a view holder exist; for an off-screen row
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        settle(2, () -> false);
        com.jaltaTix.CustomerAppRule.tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The texts of a list's rows that a person sees, once the looper has laid them out in the window. */
    public static String rows(View list) {
        settle(2, () -> false);
        return texts(list);
    }

    /** The texts under a view that a person sees (CustomerAppRule.seen), joined. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        for (String text : com.jaltaTix.CustomerAppRule.texts(v)) out.append(text).append('|');
        return out.toString();
    }

    /** The texts of the latest toast (a toast has no window: CustomerAppRule.toastTexts), joined. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        StringBuilder out = new StringBuilder();
        // No toast yields an empty string rather than a failure.
        if (toast != null) for (String text : com.jaltaTix.CustomerAppRule.toastTexts(toast.getView())) out.append(text).append('|');
        return out.toString();
    }

    /** The texts that a person sees in the latest dialog, once the looper has laid it out. */
    public static String dialogText() {
        settle(2, () -> false);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // No dialog yields an empty string.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, since the exception is swallowed.
            Thread.currentThread().interrupt();
        }
    }
}
