/*
 * Robolectric tests that drive the devTools helpers and check only what each one leaves behind:
 * the activity started for a YouTube link, the account name returned by the e-mail fetch, files
 * written by downloads, bitmaps set on ImageViews and the views filled by the map info window.
 * Every server address comes from url(), so the download, image and map tests depend on the
 * session holding "talnonorUrl". Asynchronous work is awaited with settle, given a condition on
 * the callback result, the view's drawable or the cached file.
 */
package devTools;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talnonor.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The devTools jobs: the YouTube player, the e-mail fetch, file and image downloads, the map info window. */
@RunWith(RobolectricTestRunner.class)
public class DevToolsTest {

    /**
     * Prefixes the path with the session value "talnonorUrl", so "/icon/390577.png" becomes that
     * base followed by the path.
     */
    private static String url(String path) {
        return appHelpers.getSession("talnonorUrl", app()) + path;
    }

    @Test
    public void youTubeLinksOpenTheVideoAndOthersAreRefused() {
        Activity market = openMarket();
        new YouTubePlayer().getVideoId(market, "https://www.youtube.com/watch?v=abc123");
        // A watch link passes through unchanged as the started activity's data; each
        // getNextStartedActivity call takes one started intent off the shadow's queue.
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(app()).getNextStartedActivity().getDataString());
        new YouTubePlayer().getVideoId(market, "https://youtu.be/embed/xyz789");
        // An embed-style short link must be rewritten to the watch form, keeping only the id
        // xyz789.
        assertEquals("https://www.youtube.com/watch?v=xyz789", shadowOf(app()).getNextStartedActivity().getDataString());
        new YouTubePlayer().getVideoId(market, "not a link");
        settle(2, () -> false);
        // Text that is not a link starts no activity; it shows the menu_label_76 string as a
        // toast, which is compared after its "|" characters are removed.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(market.getString(R.string.menu_label_76), toast().replace("|", ""));
    }

    @Test
    public void youTubeShortLinkOpensTheVideo() {
        new YouTubePlayer().getVideoId(openMarket(), "https://youtu.be/abc123");
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void emailFetchFallsBackToTheGoogleAccountName() {
        shadowOf(AccountManager.get(app())).addAccount(new Account("dana@example.com", "com.google"));
        // With a "com.google" account registered on the shadow AccountManager, the fetch must
        // return that account's name.
        assertEquals("dana@example.com", EmailFetcher.getEmailId(app()));
    }

    @Test
    public void downloadsSaveTheFileAndShowTheImage() {
        launchMarket();
        // A one-element array lets the callback lambda store its result where the test can read
        // it.
        String[] result = new String[1];
        File target = new File(app().getCacheDir(), "icon.png");
        // The callback gets the code given to the constructor and the saved path, so success reads
        // "7:" plus the target path.
        new downloadClass(7, (code, path) -> result[0] = code + ":" + path, app()).execute(url("/icon/390577.png"), target.getPath());
        settle(30, () -> result[0] != null);
        assertEquals("7:" + target.getPath(), result[0]);
        assertTrue(target.length() > 0);

        result[0] = null;
        // A different target name keeps this failed download from touching the file written above.
        new downloadClass(8, (code, path) -> result[0] = code + ":" + path, app()).execute(url("/icon/missing.png"), target.getPath() + "2");
        settle(30, () -> result[0] != null);
        // A failed download still calls back, with its code and a null path, giving "8:null".
        assertEquals("8:null", result[0]);

        ImageView image = new ImageView(app());
        new DownloadImageTask(image, false).execute(url("/icon/390577.png"));
        settle(30, () -> image.getDrawable() != null);
        // DownloadImageTask sets the decoded bitmap on the view, so a positive width shows a real
        // image arrived.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
    }

    /** An image shown in a small view is kept in its cache folder as the server sends it, not as the view's copy. */
    @Test
    public void imageShownSmallIsCachedAsTheServerSendsIt() throws Exception {
        launchMarket();
        ImageView image = new ImageView(app());
        // The expected cache file sits under the disk cache folder, in the folder passed to
        // DisplayImage, named after the image file.
        File cached = new File(appHelpers.getDiskCacheDir(app()), "icon/390578/390578.png");
        new myImageLoader(app()).DisplayImage(url("/icon/390578.png"), app(), image, "icon/390578", 20, 20);
        settle(40, () -> image.getDrawable() instanceof BitmapDrawable && BitmapFactory.decodeFile(cached.getPath()) != null);
        // The view holds the 20-pixel copy requested by DisplayImage's size arguments.
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        byte[] served;
        try (InputStream in = new URL(url("/icon/390578.png")).openStream()) {
            served = in.readAllBytes();
        }
        // The file on disk must match the bytes the server sends exactly, not a re-encoded
        // 20-pixel copy.
        assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void mapInfoWindowShowsTheMarkersBusiness() {
        Activity market = openMarket();
        ArrayList<HashMap<String, String>> nearMe = new ArrayList<>();
        HashMap<String, String> biz = new HashMap<>();
        biz.put("biz_icon", "390577.png");
        nearMe.add(biz);
        HashMap<String, String> markers = new HashMap<>();
        // The marker id "m0" maps to index "0", the only business in nearMe.
        markers.put("m0", "0");
        CustomMapInfo info = new CustomMapInfo(LayoutInflater.from(market), nearMe, markers, market);
        View popup = info.getInfoContents(new Marker("m0", new MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(32.0853, 34.7818)).title("Corner Cafe").snippet("1 Main St")));
        assertEquals("Corner Cafe", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("1 Main St", ((TextView) popup.findViewById(R.id.snippet)).getText().toString());
        ImageView icon = (ImageView) popup.findViewById(R.id.icon);
        // The icon's tag is the server address built from the business's biz_icon value.
        assertEquals(url("/icon/390577.png"), icon.getTag());
        // myImageLoader loads the URL into the view and keeps it in the business's cache folder.
        File cached = new File(appHelpers.getDiskCacheDir(app()), "bizImages/" + com.biz.dataManagement.BizInfo.BizProperty.bizGeneralInfoData.getBiz_id() + "/390577.png");
        settle(40, () -> icon.getDrawable() instanceof BitmapDrawable && cached.length() > 0);
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > 0);
        assertTrue(cached.length() > 0);
    }
}
