/*
 * Holds one order's identifiers, dates and status, amounts, payment-method and processor
 * references, customer and shipping details, and its products in three separate forms. Every
 * member is a one-line getter or setter that stores or returns the value unchanged, so nothing
 * here keeps the totals, the statuses or the three product forms consistent with each other;
 * whoever fills the object must do that. Because it is Serializable and no field is transient,
 * every value, including the payment tokens and cvv, is written when an instance is serialized.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Suppresses the unused-declaration inspection and the notice that the suppression may be
 * redundant.
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantSuppression"})
public class PTOrderObject implements Serializable {

    // Three separate order ids are kept; none is derived from another, so each must be set on its
    // own.
    private String orderID                      = "";
    private String orderServerID                = "";
    private String orderLongID                  = "";
    // Dates are plain strings in whatever format the caller supplies; nothing here parses, orders
    // or compares them.
    private String orderDate                    = "";
    private String orderDueDate                 = "";
    // orderStatus and orderStatusName are independent, so changing one through its setter leaves
    // the other as it was.
    private String orderStatus                  = "";
    private String orderStatusName              = "";
    private String orderTitle                   = "";
    // orderType is the only order field with a non-empty text default, "eCommerce"; the other
    // descriptive fields start empty.
    private String orderType                    = "eCommerce";
    private String lastStatusDate               = "";
    // Money values are strings, and SubTotal, vat and Total are not computed from each other or
    // from the products, so a changed line item needs all three updated by the caller.
    private String SubTotal                     = "";
    private String vat                          = "";
    private String Total                        = "";
    private String Currency                     = "";
    private String paymentMethodType            = "";
    private String paymentMethodToken           = "";
    private String paymentToken                 = "";
    private String cvv                          = "";
    // The last-four-digits field is separate from the tokens; nothing here derives one from the
    // other.
    private String paymentMethodLast4Digits      = "";
    private String paymentStatus                = "";
    // paymentStatusId defaults to "0" while paymentStatus defaults to empty; the two are set
    // separately.
    private String paymentStatusId              = "0";
    private String CustOrBizId                  = "";
    private String CustName                     = "";
    private String CustEmail                    = "";
    private String CustPhone                    = "";
    private String ShipName                     = "";
    private String ShipAddress1                 = "";
    private String ShipAddress2                 = "";
    private String ShipCity                     = "";
    private String ShipZip                      = "";
    private String ShipState                    = "";
    private String ShipCountry                  = "";
    private String ShipPhone                    = "";
    private String comments                     = "";
    // SippingPrice defaults to "0" rather than empty, so Double.parseDouble on an untouched order
    // gives 0.0 instead of throwing NumberFormatException.
    private String SippingPrice                 = "0";
    private String ShippingTypeID				= "";
    private String ShippingTypeName				= "";
    private String ShippingTypeDays				= "";
    // productsAsString, products and productsObject are three unlinked forms of the product list;
    // setting one leaves the others unchanged.
    private String productsAsString				= "";
    // Starts as null, not empty, so callers must null-check getProducts before iterating.
    private ArrayList<HashMap<String, String>> products	= null;
    private String additionalDetails            = "";
    private String invoiceID                    = "";
    private String invoiceAditionalData         = "";
    private String processorReferenceId         = "";
    private String captureCode                  = "";
    private String reconciliationId             = "";
    // Stored as given, with no format check.
    private String ip                           = "";

    // Also null until set; serializing an instance that holds this list needs PTProductObject to
    // be serializable as well.
    private ArrayList<PTProductObject> productsObject = null;

    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getOrderTitle() { return orderTitle; }
    public void setOrderTitle(String orderTitle) { this.orderTitle = orderTitle; }
    public String getOrderDueDate() { return orderDueDate; }
    public void setOrderDueDate(String orderDueDate) { this.orderDueDate = orderDueDate; }
    public String getProcessorReferenceId() { return processorReferenceId; }
    public void setProcessorReferenceId(String processorReferenceId) { this.processorReferenceId = processorReferenceId; }
    public String getPaymentStatusId() { return paymentStatusId; }
    public void setPaymentStatusId(String paymentStatusId) { this.paymentStatusId = paymentStatusId; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public String getCaptureCode() { return captureCode; }
    public void setCaptureCode(String captureCode) { this.captureCode = captureCode; }
    public String getReconciliationId() { return reconciliationId; }
    public void setReconciliationId(String reconciliationId) { this.reconciliationId = reconciliationId; }
    public String getInvoiceID() { return invoiceID; }
    public void setInvoiceID(String invoiceID) { this.invoiceID = invoiceID; }
    public String getInvoiceAditionalData() { return invoiceAditionalData; }
    public void setInvoiceAditionalData(String invoiceAditionalData) { this.invoiceAditionalData = invoiceAditionalData; }
    public String getAdditionalDetails() { return additionalDetails; }
    public void setAdditionalDetails(String additionalDetails) { this.additionalDetails = additionalDetails; }
    public String getCustOrBizId() { return CustOrBizId; }
    // Fields named with a leading capital are assigned without this., because each parameter
    // differs from its field only in case; renaming a parameter to match its field would need
    // this. added, or the assignment would hit the parameter.
    public void setCustOrBizId(String custOrBizId) { CustOrBizId = custOrBizId; }
    public String getProductsAsString() { return productsAsString; }
    public void setProductsAsString(String productsAsString) { this.productsAsString = productsAsString; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getPaymentMethodToken() { return paymentMethodToken; }
    public void setPaymentMethodToken(String paymentMethodToken) { this.paymentMethodToken = paymentMethodToken; }
    public String getPaymentToken() { return paymentToken; }
    public void setPaymentToken(String paymentToken) { this.paymentToken = paymentToken; }
    public String getCvv() { return cvv; }
    public void setCvv(String cvv) { this.cvv = cvv; }
    public String getOrderLongID() { return orderLongID; }
    public void setOrderLongID(String orderLongID) { this.orderLongID = orderLongID; }
    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getOrderServerID() { return orderServerID; }
    public void setOrderServerID(String orderServerID) { this.orderServerID = orderServerID; }
    public String getOrderDate() { return orderDate; }
    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }
    public String getOrderStatus() { return orderStatus; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderStatusName() { return orderStatusName; }
    public void setOrderStatusName(String orderStatusName) { this.orderStatusName = orderStatusName; }
    public String getLastStatusDate() { return lastStatusDate; }
    public void setLastStatusDate(String lastStatusDate) { this.lastStatusDate = lastStatusDate; }
    public String getSubTotal() { return SubTotal; }
    public void setSubTotal(String subTotal) { SubTotal = subTotal; }
    public String getVat() { return vat; }
    public void setVat(String vat) { this.vat = vat; }
    public String getTotal() { return Total; }
    public void setTotal(String total) { Total = total; }
    public String getCurrency() { return Currency; }
    public void setCurrency(String currency) { Currency = currency; }
    public String getPaymentMethodType() { return paymentMethodType; }
    public void setPaymentMethodType(String paymentMethodType) { this.paymentMethodType = paymentMethodType; }
    public String getPaymentMethodLast4Digits() { return paymentMethodLast4Digits; }
    public void setPaymentMethodLast4Digits(String paymentMethodLast4Digits) { this.paymentMethodLast4Digits = paymentMethodLast4Digits; }
    public String getPaymentStatus() { return paymentStatus; }
    public void setPaymentStatus(String paymentStatus) { this.paymentStatus = paymentStatus; }
    public String getCustName() { return CustName; }
    public void setCustName(String custName) { CustName = custName; }
    public String getCustEmail() { return CustEmail; }
    public void setCustEmail(String custEmail) { CustEmail = custEmail; }
    public String getCustPhone() { return CustPhone; }
    public void setCustPhone(String custPhone) { CustPhone = custPhone; }
    public String getShipName() { return ShipName; }
    public void setShipName(String shipName) { ShipName = shipName; }
    public String getShipAddress1() { return ShipAddress1; }
    public void setShipAddress1(String shipAddress1) { ShipAddress1 = shipAddress1; }
    public String getShipAddress2() { return ShipAddress2; }
    public void setShipAddress2(String shipAddress2) { ShipAddress2 = shipAddress2; }
    public String getShipCity() { return ShipCity; }
    public void setShipCity(String shipCity) { ShipCity = shipCity; }
    public String getShipZip() { return ShipZip; }
    public void setShipZip(String shipZip) { ShipZip = shipZip; }
    public String getShipState() { return ShipState; }
    public void setShipState(String shipState) { ShipState = shipState; }
    public String getShipCountry() { return ShipCountry; }
    public void setShipCountry(String shipCountry) { ShipCountry = shipCountry; }
    public String getShipPhone() { return ShipPhone; }
    public void setShipPhone(String shipPhone) { ShipPhone = shipPhone; }
    public String getSippingPrice() { return SippingPrice; }
    public void setSippingPrice(String sippingPrice) { SippingPrice = sippingPrice; }
    public String getShippingTypeID() { return ShippingTypeID; }
    public void setShippingTypeID(String shippingTypeID) { ShippingTypeID = shippingTypeID; }
    public String getShippingTypeName() { return ShippingTypeName; }
    public void setShippingTypeName(String shippingTypeName) { ShippingTypeName = shippingTypeName; }
    public String getShippingTypeDays() { return ShippingTypeDays; }
    public void setShippingTypeDays(String shippingTypeDays) { ShippingTypeDays = shippingTypeDays; }
    public ArrayList<PTProductObject> getProductsObject() { return productsObject; }
    // Stores the caller's list reference, not a copy, so later changes to that list show up in
    // this order.
    public void setProductsObject(ArrayList<PTProductObject> productsObject) { this.productsObject = productsObject; }
    public ArrayList<HashMap<String, String>> getProducts() { return products; }
    // Keeps the caller's list and maps by reference, so edits to them after this call change the
    // order's products too.
    public void setProducts(ArrayList<HashMap<String, String>> products) { this.products = products; }
}
