/*
 * Shows one order read-only for an admin: header details, shipping address, one row per ordered
 * product with its attributes and line total, and the money summary. onCreateView inflates the
 * layout, reads the serialized order from the "order_data" argument and calls displayOrder, which
 * fills every view from that order in one pass. displayOrder inflates product and attribute rows
 * with the inflater saved in onCreateView, so it has to run after that field is set. Once the
 * screen is built, the scroll callback only toggles the shade, depending on whether the scroll
 * view sits at the top.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTOrderObject;
import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;
import java.util.Locale;

import ui.objects.ScrollViewExt;

public class Order_info_Fragment extends extendAdminFragment implements ScrollViewListener {
    /**
     * The order on screen, set once in onCreateView; displayOrder reads every value it shows from
     * here.
     */
    public PTOrderObject responseOrder;
    /**
     * Passed as the parent when inflating product and attribute rows with attachToRoot false, so
     * rows are not attached through it and are added to their wrappers explicitly.
     */
    public ViewGroup localContainer;
    /**
     * Same view as this.view; every lookup in displayOrder goes through it.
     */
    View mainLayout;



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Base setup runs first; this.view is then replaced by this fragment's own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        this.view = inflater.inflate(R.layout.admin_order_full, container, false);

        this.myViewGroup = container;
        this.mainLayout = view;
        // Kept so displayOrder can inflate the per-product and per-attribute rows.
        this.myInflater =inflater;

        Bundle getData = getArguments();

        // The order must be present under this key, because displayOrder dereferences it for every
        // field.
        responseOrder = (PTOrderObject) getData.getSerializable("order_data");

        // Fill the views before attaching the scroll listener, so the first scroll callback sees a
        // complete layout.
        displayOrder();
        ((ScrollViewExt) this.view.findViewById(R.id.mainScroll)).setScrollViewListener(this);



        return view;
    }


    private void displayOrder()
    {
        //order details.
        TextView txtMainLabel = (TextView) mainLayout.findViewById(R.id.txtMainLabel);
        txtMainLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtDateLabel = (TextView) mainLayout.findViewById(R.id.txtDateLabel);
        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtDate = (TextView) mainLayout.findViewById(R.id.txtDate);
        txtDate.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // With no date the view keeps whatever text the layout gives it; otherwise the trimmed SQL
        // value is shown as formatted date, a space, then formatted time.
        if (responseOrder.getOrderDate() != null) {
            String fullDate = responseOrder.getOrderDate().trim();
            txtDate.setText(String.format("%s %s",appHelpers.getFormatedDateSQL(fullDate),appHelpers.getFormatedTimeSQL(fullDate)));
        }

        TextView txtIDLabel = (TextView) mainLayout.findViewById(R.id.txtIDLabel);
        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        TextView txtID = (TextView) mainLayout.findViewById(R.id.txtID);
        txtID.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtID.setText(responseOrder.getOrderLongID());

        TextView txtMethodLabel = (TextView) mainLayout.findViewById(R.id.txtMethodLabel);
        // Labels from resources get a trailing colon added here, e.g. a label "Method" becomes
        // "Method:".
        txtMethodLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_264)));
        txtMethodLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtMethod = (TextView) mainLayout.findViewById(R.id.txtMethod);
        txtMethod.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtMethod.setText(responseOrder.getPaymentMethodType());


        TextView txtStatusLabel = (TextView) mainLayout.findViewById(R.id.txtStatusLabel);
        txtStatusLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_403)));
        txtStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtStatus = (TextView) mainLayout.findViewById(R.id.txtStatus);
        txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtStatus.setText(responseOrder.getPaymentStatus());

        //shipping details.
        TextView txtShippingLabel = (TextView) mainLayout.findViewById(R.id.txtShippingLabel);
        txtShippingLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtNameLabel = (TextView) mainLayout.findViewById(R.id.txtNameLabel);
        txtNameLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_247)));
        txtNameLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtName = (TextView) mainLayout.findViewById(R.id.txtName);
        txtName.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtName.setText(responseOrder.getShipName());


        TextView txtShipLabel = (TextView) mainLayout.findViewById(R.id.txtShipLabel);
        txtShipLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_308)));
        txtShipLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtShip = (TextView) mainLayout.findViewById(R.id.txtShip);
        txtShip.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShip.setText(responseOrder.getShipAddress1());
        // An empty address line is hidden rather than left as a blank row; the same rule applies
        // to the second line, city, country and zip below.
        if (responseOrder.getShipAddress1().equals("")) {txtShip.setVisibility(View.GONE);}

        TextView txtShip2 = (TextView) mainLayout.findViewById(R.id.txtShip2);
        txtShip2.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShip2.setText(responseOrder.getShipAddress2());
        if (responseOrder.getShipAddress2().equals("")) {txtShip2.setVisibility(View.GONE);}

        TextView txtCity = (TextView) mainLayout.findViewById(R.id.txtCity);
        txtCity.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtCity.setText(responseOrder.getShipCity());
        if (responseOrder.getShipCity().equals("")) {txtCity.setVisibility(View.GONE);}
     
        TextView txtCountry = (TextView) mainLayout.findViewById(R.id.txtCountry);
        txtCountry.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The stored country value is turned into a display name by the helper; the emptiness
        // check below still tests the raw stored value.
        txtCountry.setText(appHelpers.getCountryName(responseOrder.getShipCountry(),getContext()));
        if (responseOrder.getShipCountry().equals("")) {txtCountry.setVisibility(View.GONE);}

        TextView txtZip = (TextView) mainLayout.findViewById(R.id.txtzip);
        txtZip.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The zip is prefixed with ", " only when a country is present, e.g. country set and zip
        // "12345" gives ", 12345", no country gives "12345".
        String separator = responseOrder.getShipCountry().equals("") ? "" : ", ";
        txtZip.setText(String.format("%s%s", separator, responseOrder.getShipZip()));
        if (responseOrder.getShipZip().equals("")) {txtZip.setVisibility(View.GONE);}



        TextView txtShipStatusLabel = (TextView) mainLayout.findViewById(R.id.txtShipStatusLabel);
        txtShipStatusLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_360)));
        txtShipStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtShipStatus = (TextView) mainLayout.findViewById(R.id.txtShipStatus);
        txtShipStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShipStatus.setText(responseOrder.getOrderStatusName());

        TextView txtNotes = (TextView) mainLayout.findViewById(R.id.txtNotes);
        // Notes keep the layout's text colour; only their text is set.
        txtNotes.setText(responseOrder.getComments());


        //summery
        TextView txtSummeryLabel = (TextView) mainLayout.findViewById(R.id.txtSummeryLabel);
        txtSummeryLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        LinearLayout productsWrapper =  (LinearLayout) mainLayout.findViewById(R.id.productsWrapper);




        //display products
        imageLoader= new myImageLoader(getActivity());
        // One row per product; each product is a map of string fields keyed by the order's field
        // names.
        for (int i=0;i<responseOrder.getProducts().size(); i++) {
            // Each product gets a fresh row from the product layout, filled below and appended to
            // productsWrapper.
            View productLayouOne = myInflater.inflate(R.layout.admin_layout_order_product, localContainer, false);
            HashMap<String, String> prod = (HashMap) responseOrder.getProducts().get(i);

            ImageView itemImage = (ImageView) productLayouOne.findViewById(R.id.productsImage);
            // product image
            if (prod.get("md_icon").startsWith("http") )
            {
                itemImage.setTag(prod.get("md_icon"));
                imageLoader.DisplayLiveFullImage(prod.get("md_icon"),getActivity(),itemImage);
            } else {
                imageLoader.DisplayImage(prod.get("md_icon"), getActivity(), itemImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 43, 27, true);
            }

            // product name
            TextView txtProductName =  (TextView) productLayouOne.findViewById(R.id.txtProductName);
            txtProductName.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            txtProductName.setText(prod.get("tri_name"));

            // attributes
            LinearLayout attributeLayout = (LinearLayout) productLayouOne.findViewById(R.id.attributeLayout);
            // Variations arrive as comma-separated "name:value" pairs; a piece without exactly one
            // colon, such as "a:b:c" or "x", is skipped. Example: "color:red, size: L" gives rows
            // "Color: red" and "Size: L".
            String[] attrList = prod.get("tri_variation_values").split(",");
            for(String line : attrList){
                String[] valuesRows = line.split(":");
                if(valuesRows.length == 2){
                    View attributeElement = myInflater.inflate(R.layout.admin_attribute_element, localContainer, false);

                    TextView txtLabel = (TextView) attributeElement.findViewById(R.id.txtLabel);
                    TextView txtValue = (TextView) attributeElement.findViewById(R.id.txtValue);

                    String name = valuesRows[0].trim();
                    // Upper-cases only the first character of the name, which needs at least one
                    // character after trimming.
                    name = name.substring(0, 1).toUpperCase() + name.substring(1);
                    String value = valuesRows[1].trim();

                    txtLabel.setText(String.format("%s:", name));
                    txtValue.setText(value);

                    attributeLayout.addView(attributeElement);
                }
            }

            // quantity
            TextView txtQuantity =  (TextView) productLayouOne.findViewById(R.id.txtQuantity);

            TextView txtQuantityValue =  (TextView) productLayouOne.findViewById(R.id.txtQuantityValue);
            // Quantity is shown exactly as stored; it is also parsed as a number below.
            txtQuantityValue.setText(prod.get("tri_quantity"));

            TextView totalUnitLabel =  (TextView) productLayouOne.findViewById(R.id.totalUnitLabel);
            totalUnitLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));

            TextView totalUnitPrice =  (TextView) productLayouOne.findViewById(R.id.totalUnitPrice);
            // Line total is quantity times unit price in float, e.g. "3" and "2.50" give 7.50,
            // shown as "7.50" plus the currency; both fields must parse as numbers.
            float originalPrice = Float.parseFloat(prod.get("tri_quantity")) * Float.parseFloat(prod.get("tri_price"));
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
            totalUnitPrice.setText(String.format(Locale.ENGLISH,"%.2f %s", originalPrice, responseOrder.getCurrency()));

            final LinearLayout seperator = (LinearLayout) productLayouOne.findViewById(R.id.saparatorProduct);
            // Colours the divider row that ends each product block.
            seperator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminFormBorder));
            productsWrapper.addView(productLayouOne);
        }

        TextView txtSubTotalLabel =  (TextView) mainLayout.findViewById(R.id.txtSubTotalLabel);
        txtSubTotalLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_315)));
        txtSubTotalLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        TextView txtSubTotal =  (TextView) mainLayout.findViewById(R.id.txtSubTotal);
        txtSubTotal.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // Summary amounts come straight from the order's own fields, not from the line totals
        // above; each is parsed and reshown with two decimals and the currency.
        float price = Float.parseFloat(responseOrder.getSubTotal());
        txtSubTotal.setText(String.format(Locale.ENGLISH,"%.2f %s",price, responseOrder.getCurrency()));


        TextView txtVatLabel =  (TextView) mainLayout.findViewById(R.id.txtVatLabel);
        txtVatLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_242)));
        txtVatLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        TextView txtVat =  (TextView) mainLayout.findViewById(R.id.txtVat);
        txtVat.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The same price variable is reused for each summary amount in turn.
        price = Float.parseFloat(responseOrder.getVat());
        txtVat.setText(String.format(Locale.ENGLISH,"%.2f %s",price, responseOrder.getCurrency()));

        TextView txtShippingPriceLabel =  (TextView) mainLayout.findViewById(R.id.txtShippingPriceLabel);
        txtShippingPriceLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_364)));
        txtShippingPriceLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        TextView txtShippingPrice =  (TextView) mainLayout.findViewById(R.id.txtShippingPrice);
        txtShippingPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        price = Float.parseFloat(responseOrder.getSippingPrice());
        txtShippingPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",price, responseOrder.getCurrency()));

        TextView txtTotalLabel =  (TextView) mainLayout.findViewById(R.id.txtAmountLabel);
        txtTotalLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_243)));
        txtTotalLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        TextView txtTotal =  (TextView) mainLayout.findViewById(R.id.txtAmount);
        txtTotal.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        price = Float.parseFloat(responseOrder.getTotal());
        txtTotal.setText(String.format(Locale.ENGLISH,"%.2f %s",price, responseOrder.getCurrency()));

    }





    @Override
    public void onDetach() {

        super.onDetach();
    }


    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Logs the new and old scroll offsets on every scroll event.
        Log.i("Scroll view: ",String.format("%s, %s, %s, %s",x,y,oldx, oldy));
        // The shade is hidden only at the very top (y == 0) and shown at any other offset.
        if (y == 0 )
            hideShade();
        else
            displayShade();
        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Pixels of the last child still below the visible area; zero once the view is scrolled to
        // the end.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
    }
}
