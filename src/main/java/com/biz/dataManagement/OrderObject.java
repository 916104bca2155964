/*
 * Stages one product at a time in the static ProductData fields, writes it into the local tbl_cart
 * table, and builds a checkout snapshot in the static OrdertData fields from either the cart rows
 * or a PTOrderObject's line items. A fill method copies a coupon, level item or meeting into
 * ProductData, and addToCart then turns those fields into one INSERT. fillOrder resets the order
 * fields, computes the subtotal and the taxed total, and loads the product maps. All state is
 * static, so every caller shares one dbUtils, one Context, one staged product and one staged
 * order. The constructor or fillOrder must run before any method that touches db or context.
 */
package com.biz.dataManagement;

import android.content.Context;
import android.database.Cursor;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OrderObject {

    /**
     * Static, so each new OrderObject replaces the database helper for every caller. fillOrder
     * creates one only when none exists yet. addToCart, clearCart and the cart queries assume it
     * is already set.
     */
    private static dbUtils db;
    /**
     * The three fill methods read this to get the session URL prefix and the string resources. It
     * stays null until the constructor runs, or until fillOrder runs while db is still null.
     */
    private static Context context;

    /**
     * Creating an instance only initialises the shared static db and context; the instance holds
     * no state of its own.
     */
    public OrderObject(Context cntx) {
        db = new dbUtils(cntx);
        context = cntx;
    }

    /**
     * One staged product shared by the whole app. Each fill method overwrites most fields and
     * addToCart reads them all, so another fill must not run between a fill and its addToCart.
     */
    public static class ProductData {
        /**
         * Every field starts as an empty string, not null. A field that a fill method does not set
         * keeps the previous product's value: fillProduct leaves variationFullValues untouched,
         * and fillProductCoupon and fillProductMeeting leave old_price untouched.
         */
        private static String cuponType = "", header = "", productDescription = "", productSKU = "", discount = "", price = "", old_price = "",
                quantity = "", currency = "", item_id = "", item_type = "", toShip = "", productImage = "", redeemCode = "", recordId = "", variationValues = "", variationFullValues = "",
                cuponClaimed = "", terms = "", timeLeft = "", hours = "", disclaimer = "", full_description = "", enddate = "";

        public static String productImage() {
            return productImage;
        }

        public static void productImage(String val) {
            productImage = val;
        }

        public static String header() {
            return header;
        }

        public static void header(String val) {
            header = val;
        }

        public static String productDescription() {
            return productDescription;
        }

        public static void productDescription(String val) {
            productDescription = val;
        }

        public static String productSKU() {
            return productSKU;
        }

        public static void productSKU(String val) {
            productSKU = val;
        }

        public static String discount() {
            return discount;
        }

        public static void discount(String val) {
            discount = val;
        }

        public static String price() {
            return price;
        }

        public static void price(String val) {
            price = val;
        }

        public static String old_price() {
            return old_price;
        }

        public static void old_price(String val) {
            old_price = val;
        }

        public static String quantity() {
            return quantity;
        }

        public static void quantity(String val) {
            quantity = val;
        }

        public static String currency() {
            return currency;
        }

        public static void currency(String val) {
            currency = val;
        }

        public static String item_id() {
            return item_id;
        }

        public static void item_id(String val) {
            item_id = val;
        }

        public static String item_type() {
            return item_type;
        }

        /**
         * This is the only setter that guards against null. It stores an empty string, so
         * escapeValue in addToCart never receives null for this field.
         */
        public static void item_type(String val) {
            if (val == null) {
                item_type = "";
            } else {
                item_type = val;
            }
        }

        public static String toShip() {
            return toShip;
        }

        public static void toShip(String val) {
            toShip = val;
        }

        public static String redeemCode() {
            return redeemCode;
        }

        public static void redeemCode(String val) {
            redeemCode = val;
        }

        public static String recordId() {
            return recordId;
        }

        public static void recordId(String val) {
            recordId = val;
        }

        public static String variationValues() {
            return variationValues;
        }

        public static void variationValues(String val) {
            variationValues = val;
        }

        public static String variationFullValues() {
            return variationFullValues;
        }

        public static void variationFullValues(String val) {
            variationFullValues = val;
        }

        public static String cuponType() {
            return cuponType;
        }

        public static void cuponType(String val) {
            cuponType = val;
        }

        public static String terms() {
            return terms;
        }

        public static void terms(String val) {
            terms = val;
        }

        public static String cuponClaimed() {
            return cuponClaimed;
        }

        public static void cuponClaimed(String val) {
            cuponClaimed = val;
        }

        public static String timeLeft() {
            return timeLeft;
        }

        public static void timeLeft(String val) {
            timeLeft = val;
        }

        public static String hours() {
            return hours;
        }

        public static void hours(String val) {
            hours = val;
        }

        public static String disclaimer() {
            return disclaimer;
        }

        public static void disclaimer(String val) {
            disclaimer = val;
        }

        public static String full_description() {
            return full_description;
        }

        public static void full_description(String val) {
            full_description = val;
        }

        public static String enddate() {
            return enddate;
        }

        public static void enddate(String val) {
            enddate = val;
        }
    }

    /**
     * Copies a coupon into ProductData with no SKU, no discount, no variation text and toShip "0".
     */
    public static void fillProductCoupon(PTCouponObject couponObj) {
        ProductData.cuponType(couponObj.getType());
        ProductData.header(couponObj.getHeader());
        ProductData.productDescription(couponObj.getShortDescription());
        ProductData.price(couponObj.getPrice());
        ProductData.terms(couponObj.getTermsLink());
        // Builds the session URL prefix plus "/bizImages/" plus the coupon image name, then passes
        // that and the bare name to appHelpers.returnImageURL, which decides the stored image
        // value.
        ProductData.productImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",context),couponObj.getCouponImageName()),couponObj.getCouponImageName()));
        ProductData.recordId(couponObj.getRecordId());
        // item_id and item_type go through String.valueOf, so they are stored as text whatever
        // type the coupon getters return.
        ProductData.item_id(String.valueOf(couponObj.getItem_id()));
        ProductData.item_type(String.valueOf(couponObj.getItem_type()));
        ProductData.redeemCode(couponObj.getRedeem_code());
        ProductData.cuponClaimed(couponObj.getNumberOfClaims());
        ProductData.timeLeft(couponObj.getTimeLeft());
        ProductData.hours(couponObj.getHours());
        ProductData.disclaimer(couponObj.getDisclaimer());
        ProductData.full_description(couponObj.getFulldescription());
        ProductData.enddate(couponObj.getDate());
        // All three fill methods set quantity to "1". The currency always comes from the business
        // settings, not from the source object.
        ProductData.quantity("1");
        ProductData.currency(BizInfo.BizProperty.get_ess_currency());
        ProductData.productSKU("");
        ProductData.discount("");
        ProductData.variationValues("");
        ProductData.variationFullValues("");
        ProductData.toShip("0");
    }

    /**
     * Copies a business-level item into ProductData. The stored price is the caller's totalPrice,
     * not a value read from bizLevelData, and variationValues is the caller's text.
     */
    public static void fillProduct(PTBizLevelData bizLevelData, String variationValues, Float totalPrice) {
        String productImage = "";
        productImage = bizLevelData.getLd_icon();
        // When the item has no icon, the image falls back to the session URL prefix plus
        // "/images/fresh-layout/noimage.png", so productImage is never empty on this path.
        if(appHelpers.isNullOrEmpty(productImage)){
            productImage = String.format("%s/images/fresh-layout/noimage.png",appHelpers.getSession("talnonorUrl",context));
        }
        ProductData.cuponType(bizLevelData.getLd_type());
        ProductData.header(bizLevelData.getLd_header());
        ProductData.productDescription("");
        // String.valueOf on a Float gives Java's shortest float text; for example, 19.9f becomes
        // "19.9" and 20f becomes "20.0". A null totalPrice is stored as the text "null".
        ProductData.price(String.valueOf(totalPrice));
        ProductData.old_price(bizLevelData.getLd_old_price());
        ProductData.terms("");
        ProductData.productImage(productImage);
        // Formatted with %s, so the row id is stored as its plain text form whatever its numeric
        // type.
        ProductData.recordId(String.format("%s",bizLevelData.getLd_row_id()));
        ProductData.item_id("");
        ProductData.item_type(String.valueOf(bizLevelData.getLd_item_type()));
        ProductData.redeemCode("");
        ProductData.cuponClaimed("");
        ProductData.timeLeft("");
        ProductData.hours("");
        ProductData.disclaimer("");
        ProductData.full_description("");
        ProductData.enddate("");
        ProductData.quantity("1");
        ProductData.currency(BizInfo.BizProperty.get_ess_currency());
        ProductData.productSKU(bizLevelData.getLd_sku());
        ProductData.discount("");
        ProductData.variationValues(variationValues);
        // Unlike the coupon and meeting paths, the shipping flag comes from the item via getBool2.
        // Rendering it with %d under Locale.ENGLISH keeps the digits ASCII on any device locale.
        ProductData.toShip(String.format(Locale.ENGLISH,"%d",bizLevelData.getBool2()));
    }

    /**
     * Copies a booked meeting into ProductData. The header is the meeting type name, recordId and
     * item_id both hold the meeting type id, item_type is fixed at 3, and toShip is "1".
     */
    public static void fillProductMeeting(PTMeetingObject meetingObject) {
        // The same start timestamp is converted twice by appHelpers, once into a date string and
        // once into a time string. Both feed the variation text built below.
        String meetingDate = appHelpers.getDateFromTimestamp(Long.valueOf(meetingObject.getStartTimeStamp()));
        String meetingTime = appHelpers.getTimeFromTimestamp(Long.valueOf(meetingObject.getStartTimeStamp()));
        ProductData.cuponType(meetingObject.getType());
        ProductData.header(meetingObject.getMeetingTypeName());
        ProductData.productDescription("");
        ProductData.price(String.valueOf(meetingObject.getPrice()));
        ProductData.terms("");
        // Builds the image from the employee picture in the same way the coupon path uses the
        // coupon image name.
        ProductData.productImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",context),meetingObject.getEmployePic()),meetingObject.getEmployePic()));
        ProductData.recordId(meetingObject.getMeetingTypeId());
        ProductData.item_id(meetingObject.getMeetingTypeId());
        ProductData.item_type(String.valueOf(3));
        ProductData.redeemCode("");
        ProductData.cuponClaimed("");
        ProductData.timeLeft("");
        ProductData.hours("");
        ProductData.disclaimer("");
        ProductData.full_description("");
        ProductData.enddate("");
        ProductData.quantity("1");
        ProductData.currency(BizInfo.BizProperty.get_ess_currency());
        ProductData.productSKU("");
        ProductData.discount("");
        // The result reads "<resource 209>: <employee name>, <resource 398>: <time> (<date>)",
        // with the employee name trimmed. Both labels come from the shared context, so a null
        // context throws here after most ProductData fields are already overwritten.
        ProductData.variationValues(String.format("%s: %s, %s: %s (%s)",context.getResources().getString(R.string.menu_label_209),meetingObject.getEmployeName().trim(),context.getResources().getString(R.string.menu_label_398),meetingTime,meetingDate));
        ProductData.variationFullValues("");
        ProductData.toShip("1");
    }

    /**
     * The staged order shared app-wide and filled by fillOrder. Its text fields start empty, and
     * products stays null until fillOrder or products(...) sets it.
     */
    public static class OrdertData {
        private static String orderID = "", orderServerID = "", orderDate = "", orderStatus = "", lastStatusDate = "", SubTotal = "", Currency = "", vat = "", Total = "", paymentMethodType = "",
                paymentMethodLast4Digits = "", paymentStatus = "", CustName = "", CustEmail = "", CustPhone = "", ShipName = "", ShipAddress1 = "", ShipAddress2 = "", ShipZip = "",
                ShipState = "", ShipCity = "", ShipCountry = "", ShipPhone = "", ShippingTypeID = "", ShippingTypeDays = "", ShippingTypeName = "", comments = "";

        /**
         * Starts at 0f, and fillOrder never resets it. A shipping price from an earlier order
         * stays until setSippingPrice is called again. The same holds for ShippingTypeID,
         * ShippingTypeDays, ShippingTypeName and paymentMethodLast4Digits.
         */
        private static Float SippingPrice = 0f;

        /**
         * Holds one map per line item. Both builders put the same 26 keys: the ProductData field
         * names plus "id" and "vat". Readers therefore see the same keys whether the order came
         * from the cart or from a PTOrderObject.
         */
        private static ArrayList<HashMap<String, String>> products;

        public static String getComments() {
            return comments;
        }

        public static void setComments(String cmnts) {
            comments = cmnts;
        }

        public static String getShippingTypeName() {
            return ShippingTypeName;
        }

        public static void setShippingTypeName(String type) {
            ShippingTypeName = type;
        }

        public static String getShippingTypeDays() {
            return ShippingTypeDays;
        }

        public static void setShippingTypeDays(String type) {
            ShippingTypeDays = type;
        }

        public static Float getSippingPrice() {
            return SippingPrice;
        }

        public static void setSippingPrice(Float type) {
            SippingPrice = type;
        }


        public static String getShippingTypeID() {
            return ShippingTypeID;
        }

        public static void setShippingTypeID(String type) {
            ShippingTypeID = type;
        }

        public static String ShipPhone() {
            return ShipPhone;
        }

        public static void ShipPhone(String val) {
            ShipPhone = val;
        }

        public static String ShipCountry() {
            return ShipCountry;
        }

        public static void ShipCountry(String val) {
            ShipCountry = val;
        }

        public static String ShipState() {
            return ShipState;
        }

        public static void ShipState(String val) {
            ShipState = val;
        }

        public static String ShipZip() {
            return ShipZip;
        }

        public static void ShipZip(String val) {
            ShipZip = val;
        }

        public static String ShipCity() {
            return ShipCity;
        }

        public static void ShipCity(String val) {
            ShipCity = val;
        }

        public static String ShipAddress2() {
            return ShipAddress2;
        }

        public static void ShipAddress2(String val) {
            ShipAddress2 = val;
        }

        public static String ShipAddress1() {
            return ShipAddress1;
        }

        public static void ShipAddress1(String val) {
            ShipAddress1 = val;
        }

        public static String ShipName() {
            return ShipName;
        }

        public static void ShipName(String val) {
            ShipName = val;
        }

        public static String CustPhone() {
            return CustPhone;
        }

        public static void CustPhone(String val) {
            CustPhone = val;
        }

        public static String CustName() {
            return CustName;
        }

        public static void CustName(String val) {
            CustName = val;
        }

        public static String CustEmail() {
            return CustEmail;
        }

        public static void CustEmail(String val) {
            CustEmail = val;
        }

        public static String orderID() {
            return orderID;
        }

        public static void orderID(String val) {
            orderID = val;
        }

        public static String orderServerID() {
            return orderServerID;
        }

        public static void orderServerID(String val) {
            orderServerID = val;
        }

        public static String orderDate() {
            return orderDate;
        }

        public static void orderDate(String val) {
            orderDate = val;
        }

        public static String orderStatus() {
            return orderStatus;
        }

        public static void orderStatus(String val) {
            orderStatus = val;
        }

        public static String lastStatusDate() {
            return lastStatusDate;
        }

        public static void lastStatusDate(String val) {
            lastStatusDate = val;
        }

        public static String SubTotal() {
            return SubTotal;
        }

        public static void SubTotal(String val) {
            SubTotal = val;
        }

        public static String Currency() {
            return Currency;
        }

        public static void Currency(String val) {
            Currency = val;
        }

        public static String vat() {
            return vat;
        }

        public static void vat(String val) {
            vat = val;
        }

        public static String Total() {
            return Total;
        }

        public static void Total(String val) {
            Total = val;
        }

        public static String paymentMethodType() {
            return paymentMethodType;
        }

        public static void paymentMethodType(String val) {
            paymentMethodType = val;
        }

        public static String paymentMethodLast4Digits() {
            return paymentMethodLast4Digits;
        }

        public static void paymentMethodLast4Digits(String val) {
            paymentMethodLast4Digits = val;
        }

        public static String paymentStatus() {
            return paymentStatus;
        }

        public static void paymentStatus(String val) {
            paymentStatus = val;
        }

        public static ArrayList<HashMap<String, String>> products() {
            return products;
        }

        /**
         * Stores the given list reference as is, so later changes the caller makes to that list
         * show up in the order.
         */
        public static void products(ArrayList<HashMap<String, String>> val) {
            products = val;
        }
    }


    /**
     * Builds the order from the current cart contents rather than from an existing order.
     */
    public static void fillOrder(Context context){
        fillOrder(context,null);
    }

    /**
     * A null ptOrderObject means the subtotal and products come from tbl_cart; otherwise they come
     * from the order's line items. Identity, status, customer, shipping address and comment fields
     * are cleared to empty strings.
     */
    public static void fillOrder(Context context,PTOrderObject ptOrderObject) {
        // Lazily creates the shared helper so fillOrder works without the constructor. When db
        // already exists, the passed context is not stored and the earlier one stays in use.
        if(db==null){
            db = new dbUtils(context);
            OrderObject.context = context;
        }

        OrdertData.orderID("");
        OrdertData.orderServerID("");
        OrdertData.orderDate("");
        OrdertData.orderStatus("");
        OrdertData.lastStatusDate("");
        // The subtotal is a two-decimal Locale.ENGLISH string, so Float.parseFloat below can
        // always read its period separator back.
        String subTotal = ptOrderObject==null?getSubTotalCart():getSubTotalOrder(ptOrderObject);
        OrdertData.SubTotal(subTotal);
        // vat stores the raw tax setting text, not a computed tax amount.
        OrdertData.vat(BizInfo.BizProperty.get_ess_tax());
        OrdertData.Currency(BizInfo.BizProperty.get_ess_currency());
        // A tax setting of exactly "0" skips the tax math; any other value is read as a percent.
        // For example, subtotal "100.00" and tax "17" give 100 + (100/100)*17 = "117.00". A
        // non-numeric tax value makes parseFloat throw before the rest of the order is reset.
        if(BizInfo.BizProperty.get_ess_tax().equals("0")){
            OrdertData.Total(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(subTotal)));
        }else{
            OrdertData.Total(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(subTotal)+(Float.parseFloat(subTotal)/100)*Float.parseFloat(BizInfo.BizProperty.get_ess_tax())));
        }
        OrdertData.paymentStatus("");
        OrdertData.CustName("");
        OrdertData.CustEmail("");
        OrdertData.CustPhone("");
        OrdertData.ShipName("");
        OrdertData.ShipAddress1("");
        OrdertData.ShipAddress2("");
        OrdertData.ShipZip("");
        OrdertData.ShipState("");
        OrdertData.ShipCity("");
        OrdertData.ShipCountry("");
        OrdertData.ShipPhone("");
        OrdertData.setComments("");
        // The payment method is always reset to "CreditCard", whichever source the order came
        // from.
        OrdertData.paymentMethodType("CreditCard");
        // Products are loaded after the totals and from the same source the subtotal used, so the
        // list and the amounts match one source.
        OrdertData.products(ptOrderObject==null?getProductObjects():getProductsFromOrderData(ptOrderObject));
    }

    /**
     * Reads every tbl_cart row with cart_order_id 0 for the current business id and turns each row
     * into a map of string values. An empty result gives an empty list, never null.
     */
    private static ArrayList<HashMap<String, String>>  getProductObjects(){
        ArrayList<HashMap<String, String>> products = new ArrayList<>();
        Cursor cartItems = db.dbGetRows(String.format("SELECT * FROM tbl_cart where cart_order_id=0 and cart_biz_id=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
        // moveToFirst and the do-while run only when rows exist, so the body always reads a valid
        // row.
        if (cartItems.getCount() > 0) {
            cartItems.moveToFirst();
            do {
                HashMap<String, String> productObject = new HashMap<>();
                productObject.put("id",cartItems.getString(cartItems.getColumnIndex("cart_id")));
                productObject.put("productImage",cartItems.getString(cartItems.getColumnIndex("cart_picture")));
                productObject.put("recordId",cartItems.getString(cartItems.getColumnIndex("cart_product_id")));
                productObject.put("productSKU",cartItems.getString(cartItems.getColumnIndex("cart_sku")));
                productObject.put("header",cartItems.getString(cartItems.getColumnIndex("cart_product_name")));
                productObject.put("productDescription",cartItems.getString(cartItems.getColumnIndex("cart_description")));
                productObject.put("price",cartItems.getString(cartItems.getColumnIndex("cart_price")));
                productObject.put("currency",cartItems.getString(cartItems.getColumnIndex("cart_currency")));
                productObject.put("quantity",cartItems.getString(cartItems.getColumnIndex("cart_quantity")));
                productObject.put("variationValues",cartItems.getString(cartItems.getColumnIndex("cart_variant_text")));
                productObject.put("variationFullValues",cartItems.getString(cartItems.getColumnIndex("cart_variant_full_text")));
                productObject.put("item_type",cartItems.getString(cartItems.getColumnIndex("cart_item_type")));
                productObject.put("discount",cartItems.getString(cartItems.getColumnIndex("cart_discount")));
                productObject.put("vat",cartItems.getString(cartItems.getColumnIndex("cart_vat")));
                productObject.put("item_id",cartItems.getString(cartItems.getColumnIndex("cart_item_id")));
                productObject.put("toShip",cartItems.getString(cartItems.getColumnIndex("cart_to_ship")));
                productObject.put("cuponClaimed",cartItems.getString(cartItems.getColumnIndex("cart_cuponClaimed")));
                productObject.put("cuponType",cartItems.getString(cartItems.getColumnIndex("cart_cuponType")));
                productObject.put("timeLeft",cartItems.getString(cartItems.getColumnIndex("cart_timeLeft")));
                productObject.put("hours",cartItems.getString(cartItems.getColumnIndex("cart_hours")));
                productObject.put("disclaimer",cartItems.getString(cartItems.getColumnIndex("cart_disclaimer")));
                productObject.put("full_description",cartItems.getString(cartItems.getColumnIndex("cart_full_description")));
                productObject.put("terms",cartItems.getString(cartItems.getColumnIndex("cart_terms")));
                productObject.put("enddate",cartItems.getString(cartItems.getColumnIndex("cart_enddate")));
                // The old price column has no cart_ prefix, matching the column name used in the
                // INSERT in addToCart.
                productObject.put("old_price",cartItems.getString(cartItems.getColumnIndex("old_price")));
                // redeem code: product id followed by the last 8 digits of the current unix time
                Long tsLong = System.currentTimeMillis()/1000;
                // For example, product id "45" and current seconds 1234567890 give "45" +
                // "34567890" = "4534567890". Two rows of the same product read within the same
                // second get the same code.
                productObject.put("redeemCode",String.format("%s%s",cartItems.getString(cartItems.getColumnIndex("cart_product_id")),tsLong.toString().substring(tsLong.toString().length()-8)));
                products.add(productObject);
            } while(cartItems.moveToNext());
        }
        return(products);
    }

    /**
     * Maps an existing order's line items onto the same keys as the cart maps. header, price and
     * quantity come from tri_name, tri_price and tri_quantity, currency and vat come from the
     * order, and old_price repeats tri_price. Every other key gets an empty string or "0".
     */
    private static ArrayList<HashMap<String, String>>  getProductsFromOrderData(PTOrderObject ptOrderObject){
        ArrayList<HashMap<String, String>> products = new ArrayList<>();
        for (HashMap<String, String> lineItem: ptOrderObject.getProducts()) {
            HashMap<String, String> productObject = new HashMap<>();
            productObject.put("id","0");
            productObject.put("productImage","");
            productObject.put("recordId","");
            productObject.put("productSKU","");
            productObject.put("header",lineItem.get("tri_name"));
            productObject.put("productDescription","");
            productObject.put("price",lineItem.get("tri_price"));
            productObject.put("currency",ptOrderObject.getCurrency());
            productObject.put("quantity",lineItem.get("tri_quantity"));
            productObject.put("variationValues","");
            productObject.put("variationFullValues","");
            productObject.put("item_type","0");
            productObject.put("discount","0");
            productObject.put("vat",ptOrderObject.getVat());
            productObject.put("item_id","0");
            productObject.put("toShip","0");
            productObject.put("cuponClaimed","");
            productObject.put("cuponType","");
            productObject.put("timeLeft","");
            productObject.put("hours","");
            productObject.put("disclaimer","");
            productObject.put("full_description","");
            productObject.put("terms","");
            productObject.put("enddate","");
            productObject.put("old_price",lineItem.get("tri_price"));
            productObject.put("redeemCode","");
            products.add(productObject);
        }
        return(products);
    }

    /**
     * Writes the staged ProductData as one new tbl_cart row for the current business. Call it
     * right after a fill method so the row reflects that product. Nothing is reset afterwards, so
     * a second call inserts a duplicate row.
     */
    public static void addToCart() {
        // The 25 column names and 25 placeholders must stay in the same order as the argument
        // list. Only cart_biz_id and cart_product_id are unquoted, so recordId must be a bare
        // value for the statement to parse. cart_variant_id is always empty and cart_discount
        // always "0", whatever ProductData.discount holds. cart_currency comes from the business
        // settings, not ProductData.currency, and an empty item_id is written as 0.
        String Sql = String.format("INSERT INTO tbl_cart " +
                        "(cart_biz_id," + //cart_biz_id
                        "cart_product_id," + //cart_product_id
                        "cart_sku," + //cart_sku
                        "cart_description," + //cart_description
                        "cart_price," + //cart_price
                        "cart_currency," + //cart_currency
                        "cart_quantity," + //cart_quantity
                        "cart_variant_text," + //cart_variant_text
                        "cart_variant_full_text," + //cart_variant_full_text
                        "cart_variant_id," + //cart_variant_id
                        "cart_picture," + //cart_picture
                        "cart_item_type," + //cart_item_type
                        "cart_product_name," + //cart_product_name
                        "cart_discount," + //cart_discount
                        "cart_item_id," + //cart_item_id
                        "cart_to_ship," + //cart_to_ship
                        "cart_cuponClaimed," + //cart_cuponClaimed
                        "cart_cuponType," + //cart_cuponType
                        "cart_timeLeft," + //cart_timeLeft
                        "cart_hours," + //cart_hours
                        "cart_disclaimer," +  //cart_disclaimer
                        "cart_full_description," + //cart_full_description
                        "cart_terms," + //cart_terms
                        "cart_enddate," + //cart_enddate
                        "old_price" + //old_price
                        ") " +
                        "values " +
                        "(%s," +
                        "%s," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'," +
                        "'%s'" +
                        ")",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                ProductData.recordId(),
                escapeValue(ProductData.productSKU()),
                appHelpers.dbEscapeString(ProductData.productDescription()),
                escapeValue(ProductData.price()),
                escapeValue(BizInfo.BizProperty.get_ess_currency()),
                escapeValue(ProductData.quantity()),
                appHelpers.dbEscapeString(ProductData.variationValues()),
                appHelpers.dbEscapeString(ProductData.variationFullValues()),
                "",
                escapeValue(ProductData.productImage()),
                escapeValue(ProductData.item_type()),
                appHelpers.dbEscapeString(ProductData.header()),
                "0",
                appHelpers.isNullOrEmpty(ProductData.item_id()) ? "0" : escapeValue(ProductData.item_id()),
                escapeValue(ProductData.toShip()),
                appHelpers.dbEscapeString(ProductData.cuponClaimed()),
                appHelpers.dbEscapeString(ProductData.cuponType()),
                appHelpers.dbEscapeString(ProductData.timeLeft()),
                appHelpers.dbEscapeString(ProductData.hours()),
                appHelpers.dbEscapeString(ProductData.disclaimer()),
                appHelpers.dbEscapeString(ProductData.full_description()),
                appHelpers.dbEscapeString(ProductData.terms()),
                appHelpers.dbEscapeString(ProductData.enddate()),
                escapeValue(ProductData.old_price()));
        // The statement's result is not checked, and no cart_id is returned. Code that needs the
        // new row id has to query tbl_cart.
        db.dbExecuteSQL(Sql);
    }

    /**
     * Calls String.valueOf first, so a null field reaches dbEscapeString as the four-letter text
     * "null" rather than as null.
     */
    private static String escapeValue(String val) {
        return appHelpers.dbEscapeString(String.valueOf(val));
    }

    /**
     * With no id, this deletes every row in tbl_cart.
     */
    public static void clearCart(){
        clearCart(null);
    }

    /**
     * A non-null id deletes only the row with that cart_id, inserted unquoted into the statement.
     * A null id leaves the where clause empty, which removes all rows with no business or
     * cart_order_id filter.
     */
    public static void clearCart(String id) {
        String whereClause = "";
        if(id!=null){
            whereClause = String.format("where cart_id=%s",id);
        }
        String Sql = String.format("delete from tbl_cart %s",whereClause);
        db.dbExecuteSQL(Sql);
    }

    /**
     * Sums cart_price over the same rows getProductObjects reads and returns it with two decimals
     * in Locale.ENGLISH. For example, prices "10.5" and "4.25" give "14.75", and an empty cart
     * gives "0.00". Each row's stored cart_price is added once; cart_quantity is not read here.
     */
    private static String getSubTotalCart(){
        Float subTotal = 0f;
        Cursor cartItems = db.dbGetRows(String.format("SELECT cart_price FROM tbl_cart where cart_order_id=0 and cart_biz_id=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
        if (cartItems.getCount() > 0) {
            cartItems.moveToFirst();
            do {
                // parseFloat throws on a null or non-numeric price, and the exception leaves
                // fillOrder before any order field is set.
                subTotal += Float.parseFloat(cartItems.getString(cartItems.getColumnIndex("cart_price")));
            } while(cartItems.moveToNext());
        }
        return (String.format(Locale.ENGLISH,"%.2f", subTotal));
    }

    /**
     * Sums price times quantity over the order's line items. For example, tri_price "12.5" with
     * tri_quantity "2" plus "3" with "1" gives 28, returned as "28.00". A missing tri_price or
     * tri_quantity makes parseFloat throw.
     */
    private static String getSubTotalOrder(PTOrderObject ptOrderObject){
        Float subTotal = 0f;
        for (HashMap<String, String> lineItem: ptOrderObject.getProducts()) {
            subTotal += Float.parseFloat(lineItem.get("tri_price")) * Float.parseFloat(lineItem.get("tri_quantity"));
        }
        return (String.format(Locale.ENGLISH,"%.2f", subTotal));
    }
}
