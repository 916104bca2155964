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

/** J10 mobile shop and J11 cart and checkout, on Corner Cafe (390577) for its customer 3001. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /** The shop front, then the featured product's page. */
    private Info_Fragment openProduct(extendLayouts a, String name) {
        MobileShop_Fragment shop = CustomerAppRule.openScreen(a, MobileShop_Fragment.class, "9", "Shop");
        TwoWayGridView featured = shop.getView().findViewById(R.id.featuredSlider);
        int pos = -1;
        for (int i = 0; i < featured.getAdapter().getCount(); i++)
            if (CustomerAppRule.texts(featured.getAdapter().getView(i, null, featured)).contains(name)) pos = i;
        assertTrue(name + " not featured", pos >= 0);
        featured.performItemClick(featured.getAdapter().getView(pos, null, featured), pos, pos);
        return CustomerAppRule.await(a, Info_Fragment.class);
    }

    /** Adds the product to the cart; the cart animation ends by opening the checkout. */
    private ActionPopUp addToCart(extendLayouts a) {
        click(a, R.id.floatingButtonIcon);
        CustomerAppRule.settle(10, () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(ActionPopUp.class.getName(), checkout.getComponent().getClassName());
        ActionPopUp pop = Robolectric.buildActivity(ActionPopUp.class, checkout).setup().get();
        CustomerAppRule.settle(6, () -> false);
        return pop;
    }

    @Test
    public void j10_browseProductAndAddToCart() {
        extendLayouts a = openAsMember("390577", "3001");
        Info_Fragment product = openProduct(a, "Latte");
        assertTrue(CustomerAppRule.texts(product.getView()).contains("Latte"));
        addToCart(a);
        assertEquals(1, new dbUtils(a).dbGetInt("select count(*) from tbl_cart where cart_order_id=0"));
    }

    @Test
    public void j10_searchListsMatchingProducts() {
        extendLayouts a = openAsMember("390577", "3001");
        CustomerAppRule.openScreen(a, MobileShop_Fragment.class, "9", "Shop");
        EditText search = a.findViewById(R.id.editTextSearch);
        search.setText("chee");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Products_Fragment found = CustomerAppRule.await(a, Products_Fragment.class);
        CustomerAppRule.settle(6, () -> false);
        assertTrue(CustomerAppRule.texts(found.getView()).contains("Cheesecake"));
        assertFalse(CustomerAppRule.texts(found.getView()).contains("Latte"));
    }

    @Test
    public void j11_checkoutPaysCash() {
        Store st = CustomerAppRule.backend();
        extendLayouts a = openAsMember("390577", "3001");
        openProduct(a, "Latte");
        ActionPopUp pop = addToCart(a);
        click(pop, R.id.checkoutBtn);
        click(pop, R.id.cashButton);
        ((CheckBox) pop.findViewById(R.id.termsCheckBox)).setChecked(true);
        int since = st.requests().size();
        click(pop, R.id.btn_ok_buy);
        CustomerAppRule.settle(20, () -> !CustomerAppRule.calls(since, "user_api", "set_customer_purchase").isEmpty());
        CustomerAppRule.settle(4, () -> false);

        assertEquals("Cash", CustomerAppRule.calls(since, "user_api", "set_customer_purchase").get(0).get("paymentMethodType"));
        assertTrue(CustomerAppRule.texts(pop.getWindow().getDecorView()).contains(text(R.string.menu_label_261)));
        assertEquals(0, new dbUtils(a).dbGetInt("select count(*) from tbl_cart where cart_order_id=0"));
        assertEquals(1, new dbUtils(a).dbGetInt("select count(*) from tbl_orders"));
    }

    @Test
    public void j11_rules_emptyCartThenUnverifiedCheckout() {
        extendLayouts a = openAsMember("390577", null);
        a.btn_chart_click(null);
        ActionPopUp empty = Robolectric.buildActivity(ActionPopUp.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(text(R.string.menu_label_267), ((android.widget.TextView) empty.findViewById(R.id.nothing_here)).getText().toString());

        openProduct(a, "Latte");
        ActionPopUp pop = addToCart(a);
        click(pop, R.id.checkoutBtn);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals(text(R.string.required_signup), String.valueOf(shadowOf(ask).getMessage()));
        assertEquals(0, new dbUtils(a).dbGetInt("select count(*) from tbl_orders"));
    }
}
