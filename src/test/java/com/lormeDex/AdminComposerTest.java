/*
 * Tests the Composer, the screen on which an owner lays out a content page of the Corner Cafe app,
 * started directly with the intent from aboutPage(). One test adds a paragraph through the
 * floating button and the element popup, saves, and reads the page back through the customer
 * get_levels call. The other presses a row's handle and checks that the delete target shows while
 * the row is held and hides when the finger lifts. Both wait for the page to load, seen as more
 * than one child in the drag layout.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import devTools.appApi;
import ui.objects.dragLayoutView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ResLoaderShadow.class, AdminScreens.RealTabHost.class, AdminScreens.RealTabSpec.class})
public class AdminComposerTest {

    /** The owner opens the About page in the Composer, adds a paragraph and saves; the customer app's levels hold it. */
    @Test
    public void paragraphComposedOnAContentPageReachesTheCustomerApp() throws Exception {
        // The levels table is kept for the block, because saving rewrites the page's levels.
        try (AutoCloseable kept = keep("levels")) {
            MyApp app = cafe();
            // The Composer is built from the intent alone, outside MyApp, and setup() brings it to
            // the resumed state.
            Composer composer = Robolectric.buildActivity(Composer.class, aboutPage(app)).setup().get();
            dragLayoutView page = composer.findViewById(R.id.container);
            settle(40, () -> page.getChildCount() > 1);
            assertTrue(texts(page).toString(), texts(page).contains("Family run since 1998."));
            // The child count before adding lets the test check that exactly one element was
            // added.
            int elements = page.getChildCount();

            composer.findViewById(R.id.fab).performClick();
            composer.findViewById(R.id.paragraphElement).performClick();
            settle(3, () -> false);
            View form = composer.findViewById(R.id.elementsWrapper);
            ((TextView) form.findViewWithTag("md_head")).setText("Beans");
            ((TextView) form.findViewWithTag("md_desc")).setText("Single origin only.");
            composer.findViewById(R.id.btnOkPopUp).performClick();
            settle(3, () -> false);
            assertEquals(elements + 1, page.getChildCount());

            int since = mark();
            composer.findViewById(R.id.btn_save_form).performClick();
            // Saving finishes the Composer, so the wait ends once it is finishing, and its result
            // code must be 81.
            settle(40, () -> composer.isFinishing());
            assertEquals(1, calls(since, "saveBizLevels").size());
            assertEquals(81, org.robolectric.Shadows.shadowOf(composer).getResultCode());
            StringBuilder levels = new StringBuilder();
            // Reads module 1, level 1, parent 0 as the customer app does and joins header and
            // description per level, so the paragraph appears as Beans|Single origin only.;
            for (PTBizLevelData l : appApi.get_levels("390577", "1", "1", "0", "", "", RuntimeEnvironment.getApplication())) {
                levels.append(l.getLd_header()).append('|').append(l.getLd_desc()).append(';');
            }
            assertTrue(levels.toString(), levels.toString().contains("Beans|Single origin only."));
        }
    }

    @Test
    public void rowLiftedByALongPressIsPutDownWhenTheFingerLifts() throws Exception {
        MyApp app = cafe();
        // visible() attaches the window so that views get a size and a location, which the touch
        // coordinates below depend on.
        Composer composer = Robolectric.buildActivity(Composer.class, aboutPage(app)).setup().visible().get();
        dragLayoutView page = composer.findViewById(R.id.container);
        settle(40, () -> page.getChildCount() > 1);
        View handle = null;
        // Takes the first child that holds an item_layout and uses that view as the handle.
        for (int i = 0; handle == null && i < page.getChildCount(); i++) {
            handle = page.getChildAt(i).findViewById(R.id.item_layout);
        }
        int[] at = new int[2], pageAt = new int[2];
        handle.getLocationInWindow(at);
        page.getLocationInWindow(pageAt);
        // The touch point is the handle's centre in page coordinates: its window position minus
        // the page's, plus half its width and height.
        float x = at[0] - pageAt[0] + handle.getWidth() / 2f, y = at[1] - pageAt[1] + handle.getHeight() / 2f;
        // A down event reaches the page first, then the long press lifts the row, and finally an
        // up event at the same spot puts it down.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(handle.performLongClick());
        assertEquals(View.VISIBLE, composer.findViewById(R.id.deleteRound).getVisibility());
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.GONE, composer.findViewById(R.id.deleteRound).getVisibility());
    }

    /** The Composer's intent for the business's About page (module 1, level 1). */
    private static Intent aboutPage(MyApp app) {
        // The extras name module 1, parent 0 and level 1, along with the app data and the page
        // title.
        Intent intent = new Intent(app, Composer.class);
        intent.putExtra("app_data", app.appData);
        intent.putExtra("mod_id", 1);
        intent.putExtra("parent", 0);
        intent.putExtra("level", 1);
        intent.putExtra("mod_name", "About");
        return intent;
    }
}
