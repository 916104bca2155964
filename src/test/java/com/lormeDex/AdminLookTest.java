/*
 * Drives the admin app's look screens under Robolectric and checks each change in three places:
 * the admin screen, the backend rows it writes, and the customer app that reads them. Every test
 * wraps its work in a `keep` handle for the table it changes. It opens its screen through `open`,
 * then brackets the action with `mark()` and `calls(since, name)` so that only requests sent after
 * the mark are counted. `settle` waits on a condition before the assertions read views or rows.
 * The home-structure tests share `structureForm` to reach a filled structure form.
 */
package com.lormeDex;

import static com.jaltaTix.CustomerAppRule.seen;
import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.PTBizModData;
import com.google.gson.JsonObject;
import com.talnonor.R;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Switch layout, switch style and theme, main-page structure, app pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminLookTest {

    /**
     * Walks from the current screen to one of the edit hub's entries. It taps `editApp` on
     * whatever `screen(app)` shows, waits for `EditFragment`, taps the given entry, then waits for
     * the fragment of type `cls`. The current screen must therefore show an `editApp` view.
     */
    private static <T extends Fragment> T open(MyApp app, int entry, Class<T> cls) {
        com.jaltaTix.CustomerAppRule.tap(screen(app).getView().findViewById(R.id.editApp));
        com.jaltaTix.CustomerAppRule.tap(await(app, EditFragment.class).getView().findViewById(entry));
        return await(app, cls);
    }

    /**
     * Reads the test business's row from the backend's `bizs` table, keyed by `biz_id` 390577, so
     * that assertions see what the admin actually saved.
     */
    private static JsonObject cafe0() {
        return backend().row("bizs", "biz_id", "390577");
    }

    /**
     * Filters the `modules` rows by both business id and module id, because a module id can repeat
     * across businesses, as the rename test shows with id 17. `get(0)` throws when no row matches,
     * so a missing module fails the test at this point.
     */
    private static JsonObject module(String modId) {
        return backend().rows("modules", row -> row.get("bm_biz_id").getAsString().equals("390577")
                && row.get("bm_biz_mod_mod_id").getAsString().equals(modId)).get(0);
    }

    /** The current layout is marked; a tap on layout 3 switches the app, and the customer app opens in Layout3. */
    @Test
    public void switchLayout() throws Exception {
        // Try-with-resources closes the `keep` handle when the block ends, including when an
        // assertion fails.
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            SwitchLayoutFragment tiles = open(app, R.id.switchLayout, SwitchLayoutFragment.class);
            assertEquals(View.VISIBLE, tiles.getView().findViewById(R.id.img1Selected).getVisibility());
            // The mark is taken just before the tap, so `calls(since, "setLayout")` returns only
            // the request this tap sends.
            int since = mark();
            tiles.getView().findViewById(R.id.layout3).performClick();
            // Waits until the app's own data holds layout "3" before anything is asserted, since
            // the save completes asynchronously.
            settle(10, () -> "3".equals(app.appData.getAppLayout()));
            assertEquals("3", calls(since, "setLayout").get(0).get("layout_id"));
            assertEquals("3", app.appData.getAppLayout());
            assertEquals(View.VISIBLE, tiles.getView().findViewById(R.id.img3Selected).getVisibility());
            assertEquals(View.GONE, tiles.getView().findViewById(R.id.img1Selected).getVisibility());
            assertEquals("3", cafe0().get("biz_layout").getAsString());
            // Resolves the customer shortcut for business 390577 and checks that the started
            // component is `Layout3`, which shows the saved layout reaching the customer side.
            assertEquals("com.jaltaTix.Layout3", com.jaltaTix.CustomerAppRule.route(com.jaltaTix.CustomerAppRule.shortcut("390577")).getComponent().getClassName());
        }
    }

    /** Back while a tapped layout is being saved shows the edit hub again, also once the answer comes. */
    @Test
    public void backBeforeTheLayoutIsSavedShowsTheHub() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            SwitchLayoutFragment tiles = open(app, R.id.switchLayout, SwitchLayoutFragment.class);
            // The tap on layout 3 runs inside `backBeforeTheReply`, which presses back before the
            // `setLayout` answer arrives. The backend row is then still expected to read "3".
            backBeforeTheReply(app, "setLayout", () -> com.jaltaTix.CustomerAppRule.tap(tiles.getView().findViewById(R.id.layout3)));
            assertTrue(seen(await(app, EditFragment.class).getView().findViewById(R.id.switchLayout)));
            assertEquals("3", cafe0().get("biz_layout").getAsString());
        }
    }

    /** The themes are listed; a tap previews one, OK sets it, the app's theme changes and MyApp tells the list. */
    @Test
    public void switchTheme() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            SwitchStyleFragment style = open(app, R.id.switchStyle, SwitchStyleFragment.class);
            RecyclerView grid = style.getView().findViewById(R.id.gridview);
            // Waits until the adapter is set and holds exactly three themes; reading the grid
            // earlier could find no adapter.
            settle(20, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
            // Position 1 is scrolled into view and given time to lay out, because
            // `findViewHolderForAdapterPosition` returns null for a row that has no bound view.
            grid.scrollToPosition(1);
            // The condition is never true, so the wait only gives queued work its rounds before
            // the tap.
            settle(3, () -> false);
            com.jaltaTix.CustomerAppRule.tap(grid.findViewHolderForAdapterPosition(1).itemView);
            settle(3, () -> false);
            assertTrue(com.jaltaTix.CustomerAppRule.seen(app.findViewById(R.id.categoryImage)));
            int since = mark();
            // OK in the preview popup confirms theme position 1, which the assertions below expect
            // to be sent and stored as theme id "2", named "Elegant".
            com.jaltaTix.CustomerAppRule.tap(app.findViewById(R.id.btnOkPopUp));
            // Waits for two things: the `setTheme` request, and the style screen giving way, so
            // the checks of the result code and the screen see the finished state.
            settle(20, () -> !calls(since, "setTheme").isEmpty() && !(screen(app) instanceof SwitchStyleFragment));
            assertEquals("2", calls(since, "setTheme").get(0).get("theme_id"));
            assertEquals("2", app.appData.getBiz_theme());
            assertEquals("Elegant", app.appData.getBiz_theme_name());
            // The activity's result code must be `THEME_CHANGED`; this is how the caller learns
            // the theme list has to change.
            assertEquals(MyApp.THEME_CHANGED, shadowOf(app).getResultCode());
            assertEquals("#8e44ad", cafe0().get("biz_theme_color1").getAsString());
            assertTrue(screen(app) instanceof EditFragment);
        }
    }

    /** The home structures are listed with the current one; a premium one is plan-locked; a free one is filled and saved. */
    @Test
    public void mainPageStructure() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            MainPageFragment page = open(app, R.id.secEditMain, MainPageFragment.class);
            View v = page.getView();
            // The structure list is loaded once the text "Grid" appears; only then are the
            // selected and disabled markers meaningful.
            settle(10, () -> texts(v).contains("Grid"));
            assertTrue(seen(v.findViewById(R.id.img111Selected)));
            // Structure 112 carries its disabled flag and 101 does not. The tap on 112 below must
            // lead to the plans screen instead of selecting it.
            assertTrue(seen(v.findViewById(R.id.flag112disable)));
            assertFalse(seen(v.findViewById(R.id.flag101disable)));
            com.jaltaTix.CustomerAppRule.tap(v.findViewById(R.id.layout112disable));
            await(app, PlansFragment.class);
            // Back leaves the plans screen. `await` returns a new `MainPageFragment`, so the
            // checks that follow use its view `w` and no longer the old `v`.
            app.onBackPressed();
            MainPageFragment again = await(app, MainPageFragment.class);
            View w = again.getView();
            // A non-null tag on tile 101 marks the tile as filled with its data; tapping before
            // that would select nothing.
            settle(10, () -> w.findViewById(R.id.structure101).getTag() != null);

            com.jaltaTix.CustomerAppRule.tap(w.findViewById(R.id.structure101));
            assertTrue(seen(w.findViewById(R.id.img101Selected)));
            assertFalse(seen(w.findViewById(R.id.img111Selected)));
            com.jaltaTix.CustomerAppRule.tap(w.findViewById(R.id.btn_fill_struct));
            StructureFragment structure = await(app, StructureFragment.class);
            // Save is tapped only once the form has attached its click listener; a tap before that
            // would be lost.
            settle(10, () -> structure.getView().findViewById(R.id.btn_save_form).hasOnClickListeners());
            int since = mark();
            com.jaltaTix.CustomerAppRule.tap(structure.getView().findViewById(R.id.btn_save_form));
            settle(20, () -> !calls(since, "setSimpleHomeLayout").isEmpty());
            settle(3, () -> false);
            // The saved structure id "101" travels in the `setSimpleHomeLayout` request, and the
            // business row then records the view type "Modules".
            assertEquals("101", calls(since, "setSimpleHomeLayout").get(0).get("structure_id"));
            assertEquals("Modules", cafe0().get("biz_mainmenu_view_type").getAsString());
        }
    }

    /** Taps a structure tile of the main page, then Next, and waits until its form is filled. */
    static View structureForm(MyApp app, View page, int tile) {
        // Shared by the One button, Bubbles and repeat-visit flows. It waits for the tile's tag,
        // selects the tile, taps Next (`btn_fill_struct`), then returns the form view once
        // `buttonMainTitle` is visible, so callers can read its prefilled texts at once.
        settle(10, () -> page.findViewById(tile).getTag() != null);
        com.jaltaTix.CustomerAppRule.tap(page.findViewById(tile));
        com.jaltaTix.CustomerAppRule.tap(page.findViewById(R.id.btn_fill_struct));
        View form = await(app, StructureFragment.class).getView();
        settle(10, () -> seen(form.findViewById(R.id.buttonMainTitle)));
        return form;
    }

    /** One button comes filled from the business (its coupon promoted); saved, it is the customer's home, and its success title stays in its field. */
    @Test
    public void oneButtonHome() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            View form = structureForm(app, open(app, R.id.secEditMain, MainPageFragment.class).getView(), R.id.structure98);
            // The fresh form must already hold the business's coupon texts; the full text list is
            // the failure message so a mismatch shows what was there.
            assertTrue(texts(form).toString(), texts(form).containsAll(java.util.List.of("Claim your coupon", "2 for 1 coffee", "Coupon claimed")));
            type(form.findViewById(R.id.buttonMainTitle), "Coffee for two");
            type(form.findViewById(R.id.buttonSuccessTitle), "Enjoy it");
            com.jaltaTix.CustomerAppRule.tap(form.findViewById(R.id.btn_save_form));
            View page = await(app, MainPageFragment.class).getView();
            settle(12, () -> false); // the snackbar "saved" over Next goes
            // The form is opened a second time to prove that the typed main and success titles
            // were stored and are loaded back.
            View again = structureForm(app, page, R.id.structure98);
            assertTrue(texts(again).toString(), texts(again).containsAll(java.util.List.of("Coffee for two", "2 for 1 coffee")));
            assertEquals("Enjoy it", ((TextView) again.findViewById(R.id.buttonSuccessTitle)).getText().toString());

            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the form's camera permission request
            // Opens the customer app for the same business and waits for its One button home. The
            // swipe brings the button into view before its texts are read.
            com.jaltaTix.extendLayouts home = com.jaltaTix.CustomerAppRule.visit("390577");
            View button = com.jaltaTix.CustomerAppRule.await(home, com.jaltaTix.OneButton_Fragment.class).getView();
            com.jaltaTix.CustomerAppRule.swipeUp(home);
            assertTrue(texts(button).toString(), texts(button).containsAll(java.util.List.of("Coffee for two", "2 for 1 coffee")));
            // Tapping the button's inner fill must open the coupon info page, which confirms the
            // button is linked to the business's coupon.
            com.jaltaTix.CustomerAppRule.tap(button.findViewById(R.id.baseButtonInnerFill));
            com.jaltaTix.CustomerAppRule.await(home, com.jaltaTix.Coupons_Info_Fragment.class);
        }
    }

    /** Bubbles comes filled from the business (its pages and actions around its coupon), also after One button (its XL entry alone) was saved; saved, the customer's home shows the five bubbles and the large one opens its page. */
    @Test
    public void bubblesHome() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            // One button (structure 98) is saved first, so the Bubbles form is checked for full
            // prefilling even after a save that stores only the XL entry.
            View button = structureForm(app, open(app, R.id.secEditMain, MainPageFragment.class).getView(), R.id.structure98);
            com.jaltaTix.CustomerAppRule.tap(button.findViewById(R.id.btn_save_form));
            View page = await(app, MainPageFragment.class).getView();
            settle(12, () -> false); // the snackbar "saved" over Next goes
            View form = structureForm(app, page, R.id.structure99);
            // Each of the four smaller bubble sizes has its own spinner, found by the tag
            // `button_spinner_` plus the size, for example `button_spinner_XS`.
            for (String size : new String[]{"L", "M", "S", "XS"}) assertTrue(size, seen(form.findViewWithTag("button_spinner_" + size)));
            assertTrue(texts(form).toString(), texts(form).containsAll(java.util.List.of("About us", "Call", "Order online", "Navigate", "Claim your coupon")));
            int since = mark();
            com.jaltaTix.CustomerAppRule.tap(form.findViewById(R.id.btn_save_form));
            // Waits for both the `setButtonsHomeLayout` request and the return to the main page;
            // the customer app is visited only after that.
            settle(20, () -> !calls(since, "setButtonsHomeLayout").isEmpty() && screen(app) instanceof MainPageFragment);

            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the form's camera permission request
            com.jaltaTix.extendLayouts home = com.jaltaTix.CustomerAppRule.visit("390577");
            View bubbles = com.jaltaTix.CustomerAppRule.await(home, com.jaltaTix.Bubbles_Fragment.class).getView();
            settle(10, () -> false);
            com.jaltaTix.CustomerAppRule.swipeUp(home);
            assertTrue(texts(bubbles).toString(), texts(bubbles).containsAll(java.util.List.of("Claim your coupon", "2 for 1 coffee", "About us", "Call", "Order online", "Navigate")));
            com.jaltaTix.CustomerAppRule.tap(bubbles.findViewById(R.id.largeButton));
            // The large bubble must open the info page with module id "1", the same page the
            // grid's first cell opens in `gridHome`.
            assertEquals("1", com.jaltaTix.CustomerAppRule.await(home, com.jaltaTix.Info_Fragment.class).getArguments().getString("modID"));
        }
    }

    /** Grid saved, the customer's home shows the business's logo over its modules' grid, and a module opens by a tap. */
    @Test
    public void gridHome() throws Exception {
        try (AutoCloseable kept = keep("bizs")) {
            MyApp app = cafe();
            View page = open(app, R.id.secEditMain, MainPageFragment.class).getView();
            // Same steps as `structureForm`, but Save waits on its click listener instead of on a
            // visible title, since the grid form is awaited here without one.
            settle(10, () -> page.findViewById(R.id.structure91).getTag() != null);
            com.jaltaTix.CustomerAppRule.tap(page.findViewById(R.id.structure91));
            com.jaltaTix.CustomerAppRule.tap(page.findViewById(R.id.btn_fill_struct));
            View form = await(app, StructureFragment.class).getView();
            settle(10, () -> form.findViewById(R.id.btn_save_form).hasOnClickListeners());
            int since = mark();
            com.jaltaTix.CustomerAppRule.tap(form.findViewById(R.id.btn_save_form));
            settle(20, () -> !calls(since, "setSimpleHomeLayout").isEmpty() && screen(app) instanceof MainPageFragment);

            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the form's camera permission request
            com.jaltaTix.extendLayouts home = com.jaltaTix.CustomerAppRule.visit("390577");
            View grid = com.jaltaTix.CustomerAppRule.await(home, com.jaltaTix.MenuGrid_Fragment.class).getView();
            com.jaltaTix.CustomerAppRule.swipeUp(home);
            assertTrue(seen(grid.findViewById(R.id.imageMainLogo)));
            assertTrue(texts(grid).toString(), texts(grid).containsAll(java.util.List.of("About", "Shop", "Coupons")));
            // Taps the grid's first child, which must open the info page of module "1".
            com.jaltaTix.CustomerAppRule.tap(((android.widget.GridView) grid.findViewById(R.id.appsList)).getChildAt(0));
            assertEquals("1", com.jaltaTix.CustomerAppRule.await(home, com.jaltaTix.Info_Fragment.class).getArguments().getString("modID"));
        }
    }

    /** The pages are reordered by dragging, one is hidden, another renamed; the customer app's modules follow. */
    @Test
    public void appPagesReorderHideRename() throws Exception {
        try (AutoCloseable kept = keep("modules")) {
            MyApp app = cafe();
            AppPagesFragment pages = open(app, R.id.secPages, AppPagesFragment.class);
            DragListView list = pages.getView().findViewById(R.id.listBtnList);
            RecyclerView rows = list.getRecyclerView();
            // Waits until the list has laid out rows; the adapter's item list is read after that,
            // and module "1" must come first.
            settle(5, () -> rows.getChildCount() > 0);
            @SuppressWarnings("unchecked")
            java.util.List<PTBizModData> items = (java.util.List<PTBizModData>) list.getAdapter().getItemList();
            assertEquals("1", items.get(0).getBiz_mod_id());
            String second = items.get(1).getBiz_mod_id();

            // A finger drags the first page by its handle onto the second.
            int since = mark();
            // The drag runs from the centre of row 0's handle to row 1's handle, and only along x,
            // because `dx` is the sole offset applied.
            View handle = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dragImage);
            View target = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dragImage);
            assertTrue(seen(handle));
            int[] from = new int[2], to = new int[2];
            handle.getLocationInWindow(from);
            target.getLocationInWindow(to);
            float x = from[0] + handle.getWidth() / 2f, y = from[1] + handle.getHeight() / 2f, dx = to[0] - from[0];
            long t = android.os.SystemClock.uptimeMillis();
            // Sends eleven events 16 ms apart: DOWN at step 0, MOVE for steps 1 to 9, UP at step
            // 10. The offset `dx * min(step, 9) / 9` reaches the full `dx` at step 9, so UP lands
            // on the target; with `dx` = 90, step 3 is at x + 30. The looper is idled after each
            // event so the list reacts before the next one.
            for (int step = 0; step <= 10; step++) {
                int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + step * 16, action, x + dx * Math.min(step, 9) / 9f, y, 0);
                handle.getRootView().dispatchTouchEvent(e);
                e.recycle();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            settle(10, () -> !calls(since, "orderAppPages").isEmpty());
            // After the drag the second page holds index 0 and module "1" holds index 1, both in
            // the backend and in the app's module list.
            assertEquals("0", module(second).get("bm_index").getAsString());
            assertEquals("1", module("1").get("bm_index").getAsString());
            assertEquals(second, app.appData.getModules().get(0).getBiz_mod_id());

            // Row 1 is captured now, and after the drag it holds module "1". It is clicked later
            // to rename that module.
            View secondRow = rows.findViewHolderForAdapterPosition(1).itemView;
            // Hides the page now at position 0, which is `second`; the backend then stores
            // `bm_active` "0" for it.
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visibleImage).performClick();
            settle(10, () -> !calls(since, "hideAppPage").isEmpty());
            assertEquals("0", module(second).get("bm_active").getAsString());
            // The screen greys the page that was hidden, not the row that was there before the drag.
            settle(3, () -> false);
            // Only row 0's title takes the disabled grey, which shows the hide followed the moved
            // item and not the row's old position.
            int grey = app.getResources().getColor(R.color.admindisabled);
            assertEquals(grey, ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listTitle)).getCurrentTextColor());
            assertNotEquals(grey, ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.listTitle)).getCurrentTextColor());

            secondRow.findViewById(R.id.contentWrapper).performClick();
            AppPageFragment form = await(app, AppPageFragment.class);
            // The name field is found by its tag once the form has built it; its text is set
            // directly and then saved.
            settle(5, () -> form.getView().findViewWithTag("mod_mobile_name") != null);
            ((TextView) form.getView().findViewWithTag("mod_mobile_name")).setText("Our story");
            form.getView().findViewById(R.id.btn_save_form).performClick();
            settle(20, () -> !calls(since, "setModuleDetails").isEmpty() && screen(app) instanceof AppPagesFragment);
            assertEquals("Our story", module("1").get("bm_biz_mod_mobile_name").getAsString());
            assertEquals("Our story", app.appData.getModuleById("1").getBiz_mod_mobile_name());
        }
    }

    /** Rule: renaming a page changes that business's module, even when another business has a module of the same id (17). */
    @Test
    public void renameChangesTheModuleOfThisBusiness() throws Exception {
        try (AutoCloseable kept = keep("modules")) {
            // Logs in as a second business whose modules include id 17, which another business
            // also uses.
            MyApp app = openApp(login(preview(null), "coach@example.com", "coach123"), "Pulse Gym");
            AppPagesFragment pages = open(app, R.id.secPages, AppPagesFragment.class);
            RecyclerView rows = ((DragListView) pages.getView().findViewById(R.id.listBtnList)).getRecyclerView();
            settle(5, () -> rows.getChildCount() > 0);
            AdminScreens.tap(rows, "Classes");
            AppPageFragment form = await(app, AppPageFragment.class);
            ((TextView) form.getView().findViewWithTag("mod_mobile_name")).setText("Our classes");
            int since = mark();
            form.getView().findViewById(R.id.btn_save_form).performClick();
            settle(20, () -> !calls(since, "setModuleDetails").isEmpty() && screen(app) instanceof AppPagesFragment);
            // Row 9 takes the new name while row 7 keeps "Book a visit", so the save matched on
            // this business and not on the module id alone.
            assertEquals("Our classes", backend().row("modules", "bm_row_id", "9").get("bm_biz_mod_mobile_name").getAsString());
            assertEquals("Book a visit", backend().row("modules", "bm_row_id", "7").get("bm_biz_mod_mobile_name").getAsString());
            assertEquals("Our classes", app.appData.getModuleById("17").getBiz_mod_mobile_name());
        }
    }
}
