package com.elroZo;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An app's info page (MainApp): install, remove, preview, rate; and all its reviews. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    private static java.util.Map<?, ?> disabledShortcuts() {
        try {
            java.lang.reflect.Field f = org.robolectric.shadows.ShadowShortcutManager.class.getDeclaredField("disabledPinnedShortcuts");
            f.setAccessible(true);
            return (java.util.Map<?, ?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void installSavesTheFavouriteAndItsShortcutAndRemoveUndoesIt() {
        MainApp info = openAppInfo(0);
        assertEquals("390577", info.appData.getBiz_id());
        int mark = mark();
        info.findViewById(R.id.installBtn).performClick();
        settle(40, () -> info.getString(R.string.menu_label_202).equals(((TextView) info.findViewById(R.id.installBtn)).getText().toString()));
        assertEquals(info.getString(R.string.menu_label_202), ((TextView) info.findViewById(R.id.installBtn)).getText().toString());
        assertEquals(1, calls(mark, "set_favorites").size());
        assertEquals("1", new dbUtils(info).dbGetString("select count(*) from tbl_favorites where biz_id='390577'"));
        android.content.pm.ShortcutInfo pinned = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("390577", pinned.getId());
        assertEquals(com.global.ShortCut.class.getName(), pinned.getIntent().getComponent().getClassName());
        assertEquals("390577", pinned.getIntent().getStringExtra("biz_id"));
        assertTrue(((ArrayList<?>) appHelpers.getArraySession("Favorites")).contains(info.appData));
        assertTrue(info.checkAppOpened("390577"));

        info.findViewById(R.id.installBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(40, () -> !calls(mark, "unset_favorites").isEmpty()
                && "0".equals(new dbUtils(info).dbGetString("select count(*) from tbl_favorites where biz_id='390577'")));
        assertEquals("0", new dbUtils(info).dbGetString("select count(*) from tbl_favorites where biz_id='390577'"));
        settle(5, () -> false);
        // A pinned shortcut cannot be removed by the app: it is disabled.
        assertTrue(disabledShortcuts().containsKey("390577"));
    }

    @Test
    public void previewOpensTheAppAndRatingIsSentWithTheUsersName() {
        MainApp info = openAppInfo(1);
        assertEquals("390579", info.appData.getBiz_id());
        appHelpers.setSession("usr_name", "Dana", info);
        info.findViewById(R.id.previewBtn).performClick();
        Intent app = nextStarted(30);
        assertEquals("com.jaltaTix.Layout3", app.getComponent().getClassName());
        assertEquals("390579", app.getStringExtra("biz_id"));

        int mark = mark();
        info.findViewById(R.id.buttonRate).performClick();
        ((RatingBar) info.findViewById(R.id.rateRating)).setRating(4);
        ((EditText) info.findViewById(R.id.textBox)).setText("Lovely");
        info.findViewById(R.id.btnMakePurchase).performClick();
        settle(30, () -> "Lovely".equals(((TextView) info.findViewById(R.id.myReview)).getText().toString()));
        assertEquals("4.0", calls(mark, "setRating").get(0).get("rating"));
        assertEquals("Dana", calls(mark, "setRating").get(0).get("name"));
        assertEquals("Lovely", ((TextView) info.findViewById(R.id.myReview)).getText().toString());
    }

    @Test
    public void ratingNeedsAProfileNameThenAnOpenedApp() {
        MainApp info = openAppInfo(1);
        info.findViewById(R.id.buttonRate).performClick();
        assertTrue(dialogText().contains(info.getString(R.string.registertorate)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Profile_Fragment", shadowOf(app()).getNextStartedActivity().getStringExtra("fragment"));

        appHelpers.setSession("usr_name", "Dana", info);
        appHelpers.setArraySession("OpenedApps", new ArrayList<String>());
        info.findViewById(R.id.buttonRate).performClick();
        assertTrue(dialogText().contains(info.getString(R.string.getorpreviewtorate)));
    }

    @Test
    public void allReviewsListsTheAppsReviews() {
        MarketBizObject app = new MarketBizObject();
        app.setBiz_id("390578");
        Bundle extras = new Bundle();
        extras.putSerializable("app_data", app);
        MarketSimple simple = openSimple("Reviews_Fragment", extras);
        RecyclerView list = simple.findViewById(R.id.reviewsList);
        settle(30, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rows(list).contains("Pat"));
    }
}
