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
import org.robolectric.shadows.ShadowPausedAsyncTask;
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

    /** Opens the business as a visitor and closes the panel a first visit shows (the welcome's "No thanks", the sign-up's "Not now"), as a person does. */
    public static extendLayouts visit(String bizId) {
        extendLayouts home = open(bizId);
        closePanels(home, com.talnonor.R.id.welcomeNoText2, com.talnonor.R.id.btn_not_now);
        return home;
    }

    /** Taps each of the buttons that a person sees (the close buttons of the panels a first visit shows), then lets the home settle. */
    public static void closePanels(extendLayouts home, int... buttons) {
        for (int id : buttons)
            if (seen(home.findViewById(id))) tap(home.findViewById(id));
        settle(2, () -> false);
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

    /**
     * Holds the app's background tasks (AsyncTask, which carries its server requests) until the returned runnable is
     * run: a screen asks the server, and no reply can come back before then.
     */
    public static Runnable holdRequests() {
        List<Runnable> held = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return () -> {
            ShadowPausedAsyncTask.overrideExecutor(null);
            held.forEach(android.os.AsyncTask.THREAD_POOL_EXECUTOR::execute);
        };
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

    /** The texts under a view that a person sees (see seen), in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        walk(v, out, true);
        return out;
    }

    /** The texts of a toast's view, which Robolectric shows in no window. */
    public static List<String> toastTexts(View v) {
        List<String> out = new ArrayList<>();
        walk(v, out, false);
        return out;
    }

    private static void walk(View v, List<String> out, boolean onScreen) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && (!onScreen || seen(v))) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out, onScreen);
    }

    /**
     * Whether a person can see the view: laid out in a window (the activity's, a dialog's) at the phone size,
     * VISIBLE up the tree, not zero-sized, and inside the window or inside a scrolling parent's content.
     */
    public static boolean seen(View v) {
        if (v == null || !v.isAttachedToWindow() || !v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return false;
        android.graphics.Rect r = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            r.offset(child.getLeft() - parent.getScrollX(), child.getTop() - parent.getScrollY());
            if (!r.intersect(0, 0, parent.getWidth(), parent.getHeight())
                    && !(scrolls(parent) && parent.getWidth() > 0 && parent.getHeight() > 0)) return false;
            if (scrolls(parent)) r.set(0, 0, parent.getWidth(), parent.getHeight());
        }
        return true;
    }

    private static boolean scrolls(View v) {
        return v.canScrollVertically(1) || v.canScrollVertically(-1) || v.canScrollHorizontally(1) || v.canScrollHorizontally(-1);
    }

    /**
     * Taps a view as a finger does: scrolls it into view, then touches the window at its centre, so the view on top
     * there (an overlay too) gets the tap. Fails when a person can't see the view.
     */
    public static void tap(View v) {
        if (!seen(v)) throw new AssertionError("a person can't see " + name(v) + " to tap it");
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a finger up from the middle of the window's upper half: the app bar folds away, as on a phone. */
    public static void swipeUp(Activity activity) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f, from = root.getHeight() * 0.4f, to = root.getHeight() * 0.05f;
        long start = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(start, start + step * 16, action, x, from + (to - from) * step / 10f, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        settle(3, () -> false);
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v);
        }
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
