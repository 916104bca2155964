package com.lormeDex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltaTix.CustomerAppRule;
import com.talnonor.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/**
 * Shared setup of the admin app's tests: the backend stand-in, the admin build (meta-data user_id 2) whose
 * SplashScreen sets the server sessions and the database (its activation check refuses, so the owner's way in is
 * AdminPreview itself), the login, the app list and MyApp, with the looper and background work run in between.
 * Owners of stubs/server/data.json: owner@example.com/owner123 (390577 Corner Cafe on trial, 390578 Shear Joy trial
 * ended), coach@example.com/coach123 (390579 Pulse Gym, paid plan).
 * Test classes need @Config(shadows = ResLoaderShadow.class): the admin activities' Res otherwise cannot inflate
 * the progress spinner (showPB) under Robolectric. Typical start: {@code MyApp app = AdminAppRule.cafe();}
 */
public final class AdminAppRule {

    public static final String OWNER = "owner@example.com", PASSWORD = "owner123";

    private AdminAppRule() {
    }

    public static Store backend() {
        return CustomerAppRule.backend();
    }

    /** The admin build's launcher: SplashScreen with user_id 2 runs its setup and its activation check (which refuses). */
    public static void install() {
        Store store = backend();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (ai.metaData == null) ai.metaData = new Bundle();
        for (Bundle meta : new Bundle[]{ai.metaData, app.getApplicationInfo().metaData}) {
            if (meta != null) meta.putInt("user_id", 2);
        }
        int since = store.requests().size();
        com.global.SplashScreen splash = Robolectric.buildActivity(com.global.SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle(40, () -> splash.findViewById(R.id.loading_text).getVisibility() == View.GONE || shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities();
    }

    /** Installs and starts AdminPreview (with the given extras, or none) until its login screen or auto-login is done. */
    public static AdminPreview preview(Bundle extras) {
        install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminPreview.class);
        if (extras != null) intent.putExtras(extras);
        AdminPreview preview = Robolectric.buildActivity(AdminPreview.class, intent).setup().get();
        settle(40, () -> preview.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null
                && preview.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView() != null);
        settle(3, () -> false);
        return preview;
    }

    /** Types the email and password in the login box and taps log in. */
    public static void typeLogin(AdminPreview preview, String email, String password) {
        if (!CustomerAppRule.seen(preview.findViewById(R.id.emailText))) CustomerAppRule.tap(preview.findViewById(R.id.loginButton));
        type(preview.findViewById(R.id.emailText), email);
        type(preview.findViewById(R.id.passwordText), password);
        CustomerAppRule.tap(preview.findViewById(R.id.loginAppButton));
        settle(20, () -> started() != null || preview.pd == null || !preview.pd.isShowing());
    }

    /** Types into a field that a person sees. */
    public static void type(View field, String text) {
        if (!CustomerAppRule.seen(field)) throw new AssertionError("a person can't see the field to type in it");
        ((TextView) field).setText(text);
    }

    /** Logs in from the preview and starts the app list it opens. */
    public static MyAppsList login(AdminPreview preview, String email, String password) {
        typeLogin(preview, email, password);
        return (MyAppsList) start(next());
    }

    /** Taps the app's row in the list and starts MyApp until its first screen is shown. */
    public static MyApp openApp(MyAppsList list, String appName) {
        View row = find(list.findViewById(R.id.appsList), appName);
        if (row == null) throw new AssertionError("no app " + appName + " in " + texts(list.findViewById(R.id.appsList)));
        while (!row.isClickable()) row = (View) row.getParent();
        com.jaltaTix.CustomerAppRule.tap(row);
        return myApp(next());
    }

    /** Starts a MyApp intent and waits until its root screen is shown. */
    public static MyApp myApp(Intent intent) {
        MyApp app = (MyApp) start(intent);
        settle(40, () -> screen(app) != null && screen(app).getView() != null);
        settle(3, () -> false);
        return app;
    }

    /** The owner's way to an app: AdminPreview, login as owner@example.com, tap the app in MyAppsList. */
    public static MyApp owner(String appName) {
        return openApp(login(preview(null), OWNER, PASSWORD), appName);
    }

    /** Corner Cafe (390577), the owner's app with a running trial. */
    public static MyApp cafe() {
        return owner("Corner Cafe");
    }

    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    public static Intent next() {
        settle(40, () -> started() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started; toast: " + ShadowToast.getTextOfLatestToast());
        return intent;
    }

    public static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void settle(int rounds, BooleanSupplier done) {
        CustomerAppRule.settle(rounds, done);
    }

    /** Runs the owner's step that asks the server (action), goes back before the reply can come, then lets it come. */
    public static void backBeforeTheReply(MyApp app, String action, Runnable step) {
        Runnable replies = CustomerAppRule.holdRequests();
        step.run();
        app.onBackPressed();
        int since = mark();
        replies.run();
        settle(20, () -> !calls(since, action).isEmpty());
        settle(3, () -> false);
    }

    /** The fragment shown in an admin activity's container. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Waits until a fragment of the class is shown in the container, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T await(FragmentActivity activity, Class<T> cls) {
        settle(40, () -> cls.isInstance(screen(activity)) && screen(activity).getView() != null);
        settle(3, () -> false);
        if (!cls.isInstance(screen(activity))) throw new AssertionError("expected " + cls.getSimpleName() + " but shown: " + screen(activity));
        return (T) screen(activity);
    }

    /** The text of the app's last custom toast (appHelpers.mess) or plain toast. */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null) return String.join(" ", CustomerAppRule.toastTexts(t.getView()));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view under root that a person sees whose text contains the text. */
    public static View find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && CustomerAppRule.seen(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static List<String> texts(View v) {
        return CustomerAppRule.texts(v);
    }

    /** The app_admin.php requests of an action (null: all) made since a count of requests. */
    public static List<Backend.Request> calls(int since, String action) {
        return CustomerAppRule.calls(since, "app_admin", action);
    }

    /**
     * Snapshots tables of the backend's data; closing puts them back, so a test's writes do not reach the next tests
     * of the same JVM (which share one backend). Use: try (AutoCloseable kept = keep("bizs")) {...}
     */
    public static AutoCloseable keep(String... tables) {
        Store st = backend();
        com.google.gson.JsonArray[] copies = new com.google.gson.JsonArray[tables.length];
        for (int i = 0; i < tables.length; i++) copies[i] = st.table(tables[i]).deepCopy();
        return () -> {
            synchronized (st) {
                for (int i = 0; i < tables.length; i++) {
                    com.google.gson.JsonArray live = st.table(tables[i]);
                    while (live.size() > 0) live.remove(0);
                    live.addAll(copies[i]);
                }
            }
        };
    }

    public static int mark() {
        return backend().requests().size();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
