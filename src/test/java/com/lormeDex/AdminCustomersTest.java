/*
 * Checks the owner's customer tools in the Corner Cafe app: the members and chat lists, a
 * customer's record with its tabs, customer groups, and the quick actions opened from a scanned
 * code. Each test opens MyApp through cafe() and reaches a screen with the AdminScreens helpers
 * show, tap, row, type and save. It then acts as a person would and checks toasts, the requests
 * counted since a mark(), and rows in the shared backend. The scanner is only requested: the test
 * answers the FAB's request for a result itself, with code 3001, the cust_id of Chris Customer.
 * The punch test wraps itself in keep because it changes stamps.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static com.lormeDex.AdminScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ResLoaderShadow.class, AdminScreens.RealTabHost.class, AdminScreens.RealTabSpec.class})
public class AdminCustomersTest {

    // The module extra chooses what CustomersFragment lists: "customers" gives the members and
    // "chat" gives the chats, both shown by the same fragment class.
    private static Bundle module(String name) {
        Bundle b = new Bundle();
        b.putString("module", name);
        return b;
    }

    // The members, chat and groups screens all keep their rows in listBtnList.
    private static RecyclerView list(android.support.v4.app.Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.listBtnList);
    }

    /** The owner opens a customer's record from the members list, sees its groups together and saves a detail. */
    @Test
    public void customerRecordIsEditedFromTheList() {
        MyApp app = cafe();
        CustomersFragment customers = show(app, CustomersFragment.class, module("customers"));
        tap(list(customers), "Chris Customer");
        CustomerFragment record = await(app, CustomerFragment.class);
        com.jaltaTix.CustomerAppRule.tap(find(record.getView(), string(R.string.groups)));
        settle(3, () -> false);
        // After the groups tab is tapped, tabGroups lists both of the customer's groups at once.
        assertTrue(texts(record.getView().findViewById(R.id.tabGroups)).toString(), texts(record.getView().findViewById(R.id.tabGroups)).containsAll(java.util.List.of("Regulars", "Early birds")));
        com.jaltaTix.CustomerAppRule.tap(find(record.getView(), string(R.string.menu_label_397)));
        int since = mark();
        // The mark is taken just before the edit, so exactly one setCustomerDetails request is
        // counted for the save.
        type(record, "cust_city", "Springfield");
        save(record);
        assertEquals(1, calls(since, "setCustomerDetails").size());
        // The saved city reaches the customers row with id 3001.
        assertEquals("Springfield", backend().row("customers", "cust_id", "3001").get("cust_city").getAsString());
    }

    /** The record's tabs are named for what they hold; the Coupons tab lists the customer's coupon and opens its redeem box. */
    @Test
    public void couponsTabShowsTheCustomersCoupon() {
        MyApp app = cafe();
        tap(list(show(app, CustomersFragment.class, module("customers"))), "Chris Customer");
        CustomerFragment record = await(app, CustomerFragment.class);
        String tabs = texts(record.getView().findViewById(android.R.id.tabs)).toString();
        // Tabs are labelled by their content, and no tab is labelled "Show all".
        assertTrue(tabs, tabs.contains("Benefits") && tabs.contains("Orders") && !tabs.contains("Show all"));
        com.jaltaTix.CustomerAppRule.tap(find(record.getView().findViewById(android.R.id.tabs), "Coupons"));
        android.view.View coupon = row((RecyclerView) record.getView().findViewById(R.id.listCoupons), "10% off cakes");
        com.jaltaTix.CustomerAppRule.tap(coupon.findViewById(R.id.redeemWrapper));
        settle(3, () -> false);
        // The redeem box opens in the activity's popupData, not inside the record's view, and
        // names the coupon.
        assertTrue(texts(app.findViewById(R.id.popupData)).containsAll(java.util.Arrays.asList(string(R.string.redeem_coupon_header), "10% off cakes")));
    }

    /** The owner adds a customer group; a group name that exists is refused. */
    @Test
    public void groupIsAddedOnceByName() {
        MyApp app = cafe();
        GroupsFragment groups = show(app, GroupsFragment.class, null);
        assertTrue(texts(groups.getView()).toString(), texts(groups.getView()).contains("Regulars"));
        add(app);
        EditGroupFragment form = await(app, EditGroupFragment.class);
        int since = mark();
        // "regulars" differs from "Regulars" only in case, yet it is refused with group_exist. The
        // two editGroup calls counted below show that the refusal is the server's answer to the
        // first save.
        type(form, "cg_name", "regulars");
        save(form);
        assertEquals(string(R.string.group_exist), toast());
        type(form, "cg_name", "Students");
        save(form);
        // The second name is accepted, and the app returns to the group list.
        await(app, GroupsFragment.class);
        assertEquals(2, calls(since, "editGroup").size());
        assertNotNull(backend().row("groups", "cg_name", "Students"));
    }

    /** The FAB scans a customer's code, the quick actions open, and a coupon code is redeemed (an empty code is refused). */
    @Test
    public void scannedCustomerRedeemsACoupon() {
        MyApp app = cafe();
        app.findViewById(R.id.fab).performClick();
        // The FAB asks for ScannerActivity with a result. The test answers with
        // RETURN_FROM_SCANNER and code 3001 instead of running the scanner.
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(app).receiveResult(scan.intent, CustomerActionsFragment.RETURN_FROM_SCANNER, new Intent().putExtra("code", "3001"));
        CustomerActionsFragment actions = await(app, CustomerActionsFragment.class);
        assertTrue(texts(actions.getView()).contains("Chris Customer"));
        actions.getView().findViewById(R.id.couponButtonWrapper).performClick();
        settle(3, () -> false);
        // OK on the empty code box is refused with wrong_code. This happens before mark(), so the
        // tap falls outside the count.
        app.findViewById(R.id.btnOkPopUp).performClick();
        assertEquals(string(R.string.wrong_code), toast());
        int since = mark();
        ((EditText) app.findViewById(R.id.textBox)).setText("482913");
        app.findViewById(R.id.btnOkPopUp).performClick();
        settle(20, () -> !calls(since, "redeemCoupon").isEmpty());
        settle(3, () -> false);
        // Redeeming code 482913 fills that claim's redeem_date.
        assertTrue(!backend().row("coupon_claims", "redeem_code", "482913").get("redeem_date").getAsString().isEmpty());
    }

    /** From the scanned customer's quick actions the owner punches his loyalty card (stamps 3 -> 4). */
    @Test
    public void scannedCustomersCardIsPunched() throws Exception {
        // Punching changes cards, customers and history, and keep restores all three when the
        // block ends.
        try (AutoCloseable kept = keep("customer_cards", "customers", "customer_history")) {
            MyApp app = cafe();
            com.jaltaTix.CustomerAppRule.tap(app.findViewById(R.id.fab));
            ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
            shadowOf(app).receiveResult(scan.intent, CustomerActionsFragment.RETURN_FROM_SCANNER, new Intent().putExtra("code", "3001"));
            com.jaltaTix.CustomerAppRule.tap(await(app, CustomerActionsFragment.class).getView().findViewById(R.id.punchButtonWrapper));
            CustomerLoyaltyFragment loyalty = await(app, CustomerLoyaltyFragment.class);
            RecyclerView cards = (RecyclerView) loyalty.getView().findViewById(R.id.listRewardCards);
            // The cards list gets its adapter only once the customer's data has come.
            settle(20, () -> cards.getAdapter() != null);
            android.view.View card = row(cards, "Coffee card");
            assertTrue(texts(card).contains("3/9"));
            com.jaltaTix.CustomerAppRule.tap(card.findViewById(R.id.redeemWrapper));
            settle(3, () -> false);
            // The confirmation shows the count after the punch: with 3/9 on the card, it asks
            // about 4/9.
            assertTrue(texts(app.findViewById(R.id.popupData)).toString(), texts(app.findViewById(R.id.popupData)).contains(string(R.string.sure_to_punch) + " 4/9?"));
            int since = mark();
            com.jaltaTix.CustomerAppRule.tap(app.findViewById(R.id.btnOkPopUp));
            settle(20, () -> !calls(since, "punchLoyalty").isEmpty());
            settle(5, () -> false);
            // Card 7501 goes from 3 to 4 stamps, and the same list row is redrawn with 4/9.
            assertEquals("4", backend().row("customer_cards", "customer_card_id", "7501").get("stamps").getAsString());
            assertTrue(texts(row(cards, "Coffee card")).contains("4/9"));
        }
    }

    /** Back from the loyalty cards before the customer's record has come shows the quick actions again. */
    @Test
    public void backBeforeTheLoyaltyCardsComeShowsTheQuickActions() {
        MyApp app = cafe();
        com.jaltaTix.CustomerAppRule.tap(app.findViewById(R.id.fab));
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(app).receiveResult(scan.intent, CustomerActionsFragment.RETURN_FROM_SCANNER, new Intent().putExtra("code", "3001"));
        CustomerActionsFragment actions = await(app, CustomerActionsFragment.class);
        // The punch tap asks for getCustomer. Its reply is held until after back, so it arrives
        // once the quick actions are shown again.
        backBeforeTheReply(app, "getCustomer", () -> {
            com.jaltaTix.CustomerAppRule.tap(actions.getView().findViewById(R.id.punchButtonWrapper));
            await(app, CustomerLoyaltyFragment.class);
        });
        assertTrue(texts(await(app, CustomerActionsFragment.class).getView()).contains("Chris Customer"));
    }

    /** Back from a group's customers before they have loaded shows the groups again. */
    @Test
    public void backBeforeTheGroupsCustomersComeShowsTheGroups() {
        MyApp app = cafe();
        GroupsFragment groups = show(app, GroupsFragment.class, null);
        // Opens the Regulars row's options menu, whose connect item shows the group's customers.
        com.jaltaTix.CustomerAppRule.tap(row(list(groups), "Regulars").findViewById(R.id.textViewOptions));
        settle(3, () -> false);
        backBeforeTheReply(app, "getGroupCustomers", () -> {
            tapPopup(string(R.string.menu_connect));
            await(app, CustomersGroupFragment.class);
        });
        assertTrue(texts(await(app, GroupsFragment.class).getView()).contains("Regulars"));
    }

    /** The owner opens a chat from the chat list and sends a message. */
    @Test
    public void ownerSendsAChatMessage() {
        MyApp app = cafe();
        CustomersFragment chats = show(app, CustomersFragment.class, module("chat"));
        tap(list(chats), "Chris Customer");
        ChatFragment chat = await(app, ChatFragment.class);
        int since = mark();
        chat.getView().findViewById(R.id.bt_send).performClick();
        // An empty message sends nothing: no get_chat request is made.
        assertEquals(0, CustomerAppRuleCalls.chat(since));
        ((EditText) chat.getView().findViewById(R.id.textBox)).setText("See you soon");
        chat.getView().findViewById(R.id.bt_send).performClick();
        settle(20, () -> CustomerAppRuleCalls.chat(since) > 0);
        settle(3, () -> false);
        // Exactly one chat row for customer 3001 holds the sent text.
        assertTrue(backend().rows("chat", row -> row.toString().contains("See you soon") && row.get("cust_id").getAsString().equals("3001")).size() == 1);
    }

    // Counts every get_chat request since the mark, whatever its action, because the action passed
    // is null.
    private static final class CustomerAppRuleCalls {
        static int chat(int since) {
            return com.jaltaTix.CustomerAppRule.calls(since, "get_chat", null).size();
        }
    }
}
