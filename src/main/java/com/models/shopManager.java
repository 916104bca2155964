/*
 * Connects the shop admin screens to the app_admin.php and user_payment_request.php server
 * endpoints, and keeps local SQLite copies of orders and payment requests. Each instance method
 * checks connectivity, builds a query URL from the stored talnonorUrl session value and starts an
 * apiClass task tagged with one of the integer ids below. The raw JSON reply comes back through
 * getJSON and goes unchanged to the OnTaskComplete listener, which tells replies apart by that id.
 * Static methods turn JSON arrays into PTOrderObject, PTProductObject and CategoryObject lists.
 * They also write orders or requests into tbl_orders and tbl_pay_request under the current BizInfo
 * business id, and get_requests reads requests back from that table.
 */
package com.models;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class shopManager implements apiClass.OnJsonComplete{
    /**
     * Task ids given to each apiClass; getJSON forwards the matching one to the listener as what.
     * They are not contiguous: 24, 25 and 17 follow 15. A new id therefore has to be checked
     * against every existing one to stay unique. 0 is not among them, because the offline branches
     * of the save methods report with what 0.
     */
    private static final int GET_PRODUCTS = 1;
    private static final int HIDE_PRODUCT = 2;
    private static final int SET_FEATURED = 3;
    private static final int DELETE_PRODUCT = 4;
    private static final int SAVE_PRODUCT_CATEGORY = 5;
    private static final int DELETE_ATTRIBUTE = 6;
    private static final int SAVE_ATTRIBUTES = 7;
    private static final int GET_CATEGORY = 8;
    private static final int ACTIVE_CATEGORY = 9;
    private static final int DELETE_CATEGORY = 10;
    private static final int GET_CONNECTED_PRODUCTS = 11;
    private static final int SAVE_CATEGORY_PRODUCT = 12;
    private static final int GET_ORDERS = 13;
    private static final int LOAD_MORE_PRODUCTS = 14;
    private static final int LOAD_MORE_ORDERS = 15;
    private static final int EDIT_ORDER = 24;
    private static final int EDIT_ORDER_PAYMENT = 25;
    private static final int GET_SINGLE_REQUEST = 17;


    /**
     * Host screen. It is cast to MyApp for the app id and the progress bar, and it anchors the
     * no-internet toast. Only the two-argument constructor sets it, so every method that reads
     * activity needs an instance built that way with a MyApp activity.
     */
    private Activity activity;
    /**
     * Receives every server reply through getJSON, plus the offline message from the save methods
     * that report to it. Only the constructors that take a listener set it.
     */
    private OnTaskComplete listener;

    // callback that receives the server responses
    public interface OnTaskComplete {
        /**
         * what is the task id of the call, or 0 for an offline message. obj is either the raw JSON
         * text from the server or the no-internet resource string.
         */
        void getResponse(int what, Object obj);
    }

    /**
     * Leaves both fields null. The server calls read activity or forward replies to listener, so
     * this form suits only the static helpers.
     */
    public shopManager() {
    }

    public shopManager(Activity act, OnTaskComplete list) {
        listener = list;
        activity = act;
    }

    /**
     * Sets only the listener. setOrderStatus, setOrderPaymentStatus, seveProductCategoryServer,
     * seveAttributesServer and getSingleRequestFromServer never read activity and work from this
     * form. The methods that cast activity to MyApp or show a toast do not.
     */
    public shopManager(OnTaskComplete list) {
        listener = list;
    }

    /**
     * Saves every order in arr into tbl_orders through saveOrderToDB. An empty array makes
     * getJSONObject(0) throw; the exception is caught and printed, so nothing is written. If a
     * parse error occurs part-way through, the orders saved before it stay in the table.
     */
    public static void fillDataOrderss(JSONArray arr){
        PTOrderObject currentOrder;
        try{
            // The first element acts as a marker: a recordID of "0" means the server sent no
            // orders, and the loop is skipped.
            if(!arr.getJSONObject(0).getString("recordID").equals("0")){
                for (int i = 0; i < arr.length(); i++) {
                    // get order from json array
                    currentOrder = shopManager.getOrderFromJson(arr.getJSONObject(i));
                    shopManager.saveOrderToDB(currentOrder);
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same as the two-argument form with remove_non_found set to true, so local requests that are
     * absent from arr are deleted.
     */
    public static void fillDataRequests(JSONArray arr){
        fillDataRequests(arr,true);
    }

    /**
     * Mirrors the server's payment requests for the current business in tbl_pay_request. Every
     * request in arr is upserted. When remove_non_found is true, local rows whose server id was
     * not in arr are then deleted. For example, arr holding ids 7 and 9 produces "ord_server_id
     * not in ('7','9')", which drops a stored row with id 5.
     */
    public static void fillDataRequests(JSONArray arr, boolean remove_non_found){
        try{
            // Stays empty when remove_non_found is false. The execution step below is guarded by
            // the same flag, so the empty string is never run.
            String sql = "";
            // A first element with recordID "0" means the server has no requests. In that case the
            // else branch deletes every row of the business when removal is on.
            if(!arr.getJSONObject(0).getString("recordID").equals("0")){
                PTOrderObject currentOrder;
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    // get order from json array
                    currentOrder = shopManager.getOrderFromJson(arr.getJSONObject(i));
                    shopManager.saveRequestToDB(currentOrder);
                    // Quoted with sqlValue as it is collected, so the joined list can go straight
                    // into the not in clause.
                    ids.add(sqlValue(currentOrder.getOrderServerID()));
                }

                if(remove_non_found){
                    String joined = TextUtils.join(",", ids);
                    sql = String.format("delete from tbl_pay_request where ord_biz_id=%s and ord_server_id not in (%s)"
                            ,BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),joined);
                }
            }else{
                if(remove_non_found){
                    sql = String.format("delete from tbl_pay_request where ord_biz_id=%s"
                            ,BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                }
            }

            // The delete runs after all upserts, so the rows just written from arr keep their ids
            // in the list and survive it. A JSONException thrown anywhere above jumps past this
            // step, and no rows are deleted.
            if(remove_non_found){
                dbUtils dbu = new dbUtils(TalnonorApplication.getAppContext());
                dbu.dbExecuteSQL(sql);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds one PTOrderObject per element without touching the database. Each element is parsed
     * inside its own try. An element that is not a JSONObject (ClassCastException) or cannot be
     * read is printed and skipped, and the rest still reach the list. No recordID "0" marker check
     * is made here.
     */
    public static ArrayList<PTOrderObject> getOrdersListFromJson(JSONArray arr){
        ArrayList<PTOrderObject> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                // get order from json array
                PTOrderObject order = shopManager.getOrderFromJson((JSONObject) arr.get(i));
                list.add(order);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Copies the server's order fields onto a new PTOrderObject. recordID, cto_order_tyme,
     * cto_amount, cto_without_vat, cto_vat, cto_long_order_id, cto_currency, tr_paymentMethodType
     * and items are read with getString, so a missing one throws. The outer catch then returns the
     * object holding only the fields set before the failure. Every other key is copied only when
     * present, and its setter is never called otherwise.
     */
    public static PTOrderObject getOrderFromJson(JSONObject currentOrderJSON){
        PTOrderObject currentOrder = new PTOrderObject();
        try{
            currentOrder.setOrderServerID(currentOrderJSON.getString("recordID"));
            currentOrder.setOrderDate(currentOrderJSON.getString("cto_order_tyme"));
            // Optional keys are guarded with has so that orders lacking them still parse, for
            // example ones with no due date or no shipping address.
            if(currentOrderJSON.has("cto_due_date")){
                currentOrder.setOrderDueDate(currentOrderJSON.getString("cto_due_date"));
            }
            if(currentOrderJSON.has("cto_title")){
                currentOrder.setOrderTitle(currentOrderJSON.getString("cto_title"));
            }

            if(currentOrderJSON.has("status_id")){
                currentOrder.setOrderStatus(currentOrderJSON.getString("status_id"));
            }

            if(currentOrderJSON.has("status_name")){
                currentOrder.setOrderStatusName(currentOrderJSON.getString("status_name"));
            }

            if(currentOrderJSON.has("status_date")){
                currentOrder.setLastStatusDate(currentOrderJSON.getString("status_date"));
            }

            // These three amounts stay strings, exactly as the server sent them. No number parsing
            // or rounding happens here.
            currentOrder.setTotal(currentOrderJSON.getString("cto_amount"));
            currentOrder.setSubTotal(currentOrderJSON.getString("cto_without_vat"));
            currentOrder.setVat(currentOrderJSON.getString("cto_vat"));
            if(currentOrderJSON.has("cto_addr_country")){
                currentOrder.setShipCountry(currentOrderJSON.getString("cto_addr_country"));
            }
            if(currentOrderJSON.has("cto_addr_state")){
                currentOrder.setShipState(currentOrderJSON.getString("cto_addr_state"));
            }
            if(currentOrderJSON.has("cto_addr_city")){
                currentOrder.setShipCity(currentOrderJSON.getString("cto_addr_city"));
            }
            if(currentOrderJSON.has("cto_addr_line1")){
                currentOrder.setShipAddress1(currentOrderJSON.getString("cto_addr_line1"));
            }
            if(currentOrderJSON.has("cto_addr_line2")){
                currentOrder.setShipAddress2(currentOrderJSON.getString("cto_addr_line2"));
            }
            if(currentOrderJSON.has("cto_addr_postcode")){
                currentOrder.setShipZip(currentOrderJSON.getString("cto_addr_postcode"));
            }
            if(currentOrderJSON.has("cto_addr_name")){
                currentOrder.setShipName(currentOrderJSON.getString("cto_addr_name"));
            }
            if(currentOrderJSON.has("cto_addr_phone")){
                currentOrder.setShipPhone(currentOrderJSON.getString("cto_addr_phone"));
            }
            if(currentOrderJSON.has("cto_note")){
                currentOrder.setComments(currentOrderJSON.getString("cto_note"));
            }
            if(currentOrderJSON.has("cto_buyer_email")){
                currentOrder.setCustEmail(currentOrderJSON.getString("cto_buyer_email"));
            }
            if(currentOrderJSON.has("cto_sipping")){
                currentOrder.setSippingPrice(currentOrderJSON.getString("cto_sipping"));
            }

            if(currentOrderJSON.has("cto_shipping_type_id")){
                currentOrder.setShippingTypeID(currentOrderJSON.getString("cto_shipping_type_id"));
            }

            if(currentOrderJSON.has("ship_method_name")){
                currentOrder.setShippingTypeName(currentOrderJSON.getString("ship_method_name"));
            }
            if(currentOrderJSON.has("ship_method_time")){
                currentOrder.setShippingTypeDays(currentOrderJSON.getString("ship_method_time"));
            }


            currentOrder.setOrderLongID(currentOrderJSON.getString("cto_long_order_id"));
            currentOrder.setCurrency(currentOrderJSON.getString("cto_currency"));
            currentOrder.setPaymentMethodType(currentOrderJSON.getString("tr_paymentMethodType"));
            // The payment status is stored twice. This block sets display text from string
            // resources: menu_label_404 for "1" and not_paid for anything else. The next block
            // sets it as an id. Any value other than "1", such as "2" or "", counts as unpaid, so
            // the id becomes "0".
            if(currentOrderJSON.has("tr_paymentMethodStatus")){
                String tmp;
                if(currentOrderJSON.getString("tr_paymentMethodStatus").equals("1")){
                    tmp = TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_404);
                }else{
                    tmp = TalnonorApplication.getAppContext().getResources().getString(R.string.not_paid);
                }
                currentOrder.setPaymentStatus(tmp);
            }

            if(currentOrderJSON.has("tr_paymentMethodStatus")){
                String tmp;
                if(currentOrderJSON.getString("tr_paymentMethodStatus").equals("1")){
                    tmp = "1";
                }else{
                    tmp = "0";
                }
                currentOrder.setPaymentStatusId(tmp);
            }


            // Keeps the raw items JSON text, which saveOrderToDB and saveRequestToDB write to
            // ord_products. The same text is also parsed into row maps below.
            currentOrder.setProductsAsString(currentOrderJSON.getString("items"));

            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            // This inner try means a bad item stops only the item parsing. Products parsed before
            // the failure are still set, and the order is still returned with all its other
            // fields.
            try {
                JSONArray jArray = new JSONArray(currentOrderJSON.getString("items"));
                // Each map always holds tri_name, tri_quantity and tri_price. tri_variation_values
                // and md_icon appear only when the item has them.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("tri_name", object.getString("tri_name"));
                    map.put("tri_quantity", object.getString("tri_quantity"));
                    map.put("tri_price", object.getString("tri_price"));
                    if(object.has("tri_variation_values")){
                        map.put("tri_variation_values", object.getString("tri_variation_values"));
                    }
                    if(object.has("md_icon")){
                        map.put("md_icon", object.getString("md_icon"));
                    }
                    arrayList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentOrder.setProducts(arrayList);
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        return currentOrder;
    }

    /**
     * Reads the current business's requests from tbl_pay_request, newest ord_date first. Each
     * returned object is marked with order type "request". ord_id must not be null, because equals
     * is called on it.
     */
    public static ArrayList<PTOrderObject> get_requests(String ord_id) {
        ArrayList<PTOrderObject> list = new ArrayList<>();
        PTOrderObject order;
        Cursor cur;
        dbUtils dbu = new dbUtils(TalnonorApplication.getAppContext());

        String id_sql = "";
        // An empty ord_id leaves the filter out and returns all of the business's requests. Any
        // other value adds a quoted ord_server_id match, which gives at most the rows for that
        // server id.
        if(!ord_id.equals("")){
            id_sql = String.format(" and ord_server_id = %s ",sqlValue(ord_id));
        }

        cur = dbu.dbGetRows(String.format("select * from tbl_pay_request where ord_biz_id=%s %s order by ord_date desc",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), id_sql));

        // getCount is checked before moveToFirst. The do-while body reads the current row before
        // advancing, so this check keeps it from running on an empty cursor.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                order = new PTOrderObject();
                order.setOrderID(cur.getString(cur.getColumnIndex("ord_id")));
                order.setOrderServerID(cur.getString(cur.getColumnIndex("ord_server_id")));
                order.setOrderDate(cur.getString(cur.getColumnIndex("ord_date")));
                order.setOrderDueDate(cur.getString(cur.getColumnIndex("ord_due_date")));
                order.setOrderTitle(cur.getString(cur.getColumnIndex("ord_title")));
                order.setCurrency(cur.getString(cur.getColumnIndex("ord_currency")));
                order.setTotal(cur.getString(cur.getColumnIndex("ord_total")));
                order.setSubTotal(cur.getString(cur.getColumnIndex("ord_sub_total")));
                order.setVat(cur.getString(cur.getColumnIndex("ord_vat")));
                order.setOrderLongID(cur.getString(cur.getColumnIndex("ord_long_id")));
                order.setPaymentMethodType(cur.getString(cur.getColumnIndex("ord_paymentMethodType")));
                String tmp;

                // ord_paymentStatus holds the id written by saveRequestToDB or updateRequest. "1"
                // maps to the menu_label_404 text and anything else to not_paid, and the raw id is
                // kept alongside the text.
                if(cur.getString(cur.getColumnIndex("ord_paymentStatus")).equals("1")){
                    tmp = TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_404);
                }else{
                    tmp = TalnonorApplication.getAppContext().getResources().getString(R.string.not_paid);
                }
                order.setPaymentStatus(tmp);
                order.setPaymentStatusId(cur.getString(cur.getColumnIndex("ord_paymentStatus")));
                order.setOrderType("request");

                // Item maps here always carry tri_variation_values and md_icon as empty strings.
                // For orders parsed by getOrderFromJson those keys may be absent instead. A
                // malformed ord_products value leaves only the items parsed before the error.
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                try {
                    JSONArray jArray = new JSONArray(cur.getString(cur.getColumnIndex("ord_products")));
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject object = jArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tri_name", object.getString("tri_name"));
                        map.put("tri_quantity", object.getString("tri_quantity"));
                        map.put("tri_price", object.getString("tri_price"));
                        map.put("tri_variation_values", "");
                        map.put("md_icon", "");
                        arrayList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                order.setProducts(arrayList);
                list.add(order);
            } while (cur.moveToNext());
        }
        return list;
    }

    /**
     * Turns a value into an SQL string literal. String.valueOf changes null into the text "null",
     * and sqlEscapeString then wraps the result in single quotes and doubles any embedded quote,
     * so O'Neil becomes 'O''Neil'. Slots filled by this helper are bare %s in the templates, while
     * the appHelpers.dbEscapeString slots are written as '%s'.
     */
    private static String sqlValue(Object value){
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Upserts one order into tbl_orders. insert or replace overwrites an existing row when the new
     * one matches it on a unique or primary key, so saving the same order again refreshes it.
     * ord_paymentStatus receives the display text from getPaymentStatus, not the "1"/"0" id. The
     * template lists 28 columns with 28 arguments in the same order, and they must stay aligned.
     */
    private static void saveOrderToDB(PTOrderObject currentOrder){
        dbUtils dbu = new dbUtils(TalnonorApplication.getAppContext());
        dbu.dbExecuteSQL(String.format("insert or replace INTO tbl_orders (ord_biz_id,"
                        + "ord_server_id,"
                        + "ord_date,"
                        + "ord_sub_total,"
                        + "ord_vat,"
                        + "ord_total,"
                        + "ord_status,"
                        + "ord_status_date,"
                        + "ord_paymentMethodType,"
                        + "ord_paymentMethodLast4Digits,"
                        + "ord_paymentStatus,"
                        + "ord_sip_name,"
                        + "ord_sip_country,"
                        + "ord_sip_state,"
                        + "ord_sip_city,"
                        + "ord_sip_address1,"
                        + "ord_sip_address2,"
                        + "ord_sip_zip,"
                        + "ord_sip_phone,"
                        + "ord_comments,"
                        + "ord_SippingPrice,"
                        + "ord_ShippingTypeID,"
                        + "ord_ShippingTypeName,"
                        + "ord_ShippingTypeDays,"
                        + "ord_long_id,"
                        + "ord_status_name,"
                        + "ord_currency,"
                        + "ord_products"
                        + ") VALUES ( %s,%s,%s,'%s','%s','%s',%s,%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                sqlValue(currentOrder.getOrderServerID()),
                sqlValue(currentOrder.getOrderDate()),
                appHelpers.dbEscapeString(currentOrder.getSubTotal()),
                appHelpers.dbEscapeString(currentOrder.getVat()),
                appHelpers.dbEscapeString(currentOrder.getTotal()),
                sqlValue(currentOrder.getOrderStatus()),
                sqlValue(currentOrder.getLastStatusDate()),
                appHelpers.dbEscapeString(currentOrder.getPaymentMethodType()),
                appHelpers.dbEscapeString(currentOrder.getPaymentMethodLast4Digits()),
                appHelpers.dbEscapeString(currentOrder.getPaymentStatus()),
                appHelpers.dbEscapeString(currentOrder.getShipName()),
                appHelpers.dbEscapeString(currentOrder.getShipCountry()),
                appHelpers.dbEscapeString(currentOrder.getShipState()),
                appHelpers.dbEscapeString(currentOrder.getShipCity()),
                appHelpers.dbEscapeString(currentOrder.getShipAddress1()),
                appHelpers.dbEscapeString(currentOrder.getShipAddress2()),
                appHelpers.dbEscapeString(currentOrder.getShipZip()),
                appHelpers.dbEscapeString(currentOrder.getShipPhone()),
                appHelpers.dbEscapeString(currentOrder.getComments()),
                appHelpers.dbEscapeString(String.valueOf(currentOrder.getSippingPrice())),
                appHelpers.dbEscapeString(currentOrder.getShippingTypeID()),
                appHelpers.dbEscapeString(currentOrder.getShippingTypeName()),
                appHelpers.dbEscapeString(currentOrder.getShippingTypeDays()),
                appHelpers.dbEscapeString(currentOrder.getOrderLongID()),
                appHelpers.dbEscapeString(currentOrder.getOrderStatusName()),
                appHelpers.dbEscapeString(currentOrder.getCurrency()),
                appHelpers.dbEscapeString(currentOrder.getProductsAsString())
        ));
    }

    /**
     * Upserts one payment request into tbl_pay_request, with the device id as ord_cust_id. Unlike
     * saveOrderToDB, it stores the payment status id ("1" or "0"), which is what get_requests
     * compares against. If getOrderDueDate returns null, sqlValue stores the text null. The 15
     * columns and 15 arguments must stay in the same order.
     */
    private static void saveRequestToDB(PTOrderObject currentOrder){
        dbUtils dbu = new dbUtils(TalnonorApplication.getAppContext());
        dbu.dbExecuteSQL(String.format("insert or replace INTO tbl_pay_request (ord_cust_id,"
                        + "ord_biz_id,"
                        + "ord_server_id,"
                        + "ord_date,"
                        + "ord_sub_total,"
                        + "ord_vat,"
                        + "ord_total,"
                        + "ord_paymentMethodType,"
                        + "ord_paymentMethodLast4Digits,"
                        + "ord_paymentStatus,"
                        + "ord_long_id,"
                        + "ord_currency,"
                        + "ord_products,"
                        + "ord_due_date,"
                        + "ord_title"
                        + ") VALUES ('%s', %s,%s,%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,'%s')",
                userData.getDeviceId(),
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                sqlValue(currentOrder.getOrderServerID()),
                sqlValue(currentOrder.getOrderDate()),
                appHelpers.dbEscapeString(currentOrder.getSubTotal()),
                appHelpers.dbEscapeString(currentOrder.getVat()),
                appHelpers.dbEscapeString(currentOrder.getTotal()),
                appHelpers.dbEscapeString(currentOrder.getPaymentMethodType()),
                appHelpers.dbEscapeString(currentOrder.getPaymentMethodLast4Digits()),
                appHelpers.dbEscapeString(currentOrder.getPaymentStatusId()),
                appHelpers.dbEscapeString(currentOrder.getOrderLongID()),
                appHelpers.dbEscapeString(currentOrder.getCurrency()),
                appHelpers.dbEscapeString(currentOrder.getProductsAsString()),
                sqlValue(currentOrder.getOrderDueDate()),
                appHelpers.dbEscapeString(currentOrder.getOrderTitle())
        ));
    }

    /**
     * Changes only the payment method and the payment status id of stored requests with the
     * matching server id. The where clause matches on ord_server_id alone, without ord_biz_id.
     * When no row matches, nothing changes.
     */
    public static void updateRequest(PTOrderObject currentOrder){
        dbUtils dbu = new dbUtils(TalnonorApplication.getAppContext());
        dbu.dbExecuteSQL(String.format("update tbl_pay_request set ord_paymentMethodType='%s',"
                        + "ord_paymentStatus = %s where ord_server_id = %s"
                        ,
                appHelpers.dbEscapeString(currentOrder.getPaymentMethodType()),
                sqlValue(currentOrder.getPaymentStatusId()),
                sqlValue(currentOrder.getOrderServerID())
        ));
    }

    /**
     * Asks the server to set an order's status, and the reply reaches the listener as EDIT_ORDER.
     * There is no connectivity check here. biz_id, order_id and status go into the query string
     * exactly as given.
     */
    public void setOrderStatus(String biz_id, String order_id, String status){
        apiClass obj = new apiClass(EDIT_ORDER, this, TalnonorApplication.getAppContext());
        obj.execute(
                new String[] {
                        String.format("%s/api/app_admin.php?action=%s&bizid=%s&orderId=%s&status=%s",
                                appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "setOrderStatus",biz_id,order_id,status), null
                }
        );
    }

    /**
     * Same request shape as setOrderStatus with the action setOrderPaymentStatus. The reply
     * reaches the listener as EDIT_ORDER_PAYMENT, and no local table is updated here.
     */
    public void setOrderPaymentStatus(String biz_id, String order_id, String status){
        apiClass obj = new apiClass(EDIT_ORDER_PAYMENT, this, TalnonorApplication.getAppContext());
        obj.execute(
                new String[] {
                        String.format("%s/api/app_admin.php?action=%s&bizid=%s&orderId=%s&status=%s",
                                appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "setOrderPaymentStatus",biz_id,order_id,status), null
                }
        );
    }

    /**
     * Delegates with GET_PRODUCTS as the task id, so the reply reaches the listener under that id.
     */
    public void getProductsFromServer(int existing_items,String filter,String cat_id){
        getProductsFromServer(existing_items,filter,GET_PRODUCTS,cat_id);
    }

    /**
     * existing_items, filter and cat_id are passed through as existingItems, filter and category.
     * task_id only labels the reply, so one listener can tell apart the replies of different
     * calls. The business id comes from the MyApp activity.
     */
    public void getProductsFromServer(int existing_items,String filter,int task_id,String cat_id){
        // When offline, the toast is shown on activity and the listener is never called, so a
        // waiting caller gets no reply.
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass obj = new apiClass(task_id, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&existingItems=%s&filter=%s&category=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "getProductsList",((MyApp) activity).appData.getAppId(),existing_items,filter,cat_id), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Delegates with GET_ORDERS as the task id.
     */
    public void getOrdersFromServer(int existing_items){
        getOrdersFromServer(existing_items,GET_ORDERS);
    }

    /**
     * Same pattern as getProductsFromServer, without filter or category. existing_items is sent as
     * existingItems and task_id labels the reply.
     */
    public void getOrdersFromServer(int existing_items,int task_id){
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass obj = new apiClass(task_id, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&existingItems=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "getOrdersList",((MyApp) activity).appData.getAppId(),existing_items), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Converts each product object into a PTProductObject and copies only the keys that exist.
     * is_featured, is_visible, has_discount and connected_to_cat are true only for the exact
     * string "1". The JSONException is caught outside the loop, so one bad element ends the whole
     * conversion and the list holds only the products before it. categories and attributes must be
     * JSON arrays, or getJSONArray throws.
     */
    public static ArrayList<PTProductObject> getProductsFromJson(JSONArray productsJsonArray){
        ArrayList<PTProductObject> list = new ArrayList<>();
        try {
            int i = 0;
            while (i < productsJsonArray.length()) {
                JSONObject json_data = productsJsonArray.getJSONObject(i);
                PTProductObject newProduct = new PTProductObject();
                // get ID
                if(json_data.has("id")){
                    newProduct.setRecordId(json_data.getString("id"));
                }
                // get Name
                if(json_data.has("name")){
                    newProduct.setProductName(json_data.getString("name"));
                }
                // get Price
                if(json_data.has("price")){
                    newProduct.setPrice(json_data.getString("price"));
                }
                // get original_price
                if(json_data.has("original_price")){
                    newProduct.setOriginalPrice(json_data.getString("original_price"));
                }
                // get description
                if(json_data.has("description")){
                    newProduct.setFulldescription(json_data.getString("description"));
                }
                // get Image url
                if(json_data.has("pic")){
                    newProduct.setProductImageUrl(json_data.getString("pic"));
                }
                // is featured
                if(json_data.has("is_featured")){
                    newProduct.setFeatured(json_data.getString("is_featured").equals("1"));
                }
                // is visible
                if(json_data.has("is_visible")){
                    newProduct.setVisible(json_data.getString("is_visible").equals("1"));
                }
                // get discount_type
                if(json_data.has("discount_type")){
                    newProduct.setDiscountType(json_data.getString("discount_type"));
                }
                // get discount_amount
                if(json_data.has("discount_amount")){
                    newProduct.setDiscountAmount(json_data.getString("discount_amount"));
                }
                // has_discount
                if(json_data.has("has_discount")){
                    newProduct.setHasDiscount(json_data.getString("has_discount").equals("1"));
                }
                // get sku
                if(json_data.has("sku")){
                    newProduct.setProductSKU(json_data.getString("sku"));
                }
                // get weight
                if(json_data.has("weight")){
                    newProduct.setWeight(json_data.getString("weight"));
                }
                // get variants
                if(json_data.has("variants")){
                    newProduct.setVariants(json_data.getString("variants"));
                }
                // get categories_count
                if(json_data.has("categories_count")){
                    newProduct.setCategoriesCount(json_data.getString("categories_count"));
                }
                // get connected_to_cat
                if(json_data.has("connected_to_cat")){
                    newProduct.setConnected_to_cat(json_data.getString("connected_to_cat").equals("1"));
                }
                // get currency
                if(json_data.has("currency")){
                    newProduct.setCurency(json_data.getString("currency"));
                }
                // get weight_units
                if(json_data.has("weight_units")){
                    newProduct.setWeight_units(json_data.getString("weight_units"));
                }
                // get currency_symbol
                if(json_data.has("currency_symbol")){
                    newProduct.setCurrency_symbol(json_data.getString("currency_symbol"));
                }
                // get tax_rate
                if(json_data.has("tax_rate")){
                    newProduct.setTax_rate(json_data.getString("tax_rate"));
                }
                // get categories
                if(json_data.has("categories")){
                    newProduct.setCategories(json_data.getJSONArray("categories"));
                }
                // get attributes
                if(json_data.has("attributes")){
                    newProduct.setAttrebutes(json_data.getJSONArray("attributes"));
                }
                list.add(newProduct);
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Shows the MyApp progress bar and asks the server to set the product's visibility to visible,
     * sent as tostate. The reply arrives as HIDE_PRODUCT. Nothing in this class hides the bar
     * again.
     */
    public void hideProduct(String productID, String visible) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass obj = new apiClass(HIDE_PRODUCT, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s&tostate=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "hideProduct",((MyApp) activity).appData.getAppId(),productID,visible), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Sends setProductFeatured with only the product id, with no target state. The server
     * therefore determines the new featured value, and the reply arrives as SET_FEATURED.
     */
    public void setUnsetFeatured(String productID) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass obj = new apiClass(SET_FEATURED, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "setProductFeatured",((MyApp) activity).appData.getAppId(),productID), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same pattern with the action deleteProduct. Nothing is removed locally, and the reply
     * arrives as DELETE_PRODUCT.
     */
    public void deleteProduct(String productID) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass obj = new apiClass(DELETE_PRODUCT, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "deleteProduct",((MyApp) activity).appData.getAppId(),productID), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Sends every category for one product together with a checked flag from
     * isConnected_to_product, so unchecked links reach the server as well as checked ones. biz_id
     * is the second apiClass argument and the form body is the third. When offline, the listener
     * gets what 0 with the no-internet text instead of a toast, so this method never needs
     * activity.
     */
    public void seveProductCategoryServer(String biz_id,
                                          String product_id,
                                          ArrayList<CategoryObject> data) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            // For example, two categories give
            // data=[{"category_id":3,"checked":true},{"category_id":5,"checked":false}]. An empty
            // list still posts data=[].
            JSONArray json = new JSONArray();
            if(data.size() > 0){
                for (int i = 0; i < data.size(); ++i) {
                    CategoryObject currentObj = data.get(i);
                    JSONObject currentJson = new JSONObject();
                    try{
                        currentJson.put("category_id",currentObj.getId());
                        currentJson.put("checked",currentObj.isConnected_to_product());
                        json.put(currentJson);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            String jsonString = String.format("data=%s",
                    json.toString());

            apiClass obj = new apiClass(SAVE_PRODUCT_CATEGORY, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "saveProductCategory",biz_id,product_id),
                            biz_id,
                            jsonString
                    }
            );
        }
        else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Same as deleteProduct, but for an attribute id. The reply arrives as DELETE_ATTRIBUTE.
     */
    public void deleteAttribute(int attribute_id) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass obj = new apiClass(DELETE_ATTRIBUTE, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&attributeid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "deleteAttribute",((MyApp) activity).appData.getAppId(),attribute_id), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * data is posted as-is as the third apiClass argument, so the caller supplies the complete
     * body text. biz_id goes both in the URL and as the second argument. When offline, the
     * listener gets what 0.
     */
    public void seveAttributesServer(String biz_id,
                                          String data) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass obj = new apiClass(SAVE_ATTRIBUTES, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "saveAttributes",biz_id),
                            biz_id,
                            data
                    }
            );
        }
        else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Requests the category list for the MyApp app id. The reply reaches the listener as
     * GET_CATEGORY.
     */
    public void getCategoriesFromServer() {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass obj = new apiClass(GET_CATEGORY, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "getCategoriesList",((MyApp) activity).appData.getAppId()), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Builds CategoryObject entries. Each element is handled in its own try, so a bad one is
     * printed and skipped. id, name and active are required. apiNullClear is applied to name and
     * active before use, and active "1" sets the connected-to-product flag.
     */
    public static ArrayList<CategoryObject> getCategories(JSONArray productsJsonArray){
        ArrayList<CategoryObject> list = new ArrayList<>();
        for (int i = 0; i < productsJsonArray.length(); i++) {
            try {
                JSONObject json_data = (JSONObject) productsJsonArray.get(i);


                // connected_products is optional but read with getInt when present. A value that
                // is not numeric throws, and that whole category is dropped.
                CategoryObject newCategory = new CategoryObject();
                // get ID
                newCategory.setId(json_data.getInt("id"));
                // get Name
                newCategory.setName(appHelpers.apiNullClear(json_data.getString("name")));
                // is active
                newCategory.setConnected_to_product(appHelpers.apiNullClear(json_data.getString("active")).equals("1"));
                if(json_data.has("connected_products")){
                    newCategory.setNumber_connected_products(json_data.getInt("connected_products"));
                }
                list.add(newCategory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * status is sent as the active parameter unchanged. Unlike deleteCategory, no progress bar is
     * shown, and the reply arrives as ACTIVE_CATEGORY.
     */
    public void setCategoryActive(int category_id, String status) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass obj = new apiClass(ACTIVE_CATEGORY, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s&active=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "categoryStatus",((MyApp) activity).appData.getAppId(),category_id,status), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Shows the progress bar and then requests the deletion. The reply arrives as DELETE_CATEGORY.
     */
    public void deleteCategory(int category_id) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass obj = new apiClass(DELETE_CATEGORY, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "deleteCategory",((MyApp) activity).appData.getAppId(),category_id), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Reuses the getProductsList action with a categoryid parameter in place of existingItems,
     * filter and category. The reply is labelled GET_CONNECTED_PRODUCTS, so the listener can tell
     * it from an ordinary product load.
     */
    public void getConnectedProducts(int category_id) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass obj = new apiClass(GET_CONNECTED_PRODUCTS, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "getProductsList",((MyApp) activity).appData.getAppId(),category_id), null
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Category-side counterpart of seveProductCategoryServer. It posts every product as
     * {"id":...,"checked":...} with its isConnected_to_cat flag, so both linked and unlinked
     * products are sent. When offline it falls back to the toast rather than the listener, so this
     * path needs activity.
     */
    public void seveCategoryProduct(String biz_id,
                                          int category_id,
                                          ArrayList<PTProductObject> data) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            JSONArray json = new JSONArray();
            if(data.size() > 0){
                for (int i = 0; i < data.size(); ++i) {
                    PTProductObject currentObj = data.get(i);
                    JSONObject currentJson = new JSONObject();
                    try{
                        currentJson.put("id",currentObj.getRecordId());
                        currentJson.put("checked",currentObj.isConnected_to_cat());
                        json.put(currentJson);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            String jsonString = String.format("data=%s",
                    json.toString());

            apiClass obj = new apiClass(SAVE_CATEGORY_PRODUCT, this, TalnonorApplication.getAppContext());
            obj.execute(
                    new String[] {
                            String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
                                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()), "saveCategoryProduct",biz_id,category_id),
                            biz_id,
                            jsonString
                    }
            );
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Calls user_payment_request.php rather than app_admin.php, with requestid placed before bizid
     * in the query. An exception while starting the task is caught with no callback, so the
     * listener gets nothing for that call. When offline, the listener gets what 0 with the
     * no-internet text.
     */
    public void getSingleRequestFromServer(String biz_id,String req_id){
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass obj = new apiClass(GET_SINGLE_REQUEST, this, TalnonorApplication.getAppContext());
                obj.execute(
                        new String[]{
                                String.format("%s/api/user_payment_request.php?action=%s&requestid=%s&bizid=%s",
                                        appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getSingleRequest", req_id, biz_id), null
                        }
                );
            } catch (Exception ex) {
            }
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Entry point for every apiClass reply. It forwards the task id and the raw JSON text
     * unchanged, so any parsing or local saving happens in the listener or through the static
     * helpers. listener must be set for this to run.
     */
    @Override
    public void getJSON(int what, String obj) {
        listener.getResponse(what,obj);
    }
}
