package com.jaltaTix;

import static com.jaltaTix.MemberSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import devTools.dbUtils;

/** The mobile shop, and the cart and checkout, on Corner Cafe (390577) for its customer 3001. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /** The shop front, then the featured product's page. */
    private Info_Fragment openProduct(extendLayouts a, String name) {
        MobileShop_Fragment shop = CustomerAppRule.openScreen(a, MobileShop_Fragment.class, "9", "Shop");
        TwoWayGridView featured = shop.getView().findViewById(R.id.featuredSlider);
        for (int i = 0; i < featured.getChildCount(); i++)
            if (CustomerAppRule.texts(featured.getChildAt(i)).contains(name)) {
                CustomerAppRule.tap(featured.getChildAt(i));
                return CustomerAppRule.await(a, Info_Fragment.class);
            }
        throw new AssertionError(name + " not featured: " + CustomerAppRule.texts(featured));
    }

    /** Adds the product to the cart; the cart animation ends by opening the checkout. */
    private ActionPopUp addToCart(extendLayouts a) {
        tap(a, R.id.floatingButtonIcon);
        CustomerAppRule.settle(10, () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(ActionPopUp.class.getName(), checkout.getComponent().getClassName());
        ActionPopUp pop = Robolectric.buildActivity(ActionPopUp.class, checkout).setup().get();
        CustomerAppRule.settle(6, () -> false);
        return pop;
    }

    /** A member's cart of one Latte, at the checkout with the payment method tapped and the terms accepted. */
    private ActionPopUp checkout(int payButton) {
        extendLayouts a = openAsMember("390577", "3001");
        openProduct(a, "Latte");
        ActionPopUp pop = addToCart(a);
        tap(pop, R.id.checkoutBtn);
        tap(pop, payButton);
        tap(pop, R.id.termsCheckBox);
        assertTrue(((CheckBox) pop.findViewById(R.id.termsCheckBox)).isChecked());
        return pop;
    }

    /** Taps the view as a finger does (it must be seen) and lets the screen settle. */
    private static void tap(android.app.Activity a, int id) {
        CustomerAppRule.tap(a.findViewById(id));
        CustomerAppRule.settle(10, () -> false);
    }

    /** Types into a field that a person sees. */
    private static void type(android.app.Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        CustomerAppRule.tap(field);
        field.setText(text);
    }

    @Test
    public void browseProductAndAddToCart() {
        extendLayouts a = openAsMember("390577", "3001");
        Info_Fragment product = openProduct(a, "Latte");
        assertTrue(CustomerAppRule.texts(product.getView()).contains("Latte"));
        addToCart(a);
        assertEquals(1, new dbUtils(a).dbGetInt("select count(*) from tbl_cart where cart_order_id=0"));
    }

    /** The front titles its sliders, each with an "All" link that lists every product; the category bar's word opens the category drawer. */
    @Test
    public void frontLinksToAllProductsAndItsCategoryBarOpensTheDrawer() {
        extendLayouts a = openAsMember("390577", "3001");
        MobileShop_Fragment shop = CustomerAppRule.openScreen(a, MobileShop_Fragment.class, "9", "Shop");
        java.util.List<String> front = CustomerAppRule.texts(shop.getView());
        int featured = front.indexOf("Featured:");
        assertEquals(java.util.List.of("Deals:", "All", "Cheesecake"), front.subList(0, 3));
        assertEquals(java.util.List.of("Featured:", "All", "Latte"), front.subList(featured, featured + 3));
        CustomerAppRule.tap(shop.getView().findViewById(R.id.featuredLabelAll));
        Products_Fragment all = CustomerAppRule.await(a, Products_Fragment.class);
        CustomerAppRule.settle(6, () -> false);
        assertTrue(CustomerAppRule.texts(all.getView()).toString(), CustomerAppRule.texts(all.getView()).containsAll(java.util.List.of("Latte", "Cheesecake")));
        CustomerAppRule.tap(a.findViewById(R.id.categoriesLabel));
        assertTrue(CustomerAppRule.texts(a.findViewById(R.id.rightDrawer)).contains("Hot drinks"));
    }

    /** After the list of all products, a search lists only the matching products; Cheesecake's sizes: the cart asks for them until one is chosen, and the cart line names it. */
    @Test
    public void searchThenProductOptionsAreChosenBeforeTheCart() {
        extendLayouts a = openAsMember("390577", "3001");
        MobileShop_Fragment shop = CustomerAppRule.openScreen(a, MobileShop_Fragment.class, "9", "Shop");
        CustomerAppRule.tap(shop.getView().findViewById(R.id.featuredLabelAll));
        Products_Fragment all = CustomerAppRule.await(a, Products_Fragment.class);
        EditText search = a.findViewById(R.id.editTextSearch);
        search.setText("chee");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CustomerAppRule.settle(40, () -> CustomerAppRule.screen(a) != all);
        Products_Fragment found = CustomerAppRule.await(a, Products_Fragment.class);
        CustomerAppRule.settle(6, () -> false);
        assertTrue(CustomerAppRule.texts(found.getView()).contains("Cheesecake"));
        assertFalse(CustomerAppRule.texts(found.getView()).contains("Latte"));
        MemberSetup.tap(found.getView().<android.support.v7.widget.RecyclerView>findViewById(R.id.gridview), "Cheesecake");
        Info_Fragment product = CustomerAppRule.await(a, Info_Fragment.class);
        assertTrue(CustomerAppRule.texts(product.getView()).toString(), CustomerAppRule.texts(product.getView()).containsAll(java.util.List.of("Size", "Slice", "Whole")));

        click(a, R.id.floatingButtonIcon);
        assertEquals(text(R.string.menu_label_393), lastToast());
        CustomerAppRule.tap(CustomerJobs.find(product.getView(), "Slice"));
        addToCart(a);
        assertEquals("Size: Slice", new dbUtils(a).dbGetString("select cart_variant_text from tbl_cart where cart_order_id=0"));
    }

    /** A Latte sold as Small Oat, Large Oat and Large Soy: choosing Small leaves one, and the cart line names both its size and its milk. */
    @Test
    public void oneChoiceThatLeavesOneCombinationNamesItAllInTheCart() {
        com.google.gson.JsonObject latte = CustomerAppRule.backend().row("products", "id", "801");
        latte.add("attributes", com.google.gson.JsonParser.parseString("[{\"id\":91,\"name\":\"Size\",\"type\":\"text\",\"values\":[{\"id\":911,\"name\":\"Small\",\"data\":\"\"},{\"id\":912,\"name\":\"Large\",\"data\":\"\"}]},"
                + "{\"id\":92,\"name\":\"Milk\",\"type\":\"text\",\"values\":[{\"id\":921,\"name\":\"Oat\",\"data\":\"\"},{\"id\":922,\"name\":\"Soy\",\"data\":\"\"}]}]"));
        latte.add("variations", com.google.gson.JsonParser.parseString("[{\"id\":\"8011\",\"values\":{\"91\":\"911\",\"92\":\"921\"}},"
                + "{\"id\":\"8012\",\"values\":{\"91\":\"912\",\"92\":\"921\"}},{\"id\":\"8013\",\"values\":{\"91\":\"912\",\"92\":\"922\"}}]"));
        try {
            extendLayouts a = openAsMember("390577", "3001");
            Info_Fragment product = openProduct(a, "Latte");
            CustomerAppRule.tap(CustomerJobs.find(product.getView(), "Small"));
            addToCart(a);
            assertEquals("Size: Small, Milk: Oat", new dbUtils(a).dbGetString("select cart_variant_text from tbl_cart where cart_order_id=0"));
        } finally {
            latte.remove("attributes");
            latte.remove("variations");
        }
    }

    /** A product that ships asks for the address: the country is chosen from its list by a tap, and the shipping options are asked for that country.
     *  With Cash chosen, the reopened shipping block's Courier re-prices the order, which stays Cash. */
    @Test
    public void shippingCountryIsChosenFromItsList() {
        com.google.gson.JsonObject latte = CustomerAppRule.backend().row("products", "id", "801");
        latte.addProperty("to_ship", "1");
        // A chosen spinner row reaches its listener with the row's view, as on a phone (the host's default passes none).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            extendLayouts a = openAsMember("390577", "3001");
            openProduct(a, "Latte");
            ActionPopUp pop = addToCart(a);
            tap(pop, R.id.checkoutBtn);
            int since = CustomerAppRule.backend().requests().size();
            CustomerAppRule.tap(pop.findViewById(R.id.spinnerCountry));
            android.view.View countries = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            CustomerAppRule.tap(CustomerJobs.find(countries, "Albania"));
            CustomerAppRule.settle(10, () -> !CustomerAppRule.calls(since, "user_api", "get_shipping").isEmpty());

            assertEquals("3", CustomerAppRule.calls(since, "user_api", "get_shipping").get(0).get("shipCountry"));
            assertTrue(CustomerAppRule.texts(pop.findViewById(R.id.spinnerCountry)).contains("Albania"));
            // The shipping options are added to the opened block after its growth: they show and one is chosen by a tap.
            android.widget.RadioGroup options = pop.findViewById(R.id.radioGroupBox);
            CustomerAppRule.settle(10, () -> options.getChildCount() == 2);
            assertTrue(((android.widget.TextView) options.getChildAt(1)).getText().toString().startsWith("Courier"));
            type(pop, R.id.address1ShippingEdit, "12 Main Street");
            type(pop, R.id.cityShippingEdit, "Tirana");
            tap(pop, R.id.payment_button);
            tap(pop, R.id.cashButton);
            tap(pop, R.id.arrow_shipping);
            CustomerAppRule.tap(options.getChildAt(1));
            assertEquals("Courier", com.biz.dataManagement.OrderObject.OrdertData.getShippingTypeName());

            String band = ((android.widget.TextView) pop.findViewById(R.id.totalToPayLabel)).getText().toString();
            assertTrue(band, band.endsWith(text(R.string.cash_on_delivery)) && !band.contains("PayPal"));
            assertTrue(((android.widget.RadioButton) pop.findViewById(R.id.cashRB)).isChecked());
            assertFalse(((android.widget.RadioButton) pop.findViewById(R.id.ppRB)).isChecked());
            tap(pop, R.id.termsCheckBox);
            int paid = CustomerAppRule.backend().requests().size();
            tap(pop, R.id.btn_ok_buy);
            CustomerAppRule.settle(20, () -> !CustomerAppRule.calls(paid, "user_api", "set_customer_purchase").isEmpty());
            CustomerAppRule.settle(4, () -> false);
            assertEquals("Cash", CustomerAppRule.calls(paid, "user_api", "set_customer_purchase").get(0).get("paymentMethodType"));
            java.util.List<String> done = CustomerAppRule.texts(pop.getWindow().getDecorView());
            assertTrue(done.toString(), done.contains(text(R.string.menu_label_261)) && done.contains(band));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
            latte.remove("to_ship");
        }
    }

    @Test
    public void checkoutPaysCash() {
        Store st = CustomerAppRule.backend();
        ActionPopUp pop = checkout(R.id.cashButton);
        int since = st.requests().size();
        tap(pop, R.id.btn_ok_buy);
        CustomerAppRule.settle(20, () -> !CustomerAppRule.calls(since, "user_api", "set_customer_purchase").isEmpty());
        CustomerAppRule.settle(4, () -> false);

        assertEquals("Cash", CustomerAppRule.calls(since, "user_api", "set_customer_purchase").get(0).get("paymentMethodType"));
        assertTrue(CustomerAppRule.texts(pop.getWindow().getDecorView()).contains(text(R.string.menu_label_261)));
        assertEquals(0, new dbUtils(pop).dbGetInt("select count(*) from tbl_cart where cart_order_id=0"));
        assertEquals(1, new dbUtils(pop).dbGetInt("select count(*) from tbl_orders"));
    }

    /** Card is offered from the merchant's published program; the payment is opened, the card is declined and nothing is ordered. */
    @Test
    public void checkoutByCardIsDeclined() {
        Store st = CustomerAppRule.backend();
        int since = st.requests().size();
        ActionPopUp pop = checkout(R.id.ccButton);
        assertEquals("mer-7001", CustomerAppRule.calls(since, "merchants", null).get(0).action);
        type(pop, R.id.creditEdit, "4111111111111111");
        type(pop, R.id.dateEdit, "12/39");
        type(pop, R.id.cvvEdit, "123");
        tap(pop, R.id.btn_ok_buy);
        CustomerAppRule.settle(30, () -> lastToast().contains("declined"));

        assertEquals("openPayment", CustomerAppRule.calls(since, "ZooZPaymentAPI", null).get(0).get("command"));
        assertEquals("prg-390577", CustomerAppRule.calls(since, "ZooZPaymentAPI", null).get(0).headers.get("programid"));
        assertEquals("addPaymentMethod", CustomerAppRule.calls(since, "ZooZClientPaymentAPI", null).get(0).get("command"));
        assertEquals("Payment method declined", lastToast());
        assertEquals("card declined", st.table("payments").get(st.table("payments").size() - 1).getAsJsonObject().get("status").getAsString());
        assertTrue(CustomerAppRule.calls(since, "user_api", "set_customer_purchase").isEmpty());
        assertEquals(0, new dbUtils(pop).dbGetInt("select count(*) from tbl_orders"));
    }

    /** A card that expires this month is still good: its expiry stays as typed. */
    @Test
    public void cardExpiringThisMonthIsTakenAtCheckout() {
        ActionPopUp pop = checkout(R.id.ccButton);
        String month = new java.text.SimpleDateFormat("MM/yy", java.util.Locale.getDefault()).format(new java.util.Date());
        type(pop, R.id.dateEdit, month);
        assertEquals(month, ((EditText) pop.findViewById(R.id.dateEdit)).getText().toString());
    }

    /** PayPal: the payment is opened, the device's address is looked up at the stand-in, the authorization is declined and nothing is ordered. */
    @Test
    public void checkoutByPayPalIsDeclined() {
        Store st = CustomerAppRule.backend();
        int since = st.requests().size();
        ActionPopUp pop = checkout(R.id.paypalButton);
        tap(pop, R.id.btn_ok_buy);
        CustomerAppRule.settle(30, () -> lastToast().contains("declined"));

        java.util.List<backend.Backend.Request> pay = CustomerAppRule.calls(since, "ZooZPaymentAPI", null);
        assertEquals("openPayment", pay.get(0).get("command"));
        assertEquals(1, CustomerAppRule.calls(since, "checkip", null).size());
        assertEquals("authorizePayment", pay.get(1).get("command"));
        assertTrue(pay.get(1).get("paymentMethod").contains("\"paymentMethodType\":\"PayPal\""));
        assertEquals("Payment declined", lastToast());
        assertEquals("declined", st.row("payments", "paymentToken", pay.get(1).get("paymentToken")).get("status").getAsString());
        assertTrue(CustomerAppRule.calls(since, "user_api", "set_customer_purchase").isEmpty());
        assertEquals(0, new dbUtils(pop).dbGetInt("select count(*) from tbl_orders"));
    }

    @Test
    public void rules_emptyCartThenUnverifiedCheckout() {
        extendLayouts a = openAsMember("390577", null);
        new com.biz.dataManagement.OrderObject(a); // its static store outlives an earlier test's app (a real start has none yet)
        a.btn_chart_click(null);
        ActionPopUp empty = Robolectric.buildActivity(ActionPopUp.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(text(R.string.menu_label_267), ((android.widget.TextView) empty.findViewById(R.id.nothing_here)).getText().toString());

        // Not a member yet: the sign-up panel is open; the customer shops on with "not now".
        tap(a, R.id.btn_not_now);
        openProduct(a, "Latte");
        ActionPopUp pop = addToCart(a);
        tap(pop, R.id.checkoutBtn);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals(text(R.string.required_signup), String.valueOf(shadowOf(ask).getMessage()));
        assertEquals(0, new dbUtils(a).dbGetInt("select count(*) from tbl_orders"));
    }
}
