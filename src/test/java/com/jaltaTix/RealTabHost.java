/*
 * Empty shadows for TabHost and its TabSpec: named in a test's @Config, they override no methods,
 * so both classes run their real code.
 */
package com.jaltaTix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost and its TabSpec run their own code: Robolectric's legacy ShadowTabHost finds no tab widget in a fragment's view. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
