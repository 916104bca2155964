// Stand-in for the analytics SDK's PyzeAppBackgroundLog (missing from the tree copy): reports the app going to the background.
package com.valravik.android.log;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.valravik.android.PyzeManager;
import com.valravik.android.constants.Constants;

public class PyzeAppBackgroundLog implements ComponentCallbacks2 {

    /**
     * The UI of the whole app was hidden: log the "b" state, which flushes the flows.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            PyzeManager.logStateFromAspect(Constants.State.FROM_BACKGROUND);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
