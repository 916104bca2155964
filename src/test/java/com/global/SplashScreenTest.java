/*
 * Drives the launcher activity SplashScreen under Robolectric against the MarketKit backend, and
 * checks where it routes next and what it stores. Each test picks a face with face(...) and may
 * take mark(), a request count, so that calls(mark, name) sees only the requests made after that
 * point. It then launches the splash and reads the next started activity, the recorded backend
 * calls, the local database and the session values. The default locale is JVM-wide, so tests that
 * change it rely on tearDown to put it back before later tests run.
 */
package com.global;

import static com.global.MarketKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.biz.dataManagement.MarketObject;
import com.elroZo.MainMarket;
import com.pack.PackList;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher: routing by meta-data and deep link, first-run setup, the DB upgrade and the activation check. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Captured when the test object is built, before any test calls Locale.setDefault, so tearDown
     * has the original to restore.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        backend();
    }

    @After
    public void tearDown() {
        // Without this, the ru/IL and xx locales set below would carry into later tests and change
        // the language and country those tests expect.
        Locale.setDefault(locale);
    }

    private SplashScreen launch(Intent intent) {
        // A null intent stands for a normal start from the home icon: the package manager's launch
        // intent for this app's own package.
        if (intent == null) intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(SplashScreen.class, intent);
    }

    @Test
    public void marketFaceOpensTheMarketAndPackFaceThePackList() {
        face(0, 0, 0);
        SplashScreen splash = launch(null);
        // Waits for the "Loading." text, so the picture and text checks below run once the splash
        // layout is on screen.
        settle(10, () -> texts(splash.getWindow().getDecorView()).startsWith("Loading."));
        assertTrue(com.jaltaTix.CustomerAppRule.seen(splash.findViewById(R.id.img_splash)));
        assertNotNull(((ImageView) splash.findViewById(R.id.img_splash)).getDrawable());
        assertTrue(texts(splash.getWindow().getDecorView()).startsWith("Loading."));
        // The splash leaves by starting another activity, and that intent carries the routing
        // decision and its extras.
        Intent next = nextStarted(40);
        assertEquals(MainMarket.class.getName(), next.getComponent().getClassName());
        // The market arrives as a serialized MarketObject under "market_data", so the title and
        // accent colour checked below come from the backend's market record.
        MarketObject market = (MarketObject) next.getSerializableExtra("market_data");
        assertEquals("Local Market", market.getTitle());
        assertEquals("#2a7de1", market.getAccentColor());

        // With the middle face argument at 1, the same launch goes to PackList instead, with pack
        // id "1" and layout "applist" as string extras.
        face(0, 1, 0);
        launch(null);
        next = nextStarted(40);
        assertEquals(PackList.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("packid"));
        assertEquals("applist", next.getStringExtra("layout"));
    }

    @Test
    public void bizDeepLinkIsCheckedForActivationAndTheSplashShowsTheRefusal() {
        face(0, 0, 0);
        int mark = mark();
        // A VIEW intent on the app's own scheme with a bizid query parameter takes the place of
        // the launcher intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("talnonor://open?bizid=390578"));
        SplashScreen splash = launch(view);
        ImageView picture = splash.findViewById(R.id.img_splash);
        // Waits first for the loading text to be hidden, then for a bitmap whose pixel at (1,1) is
        // 0xffb0bec5, the colour of the refusal picture the backend serves.
        settle(30, () -> splash.findViewById(R.id.loading_text).getVisibility() == View.GONE);
        settle(20, () -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1) == 0xffb0bec5);
        // Once the refusal is shown, no text is left anywhere in the window.
        assertEquals("", texts(splash.getWindow().getDecorView()));
        // The refusal's picture comes from the stand-in (theme_domain) and fills the screen.
        assertTrue(backend().requests().stream().skip(mark).anyMatch(r -> r.path.equals("/app/system/sorry.png")));
        assertTrue(com.jaltaTix.CustomerAppRule.seen(picture));
        assertEquals(0xffb0bec5, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1));
        // The bizid from the link reaches both get_active and initialBizCall; the activation
        // refusal means no activity starts and the splash stays open.
        assertEquals("390578", calls(mark, "get_active").get(0).get("bizid"));
        assertEquals("390578", calls(mark, "initialBizCall").get(0).get("bizid"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstRunStoresTheDeviceLanguageAndCountryAndUpgradesTheDatabase() {
        // Traced through the asserts below, ru with country IL stores language "3", country "110"
        // and state "0", and puts "rus" and "110" in the session.
        Locale.setDefault(new Locale("ru", "IL"));
        face(0, 0, 0);
        int mark = mark();
        launch(null);
        assertNotNull(nextStarted(40));
        // set_user may still be in flight when the next activity starts, so the test waits for it
        // before reading any stored values.
        settle(20, () -> !calls(mark, "set_user").isEmpty());
        dbUtils db = new dbUtils(app());
        assertEquals("3", db.dbGetString("select USR_DEFAULT_LNG from tbl_settings"));
        assertEquals("110", db.dbGetString("select USR_COUNTRY_ID from tbl_settings"));
        assertEquals("0", db.dbGetString("select USR_STATE_ID from tbl_settings"));
        // FIRSTRUN turns "NO" once setup completes; the offline test shows it stays "YES" when
        // setup stops early.
        assertEquals("NO", db.dbGetString("select MYVALUE from INFO where MYNAME='FIRSTRUN'"));
        assertEquals("rus", appHelpers.getSession("lang", app()));
        assertEquals("110", appHelpers.getSession("country", app()));
        assertEquals("rus", calls(mark, "set_user").get(0).get("user_lang"));
        // The upgrade ran every block from the base version 3 up to the package's versionCode.
        assertEquals("287", db.dbGetString("select MYVALUE from INFO where MYNAME='DBVERSION'"));
        // The 288 calendar_hours rows and the tbl_wish_list table show that the upgrade blocks'
        // statements ran, not only the version number.
        assertEquals(288, db.dbGetInt("select count(*) from calendar_hours"));
        assertEquals("1", db.dbGetString("select count(*) from sqlite_master where name='tbl_wish_list'"));
    }

    @Test
    public void unknownLanguageGivesEnglishAndNoCountryFallsBackToUs() {
        // "xx" maps to no known language, so the language falls back to "1" and "eng"; it has no
        // country either, which triggers exactly one getCountryCode request.
        Locale.setDefault(new Locale("xx"));
        face(0, 0, 0);
        int mark = mark();
        launch(null);
        assertNotNull(nextStarted(40));
        dbUtils db = new dbUtils(app());
        assertEquals("1", db.dbGetString("select USR_DEFAULT_LNG from tbl_settings"));
        assertEquals("eng", appHelpers.getSession("lang", app()));
        // Online with no locale country, the lookup is asked; its failure leaves "US", country 1, no state.
        assertEquals(1, calls(mark, "getCountryCode").size());
        assertEquals("1", db.dbGetString("select USR_COUNTRY_ID from tbl_settings"));
        assertEquals("0", db.dbGetString("select USR_STATE_ID from tbl_settings"));
    }

    @Test
    public void offlineFirstRunStopsWithANoInternetToast() {
        face(0, 0, 0);
        // With no connection before launch, the first-run setup cannot reach the backend.
        offline();
        SplashScreen splash = launch(null);
        // The splash finishes at once with the no_internet toast, and FIRSTRUN stays "YES", so the
        // next launch runs setup again.
        assertTrue(splash.isFinishing());
        assertEquals(app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("YES", new dbUtils(app()).dbGetString("select MYVALUE from INFO where MYNAME='FIRSTRUN'"));
    }
}
