/*
 * Displays one order read from the fragment arguments: onCreateView stores the PTOrderObject and
 * flags, then displayOrder fills the inflated order_full layout. Each text is colored from the
 * theme's color2 and each product is inflated as its own row. When a payment status other than "1"
 * is passed, displayOrder also shows a purchase button in a layout owned by the host activity.
 * onDetach undoes that change under the same condition, and onActivityResult reacts to the
 * purchase popup's result. Fields such as mainLayout, activity, myInflater and imageLoader are
 * inherited from extendBaseFragment, which this class fills before displayOrder reads them.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTOrderObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;
import java.util.Locale;

public class Order_info_Fragment extends extendBaseFragment {
    /**
     * Deserialized from the "order_data" argument; displayOrder reads every displayed value from
     * it, and the purchase popup receives it as "orderData".
     */
    public PTOrderObject responseOrder;
    /**
     * Taken from "payment_status"; null or "1" means no purchase button, and onDetach repeats
     * exactly the same test.
     */
    private String orderStatus;
    /**
     * Looked up in the host activity, not in this fragment's view, and only when the purchase
     * button is shown; onDetach relies on that same condition to know it is non-null.
     */
    private RelativeLayout cuponCodeLayout;
    /**
     * True whenever the "payment_request" argument is present with any non-null value, including
     * an empty string.
     */
    private boolean isPaymentRequest;
    /**
     * Kept so product rows can be inflated against the real parent for layout params while
     * attachToRoot stays false, since rows are added to productsWrapper by hand.
     */
    public ViewGroup localContainer;

    @Override
    public View onCreateView(LayoutInflater myInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(myInflater, container, savedInstanceState);
        View view = myInflater.inflate(R.layout.order_full, container, false);
        localContainer =container;
        this.mainLayout = view;

        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
        this.activity = (Activity) view.getContext();
        this.myInflater = myInflater;
        fillBundele();
        // Arguments are required; a fragment created without a bundle throws NullPointerException
        // on the next line.
        Bundle bundle = getArguments();
        responseOrder = (PTOrderObject) bundle.getSerializable("order_data");
        orderStatus = bundle.getString("payment_status");
        isPaymentRequest = bundle.getString("payment_request") != null;
        setMainLabel(biz_mod_mod_name);

        // All fields above must be set before displayOrder runs, because it reads responseOrder,
        // orderStatus and isPaymentRequest directly.
        showNested(false);
        hideAppBar();
        displayOrder();

        return view;
    }

    private void displayOrder() {
        // For "request" orders the shipping blocks are hidden and the due date is shown; the
        // product loop repeats this check to hide images and variations. A null order type throws
        // here.
        if (responseOrder.getOrderType().equals("request")) {
            mainLayout.findViewById(R.id.shippingWrapper).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.shippingPriceWrapper).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.dueDateWrapper).setVisibility(View.VISIBLE);
        }

        TextView teamMemberLabel = (TextView) mainLayout.findViewById(R.id.txtMainLabel);
        teamMemberLabel.setText(getResources().getString(R.string.menu_label_402));
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color. Labels use the transColor variant of color2, while values use color2 directly.
        teamMemberLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView textLabel = (TextView) mainLayout.findViewById(R.id.txtDateLabel);
        textLabel.setText(getResources().getString(R.string.menu_label_358));
        textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtDate = (TextView) mainLayout.findViewById(R.id.txtDate);
        txtDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // With a null date the view keeps the layout's default text. Otherwise the same trimmed
        // string feeds both the date and the time helpers.
        if (responseOrder.getOrderDate() != null) {
            String date_fixed = responseOrder.getOrderDate().trim();
            txtDate.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(date_fixed), appHelpers.getFormatedTimeSQL(date_fixed)));
        }

        TextView txtDueDateLabel = (TextView) mainLayout.findViewById(R.id.txtDueDateLabel);
        txtDueDateLabel.setText(getResources().getString(R.string.due_date));
        txtDueDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtDueDate = (TextView) mainLayout.findViewById(R.id.txtDueDate);
        txtDueDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        if (responseOrder.getOrderDueDate() != null) {
            String date_fixed = responseOrder.getOrderDueDate().trim();
            // The due date holds only a date, so " 00:00:00" is appended to fit the datetime form
            // the SQL date helper parses, and only the date part is shown.
            txtDueDate.setText(String.format("%s", appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", date_fixed))));
        }

        TextView txtIDLabel = (TextView) mainLayout.findViewById(R.id.txtIDLabel);
        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtID = (TextView) mainLayout.findViewById(R.id.txtID);
        txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtID.setText(responseOrder.getOrderLongID());

        TextView txtMethodLabel = (TextView) mainLayout.findViewById(R.id.txtMethodLabel);
        txtMethodLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_264)));
        txtMethodLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtMethod = (TextView) mainLayout.findViewById(R.id.txtMethod);
        txtMethod.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtMethod.setText(responseOrder.getPaymentMethodType());

        TextView txtStatusLabel = (TextView) mainLayout.findViewById(R.id.txtStatusLabel);
        txtStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_403)));
        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtStatus = (TextView) mainLayout.findViewById(R.id.txtStatus);
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtStatus.setText(responseOrder.getPaymentStatus());

        LinearLayout saparatorStatus = (LinearLayout) mainLayout.findViewById(R.id.saparator1);
        // The second argument "99" is passed through to transColor for the separator lines, and
        // the same call is used for every separator in this view.
        saparatorStatus.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));

        TextView txtShippingLabel = (TextView) mainLayout.findViewById(R.id.txtShippingLabel);
        txtShippingLabel.setText(getResources().getString(R.string.menu_label_405));
        txtShippingLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtNameLabel = (TextView) mainLayout.findViewById(R.id.txtNameLabel);
        txtNameLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_247)));
        txtNameLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtName = (TextView) mainLayout.findViewById(R.id.txtName);
        txtName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtName.setText(responseOrder.getShipName());


        TextView commentText = (TextView) mainLayout.findViewById(R.id.commentText);
        commentText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        commentText.setText(responseOrder.getComments());


        TextView txtShipLabel = (TextView) mainLayout.findViewById(R.id.txtShipLabel);
        txtShipLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_308)));
        txtShipLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtShip = (TextView) mainLayout.findViewById(R.id.txtShip);
        txtShip.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtShip.setText(responseOrder.getShipAddress1());

        // Each address part is hidden when empty so no blank line remains. The equals call makes a
        // null value throw, so every shipping field must be non-null.
        if (responseOrder.getShipAddress1().equals("")) {
            txtShip.setVisibility(View.GONE);
        }

        TextView txtShip2 = (TextView) mainLayout.findViewById(R.id.txtShip2);
        txtShip2.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtShip2.setText(responseOrder.getShipAddress2());

        if (responseOrder.getShipAddress2().equals("")) {
            txtShip2.setVisibility(View.GONE);
        }


        TextView txtCity = (TextView) mainLayout.findViewById(R.id.txtCity);
        txtCity.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtCity.setText(responseOrder.getShipCity());

        if (responseOrder.getShipCity().equals("")) {
            txtCity.setVisibility(View.GONE);
        }

        TextView txtCountry = (TextView) mainLayout.findViewById(R.id.txtCountry);
        txtCountry.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The stored country value is turned into a display name by the helper, but the emptiness
        // check below tests the raw stored value.
        txtCountry.setText(appHelpers.getCountryName(responseOrder.getShipCountry(), getContext()));

        if (responseOrder.getShipCountry().equals("")) {
            txtCountry.setVisibility(View.GONE);
        }


        TextView txtzip = (TextView) mainLayout.findViewById(R.id.txtzip);
        txtzip.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // The zip joins the country line with a ", " prefix only when a country exists. For
        // example, country "X" and zip "123" show ", 123", while an empty country shows "123". An
        // empty zip hides the view either way.
        String zipText = (responseOrder.getShipCountry().equals("")) ? "" : ", ";
        txtzip.setText(String.format("%s%s", zipText, responseOrder.getShipZip()));

        if (responseOrder.getShipZip().equals("")) {
            txtzip.setVisibility(View.GONE);
        }


        TextView txtShipStatusLabel = (TextView) mainLayout.findViewById(R.id.txtShipStatusLabel);
        txtShipStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_360)));
        txtShipStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView txtShipStatus = (TextView) mainLayout.findViewById(R.id.txtShipStatus);
        txtShipStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtShipStatus.setText(responseOrder.getOrderStatusName());

        LinearLayout saparatorShip = (LinearLayout) mainLayout.findViewById(R.id.saparator2);
        saparatorShip.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));

        LinearLayout saparatorProduct = (LinearLayout) mainLayout.findViewById(R.id.saparator3);
        saparatorProduct.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));

        TextView txtSummeryLabel = (TextView) mainLayout.findViewById(R.id.txtSummeryLabel);
        txtSummeryLabel.setText(getResources().getString(R.string.menu_label_406));
        txtSummeryLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        TextView commentLabel = (TextView) mainLayout.findViewById(R.id.txtCommentLabel);
        commentLabel.setText(getResources().getString(R.string.comments));
        commentLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        LinearLayout productsWrapper = (LinearLayout) mainLayout.findViewById(R.id.productsWrapper);

        // A new loader is created on every display and then reused by each product row below.
        imageLoader = new myImageLoader(activity);

        // Each product is a string map; one row is inflated per entry and appended in list order,
        // so an empty list leaves productsWrapper empty.
        for (int i = 0; i < responseOrder.getProducts().size(); i++) {
            View view = myInflater.inflate(R.layout.layout_order_product, localContainer, false);
            HashMap<String, String> productHashMap = responseOrder.getProducts().get(i);

            TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            txtProductName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            txtProductName.setText(productHashMap.get("tri_name"));

            TextView txtVariations = (TextView) view.findViewById(R.id.txtVariations);
            txtVariations.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            txtVariations.setText(productHashMap.get("tri_variation_values"));

            ImageView productsImage = (ImageView) view.findViewById(R.id.productsImage);
            if (responseOrder.getOrderType().equals("request")) {
                productsImage.setVisibility(View.GONE);
                txtVariations.setVisibility(View.GONE);
            } else {
                // An icon starting with "http" is loaded as a full remote image, and the view is
                // tagged with that URL. Any other value is passed with a "bizImages/<biz id>" path
                // built from the business id. A null md_icon throws for non-request orders.
                if (productHashMap.get("md_icon").startsWith("http")) {
                    productsImage.setTag(productHashMap.get("md_icon"));
                    imageLoader.DisplayLiveFullImage(productHashMap.get("md_icon"), activity, productsImage);

                } else
                    imageLoader.DisplayImage(productHashMap.get("md_icon"), activity, productsImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),43,27,true);
            }
            TextView txtQuantityLabel = (TextView) view.findViewById(R.id.txtQuantity);
            txtQuantityLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_307)));
            txtQuantityLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtQuantity = (TextView) view.findViewById(R.id.txtQuantityValue);
            txtQuantity.setText(productHashMap.get("tri_quantity"));
            txtQuantity.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            TextView totalLabel = (TextView) view.findViewById(R.id.totalUnitLabel);
            totalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));
            totalLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView totalUnitPrice = (TextView) view.findViewById(R.id.totalUnitPrice);
            // The row total is computed here as quantity times unit price rather than read from
            // the order. For example, "3" × "4.5" shows "13.50 " plus the currency. Locale.ENGLISH
            // keeps "." as the decimal separator, and non-numeric strings throw
            // NumberFormatException.
            totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", (Float.parseFloat(productHashMap.get("tri_quantity")) * Float.parseFloat(productHashMap.get("tri_price"))), responseOrder.getCurrency()));
            totalUnitPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


            LinearLayout saparatorProduct2 = (LinearLayout) view.findViewById(R.id.saparatorProduct);
            saparatorProduct2.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "99"));


            productsWrapper.addView(view);
        }


        TextView subTotalLabel = (TextView) mainLayout.findViewById(R.id.txtSubTotalLabel);
        subTotalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_315)));
        subTotalLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView subTotalPrice = (TextView) mainLayout.findViewById(R.id.txtSubTotal);
        subTotalPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Subtotal, VAT, shipping and total are parsed from the order's own strings, not
        // recomputed from the product rows above, and each is formatted to two decimals.
        subTotalPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getSubTotal()), responseOrder.getCurrency()));

        TextView vatLabel = (TextView) mainLayout.findViewById(R.id.txtVatLabel);
        vatLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));
        vatLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView vatPrice = (TextView) mainLayout.findViewById(R.id.txtVat);
        vatPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        vatPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getVat()), responseOrder.getCurrency()));

        TextView shippingPriceLabel = (TextView) mainLayout.findViewById(R.id.txtShippingPriceLabel);
        shippingPriceLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_364)));
        shippingPriceLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView shippingPrice = (TextView) mainLayout.findViewById(R.id.txtShippingPrice);
        shippingPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        shippingPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getSippingPrice()), responseOrder.getCurrency()));

        TextView AmountLabel = (TextView) mainLayout.findViewById(R.id.txtAmountLabel);
        AmountLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));
        AmountLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView AmountPrice = (TextView) mainLayout.findViewById(R.id.txtAmount);
        // Unlike the other values, the total amount uses theme color3.
        AmountPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        AmountPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(responseOrder.getTotal()), responseOrder.getCurrency()));

        // The purchase button lives in the activity-level cuponCodeLayout, so the coupon wrapper
        // is swapped out for it here and the swap is reversed in onDetach under the same
        // condition.
        if (orderStatus != null && !orderStatus.equals("1")) {
            cuponCodeLayout = (RelativeLayout) getActivity().findViewById(R.id.cuponCodeLayout);
            cuponCodeLayout.setVisibility(View.VISIBLE);
            View btnPayment = (cuponCodeLayout.findViewById(R.id.purchaseBtn));
            btnPayment.setVisibility(View.VISIBLE);
            cuponCodeLayout.findViewById(R.id.couponWrapper).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.spaceOrder).setVisibility(View.VISIBLE);
            btnPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the business does not accept payments, a dialog is shown instead of the
                    // popup.
                    if (!BizInfo.BizProperty.isAccept_payments())
                        appHelpers.installDialog(activity, false, getResources().getString(R.string.menu_label_330), getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                    else {
                        // Opens the purchase popup with the order attached, using request code 1.
                        // onActivityResult does not check the request code, only the result code.
                        Intent myIntent = new Intent(activity, ActionPopUp.class);
                        Bundle b = new Bundle();
                        b.putString("Label", getResources().getString(R.string.menu_label_240));
                        b.putString("Layout", "purchase");
                        b.putString("express", "1");

                        b.putSerializable("orderData", responseOrder);
                        myIntent.putExtras(b);
                        startActivityForResult(myIntent, 1);
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }
                }
            });
        }

        // This runs after the labels above were set, so for payment requests it overrides the date
        // and ID label texts and hides the comments block.
        if(isPaymentRequest){
            mainLayout.findViewById(R.id.commentsWrapper).setVisibility(View.GONE);
            textLabel.setText(getResources().getString(R.string.payment_date));
            txtIDLabel.setText(getResources().getString(R.string.payment_id));
        }

        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Restores the top menu buttons and app bar hidden by onResume and onCreateView.
     */
    @Override
    public void onDetach() {
        showTopMenuButtons();
        showAppBar();

        // Mirrors the condition in displayOrder, which guarantees cuponCodeLayout was assigned
        // before it is used here.
        if (orderStatus != null && !orderStatus.equals("1")) {
            cuponCodeLayout.setVisibility(View.GONE);
            View btnPayment = (cuponCodeLayout.findViewById(R.id.purchaseBtn));
            btnPayment.setVisibility(View.GONE);
            cuponCodeLayout.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on every resume, so returning from the purchase popup does not bring the
        // buttons back; onDetach shows them.
        hideTopMenuButtons();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only result code 4 with the "requestPayd" session value equal to "1" acts. In that case the
     * personal zone list is refreshed if that fragment exists, and then the app navigates back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //--- on purchase successful
        if (resultCode == 4)
            if (appHelpers.getSession("requestPayd", getActivity()).equals("1")) {
                // The fragment tagged "PersonalZone" must be a PersonalZone_Fragment for this
                // cast; if it is not in the manager, the result is null and only the navigation
                // back happens.
                PersonalZone_Fragment currFragment = (PersonalZone_Fragment) getActivity().getSupportFragmentManager().findFragmentByTag("PersonalZone");
                if (currFragment != null)
                    currFragment.updateListAfterPurchase();

                ((extendLayouts) getActivity()).globalGoBack(true);
            }
    }
}
