/*
 * Tests content editing in the Corner Cafe admin app: module lists, elements, gallery albums with
 * their photos, and video pages. module() and album() show a list or gallery fragment with the
 * same bundle the app builds; album() first inserts a level row for the album into the backend.
 * customerLevels() reads what the customer app's get_levels returns and flattens it to
 * header|big-info pairs. Tests act through the admin screens, count requests since a mark(), and
 * check either the backend or the customer side. The photo tests write a picture file where the
 * gallery picks up a camera result.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static com.lormeDex.AdminScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import devTools.appApi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminContentTest {

    /** A module's content list as EditFragment opens it (ListFragment: mod_id, mod_name, parent 0, level 1). */
    private static ListFragment module(MyApp app, int modId, String name) {
        // Parent 0 and level 1 select the module's top level.
        Bundle b = new Bundle();
        b.putInt("mod_id", modId);
        b.putString("mod_name", name);
        b.putInt("parent", 0);
        b.putInt("level", 1);
        return show(app, ListFragment.class, b);
    }

    /** An album of the photo gallery (module 4) and its GalleryFragment (parent the album, level 2), as the album's row opens it. */
    private static GalleryFragment album(MyApp app, String id) {
        // Inserts the album as a level-1 row of module 4 whose md_row_id is the given id, with
        // md_next_view Gallery, so the gallery below can use that id as its parent.
        backend().insert("levels", com.google.gson.JsonParser.parseString("{\"md_row_id\":\"" + id + "\",\"md_biz_id\":\"390577\",\"md_mod_id\":\"4\",\"md_level_no\":\"1\","
                + "\"md_parent\":\"0\",\"md_index\":\"0\",\"md_head\":\"Summer\",\"md_next_view\":\"Gallery\",\"md_content\":\"1\"}").getAsJsonObject());
        Bundle b = new Bundle();
        b.putInt("mod_id", 4);
        b.putString("mod_name", "Summer");
        // The album's id becomes the gallery's parent, and level 2 holds its photos.
        b.putInt("parent", Integer.parseInt(id));
        b.putInt("level", 2);
        return show(app, GalleryFragment.class, b);
    }

    private static String customerLevels(String modId, String level, String parent) throws Exception {
        StringBuilder out = new StringBuilder();
        for (PTBizLevelData l : appApi.get_levels("390577", modId, level, parent, "", "", RuntimeEnvironment.getApplication())) {
            out.append(l.getLd_header()).append('|').append(l.getLd_big_info()).append(';');
        }
        return out.toString();
    }

    /** The owner adds an element to a module's list (an element needs its title); the customer app's levels load it. */
    @Test
    public void elementAddedToAModuleReachesTheCustomerApp() throws Exception {
        MyApp app = cafe();
        ListFragment list = module(app, 2, "Gallery");
        // Latte art is an element already in module 2, so finding it shows the list has loaded.
        assertTrue(texts(list.getView()).toString(), texts(list.getView()).contains("Latte art"));
        add(app);
        // The add popup offers several kinds, and create_element picks a plain element.
        tapPopup(string(R.string.create_element));
        EditElementFragment form = await(app, EditElementFragment.class);
        int since = mark();
        // Saving with no title is refused. Since the mark came first, the later count of one
        // editElement shows this attempt sent nothing.
        save(form);
        assertEquals(string(R.string.fill_required_fields), toast());
        type(form, "md_head", "Menu board");
        save(form);
        await(app, ListFragment.class);
        assertEquals(1, calls(since, "editElement").size());
        // The new element must appear for the customer at module 2, level 1, parent 0.
        assertTrue(customerLevels("2", "1", "0").contains("Menu board"));
    }

    /** In an album the owner long-presses a photo (delete mode), deletes it and confirms; the customer app's album loses it. */
    @Test
    public void photoDeletedFromAnAlbumLeavesTheCustomerApp() throws Exception {
        backend.Store st = backend();
        // Two photos are inserted at level 2 under album 9401, each using its id as its index.
        for (String id : new String[]{"9402", "9403"}) {
            st.insert("levels", com.google.gson.JsonParser.parseString("{\"md_row_id\":\"" + id + "\",\"md_biz_id\":\"390577\",\"md_mod_id\":\"4\",\"md_level_no\":\"2\","
                    + "\"md_parent\":\"9401\",\"md_index\":\"" + id + "\",\"md_head\":\"Photo " + id + "\",\"md_element\":\"12\"}").getAsJsonObject());
        }
        GalleryFragment gallery = album(cafe(), "9401");
        MyApp app = (MyApp) gallery.getActivity();
        // The list is a DragListView, whose inner RecyclerView holds the photo rows.
        android.support.v7.widget.RecyclerView list = ((com.woxthebox.draglistview.DragListView) gallery.getView().findViewById(R.id.listBtnList)).getRecyclerView();
        settle(5, () -> list.getChildCount() > 0);
        // A long press on the first photo switches the gallery to delete mode.
        list.getChildAt(0).findViewById(R.id.contentWrapper).performLongClick();
        settle(3, () -> false);
        int since = mark();
        app.findViewById(R.id.adminDelete).performClick();
        // Confirms the delete dialog with its positive button.
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, calls(since, "deleteMultiElement").size());
        String left = customerLevels("4", "2", "9401");
        // One level left gives, for example, "Photo 9403|…;". Split on ; this yields one part,
        // since trailing empty strings are dropped, and either photo may be the one remaining.
        assertTrue(left, left.split(";").length == 1 && left.startsWith("Photo 940"));
    }

    /** Back from an empty album leaves it for the gallery's list. */
    @Test
    public void backFromAnEmptyAlbumShowsTheGallery() throws Exception {
        MyApp app = cafe();
        // The gallery list is shown before the album, and back from the album must return to it.
        module(app, 4, "Gallery");
        // Album 9421 has no photos inserted.
        album(app, "9421");
        app.onBackPressed();
        await(app, ListFragment.class);
    }

    /** The owner adds a photo to an album (the camera hands back its picture); it shows in the album's grid, and the customer app's album gets its link. */
    @Test
    public void photoAddedShowsInTheGridAndReachesTheCustomerApp() throws Exception {
        try (AutoCloseable kept = keep("levels")) {
            GalleryFragment gallery = album(cafe(), "9411");
            android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
            // The picture is written as pickImageResult.png in the external cache before the
            // result is delivered.
            try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(gallery.getActivity().getExternalCacheDir(), "pickImageResult.png"))) {
                photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            // The result comes with request code 2 and no data intent, so the file alone carries
            // the picture.
            gallery.onActivityResult(2, android.app.Activity.RESULT_OK, null);
            android.support.v7.widget.RecyclerView grid = ((com.woxthebox.draglistview.DragListView) gallery.getView().findViewById(R.id.listBtnList)).getRecyclerView();
            // Waits up to 60 rounds until the first cell shows a BitmapDrawable.
            settle(60, () -> grid.getChildCount() > 0 && ((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.levelIcon)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
            android.widget.ImageView picture = grid.getChildAt(0).findViewById(R.id.levelIcon);
            assertTrue(com.jaltaTix.CustomerAppRule.seen(picture) && picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

            // The customer app's album gets the same link, on the app's server (ContentTest shows the gallery loading such links).
            java.util.List<PTBizLevelData> photos = appApi.get_levels("390577", "4", "2", "9411", "", "", RuntimeEnvironment.getApplication());
            assertEquals(1, photos.size());
            // The link must start with the session's talnonorUrl followed by /talnonor/390577/.
            assertTrue(photos.get(0).getLd_icon(), photos.get(0).getLd_icon().startsWith(devTools.appHelpers.getSession("talnonorUrl", picture.getContext()) + "/talnonor/390577/"));
        }
    }

    /** A new album, given a photo, is listed with its photo count and opens as an album, for the owner and for the customer. */
    @Test
    public void newAlbumOpensAsAnAlbum() throws Exception {
        try (AutoCloseable kept = keep("levels")) {
            MyApp app = cafe();
            module(app, 4, "Gallery");
            add(app);
            // create_album makes the new element an album, and after its save the gallery opens
            // directly.
            tapPopup(string(R.string.create_album));
            EditElementFragment form = await(app, EditElementFragment.class);
            type(form, "md_head", "Summer party");
            save(form);
            GalleryFragment gallery = await(app, GalleryFragment.class);
            android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
            try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(gallery.getActivity().getExternalCacheDir(), "pickImageResult.png"))) {
                photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            gallery.onActivityResult(2, android.app.Activity.RESULT_OK, null);
            android.support.v7.widget.RecyclerView grid = ((com.woxthebox.draglistview.DragListView) gallery.getView().findViewById(R.id.listBtnList)).getRecyclerView();
            settle(60, () -> grid.getChildCount() > 0);
            // Back returns to the module's album list, which must now count the photo.
            app.onBackPressed();

            android.support.v7.widget.RecyclerView albums = ((com.woxthebox.draglistview.DragListView) await(app, ListFragment.class).getView().findViewById(R.id.listBtnList)).getRecyclerView();
            settle(20, () -> find(albums, "Summer party") != null);
            // The album row shows its count as (1 Photos).
            assertTrue(texts(row(albums, "Summer party")).toString(), texts(row(albums, "Summer party")).contains("(1 Photos)"));
            tap(albums, "Summer party");
            assertEquals(1, ((com.woxthebox.draglistview.DragListView) await(app, GalleryFragment.class).getView().findViewById(R.id.listBtnList)).getRecyclerView().getAdapter().getItemCount());

            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the camera permission request
            // Visits business 390577 in the customer app and opens its module 4 list.
            com.jaltaTix.extendLayouts home = com.jaltaTix.CustomerAppRule.visit("390577");
            com.jaltaTix.List_Fragment list = com.jaltaTix.CustomerAppRule.openScreen(home, com.jaltaTix.List_Fragment.class, "4", "Gallery");
            android.support.v7.widget.RecyclerView rows = list.getView().findViewById(R.id.listBtnList);
            settle(20, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
            // Swiping up on the customer home brings the list into view before its rows are read.
            com.jaltaTix.CustomerAppRule.swipeUp(home);
            assertTrue(texts(rows).toString(), texts(row(rows, "Summer party")).contains("(1 Photos)"));
            tap(rows, "Summer party");
            com.jaltaTix.Gallery_Fragment album = com.jaltaTix.CustomerAppRule.await(home, com.jaltaTix.Gallery_Fragment.class);
            android.support.v7.widget.RecyclerView pictures = album.getView().findViewById(R.id.gridview);
            settle(20, () -> pictures.getAdapter() != null);
            // The customer's album grid must hold exactly the one picture.
            assertEquals(1, pictures.getAdapter().getItemCount());
        }
    }

    /** A new video page: its element, then the video form (a link that is no video is refused); the customer app loads the video. */
    @Test
    public void videoPageReachesTheCustomerApp() throws Exception {
        MyApp app = cafe();
        module(app, 24, "Videos");
        add(app);
        tapPopup(string(R.string.create_video_content));
        EditElementFragment element = await(app, EditElementFragment.class);
        type(element, "md_head", "Barista tips");
        // Saving the element goes straight on to the video form.
        save(element);
        YouTubeFragment video = await(app, YouTubeFragment.class);
        int since = mark();
        type(video, "md_head", "Milk foam");
        type(video, "md_info", "https://example.com/page");
        save(video);
        // A link that is no video is refused with wrong_video_url.
        assertEquals(string(R.string.wrong_video_url), toast());
        type(video, "md_info", "https://www.youtube.com/watch?v=abcdef12345");
        save(video);
        await(app, ListFragment.class);
        // Two editElement requests are expected, one for the element and one for the video; the
        // refused attempt sent none.
        assertEquals(2, calls(since, "editElement").size());
        // The video is stored under the element's row, so that row's id is the parent used at
        // level 2.
        String parent = backend().row("levels", "md_head", "Barista tips").get("md_row_id").getAsString();
        assertTrue(customerLevels("24", "2", parent).contains("Milk foam|https://www.youtube.com/watch?v=abcdef12345"));
    }
}
