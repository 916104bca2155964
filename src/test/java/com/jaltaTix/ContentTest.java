/*
 * Checks the content screens of businesses 390577 and 390578, opened with CustomerAppRule.visit
 * and openScreen: a list and its next level, a content page with phone, PDF, audio, video and map
 * elements, the gallery grid and its slider, the news feed, and a social post opened straight from
 * a bundle. Each test waits with settle until the backend data is shown, then reads texts, taps
 * views and inspects either the intents started on the application or the fragment now on screen.
 * row() is shared by the list, grid and news tests; it scrolls first because a RecyclerView binds
 * holders only for positions on screen.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Content lists, a content page, the gallery, a social post and the news feed. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /** The row at the position, the list scrolled to it as a person would. */
    static View row(RecyclerView list, int position) {
        // Without the scroll, findViewHolderForAdapterPosition returns null for a position off
        // screen and reading itemView would throw.
        list.scrollToPosition(position);
        CustomerAppRule.settle(1, () -> false);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listOpensTheNextLevelOfARowWithChildren() {
        extendLayouts home = CustomerAppRule.visit("390577");
        List_Fragment list = CustomerAppRule.openScreen(home, List_Fragment.class, "1", "About");
        RecyclerView rows = list.getView().findViewById(R.id.listBtnList);
        CustomerAppRule.settle(20, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Module 1 of 390577 has exactly two rows, "Our story" and "Opening hours".
        assertEquals(2, rows.getAdapter().getItemCount());
        // Both rows show on one screen.
        assertTrue(CustomerAppRule.texts(rows).toString(), CustomerAppRule.texts(rows).containsAll(List.of("Our story", "Opening hours")));

        // "Opening hours" has nothing under it: the tap stays on the list.
        CustomerAppRule.tap(row(rows, 1));
        // A short settle gives any navigation time to happen, after which the same List_Fragment
        // must still be current.
        CustomerAppRule.settle(3, () -> false);
        assertEquals(list, CustomerAppRule.screen(home));

        CustomerAppRule.tap(row(rows, 0));
        Info_Fragment next = CustomerAppRule.await(home, Info_Fragment.class);
        // Row 0 opens an Info_Fragment one level down, at level "2" under parent "4", showing the
        // child page's texts.
        assertEquals("2", next.getArguments().getString("ms_level_no"));
        assertEquals("4", next.getArguments().getString("md_parent"));
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(next.getView()).contains("Each batch roasts for 14 minutes."));
        assertTrue(CustomerAppRule.texts(next.getView()).contains("Slowly, in small batches."));
    }

    @Test
    public void contentPageShowsItsElementsAndCallsThePhone() {
        extendLayouts home = CustomerAppRule.visit("390577");
        Info_Fragment info = CustomerAppRule.openScreen(home, Info_Fragment.class, "1", "About");
        // Waits for the phone number to appear, then checks that all four element texts are on the
        // page.
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(info.getView()).contains("+12025550100"));
        List<String> texts = CustomerAppRule.texts(info.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Family run since 1998.", "We roast our own beans.", "Mon-Fri 7-19", "+12025550100")));

        TextView phone = null;
        // The phone element is found by scanning main_scroll's children for a descriptionText that
        // holds exactly that number.
        ViewGroup scroll = info.getView().findViewById(R.id.main_scroll);
        for (int i = 0; i < scroll.getChildCount(); i++) {
            TextView t = scroll.getChildAt(i).findViewById(R.id.descriptionText);
            if (t != null && "+12025550100".equals(t.getText().toString())) phone = t;
        }
        // Without the permission the tap asks for it; with it, the phone dials.
        phone.performClick();
        // The first click only requests CALL_PHONE from the activity; the second, after granting,
        // starts ACTION_CALL with a tel: URI of the number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+12025550100", call.getDataString());
    }

    @Test
    public void galleryGridOpensTheSliderAtTheTappedPicture() {
        extendLayouts home = CustomerAppRule.visit("390577");
        Gallery_Fragment gallery = CustomerAppRule.openScreen(home, Gallery_Fragment.class, "2", "Gallery");
        RecyclerView grid = gallery.getView().findViewById(R.id.gridview);
        CustomerAppRule.settle(20, () -> grid.getAdapter() != null);
        // The gallery module of 390577 holds two pictures.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Each picture shows in its tile.
        CustomerAppRule.settle(20, () -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        for (int i = 0; i < 2; i++) {
            ImageView picture = grid.getChildAt(i).findViewById(R.id.image);
            assertTrue(CustomerAppRule.seen(picture) && picture.getDrawable() instanceof BitmapDrawable);
        }

        // Tapping tile 1 starts Slider with every picture URL in order, and the slider built from
        // that intent opens at item 1.
        CustomerAppRule.tap(row(grid, 1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Slider.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("https://127.0.0.1:8443/bizImages/cafe_3.jpg", "https://127.0.0.1:8443/bizImages/cafe_4.jpg"),
                Arrays.asList(intent.getStringArrayExtra("galleryImages")));
        // buildActivity(...).setup() runs the slider through its start-up lifecycle, so the pager
        // and its adapter exist.
        Slider slider = Robolectric.buildActivity(Slider.class, intent).setup().get();
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void newsFeedListsTheStoriesAndOpensOne() {
        extendLayouts home = CustomerAppRule.visit("390577");
        News_Fragment news = CustomerAppRule.openScreen(home, News_Fragment.class, "3", "News");
        RecyclerView list = news.getView().findViewById(R.id.listNews);
        // Waits for at least one row; the count of exactly 1 below shows that other businesses'
        // news are left out.
        CustomerAppRule.settle(20, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Only this business's news.
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> texts = CustomerAppRule.texts(row(list, 0));
        assertTrue(texts.toString(), texts.containsAll(List.of("Pumpkin latte is back", "Our autumn favourite returns this week, with oat milk on request.")));
        // The row shows its picture and its heart.
        assertTrue(CustomerAppRule.seen(row(list, 0).findViewById(R.id.newsImage)) && CustomerAppRule.seen(row(list, 0).findViewById(R.id.heartButton)));
        // With news present, the menu_label_267 empty-list text is not shown.
        assertFalse(CustomerAppRule.texts(news.getView()).contains(home.getString(R.string.menu_label_267)));

        CustomerAppRule.tap(row(list, 0));
        // The tap replaces the news fragment, and the new screen's arguments point to module "3",
        // parent "2401" and view type "Info".
        CustomerAppRule.settle(10, () -> CustomerAppRule.screen(home) != news);
        Bundle article = CustomerAppRule.screen(home).getArguments();
        assertEquals("3", article.getString("modID"));
        assertEquals("2401", article.getString("md_parent"));
        assertEquals("Info", article.getString("ms_view_type"));
        CustomerAppRule.settle(10, () -> CustomerAppRule.texts(CustomerAppRule.screen(home).getView()).contains("Our autumn favourite returns this week, with oat milk on request."));
        assertTrue(CustomerAppRule.texts(CustomerAppRule.screen(home).getView()).contains("Our autumn favourite returns this week, with oat milk on request."));
    }

    @Test
    public void newsFeedOfABusinessWithoutNewsSaysSo() {
        // Business 390578 has no news, so the nothingHere view turns visible with the
        // menu_label_267 text.
        extendLayouts home = CustomerAppRule.visit("390578");
        News_Fragment news = CustomerAppRule.openScreen(home, News_Fragment.class, "3", "News");
        TextView nothing = news.getView().findViewById(R.id.nothingHere);
        CustomerAppRule.settle(20, () -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, nothing.getVisibility());
        assertEquals(home.getString(R.string.menu_label_267), nothing.getText().toString());
    }

    @Test
    public void socialPostShowsItsTextAndOpensItsLink() {
        extendLayouts home = CustomerAppRule.visit("390577");
        HashMap<String, String> post = new HashMap<>();
        // Every field the post carries is given a string value, with empty strings where the post
        // has none.
        String[][] values = {{"type", "link"}, {"caption", ""}, {"description", "Come and taste"}, {"message", "New beans today"}, {"name", "Corner Cafe"},
                {"story", ""}, {"link", "https://example.com/beans"}, {"network", "facebook"}, {"created_time", "1765000000"}, {"fromid", ""},
                {"likesCount", "12"}, {"tweetCount", "0"}, {"selfTweet", "no"}, {"selfLike", "no"}, {"rateimg", ""}, {"mediaUrlString", ""},
                {"status_type", ""}, {"videoSource", ""}};
        for (String[] v : values) post.put(v[0], v[1]);
        Bundle b = new Bundle();
        b.putString("biz_id", "390577");
        b.putString("modID", "5");
        b.putString("biz_mod_mod_name", "Social");
        b.putString("ms_level_no", "2");
        b.putString("md_parent", "0");
        b.putString("ms_view_type", "Social_Info");
        b.putString("fromMenu", "0");
        b.putSerializable("post_data", post);
        // changeFragment with this bundle opens the Social_Info screen directly, with no list in
        // between; the post travels as the serializable "post_data".
        home.changeFragment(b, true);
        Social_Info_Fragment social = CustomerAppRule.await(home, Social_Info_Fragment.class);
        List<String> texts = CustomerAppRule.texts(social.getView());
        // "12 Likes" is built from the likesCount value of "12", next to the name and the link.
        assertTrue(texts.toString(), texts.containsAll(List.of("Corner Cafe", "https://example.com/beans", "12 Likes")));

        // Clicking postLink starts ACTION_VIEW on the post's link.
        social.getView().findViewById(R.id.postLink).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/beans", browser.getDataString());
    }

    @Test
    public void contentPageOpensItsPdfPlaysItsAudioAndVideoAndShowsItsMap() throws Exception {
        String audio = "https://127.0.0.1:8443/media/salon_playlist.mp3";
        // Registers a 60 000 ms duration for the audio URL, so the shadow player knows that source
        // and can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // As on a phone, the public Download folder lies in the external storage that FileProvider's external-path shares.
        java.io.File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The Download folder is created first, and its parent then becomes the external storage
        // root.
        downloads.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // FileProvider keeps the roots it read at start in a static cache: let it read them again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        extendLayouts home = CustomerAppRule.visit("390578");
        Info_Fragment info = CustomerAppRule.openScreen(home, Info_Fragment.class, "1", "About");
        View page = info.getView();
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(page).contains("Salon tour"));
        List<String> texts = CustomerAppRule.texts(page);
        assertTrue(texts.toString(), texts.containsAll(List.of("Price list", "Find us", "5 Oak Ave, Springfield", "Salon playlist", "Salon tour")));

        // The PDF is downloaded from the business and handed to a PDF viewer.
        CustomerJobs.tap(page, "Price list", R.id.descriptionText);
        // peek waits without taking the intent off the queue; getNextStartedActivity then takes
        // it.
        CustomerAppRule.settle(30, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getDataString(), pdf.getDataString().endsWith("/price_list.pdf"));
        // The PDF is also saved in the Download folder, and a non-zero length shows the download
        // finished.
        assertTrue(new java.io.File(downloads, "price_list.pdf").length() > 0);

        // The audio plays in the app; the play button turns into a pause button.
        CustomerJobs.tap(page, "Salon playlist", R.id.buttonPlay);
        // The media player belongs to the activity, so its state is read from home, not from the
        // page.
        CustomerAppRule.settle(10, () -> home.player.isPlaying());
        assertTrue(home.player.isPlaying());
        assertEquals(DataSource.toDataSource(audio), ((ShadowMediaPlayer) Shadow.extract(home.player)).getDataSource());
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonStopPlay).getVisibility());

        // The video's picture opens the YouTube watch page.
        CustomerJobs.tap(page, "Salon tour", R.id.thumbImg);
        // Tapping the video thumbnail starts the YouTube watch URL for the video.
        assertEquals("https://www.youtube.com/watch?v=salontour", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The map link opens the map screen on the address.
        CustomerJobs.tap(page, "5 Oak Ave, Springfield", R.id.descriptionText);
        // The map element opens a Map_Fragment whose "address" argument is the element's own text.
        Bundle map = CustomerAppRule.await(home, Map_Fragment.class).getArguments();
        assertEquals("5 Oak Ave, Springfield", map.getString("address"));
    }
}
