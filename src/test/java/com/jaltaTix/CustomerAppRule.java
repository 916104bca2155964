package com.jaltaTix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/**
 * Shared setup of the customer app's tests: starts the backend stand-in, opens a business the way the home-screen
 * shortcut does (com.global.ShortCut with biz_id), and runs the looper and background work until its layout is up.
 * Businesses of stubs/server/data.json: 390577 (Layout1, Layout111 home), 390578 (Layout2, Menu), 390579 (Layout3, Menu).
 */
public final class CustomerAppRule {

    private CustomerAppRule() {
    }

    /** The backend's data. Other helpers' test JVMs may hold the port for a while: wait for it. */
    public static Store backend() {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                Store store = Backend.start().store();
                System.setProperty("customerapp.backend", "up");
                return store;
            } catch (java.net.BindException e) {
                // Held by this JVM (another Robolectric sandbox) it never frees: fail at once.
                if (System.getProperty("customerapp.backend") != null || System.currentTimeMillis() > end)
                    throw new IllegalStateException("backend port held", e);
                sleep(1000);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The intent a home-screen shortcut (devTools.appShortcuts) sends. */
    public static Intent shortcut(String bizId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.global.ShortCut.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("biz_id", bizId);
        return intent;
    }

    /** Starts ShortCut with the intent and returns the intent it starts next (the business layout), or null. */
    public static Intent route(Intent shortcut) {
        backend();
        // A phone has an ANDROID_ID (the customer's id); this one is customer 3001 of 390577 in the data.
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) device("robolectric-device");
        Robolectric.buildActivity(com.global.ShortCut.class, shortcut).setup();
        Application app = RuntimeEnvironment.getApplication();
        settle(40, () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the business from its shortcut: ShortCut, then its Layout<N> until the first screen is shown. */
    public static extendLayouts open(String bizId) {
        Intent next = route(shortcut(bizId));
        if (next == null) throw new AssertionError("ShortCut opened nothing; toast: " + ShadowToast.getTextOfLatestToast());
        return start(next);
    }

    /** Starts a Layout<N> intent and runs it until a screen fragment is shown. */
    public static extendLayouts start(Intent layout) {
        try {
            Class<? extends extendLayouts> cls = Class.forName(layout.getComponent().getClassName()).asSubclass(extendLayouts.class);
            extendLayouts activity = Robolectric.buildActivity(cls, layout).setup().get();
            settle(40, () -> screen(activity) != null && screen(activity).getView() != null);
            settle(4, () -> false);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper with short real sleeps (background threads, AsyncTasks, Picasso) until done or rounds run out. */
    public static void settle(int rounds, BooleanSupplier done) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) return;
            sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen fragment on top (the last added *_Fragment of the activity that is visible). */
    public static Fragment screen(FragmentActivity activity) {
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && f.getClass().getSimpleName().endsWith("_Fragment") && !(f instanceof extendTabBarFragment)) top = f;
        }
        return top;
    }

    /** Waits until a fragment of the given class is the screen, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T await(FragmentActivity activity, Class<T> cls) {
        settle(40, () -> cls.isInstance(screen(activity)) && screen(activity).getView() != null);
        settle(3, () -> false);
        Fragment f = screen(activity);
        if (!cls.isInstance(f)) throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is " + f);
        return (T) f;
    }

    /** Opens a screen as a module tap does: extendLayouts.changeFragment with the module bundle. */
    public static <T extends Fragment> T openScreen(extendLayouts activity, Class<T> cls, String modID, String bizModName) {
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", activity.getIntent().getStringExtra("biz_id"));
        bundle.putString("modID", modID);
        bundle.putString("biz_mod_mod_name", bizModName);
        bundle.putString("ms_level_no", "1");
        bundle.putString("md_parent", "0");
        bundle.putString("ms_view_type", cls.getSimpleName().replace("_Fragment", ""));
        bundle.putString("fromMenu", "1");
        activity.changeFragment(bundle, true);
        return await(activity, cls);
    }

    public static void device(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Visible texts under a view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        walk(v, out);
        return out;
    }

    private static void walk(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }

    /** The backend requests for a script and action made since the given count of requests. */
    public static List<Backend.Request> calls(int since, String script, String action) {
        List<Backend.Request> all = backend().requests(), out = new ArrayList<>();
        for (int i = since; i < all.size(); i++) {
            Backend.Request r = all.get(i);
            if (r.script.equals(script) && (action == null || action.equals(r.action))) out.add(r);
        }
        return out;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
