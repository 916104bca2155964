// Stand-in for the Intercom SDK (the served SDK is AndroidX/Kotlin); it keeps the launcher button of the current screen, and no messenger is reached.
package io.intercom.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class Intercom {

    public enum Visibility {
        VISIBLE,
        GONE
    }

    private static final String TAG = "Intercom";
    private static final String LAUNCHER_TAG = "intercom_launcher";
    private static Intercom client;

    /**
     * apiKey and appId are only stored here; the real SDK uses them to connect to the Intercom
     * workspace.
     */
    private final String apiKey;
    private final String appId;
    private Visibility launcherVisibility = Visibility.GONE;
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    private Intercom(Application application, String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
                showLauncher();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client != null) {
            Log.w(TAG, "Intercom has already been initialized");
            return;
        }
        client = new Intercom(application, apiKey, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return client;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
        showLauncher();
    }

    private void showLauncher() {
        Activity activity = resumed.get();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View launcher = content.findViewWithTag(LAUNCHER_TAG);
        if (launcher == null) {
            if (launcherVisibility == Visibility.GONE) {
                return;
            }
            int size = Math.round(56 * activity.getResources().getDisplayMetrics().density);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.rgb(0x33, 0x33, 0x99));
            launcher = new View(activity);
            launcher.setTag(LAUNCHER_TAG);
            launcher.setBackground(circle);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            params.setMargins(size / 3, size / 3, size / 3, size / 3);
            content.addView(launcher, params);
        }
        launcher.setVisibility(launcherVisibility == Visibility.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
