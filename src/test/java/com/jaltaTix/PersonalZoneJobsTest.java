/*
 * Robolectric tests of the customer's personal zone: each opens a business home through
 * CustomerJobs, reaches the zone by tapping the membership card, and checks the zone's texts and
 * the requests the test backend recorded. Each test takes the backend's request count before
 * acting, so CustomerAppRule.calls counts only the requests made by that action. Rows a test adds
 * to backend tables are removed in finally blocks, so the removal runs even when an assertion
 * fails. The static helpers zone, addDocument, shownPage and wishes hold the shared steps and are
 * called from several tests.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import android.view.View;

import com.talnonor.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;

import backend.Backend;
import devTools.dbUtils;

/**
 * The RealTabHost shadows replace Robolectric's TabHost and TabSpec shadows, so the zone's tabs
 * are built by the framework's own code; the tab count read after validation relies on this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PersonalZoneJobsTest {

    /** The membership card of the home opens the personal zone, filled from the server: benefits, orders, requests, documents, messages. */
    @Test
    public void personalZoneShowsTheCustomersThings() {
        // Besides the loyalty card, a points-shop prize (a benefit of another type) is the customer's.
        JsonObject prize = CustomerAppRule.backend().insert("benefits", com.google.gson.JsonParser.parseString("{\"benefit_id\":\"4002\",\"biz_id\":\"390577\","
                + "\"cust_id\":\"3001\",\"benefit_type\":\"points_redeem\",\"benefit_date\":\"2026-12-02 10:00:00\",\"item_id\":\"702\"}").getAsJsonObject());
        // The prize row is inserted before the try, so the finally removes exactly the row that
        // was added, whatever the assertions do.
        try {
            extendLayouts home = CustomerJobs.open("390577");
            // The count is taken after the home has opened, so the check of exactly one
            // get_get_personal_zone call covers only the zone; a second fetch would mean the zone
            // loaded twice.
            int since = CustomerAppRule.backend().requests().size();
            PersonalZone_Fragment zone = zone(home);
            assertEquals(1, CustomerAppRule.calls(since, "user_api", "get_get_personal_zone").size());
            List<String> texts = CustomerAppRule.texts(zone.getView());
            // A missing text fails with the whole text list appended to the message, so the
            // failure shows what the zone did draw.
            for (String s : new String[]{"Coffee card", "Free breakfast", "Catering deposit", "Menu", "Pumpkin latte is back!"}) assertTrue(s + texts, texts.contains(s));
            // "Show all" of its coupons and its messages; none for the appointments and membership it doesn't have.
            assertTrue(texts.toString(), java.util.Collections.frequency(texts, "Show all") == 2 && !texts.contains("Ok register"));
        } finally {
            CustomerAppRule.backend().remove("benefits", prize);
        }
    }

    /** Pulse Gym's personal zone opens with the tabs its business gives it. */
    @Test
    public void gymPersonalZoneOpens() {
        extendLayouts home = CustomerJobs.open("390579");
        // The zone is reached from the home's menu entry instead of zone(), because zone() waits
        // for the text "Menu", which this zone need not show.
        PersonalZone_Fragment zone = CustomerAppRule.openScreen(home, PersonalZone_Fragment.class, "31", "My zone");
        // "Messages" is waited for as the sign that the tabs have been built before the full check
        // runs.
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(zone.getView()).contains("Messages"));
        assertTrue(CustomerAppRule.texts(zone.getView()).toString(), CustomerAppRule.texts(zone.getView()).containsAll(List.of("My bookings", "My benefits", "Messages", "You have no bookings yet")));
    }

    /** Shear Joy's personal zone shows the button of its appointments, and no "Show all" for the sections it doesn't have. */
    @Test
    public void showAllOnlyForTheSectionsOfTheBusiness() {
        extendLayouts home = CustomerAppRule.visit("390578");
        PersonalZone_Fragment zone = CustomerAppRule.openScreen(home, PersonalZone_Fragment.class, "31", "My zone");
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(zone.getView()).contains("My bookings"));
        List<String> texts = CustomerAppRule.texts(zone.getView());
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.menu_label_292))); // no bookings yet: "Schedule a meeting"
        for (String s : new String[]{"Show all cupon", "Show all push", "Show all shop", "Ok register"}) assertFalse(s + texts, texts.contains(s));
    }

    /** After the validation form the personal zone is drawn again once: no tab or card twice. */
    @Test
    public void validationRedrawsThePersonalZoneOnce() {
        PersonalZone_Fragment zone = zone(CustomerJobs.open("390577"));
        // The tab count before the redraw is the baseline: a redraw that adds the tabs again
        // without clearing them would raise it.
        int tabs = zone.host.getTabWidget().getTabCount();
        // The fragment's result handler is called directly, as when the validation form returns,
        // without running the form itself.
        zone.resultFromActivity(83, null);
        // The condition is never true, so nothing ends the 10 settle rounds early and any delayed
        // redraw can happen before counting.
        CustomerAppRule.settle(10, () -> false);
        assertEquals(tabs, zone.host.getTabWidget().getTabCount());
        // Exactly one "Coffee card": a card list drawn twice would make this count 2.
        assertEquals(1, java.util.Collections.frequency(CustomerAppRule.texts(zone.getView()), "Coffee card"));
    }

    /** A payment request of the personal zone opens its details; "pay" starts the checkout for that request. */
    @Test
    public void paymentRequestOpensItsCheckout() {
        extendLayouts home = CustomerJobs.open("390577");
        PersonalZone_Fragment zone = zone(home);
        // The tap goes to the card_view that holds the request's title, not to the title text
        // itself.
        CustomerJobs.tap(zone.getView(), "Catering deposit", R.id.card_view);
        Order_info_Fragment order = CustomerAppRule.await(home, Order_info_Fragment.class);
        List<String> texts = CustomerAppRule.texts(order.getView());
        assertTrue(texts.toString(), texts.contains("CC-1702") && texts.contains("50.00 USD") && texts.contains("Deposit"));
        // purchaseBtn is looked up on the activity because the order screen is a fragment inside
        // it.
        home.findViewById(R.id.purchaseBtn).performClick();
        // next skips any started intents without a component, so pay is the first real screen the
        // button started.
        Intent pay = PushJobsTest.next(home);
        assertEquals(ActionPopUp.class.getName(), pay.getComponent().getClassName());
        assertEquals("purchase", pay.getStringExtra("Layout"));
        assertEquals("1", pay.getStringExtra("express"));
        // ActionPopUp is started with the very intent the button sent, which checks that its
        // extras are enough to rebuild the checkout of this request.
        ActionPopUp checkout = Robolectric.buildActivity(ActionPopUp.class, pay).setup().get();
        CustomerAppRule.settle(10, () -> false);
        List<String> page = CustomerAppRule.texts(checkout.getWindow().getDecorView());
        // The checkout repeats the request's description and amount, which shows that it was built
        // for this request.
        assertTrue(page.toString(), page.contains("Deposit") && page.contains("50.00 USD"));
    }

    /** The heart of a home item saves it to the wish list (locally and on the server); a second tap removes it. */
    @Test
    public void heartTogglesTheWishList() {
        extendLayouts home = CustomerJobs.open("390577");
        // Counted before the first tap, so calls(since, …) holds every setWishList made in this
        // test: one after the save, two after the removal and three after the coupon.
        int since = CustomerAppRule.backend().requests().size();
        // findViewById returns the first heartButton in view order within the home's current
        // fragment.
        View heart = CustomerAppRule.screen(home).getView().findViewById(R.id.heartButton);
        heart.performClick();
        CustomerAppRule.settle(20, () -> CustomerAppRule.calls(since, "user_api", "setWishList").size() == 1);
        Backend.Request saved = CustomerAppRule.calls(since, "user_api", "setWishList").get(0);
        // A status of "1" marks the add; the removal below is checked for "0".
        assertEquals("1", saved.get("status"));
        // One row in the local tbl_wish_list shows the save is also kept on the device.
        assertEquals(1, wishes());
        PersonalZone_Fragment zone = zone(home);
        // The server's wishlist table now holds the saved row, identified by its row id.
        assertEquals("801", CustomerAppRule.backend().table("wishlist").get(0).getAsJsonObject().get("wl_row_id").getAsString());
        assertFalse(CustomerAppRule.texts(zone.getView()).contains(home.getString(R.string.no_wish_list)));
        assertTrue(CustomerAppRule.texts(zone.getView()).toString(), CustomerAppRule.texts(zone.getView()).contains("Latte"));
        // Back returns to Layout111_Fragment, which is awaited so the second click reaches the
        // live heart.
        home.onBackPressed();
        CustomerAppRule.await(home, Layout111_Fragment.class).getView().findViewById(R.id.heartButton).performClick();
        CustomerAppRule.settle(20, () -> CustomerAppRule.calls(since, "user_api", "setWishList").size() == 2);
        // The second request sends status "0" and the local table is empty again, so the same
        // heart toggles.
        assertEquals("0", CustomerAppRule.calls(since, "user_api", "setWishList").get(1).get("status"));
        assertEquals(0, wishes());
        // The coupon's page, a page or two on (as a swipe settles): its heart saves the coupon, which the wish list names.
        android.support.v4.view.ViewPager pager = CustomerAppRule.screen(home).getView().findViewById(R.id.pager);
        // Moves ahead at most three pages, without animation, until the shown page has the
        // coupon's text; shownPage is needed because the pager also keeps its neighbours laid out.
        for (int k = 0; k < 3 && !CustomerAppRule.texts(shownPage(pager)).contains("Today's special"); k++) pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        CustomerAppRule.tap(shownPage(pager).findViewById(R.id.heartButton));
        CustomerAppRule.settle(20, () -> CustomerAppRule.calls(since, "user_api", "setWishList").size() == 3);
        // The reopened zone lists the coupon by "2 for 1 coffee", a text different from the page's
        // "Today's special".
        assertTrue(CustomerAppRule.texts(zone(home).getView()).contains("2 for 1 coffee"));
    }

    /** The heart of a news item saves it; the wish list shows it by its headline and picture. */
    @Test
    public void newsHeartIsListedByItsHeadline() {
        try {
            extendLayouts home = CustomerJobs.open("390577");
            News_Fragment news = CustomerAppRule.openScreen(home, News_Fragment.class, "3", "News");
            android.support.v7.widget.RecyclerView list = news.getView().findViewById(R.id.listNews);
            // Waits for the list to lay out at least one row before the first row's heart is
            // tapped.
            CustomerAppRule.settle(20, () -> list.getChildCount() > 0);
            CustomerAppRule.tap(list.getChildAt(0).findViewById(R.id.heartButton));
            // The reply names the saved row on the device.
            CustomerAppRule.settle(20, () -> !new dbUtils(home).dbGetString("select wl_title from tbl_wish_list").isEmpty());
            home.onBackPressed();
            CustomerAppRule.await(home, Layout111_Fragment.class);
            // card_view_news is the wish-list card of a news item; findViewById takes the first
            // such card in the zone.
            View wish = zone(home).getView().findViewById(R.id.card_view_news);
            assertTrue(CustomerAppRule.texts(wish).toString(), CustomerAppRule.texts(wish).contains("Pumpkin latte is back"));
            // Its picture, not the placeholder.
            ImageView picture = wish.findViewById(R.id.wishImage);
            // The picture loads later, so the wait lasts until a drawable exists that was not
            // created from the placeholder resource.
            CustomerAppRule.settle(20, () -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.wish_list_place_holder);
            assertTrue(CustomerAppRule.seen(picture) && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.wish_list_place_holder);
        } finally {
            // Deletes the server's wishlist row 2401 even when an assertion fails.
            CustomerAppRule.backend().delete("wishlist", "wl_row_id", "2401");
        }
    }

    /** The page of the home's pager that is in the window (the pager keeps its neighbours beside it). */
    static View shownPage(android.view.ViewGroup pager) {
        // One settle round lets the pager lay out after setCurrentItem, before the children's
        // positions are read.
        CustomerAppRule.settle(1, () -> false);
        int[] at = new int[2];
        for (int i = 0; i < pager.getChildCount(); i++) {
            // at receives the child's x and y in the window; for a pager 1080 wide the neighbours
            // sit at x = -1080 and 1080, and only the shown page at 0 passes 0 <= x < 1080.
            pager.getChildAt(i).getLocationInWindow(at);
            if (at[0] >= 0 && at[0] < pager.getWidth()) return pager.getChildAt(i);
        }
        // null when no child's left edge lies inside the pager, for example while a page is still
        // between positions.
        return null;
    }

    /** "+" on the documents tab, attach a PDF, give a title, save: the server keeps it and the tab lists it. */
    @Test
    public void uploadADocument() throws Exception {
        extendLayouts home = CustomerJobs.open("390577");
        Add_Document_Fragment add = addDocument(home, "report.pdf");
        assertNotNull("the attach button shows the theme's icon", ((ImageView) home.findViewById(R.id.imgButtonAttach)).getDrawable());
        // Each field is labelled above it; the attached file shows under its label.
        assertEquals(List.of("Title", "*", home.getString(R.string.document_file_label), "*", "report.pdf"), CustomerAppRule.texts(add.getView()));
        ((EditText) add.getView().findViewById(R.id.textBox)).setText("Lease contract");
        CustomerAppRule.tap(home.findViewById(R.id.btnSaveMainLayout));
        // Saving returns to the personal zone, which is awaited before the server's table is read.
        PersonalZone_Fragment zone = CustomerAppRule.await(home, PersonalZone_Fragment.class);
        // The server's documents row is found by the typed title; its type must be pdf for the
        // attached report.pdf.
        JsonObject doc = CustomerAppRule.backend().row("documents", "title", "Lease contract");
        assertEquals("pdf", doc.get("type").getAsString());
        assertTrue(CustomerAppRule.texts(zone.getView()).contains("Lease contract"));
    }

    /** Without a title nothing is sent; a file type the business does not take is refused when attached. */
    @Test
    public void uploadNeedsATitleAndAKnownType() throws Exception {
        extendLayouts home = CustomerJobs.open("390577");
        int since = CustomerAppRule.backend().requests().size();
        addDocument(home, "report.pdf");
        // Save is pressed while the title is still empty.
        home.findViewById(R.id.btnSaveMainLayout).performClick();
        CustomerAppRule.settle(3, () -> false);
        assertTrue(CustomerJobs.toasts().contains(home.getString(R.string.fill_required_fields)));
        // No user_documents request since the count was taken, so the failed check sent nothing.
        assertEquals(0, CustomerAppRule.calls(since, "user_documents", null).size());
        // Back to the zone, so that addDocument opens the form again from the documents tab.
        home.onBackPressed();
        CustomerAppRule.await(home, PersonalZone_Fragment.class);
        // notes.txt gets the same PDF bytes as report.pdf, so the refusal can only come from the
        // file's name.
        addDocument(home, "notes.txt");
        assertTrue(CustomerJobs.toasts().contains(home.getString(R.string.wrong_file_format)));
    }

    /** Opens the upload screen from the documents tab and attaches a file of that name, as the file picker returns it. */
    static Add_Document_Fragment addDocument(extendLayouts home, String name) throws Exception {
        // Granted before the attach tap, which is then expected to start the picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The zone is opened only when the home is not already on it; the floating "+" button is
        // clicked on the zone's screen.
        if (!(CustomerAppRule.screen(home) instanceof PersonalZone_Fragment)) zone(home);
        home.findViewById(R.id.floatingButtonIcon).performClick();
        Add_Document_Fragment add = CustomerAppRule.await(home, Add_Document_Fragment.class);
        CustomerAppRule.tap(home.findViewById(R.id.imgButtonAttach));
        // The file is written to the cache directory, so Uri.fromFile points at bytes the fragment
        // can read; every name gets the same PDF header.
        File file = new File(home.getCacheDir(), name);
        Files.write(file.toPath(), "%PDF-1.4 lease".getBytes("UTF-8"));
        // Answers the picker started by the attach tap with RESULT_OK and the file's uri, as a
        // file picker returns a chosen file.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        CustomerAppRule.settle(3, () -> false);
        return add;
    }

    // Counts the rows of tbl_wish_list in the app's local database; the heart's save adds one and
    // its removal takes it away.
    static int wishes() {
        Cursor c = new dbUtils(RuntimeEnvironment.getApplication()).dbGetRows("select * from tbl_wish_list");
        return c.getCount();
    }

    // Opens the personal zone from the current screen's membership view and waits until "Menu"
    // shows, which is the sign that the server's data has filled it; the home must be on a screen
    // that has R.id.membership.
    static PersonalZone_Fragment zone(extendLayouts home) {
        CustomerAppRule.tap(CustomerAppRule.screen(home).getView().findViewById(R.id.membership));
        PersonalZone_Fragment zone = CustomerAppRule.await(home, PersonalZone_Fragment.class);
        CustomerAppRule.settle(20, () -> CustomerAppRule.texts(zone.getView()).contains("Menu"));
        return zone;
    }
}
