/*
 * Builds JSON request bodies for a payment flow from a PTOrderObject: getOpenPaymentData opens a
 * payment session with invoice, items, shipping and customer details, getMakeSaleData charges or
 * authorizes with the chosen payment method, and getSetPurchaseData packs the finished transaction
 * for posting. All three are static, share no state, and return an empty string instead of
 * throwing when anything fails, so callers must check for "" before sending.
 */
package com.models;

import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.global.TalnonorApplication;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class zoozManager {

    /**
     * Result nests as command openPayment, paymentDetails holding amount, currencyCode, invoice
     * and user, and customerDetails holding login id and name.
     */
    public static String getOpenPaymentData(PTOrderObject orderData,String customerName){
        try {
            // build invoice
            JSONObject invoice = new JSONObject();
            invoice.put("number",orderData.getInvoiceID());
            invoice.put("additionalDetails",orderData.getInvoiceAditionalData());

            // build items array
            invoice.put("items",fillItems(orderData.getProductsObject()));

            // build shipping details
            if (!orderData.getSippingPrice().equals("0")){
                // Added unless the shipping price equals the string "0"; a price of "0.00" still
                // adds a shippingDetails block.
                JSONObject shipping_details = new JSONObject();
                shipping_details.put("amount", orderData.getSippingPrice());
                shipping_details.put("method", orderData.getShippingTypeName());
                invoice.put("shippingDetails", shipping_details);
            }

            // build user
            JSONObject user = new JSONObject();
            // firstName comes from the order; the customerName parameter is used only for
            // customerLoginName below.
            user.put("firstName", orderData.getCustName());
            user.put("additionalDetails", orderData.getAdditionalDetails());

            // build payment details object
            JSONObject payment_details = new JSONObject();
            payment_details.put("amount", orderData.getTotal());
            payment_details.put("currencyCode", orderData.getCurrency());
            payment_details.put("invoice", invoice);
            payment_details.put("user", user);

            //build customer details
            JSONObject customer_details = new JSONObject();
            customer_details.put("customerLoginID", orderData.getCustOrBizId());
            // Both patterns are regexes matching a backslash before a quote, so Sam\'s becomes
            // Sam's and \"Sam\" becomes "Sam".
            customer_details.put("customerLoginName", customerName.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            // main json object to be returned
            JSONObject retJson = new JSONObject();
            retJson.put("command", "openPayment");
            retJson.put("paymentDetails", payment_details);
            retJson.put("customerDetails", customer_details);

            return retJson.toString();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached only after an exception above.
        return "";
    }


    /**
     * Branches three times on the same exact, case-sensitive "CreditCard" test, so the details,
     * method and command blocks always follow the same branch.
     */
    public static String getMakeSaleData(PTOrderObject orderData,String bizid){
        try {
            JSONObject paymentMethodDetails = new JSONObject();
            if (orderData.getPaymentMethodType().equals("CreditCard")) {
                // Card payments carry the CVV with an empty redirect URL and 3-D Secure
                // authorization off.
                paymentMethodDetails.put("cvvNumber", orderData.getCvv());
                paymentMethodDetails.put("redirectUrl", "");
                paymentMethodDetails.put("authorize3DSecure", false);
            }
            else{
                // Other methods get a return URL on the session server, for example bizid 12 and
                // token abc give .../checkout/verify_sale.php?bizid=12&pytoken=abc.
                paymentMethodDetails.put("redirectUrl", String.format("%s/checkout/verify_sale.php?bizid=%s&pytoken=%s",
                        appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),bizid,orderData.getPaymentToken()));
                paymentMethodDetails.put("allowPayPalCreditCardPayment", true);
            }

            JSONObject paymentMethod = new JSONObject();
            if (orderData.getPaymentMethodType().equals("CreditCard")) {
                paymentMethod.put("paymentMethodToken", orderData.getPaymentMethodToken());
                paymentMethod.put("paymentMethodType", orderData.getPaymentMethodType());
                paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
            }
            else{
                // Non-card methods send no paymentMethodToken, only the type and details.
                paymentMethod.put("paymentMethodType", orderData.getPaymentMethodType());
                paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
            }

            JSONObject finalJson = new JSONObject();
            if(orderData.getPaymentMethodType().equals("CreditCard")) {
                // A card charge uses command sale and also sends the client IP address.
                finalJson.put("command", "sale");
                finalJson.put("paymentToken", orderData.getPaymentToken());
                finalJson.put("ipAddress", orderData.getIp());
                finalJson.put("paymentMethod", paymentMethod);
            }
            else{
                // Other methods use authorizePayment and send no IP address.
                finalJson.put("command", "authorizePayment");
                finalJson.put("paymentToken", orderData.getPaymentToken());
                finalJson.put("paymentMethod", paymentMethod);
            }

            return finalJson.toString();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Flat object of the completed transaction, including the CVV and last four card digits, for
     * posting back to the server.
     */
    public static String getSetPurchaseData(PTOrderObject orderData){
        try {
            JSONObject purchaseJson = new JSONObject();
            purchaseJson.put("invoiceID", orderData.getInvoiceID());
            purchaseJson.put("processorReferenceId", orderData.getProcessorReferenceId());
            purchaseJson.put("captureCode", orderData.getCaptureCode());
            purchaseJson.put("reconciliationId", orderData.getReconciliationId());
            purchaseJson.put("paymentMethodToken", orderData.getPaymentMethodToken());
            purchaseJson.put("paymentMethodType", orderData.getPaymentMethodType());
            purchaseJson.put("cvvNumber", orderData.getCvv());
            purchaseJson.put("ipAddress", orderData.getIp());
            purchaseJson.put("amount", orderData.getTotal());
            purchaseJson.put("currency", orderData.getCurrency());
            purchaseJson.put("ufullname", orderData.getCustName());
            purchaseJson.put("uEmail", orderData.getCustEmail());
            purchaseJson.put("lastFourDigits", orderData.getPaymentMethodLast4Digits());
            purchaseJson.put("paymentToken", orderData.getPaymentToken());

            // Encoded with the same userData.getPostStringJson call used for the loyalty saves.
            return userData.getPostStringJson(purchaseJson, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * One item per product in list order, and an empty list gives an empty array; a JSONException
     * on one field leaves that item with the fields put before it, and it is still appended.
     */
    private static JSONArray fillItems(ArrayList<PTProductObject> products){
        JSONArray items = new JSONArray();
        for (int i = 0; i < products.size(); i++) {
            PTProductObject product = products.get(i);
            JSONObject item = new JSONObject();
            try {
                item.put("name", product.getProductName());
                item.put("quantity", product.getQuantity());
                item.put("totalPrice", product.getTotalPrice());
                item.put("price", product.getPrice());
                item.put("item_id", product.getItem_id());
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            items.put(item);
        }

        return items;
    }
}
