// The start command: launches the app from its launcher under Robolectric for one face and follows its screens.
// mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dface=<market|biz:<id>|admin|pack:<id>|shortcut:<bizid>>
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * HOPS caps how many screens one run follows. ROUNDS caps the 250 ms waits per screen, so a
     * screen gets at most 40 × 250 ms = 10 s of looper time.
     */
    private static final int HOPS = 6, ROUNDS = 40;
    /**
     * Holds the fragments already printed, compared by identity so that two equal fragments still
     * print separately. It lasts for the whole run, across screens.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /**
     * Index into the shown-toast list of the next toast still to print. printToasts advances it so
     * that each toast prints once.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        // Without -Dface the run uses the market face.
        String face = System.getProperty("face", "market");
        // Started before the launch intent is built and before any activity runs.
        backend.Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // A phone has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c7d3b9f2468");
        Intent intent;
        if (face.startsWith("shortcut:")) {
            // As the home-screen shortcut of devTools.appShortcuts starts it.
            intent = new Intent(app, com.global.ShortCut.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            // "shortcut:" is nine characters long, so "shortcut:390577" gives biz_id "390577".
            intent.putExtra("biz_id", face.substring(9));
            intent.putExtra("push_id", "0");
        } else {
            // The face is the installed package's meta-data, as a build flavour would set it.
            int userId = face.equals("admin") ? 2 : face.startsWith("biz:") ? Integer.parseInt(face.substring(4)) : 0;
            int pack = face.startsWith("pack:") ? Integer.parseInt(face.substring(5)) : 0;
            // Only market may leave both values at 0. An unknown face throws here, and so do
            // "biz:0" and "pack:0".
            if (userId == 0 && pack == 0 && !face.equals("market"))
                throw new IllegalArgumentException("face must be market, biz:<id>, admin, pack:<id> or shortcut:<bizid>");
            // Changes the package manager's own stored record, so that metadata read through the
            // package manager sees the face.
            ApplicationInfo ai = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
            if (ai.metaData == null) ai.metaData = new Bundle();
            // The application's ApplicationInfo may be a separate object from the package
            // manager's, so both bundles get the same two keys. A null bundle is skipped.
            for (Bundle meta : new Bundle[]{ai.metaData, app.getApplicationInfo().metaData}) {
                if (meta == null) continue;
                meta.putInt("user_id", userId);
                meta.putInt("pack", pack);
            }
            // Uses the package's launcher intent, the one a phone's launcher would start.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        System.out.println("=== face " + face + ": " + intent);
        Activity last = null;
        try {
            for (int hop = 0; intent != null && hop < HOPS; hop++) {
                // A component that is not an Activity makes asSubclass throw, which lands in the
                // crash handler below.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("\n--- activity " + cls.getName() + " " + intent.getExtras());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
                // Assigned before setup() so that a crash while this screen is being created still
                // screenshots it.
                last = controller.get();
                controller.setup();
                // settle returns the next started intent, or null; null ends the loop.
                intent = settle(last);
            }
            if (intent != null) System.out.println("(stopped after " + HOPS + " screens; next: " + intent + ")");
        } catch (Throwable crash) {
            // The app crashed: show where, keep the screenshot of what it showed, then fail the run.
            System.out.println("  CRASH: " + crash);
            // Prints only the top four frames, or fewer when the trace is shorter.
            for (int i = 0; i < Math.min(4, crash.getStackTrace().length); i++) System.out.println("    at " + crash.getStackTrace()[i]);
            screenshot(last, face);
            // Rethrown so that the test fails after the screenshot is saved.
            throw crash;
        }
        screenshot(last, face);
    }

    // Runs the looper, the splash timers and the background work until the next screen starts or time runs out.
    private Intent settle(Activity activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Ends early once the app has queued an activity start. peek leaves that start queued for
        // getNextStartedActivity below.
        for (int i = 0; i < ROUNDS && shadowOf(app).peekNextStartedActivity() == null; i++) {
            // The real sleep lets background threads run, while idleFor advances the main looper's
            // clock by the same 250 ms to fire posted timers.
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            fragments(activity, false);
            printToasts();
        }
        // Shows whether the screen finished itself and lists its visible texts.
        System.out.println("  [" + (activity.isFinishing() ? "finishing" : "shown") + "] " + texts(activity.getWindow().getDecorView()));
        fragments(activity, true);
        printToasts();
        // Takes the queued start off the queue, so the next screen's settle does not see it again.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null && !activity.isFinishing()) System.out.println("  (stays on this screen: no other screen opened)");
        return next;
    }

    // Prints each support fragment when it first appears, and at the end the ones still added with their texts.
    private void fragments(Activity activity, boolean end) {
        // Only support-library fragments are tracked; other activities print none.
        if (!(activity instanceof FragmentActivity)) return;
        List<Fragment> all = new ArrayList<>();
        collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), all);
        for (Fragment f : all) {
            if (f == null) continue;
            // add returns true only the first time a given fragment object is met.
            boolean isNew = seen.add(f);
            if (isNew || end)
                System.out.println("  fragment " + f.getClass().getName() + (f.getTag() != null ? " tag=" + f.getTag() : "")
                        + (f.isVisible() ? " " + texts(f.getView()) : " (not visible)"));
        }
    }

    /**
     * Walks depth-first: each fragment, then the children of those that are added. A fragment that
     * is not added is listed, but its child manager is not read.
     */
    private static void collect(List<Fragment> list, List<Fragment> out) {
        for (Fragment f : list) {
            if (f == null) continue;
            out.add(f);
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), out);
        }
    }

    private void printToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Resumes where the last call stopped, printing the toasts shown since then in order.
        for (; toasts < shown.size(); toasts++) {
            Toast t = shown.get(toasts);
            // A toast with a view prints that view's texts. A plain text toast's text is readable
            // only while it is the latest one, so older ones print as (text toast).
            System.out.println("  toast: " + (t.getView() != null ? texts(t.getView())
                    : t == ShadowToast.getLatestToast() ? ShadowToast.getTextOfLatestToast() : "(text toast)"));
        }
    }

    // The texts of a view tree that a person sees (a toast's view is in no window: all its texts).
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        walk(v, out);
        return out;
    }

    private static void walk(View v, List<String> out) {
        // An invisible view hides its whole subtree, so its children are not walked.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        // Attached views count only when CustomerAppRule.seen accepts them. A view in no window,
        // such as a toast's, always counts.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && (!v.isAttachedToWindow() || com.jaltaTix.CustomerAppRule.seen(v)))
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }

    private static void screenshot(Activity activity, String face) throws Exception {
        View decor = activity == null || activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        // A missing activity or window, or a decor view that was never laid out, gives a message
        // instead of a zero-size bitmap, which createBitmap would reject.
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            System.out.println("(no screenshot: the last screen has no size)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The colon is replaced in the file name, so "biz:390577" becomes
        // target/start-biz-390577.png.
        File file = new File("target", "start-" + face.replace(':', '-') + ".png");
        // Creates the target directory when it is absent.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\nscreenshot: " + file.getAbsolutePath());
    }
}
