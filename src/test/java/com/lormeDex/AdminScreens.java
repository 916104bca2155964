/*
 * Helpers shared by the admin-screen tests, built on AdminAppRule. They find and tap rows, dialogs
 * and popup items, open fragments through MyApp.openFragment, and type into server-driven forms by
 * tag. Every action is followed by a settle, so posted work finishes before the caller checks
 * anything. The two shadow classes are declared here so tests can list them in @Config shadows.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.talnonor.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * Screen helpers of the admin-screen tests, over AdminAppRule (the owner's way in): open a screen
 * as the hub opens it, type in a server-driven form (fields tagged with their server names), save it.
 */
public final class AdminScreens {

    private AdminScreens() {
    }

    /**
     * Robolectric's own TabHost shadow looks its TabWidget up in the activity, which fails while a fragment builds its
     * view (not yet attached); this shadow implements nothing, so the framework's TabHost runs as on a phone.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    /**
     * Like RealTabHost, this shadow declares no methods, so TabSpec runs its own framework code.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Taps a list row as the owner does (on its content part where the row has one). */
    public static void tap(android.support.v7.widget.RecyclerView list, String text) {
        // A row that has a contentWrapper takes the tap there; otherwise the whole row is tapped.
        android.view.View row = row(list, text);
        android.view.View content = row.findViewById(R.id.contentWrapper);
        com.jaltaTix.CustomerAppRule.tap(content != null ? content : row);
    }

    /** The first row of a list (recycler) that shows the text, scrolled into view. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, String text) {
        // Scrolls to each adapter position in turn and searches only what is laid out, because a
        // RecyclerView builds views just for rows on screen. The first match wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AdminAppRule.settle(1, () -> false);
            android.view.View found = AdminAppRule.find(list, text);
            if (found != null) {
                while (found.getParent() != list) found = (android.view.View) found.getParent();
                return found;
            }
        }
        // The message lists the texts the list still shows, so a missing row is easy to diagnose.
        throw new AssertionError("no row " + text + " in " + AdminAppRule.texts(list));
    }

    /** Opens a screen as the hub does (openFragment with its arguments) and waits until it is shown. */
    public static <T extends Fragment> T show(MyApp app, Class<T> cls, Bundle args) {
        // The screen is named by the class's simple name, so cls must be a screen that MyApp knows
        // by that name.
        app.openFragment(cls.getSimpleName(), true, args, true);
        return AdminAppRule.await(app, cls);
    }

    /** Taps the toolbar's add item, as the owner does on a list screen. */
    public static void add(MyApp app) {
        app.findViewById(R.id.adminAdd).performClick();
        AdminAppRule.settle(3, () -> false);
    }

    /** Types into a form field (tagged with its server name). */
    public static void type(Fragment f, String tag, String value) {
        AdminAppRule.type(f.getView().findViewWithTag(tag), value);
    }

    /** The last dialog shown (support AlertDialog), or null. */
    public static AlertDialog dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a support AlertDialog that is still showing, so
        // a dismissed dialog is never returned.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** The texts of the last dialog (title, message, buttons). */
    public static String dialogText() {
        // Texts are joined with "|" so one string can be checked for several parts. The result is
        // empty when no dialog shows.
        return dialog() == null ? "" : String.join("|", AdminAppRule.texts(dialog().getWindow().getDecorView()));
    }

    /** Taps a button of the last dialog (DialogInterface.BUTTON_POSITIVE ...) and lets it work. */
    public static void answer(int button) {
        // dialog() returns null when nothing shows, so this call then throws.
        dialog().getButton(button).performClick();
        AdminAppRule.settle(20, () -> false);
    }

    /** Taps the item with the text in the popup menu shown last (a list in its own window). */
    public static void tapPopup(String text) {
        android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
        java.util.List<android.view.View> roots = new java.util.ArrayList<>();
        // Collects every window root, because a popup has its own window apart from the
        // activity's.
        for (String name : global.getViewRootNames()) roots.add(global.getRootView(name));
        // Roots are searched from last to first, so the newest window, the popup shown last, is
        // tried first.
        for (int r = roots.size() - 1; r >= 0; r--) {
            android.widget.ListView list = listIn(roots.get(r));
            if (list == null) continue;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AdminAppRule.find(list.getChildAt(i), text) != null) {
                    // performItemClick runs the list's item listener with the position and adapter
                    // id, as a real tap would.
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    AdminAppRule.settle(5, () -> false);
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /**
     * Depth-first search for the first ListView at or under v, returning null if there is none.
     */
    private static android.widget.ListView listIn(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the form's save button and lets the reply arrive. */
    public static void save(Fragment f) {
        com.jaltaTix.CustomerAppRule.tap(f.getView().findViewById(R.id.btn_save_form));
        // Waits until the view is gone, the save button is clickable again, or a dialog shows,
        // whichever comes first, then settles a little longer.
        AdminAppRule.settle(20, () -> f.getView() == null || f.getView().findViewById(R.id.btn_save_form).isClickable() || dialog() != null);
        AdminAppRule.settle(3, () -> false);
    }
}
