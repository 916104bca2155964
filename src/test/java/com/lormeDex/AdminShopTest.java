/*
 * Robolectric tests drive the admin app's shop screens for the cafe business by tapping and
 * typing, then check the backend requests and what the customer side shows. Each test starts from
 * cafe() and takes mark() just before the action under test. calls(since, name) then counts only
 * requests made after that point, so requests sent while the screens opened are not counted.
 * settle is given either a condition to wait for or one that is never true, so queued work can run
 * before the next tap or assertion. customerProducts reads the shop through appApi.get_levels, so
 * a saved product is checked from the customer's side.
 */
package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static com.lormeDex.AdminScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import devTools.appApi;

/**
 * ResLoaderShadow lets framework drawables named by class inflate under the admin Resources
 * wrapper; the two AdminScreens shadows cover the tab host and its specs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ResLoaderShadow.class, AdminScreens.RealTabHost.class, AdminScreens.RealTabSpec.class})
public class AdminShopTest {

    // Appends each level header that appApi.get_levels returns, each followed by ';', so two
    // levels give "Latte;Carrot cake;". The same string serves as both the contains target and the
    // failure message. 390577 and "9" are the ids the customer side opens in
    // categoryAndItsProductsReachTheShop.
    private static String customerProducts() throws Exception {
        StringBuilder names = new StringBuilder();
        for (PTBizLevelData p : appApi.get_levels("390577", "9", "1", "0", "", "", RuntimeEnvironment.getApplication())) names.append(p.getLd_header()).append(';');
        return names.toString();
    }

    /** The owner adds a product, then an option with one value (an empty option name is refused); the customer shop lists the product. */
    @Test
    public void addedProductAndItsOptionReachTheShop() throws Exception {
        MyApp app = cafe();
        ProductsFragment list = show(app, ProductsFragment.class, null);
        // Latte must already be listed, which proves the fixture's products loaded before anything
        // is added.
        assertTrue(texts(list.getView()).toString(), texts(list.getView()).contains("Latte"));
        add(app);
        ProductFragment form = await(app, ProductFragment.class);
        // Requests are counted from here, so loads made while the list and form opened are left
        // out.
        int since = mark();
        type(form, "md_head", "Carrot cake");
        type(form, "md_price", "4.5");
        ((SwitchCompat) form.getView().findViewWithTag("md_visible")).setChecked(true);
        save(form);
        // Exactly one save request; two would mean the save ran twice.
        assertEquals(1, calls(since, "setProductDetails").size());
        // This is read through the customer API, not the admin list, so it proves that the product
        // marked visible reaches customers.
        assertTrue(customerProducts(), customerProducts().contains("Carrot cake"));

        // The popup's views are looked up on the activity, not the form, because the popup is not
        // inside the fragment's view.
        form.getView().findViewById(R.id.addNewInnerLayout).performClick();
        settle(3, () -> false);
        ((EditText) app.findViewById(R.id.attributeName)).setText("Size");
        // This adds a value row whose name is still empty, so the OK below must be refused with
        // the fill_required_fields toast.
        app.findViewById(R.id.addNewAttribute).performClick();
        app.findViewById(R.id.btnOkPopUp).performClick();
        assertEquals(string(R.string.fill_required_fields), toast());
        ((EditText) app.findViewById(R.id.optionsList).findViewById(R.id.propertyName)).setText("Large");
        app.findViewById(R.id.btnOkPopUp).performClick();
        // The first wait ends once saveAttributes appears. The settle that follows never ends
        // early, so a second save would have time to arrive and fail the size check.
        settle(20, () -> !calls(since, "saveAttributes").isEmpty());
        settle(3, () -> false);
        assertEquals(1, calls(since, "saveAttributes").size());
        // The new value travels in the request's "data" field.
        assertTrue(calls(since, "saveAttributes").get(0).get("data").contains("Large"));

        // Reopened after a refused OK (an empty new value), the option still has its value.
        row((android.support.v7.widget.RecyclerView) form.getView().findViewById(R.id.listDates), "Size").performClick();
        settle(3, () -> false);
        // This adds an empty row to the reopened option and presses OK, which is refused.
        // closePopUp then leaves without saving.
        app.findViewById(R.id.addNewAttribute).performClick();
        app.findViewById(R.id.btnOkPopUp).performClick();
        app.closePopUp();
        settle(3, () -> false);
        row((android.support.v7.widget.RecyclerView) form.getView().findViewById(R.id.listDates), "Size").performClick();
        settle(3, () -> false);
        // Reopened once more, the popup has only the one saved value ("Large"); the refused empty
        // row was not kept.
        assertEquals(1, ((android.view.ViewGroup) app.findViewById(R.id.optionsList)).getChildCount());
    }

    /** The owner adds a category, shown with its labelled active switch, and links a product of another category to it; the customer's drawer has it and lists the product under it. */
    @Test
    public void categoryAndItsProductsReachTheShop() throws Exception {
        MyApp app = cafe();
        // Categories are reached through the edit hub, as the owner reaches them, not by showing
        // the fragment directly.
        com.jaltaTix.CustomerAppRule.tap(screen(app).getView().findViewById(R.id.editApp));
        com.jaltaTix.CustomerAppRule.tap(find(await(app, EditFragment.class).getView(), string(R.string.admin_hub_product_categories)));
        CategoryProductFragment list = await(app, CategoryProductFragment.class);
        assertTrue(texts(list.getView()).toString(), texts(list.getView()).contains("Hot drinks"));
        add(app);
        EditCategoryFragment form = await(app, EditCategoryFragment.class);
        int since = mark();
        type(form, "name", "Seasonal");
        save(form);
        // After the save the list fragment is awaited and fetched again before the new row is read
        // from it.
        list = await(app, CategoryProductFragment.class);
        assertEquals(1, calls(since, "editCategory").size());
        View seasonal = row((android.support.v7.widget.RecyclerView) list.getView().findViewById(R.id.listBtnList), "Seasonal");
        // Full opacity (alpha 1) together with the row_active label shows that a new category
        // starts active.
        assertEquals(1f, seasonal.findViewById(R.id.contentLayout).getAlpha(), 0f);
        assertTrue(texts(seasonal).toString(), texts(seasonal).contains(string(R.string.row_active)));
        com.jaltaTix.CustomerAppRule.tap(seasonal.findViewById(R.id.textViewOptions));
        settle(3, () -> false);
        tapPopup(string(R.string.menu_connect));
        ConnectProdToCategoryFragment connect = await(app, ConnectProdToCategoryFragment.class);
        View product = row((android.support.v7.widget.RecyclerView) connect.getView().findViewById(R.id.listBtnList), "Cheesecake");
        // Tapping Cheesecake's isActive view links that product to Seasonal.
        com.jaltaTix.CustomerAppRule.tap(product.findViewById(R.id.isActive));
        com.jaltaTix.CustomerAppRule.tap(connect.getView().findViewById(R.id.btn_save_form));
        settle(20, () -> !calls(since, "saveCategoryProduct").isEmpty());
        settle(3, () -> false);
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the admin app's, before the customer's
        com.jaltaTix.extendLayouts customer = com.jaltaTix.CustomerAppRule.visit("390577");
        com.jaltaTix.CustomerAppRule.openScreen(customer, com.jaltaTix.MobileShop_Fragment.class, "9", "Shop");
        com.jaltaTix.CustomerAppRule.tap(customer.findViewById(R.id.categoriesLabel));
        // The drawer's category rows arrive later, so the wait allows up to 10 rounds for Seasonal
        // to appear.
        settle(10, () -> find(customer.findViewById(R.id.rightDrawer), "Seasonal") != null);
        com.jaltaTix.CustomerAppRule.tap(find(customer.findViewById(R.id.rightDrawer), "Seasonal"));
        com.jaltaTix.Products_Fragment products = com.jaltaTix.CustomerAppRule.await(customer, com.jaltaTix.Products_Fragment.class);
        settle(6, () -> false);
        com.jaltaTix.CustomerAppRule.swipeUp(customer);
        assertTrue(texts(products.getView()).toString(), texts(products.getView()).contains("Cheesecake"));
    }

    /** The owner changes an order's shipping status in its popup. */
    @Test
    public void orderStatusIsChanged() {
        MyApp app = cafe();
        ShopOrdersFragment list = show(app, ShopOrdersFragment.class, null);
        int since = mark();
        // findViewById returns the first match, so this opens the first order's options.
        list.getView().findViewById(R.id.textViewOptions).performClick();
        settle(3, () -> false);
        tapPopup(string(R.string.edit_shipping));
        RadioGroup group = (RadioGroup) app.findViewById(R.id.radioGroupBox);
        // The third radio (index 2) is chosen, and the request is expected to carry status "3".
        group.getChildAt(2).performClick();
        app.findViewById(R.id.btnOkPopUp).performClick();
        settle(20, () -> !calls(since, "setOrderStatus").isEmpty());
        assertEquals("3", calls(since, "setOrderStatus").get(0).get("status"));
    }
}
