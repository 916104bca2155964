/*
 * Runs the admin app's creator and owner registration under Robolectric against the shared
 * backend, then checks the rows and requests left there. Each test reaches AdminPreview through
 * AdminAppRule, either logged in (the list's FAB starts a second AdminPreview with the create
 * extra) or as a newcomer on the preview's own create and register screens. nameAndCategory and
 * create walk the creator's screens in a fixed order: name, category, selector, the timed
 * CreatorFragment, then FinishFragment. Tests that write to the backend wrap their work in keep,
 * so the tables are put back for later tests in the same JVM. The SMS test changes the app_manager
 * flag and sets it back by hand in its finally.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnonor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Create a new app with the creator; register the owner with an SMS phone check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminCreatorTest {

    /** Names the app and picks the first sub-category; returns the selector (Facebook import or skip). */
    private static SelectorFragment nameAndCategory(AdminPreview creator, String name) {
        // At this point the container holds the RegisterNameFragment, and callers await it first,
        // so its view is not null.
        View form = screen(creator).getView();
        type(form.findViewById(R.id.appName), name);
        com.jaltaTix.CustomerAppRule.tap(form.findViewById(R.id.btn_save_form));
        // Saving a non-empty name replaces the name screen with the category list. await fails the
        // test if another fragment stays shown.
        CategoryFragment category = await(creator, CategoryFragment.class);
        // The categories arrive after the fragment's view exists, so the test waits until a
        // "Cafes" row can be seen before tapping it.
        settle(20, () -> find(category.getView(), "Cafes") != null);
        com.jaltaTix.CustomerAppRule.tap(find(category.getView(), "Cafes"));
        com.jaltaTix.CustomerAppRule.tap(category.getView().findViewById(R.id.btn_save_form));
        // With a name and a sub-category picked, saving moves on to the selector, where the owner
        // picks the Facebook import or the skip.
        return await(creator, SelectorFragment.class);
    }

    /** Skips the import and runs the creator's 50-second animation while the app is created. */
    private static FinishFragment create(AdminPreview creator, SelectorFragment selector) {
        // Skipping the import opens the animation screen, whose texts include note_1_text.
        com.jaltaTix.CustomerAppRule.tap(find(selector.getView(), string(R.string.admin_skip_facebook)));
        assertTrue(texts(await(creator, CreatorFragment.class).getView()).contains(string(R.string.note_1_text)));
        // Each round moves the paused main looper on by one virtual second, for at most 55 rounds,
        // a few more than the 50-second animation. The loop stops early once FinishFragment shows.
        // The short real sleep in each round gives time to work that runs off the looper.
        for (int i = 0; i < 55 && !(screen(creator) instanceof FinishFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            com.jaltaTix.CustomerAppRule.sleep(30);
        }
        // await still runs its own settle rounds, so a FinishFragment that arrives just after the
        // loop is still found.
        FinishFragment finish = await(creator, FinishFragment.class);
        assertTrue(texts(finish.getView()).contains(string(R.string.go_to_app)));
        return finish;
    }

    /**
     * Looks up the created app's row by its short name in the bizs table.
     */
    private static JsonObject app(String name) {
        return backend().row("bizs", "biz_short_name", name);
    }

    /** The owner creates an app from his list; it is made on his account and opens in MyApp. */
    @Test
    public void ownerCreatesAnAppFromHisList() throws Exception {
        // Creating an app writes to bizs, modules and levels, and keep puts all three back when
        // the block ends.
        try (AutoCloseable kept = keep("bizs", "modules", "levels")) {
            MyAppsList list = login(preview(null), OWNER, PASSWORD);
            com.jaltaTix.CustomerAppRule.tap(list.findViewById(R.id.fab));
            Intent createIntent = next();
            // The FAB's intent carries create=true, which makes this second AdminPreview run as
            // the creator.
            assertTrue(createIntent.getBooleanExtra("create", false));
            AdminPreview creator = (AdminPreview) start(createIntent);
            await(creator, RegisterNameFragment.class);

            // The name is typed with spaces around it, yet the row is found as "Bake House" below,
            // so the stored name is trimmed.
            FinishFragment finish = create(creator, nameAndCategory(creator, " Bake House "));
            JsonObject made = app("Bake House");
            // The new row must carry the logged-in owner's id, the sub-category picked under
            // Cafes, a trial registration and addApp as its source.
            assertEquals("7001", made.get("owner_id").getAsString());
            assertEquals("11", made.get("sub_cat_id").getAsString());
            assertEquals("trial", made.get("reg_type").getAsString());
            assertEquals("addApp", made.get("source").getAsString());

            com.jaltaTix.CustomerAppRule.tap(finish.getView().findViewById(R.id.createAppButton));
            assertTrue(creator.isFinishing());
            // The creator was started by hand, so the test passes its result to the list itself.
            // The list then starts MyApp for the new app, and next() picks that up.
            shadowOf(list).receiveResult(createIntent, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
            MyApp app = myApp(next());
            // MyApp opens on the app just created: its app id equals the new row's biz_id.
            assertEquals(made.get("biz_id").getAsString(), app.appData.getAppId());
            assertTrue(screen(app) instanceof ManageFragment);

            // Its main page takes the one-button home, whose form comes with the app's button.
            com.jaltaTix.CustomerAppRule.tap(screen(app).getView().findViewById(R.id.editApp));
            com.jaltaTix.CustomerAppRule.tap(await(app, EditFragment.class).getView().findViewById(R.id.secEditMain));
            View form = AdminLookTest.structureForm(app, await(app, MainPageFragment.class).getView(), R.id.structure98);
            assertTrue(texts(form).toString(), texts(form).contains("Call us"));
        }
    }

    /** Rules: a name and a sub-category are needed; the Facebook page import is refused by the sign-in stand-in. */
    @Test
    public void creatorChecksAndRefusedFacebookImport() {
        MyAppsList list = login(preview(null), OWNER, PASSWORD);
        com.jaltaTix.CustomerAppRule.tap(list.findViewById(R.id.fab));
        AdminPreview creator = (AdminPreview) start(next());
        View form = await(creator, RegisterNameFragment.class).getView();
        // Saving an empty name is refused with all_fields_reqwired, and the name screen stays.
        com.jaltaTix.CustomerAppRule.tap(form.findViewById(R.id.btn_save_form));
        settle(3, () -> false);
        assertEquals(string(R.string.all_fields_reqwired), toast());
        assertTrue(screen(creator) instanceof RegisterNameFragment);

        type(form.findViewById(R.id.appName), "Bake House");
        com.jaltaTix.CustomerAppRule.tap(form.findViewById(R.id.btn_save_form));
        CategoryFragment category = await(creator, CategoryFragment.class);
        settle(20, () -> find(category.getView(), "Restaurants") != null);
        // Saving with no sub-category ticked gives menu_label_165 and keeps the category list.
        com.jaltaTix.CustomerAppRule.tap(category.getView().findViewById(R.id.btn_save_form));
        assertEquals(string(R.string.menu_label_165), toast());
        assertTrue(screen(creator) instanceof CategoryFragment);

        com.jaltaTix.CustomerAppRule.tap(find(category.getView(), "Restaurants"));
        com.jaltaTix.CustomerAppRule.tap(category.getView().findViewById(R.id.btn_save_form));
        SelectorFragment selector = await(creator, SelectorFragment.class);
        // The request count is taken here, so calls() below sees only what the import tap sent.
        int since = mark();
        com.jaltaTix.CustomerAppRule.tap(find(selector.getView(), string(R.string.admin_import_facebook_page)));
        settle(5, () -> false);
        assertTrue(screen(creator) instanceof SelectorFragment);
        // The import ends in a dialog showing facebook_wrong_user. The selector stays, and no
        // create_app request is made.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.facebook_wrong_user)));
        assertTrue(calls(since, "create_app").isEmpty());
    }

    /** Back on the creator's first screen at once closes the creator; the owner's list of apps stays, also once the screen's delayed set-up is due. */
    @Test
    public void backAtOnceFromTheCreatorLeavesTheListOfApps() {
        MyAppsList list = login(preview(null), OWNER, PASSWORD);
        com.jaltaTix.CustomerAppRule.tap(list.findViewById(R.id.fab));
        // The creator is built through its controller rather than start(), so the test can pause,
        // stop and destroy it after back.
        ActivityController<AdminPreview> creator = Robolectric.buildActivity(AdminPreview.class, next()).setup();
        // The name screen opens once the app's colours have come; the clock stands still meanwhile, so its delayed set-up is not due.
        for (int i = 0; i < 100 && !(screen(creator.get()) instanceof RegisterNameFragment); i++) {
            // Runs up to 100 rounds of 50 ms real time. Each round is followed by idle(), which
            // runs only the tasks due now and does not move the clock.
            com.jaltaTix.CustomerAppRule.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen(creator.get()) instanceof RegisterNameFragment);
        // Back on the first screen finishes the whole creator instead of stepping back through its
        // fragments.
        creator.get().onBackPressed();
        assertTrue(creator.get().isFinishing());
        // After the creator is destroyed, settle lets its delayed set-up come due. The list must
        // still show Corner Cafe after that.
        creator.pause().stop().destroy();
        settle(5, () -> false);
        assertNotNull(find(list.findViewById(R.id.appsList), "Corner Cafe"));
    }

    /** A newcomer creates an app, previews it, then registers with a phone checked by SMS code and lands in his apps. */
    @Test
    public void newOwnerRegistersWithAnSmsCheckedPhone() throws Exception {
        // abTestingPhone "1" makes the register form ask for an SMS-checked phone. app_manager is
        // not among keep's tables, which is why the finally below sets the flag back to "0".
        JsonObject manager = backend().object("app_manager");
        manager.addProperty("abTestingPhone", "1");
        try (AutoCloseable kept = keep("bizs", "modules", "levels", "owners")) {
            AdminPreview preview = preview(null);
            // Setting the network country to "us" is what leads to countryCode "1" in the
            // getValidationCode request checked below.
            shadowOf((TelephonyManager) preview.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
            com.jaltaTix.CustomerAppRule.tap(preview.findViewById(R.id.createAppButton));
            await(preview, RegisterNameFragment.class);
            FinishFragment finish = create(preview, nameAndCategory(preview, "Green Grocer"));
            // Before registration the newcomer's app has owner_id "0". Afterwards it takes the new
            // account's id.
            assertEquals("0", app("Green Grocer").get("owner_id").getAsString());

            // "preview my app" opens the new app as a customer sees it; coming back asks for the account.
            com.jaltaTix.CustomerAppRule.tap(find(finish.getView(), string(R.string.go_to_app)));
            // "Preview my app" starts the customer layout com.jaltaTix.Layout1 with fromCreator
            // set to "1".
            Intent layout = next();
            assertEquals("com.jaltaTix.Layout1", layout.getComponent().getClassName());
            assertEquals("1", layout.getStringExtra("fromCreator"));
            com.jaltaTix.extendLayouts customerApp = com.jaltaTix.CustomerAppRule.start(layout);
            com.jaltaTix.CustomerAppRule.tap(customerApp.findViewById(R.id.backToAdminLayout));
            assertTrue(customerApp.isFinishing());
            // The layout's result is passed back by hand with no data, and on it the preview shows
            // the register screen.
            shadowOf(preview).receiveResult(layout, shadowOf(customerApp).getResultCode(), null);
            RegisterFragment register = await(preview, RegisterFragment.class);
            View v = register.getView();
            type(v.findViewById(R.id.fullNameText), "Gina Grocer");
            type(v.findViewById(R.id.emailText), "gina@example.com");
            type(v.findViewById(R.id.passwordText), "green123");
            type(v.findViewById(R.id.retypePasswordText), "green123");
            // The phone number goes into the second child of the phone_edit_text group.
            EditText phone = (EditText) ((ViewGroup) v.findViewById(R.id.phone_edit_text)).getChildAt(1);
            type(phone, "2025550143");

            // Saving before the phone is checked opens the code box and asks for it.
            int since = mark();
            com.jaltaTix.CustomerAppRule.tap(v.findViewById(R.id.btn_save_form));
            settle(10, () -> !calls(since, "getValidationCode").isEmpty());
            assertEquals(string(R.string.validate_phone_number), toast());
            // The expected code is read from the sms_codes row stored for the typed phone.
            String code = backend().row("sms_codes", "phone", "2025550143").get("code").getAsString();
            assertEquals("1", calls(since, "getValidationCode").get(0).get("countryCode"));
            View box = v.findViewById(R.id.editPhone);
            assertTrue(texts(box.getRootView()).contains(string(R.string.menu_label_414)));
            // Appending "9" makes the code wrong, which is answered with menu_label_420. The exact
            // code then hides the form's verify button.
            type(box, code + "9");
            com.jaltaTix.CustomerAppRule.tap(((View) box.getParent()).findViewById(R.id.verifyButton));
            assertEquals(string(R.string.menu_label_420), toast());
            type(box, code);
            com.jaltaTix.CustomerAppRule.tap(((View) box.getParent()).findViewById(R.id.verifyButton));
            assertEquals(View.GONE, v.findViewById(R.id.verifyButton).getVisibility());

            com.jaltaTix.CustomerAppRule.tap(v.findViewById(R.id.btn_save_form));
            // Saving with a checked phone creates the account and starts MyAppsList.
            Intent apps = next();
            assertEquals(MyAppsList.class.getName(), apps.getComponent().getClassName());
            JsonObject owner = backend().row("owners", "username", "gina@example.com");
            assertEquals("Gina Grocer", owner.get("owner_name").getAsString());
            // The app made before registration is now owned by the new account.
            assertEquals(owner.get("owner_id").getAsString(), app("Green Grocer").get("owner_id").getAsString());
            // After the account is created, the app logs in with the new email.
            assertEquals("gina@example.com", calls(since, "login").get(0).get("username"));
        } finally {
            // This runs even when an assertion fails, so later tests see the flag off.
            manager.addProperty("abTestingPhone", "0");
        }
    }

    /** An empty code box does not check the phone while the code sent by SMS is still on its way. */
    @Test
    public void emptyCodeDoesNotCheckThePhoneBeforeTheCodeComes() {
        AdminPreview preview = preview(null);
        shadowOf((TelephonyManager) preview.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        // Opens the register screen directly rather than through the creator.
        preview.openFragment("RegisterFragment", true);
        View v = await(preview, RegisterFragment.class).getView();
        type(((ViewGroup) v.findViewById(R.id.phone_edit_text)).getChildAt(1), "2025550143");
        View verify = v.findViewById(R.id.verifyButton);
        // The runnable that would release the held requests is never run, so the SMS code request
        // stays unanswered for the rest of the test.
        com.jaltaTix.CustomerAppRule.holdRequests();
        com.jaltaTix.CustomerAppRule.tap(verify);
        View box = v.findViewById(R.id.editPhone);
        assertTrue(texts(box.getRootView()).contains(string(R.string.menu_label_414)));
        // Taps the code box's own verify button with nothing typed in it.
        com.jaltaTix.CustomerAppRule.tap(((View) box.getParent()).findViewById(R.id.verifyButton));
        // The status line shows menu_label_418, the form's verify button stays visible, and
        // menu_label_420 is toasted.
        assertEquals(string(R.string.menu_label_418), ((TextView) v.findViewById(R.id.txtStatus)).getText().toString());
        assertTrue(com.jaltaTix.CustomerAppRule.seen(verify));
        assertEquals(string(R.string.menu_label_420), toast());
    }

    /** Rules: the passwords must match; an existing account is sent to the login. */
    @Test
    public void registerRefusals() {
        AdminPreview preview = preview(null);
        preview.openFragment("RegisterFragment", true);
        RegisterFragment register = await(preview, RegisterFragment.class);
        View v = register.getView();
        type(v.findViewById(R.id.fullNameText), "Dana Owner");
        // Uses the owner's existing email, with a retype that differs from PASSWORD only in the
        // order of its digits.
        type(v.findViewById(R.id.emailText), OWNER);
        type(v.findViewById(R.id.passwordText), PASSWORD);
        type(v.findViewById(R.id.retypePasswordText), "owner321");
        com.jaltaTix.CustomerAppRule.tap(v.findViewById(R.id.btn_save_form));
        // The mismatched passwords are caught first, with pass_not_match.
        assertEquals(string(R.string.pass_not_match), toast());

        type(v.findViewById(R.id.retypePasswordText), PASSWORD);
        int since = mark();
        com.jaltaTix.CustomerAppRule.tap(v.findViewById(R.id.btn_save_form));
        // Waits past any ProgressDialog shown while the email is checked, for the dialog that
        // carries the answer.
        settle(10, () -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.user_exist)));
        // The taken email is turned away with user_exist before any createAccount request is sent.
        assertTrue(calls(since, "createAccount").isEmpty());
    }
}
