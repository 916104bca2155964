/*
 * Keeps a business's customer records in two places: the local SQLite table tbl_Customers and the
 * remote admin API. The static methods read and write the table directly, building SQL with
 * String.format. The instance methods send server requests through apiClass, each tagged with a
 * request code; apiClass calls back into getJSON, which forwards the result to the OnTaskComplete
 * listener. registerGuestCustomer joins both sides: it inserts a local row for this device, then
 * registers with the server on a background thread and refreshes the business data. When the
 * device is offline, most instance requests instead tell the listener "no internet" under request
 * code 0.
 */
package com.models;

import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.TalnonorApplication;
import com.global.globalConstants;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

/**
 * Implements OnJsonComplete and passes itself to every apiClass it creates, so all server
 * responses come back through getJSON. An instance only needs a listener when the caller wants
 * results; the static members need no instance.
 */
public class customerManager implements apiClass.OnJsonComplete {

    /**
     * The payload type depends on the request code. It is a PTCustomerData for GET_CUSTOMER_DATA
     * and null for SET_GROUPS. For code 0 sent while offline it is the no-internet message string.
     * For every other code it is the raw JSON string.
     */
    public interface OnTaskComplete {
        void getResponse(int reguestCode, Object response);
    }

    /**
     * Null when the no-argument constructor is used. Every call site checks for null first, so
     * without a listener results and offline notices are silently dropped.
     */
    private OnTaskComplete listener;

    //API Callback Code
    private static int GET_CUSTOMER_DATA = 20;
    /**
     * Request codes are passed to apiClass and echoed back to getJSON so it can tell responses
     * apart. Only GET_CUSTOMER_DATA and SET_GROUPS get special handling; the rest reach the
     * listener unchanged as JSON text.
     */
    private static int SET_GROUPS = 21;
    private static int REDEEM_BENEFIT = 22;
    private static int PUNCH_CARD = 23;
    private static int GET_GROUP_CUSTOMERS = 1;
    private static final int SAVE_GROUP_CUSTOMERS = 2;
    private static final int GET_DATE_CUSTOMERS = 3;
    private static final int SAVE_DATE_CUSTOMERS = 4;

    /**
     * Leaves listener null, which suits calls to the static helpers or requests whose response
     * nobody needs.
     */
    public customerManager() {

    }

    /**
     * The listener receives every server result and offline notice produced by this instance's
     * request methods.
     */
    public customerManager(OnTaskComplete listener) {
        this.listener = listener;
    }


    /**
     * Passes an empty name, so the overload derives a name from the device; preview is off.
     */
    public static void registerGuestCustomer(final String bizID) {

        registerGuestCustomer(bizID, "", false);
    }

    /**
     * Does nothing at all while offline, not even a local row. If this device already has a row
     * for the business, or the isAppetize session value is "1", it only refreshes the business
     * data. Otherwise it inserts the local row first and then registers with the server. Because
     * the row is written before the request, a later call takes the refresh branch even if
     * registration failed.
     */
    public static void registerGuestCustomer(final String bizID, String userName1, boolean preview) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            if (checkRegisteredCustomer(bizID) || appHelpers.getSession("isAppetize").equals("1")) {
                //Update Biz Data
                bizManager bizMan = new bizManager();
                bizMan.getBizData(bizID);
            } else {
                String userName = userName1;
                // The name falls back step by step: first the device_name system setting, then the
                // bluetooth_name secure setting, then "Guest - " plus the first six characters of
                // userData.deviceID. Example: a deviceID starting "a1b2c3d4" gives "Guest -
                // a1b2c3". substring throws if the ID is shorter than six characters.
                if (userName1.isEmpty()) {

                    userName = Settings.System.getString(TalnonorApplication.getAppContext().getContentResolver(), "device_name");

                    if (appHelpers.isNullOrEmpty(userName)) {
                        userName = Settings.Secure.getString(TalnonorApplication.getAppContext().getContentResolver(), "bluetooth_name");
                    }

                    if (appHelpers.isNullOrEmpty(userName)) {
                        userName = String.format("Guest - %s", userData.deviceID.substring(0, 6));
                    }
                }

                ArrayList<String> dbFields = new ArrayList<>();
                ArrayList<String> dbValues = new ArrayList<>();
                dbFields.add("cust_first_name");
                // The value is escaped and wrapped in single quotes here because
                // addCustomerFromString splices the values text into the SQL exactly as given.
                dbValues.add(String.format("'%s'",appHelpers.dbEscapeString(userName)));

                // These become the column and value fragments placed after cust_id,cust_biz_id in
                // addCustomerFromString's insert. Both lists must keep the same order.
                String fields = appHelpers.listArrayToSQL(dbFields);
                String values = appHelpers.listArrayToSQL(dbValues);

                String deviceID = userData.getDeviceId();

                // The local row's cust_id comes from userData.getDeviceId(), while the guest name
                // and the server call use the userData.deviceID field.
                addCustomerFromString(bizID, deviceID, fields, values);

                // A final copy is needed so the anonymous Runnable below can capture the name
                // chosen above.
                final String finalUserName = userName;
                // The server call runs on a new thread, so the caller returns right after the
                // local insert. Any exception is only logged; the local row stays in place and no
                // retry happens here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("cust_first_name", finalUserName);
                            params.put("type", "registration");
                            // The "preview" parameter is only added when preview is true;
                            // otherwise the key is absent rather than "0".
                            if(preview)
                                params.put("preview", "1");
                            appApi.set_customer(null, bizID, userData.deviceID, params, TalnonorApplication.getAppContext());
                            //Get Biz Data after registration
                            bizManager bizMan = new bizManager();
                            bizMan.getBizData(bizID);
                        } catch (Exception e) {
                            // getMessage can be null, and this check keeps null out of Log.e.
                            if (e.getMessage() != null) {
                                Log.e("error", e.getMessage());
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Returns every customer of the business except rows with an empty cust_id and the row whose
     * cust_id equals the given one. Each customer is joined with its latest chat message and its
     * unread count. order_by "customers" sorts by first name; any other value sorts by latest
     * message time, newest first. order_by must not be null, and biz_id is inserted unquoted, so
     * it must be numeric text.
     */
    public static ArrayList<PTCustomer> getCustomersList(String biz_id, String cust_id, String order_by) {
        Cursor r;
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        ArrayList<PTCustomer> custGridData = new ArrayList<PTCustomer>();

        // t2 finds each chat customer's newest msg_time, and custrow keeps that message only when
        // it belongs to this business. mescount counts rows with msg_new=1, and ifnull turns a
        // missing count into 0. The outer left join keeps customers who have no chat, with null
        // message columns.
        if(order_by.equals("customers")) {
            r = db.dbGetRows(String.format("select * from tbl_Customers cust " +
                    "left join ( " +
                    "select custrow.*," +
                    "ifnull(newmess, 0) newmess " +
                    "from ( select t.* from tbl_Chat t " +
                    "inner join ( select msg_cust_id, max(msg_time) as msg_time from tbl_Chat " +
                    "group by msg_cust_id ) as t2 " +
                    "where t2.msg_cust_id = t.msg_cust_id " +
                    "and t2.msg_time = t.msg_time " +
                    "and t.msg_biz_id=%1$s ) custrow " +
                    "left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat " +
                    "where msg_new=1 and msg_biz_id=%1$s " +
                    "group by msg_cust_id) mescount on mescount.msg_cust_id = custrow.msg_cust_id " +
                    ") mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id " +
                    "where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by cust.cust_first_name", biz_id, cust_id));
        }
        else {
            // Under SQLite's ordering, NULL sorts lowest, so in descending order customers without
            // a message come last, alphabetised by the second sort key.
            r = db.dbGetRows(String.format("select * from tbl_Customers cust " +
                    "left join ( " +
                    "select custrow.*," +
                    "ifnull(newmess, 0) newmess " +
                    "from ( select t.* from tbl_Chat t " +
                    "inner join ( select msg_cust_id, max(msg_time) as msg_time from tbl_Chat " +
                    "group by msg_cust_id ) as t2 " +
                    "where t2.msg_cust_id = t.msg_cust_id " +
                    "and t2.msg_time = t.msg_time " +
                    "and t.msg_biz_id=%1$s ) custrow " +
                    "left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat " +
                    "where msg_new=1 and msg_biz_id=%1$s " +
                    "group by msg_cust_id) mescount on mescount.msg_cust_id = custrow.msg_cust_id " +
                    ") mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id " +
                    "where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by mess.msg_time desc, cust.cust_first_name", biz_id, cust_id));
        }
        // An empty result returns an empty list, never null.
        if (r.getCount() > 0) {
            r.moveToFirst();
            do {
                PTCustomer cntObject = new PTCustomer();
                cntObject.setCust_id(r.getString(r.getColumnIndex("cust_id")));
                cntObject.setBiz_id(biz_id);
                cntObject.setCust_first_name(r.getString(r.getColumnIndex("cust_first_name")));
                cntObject.setCust_email(r.getString(r.getColumnIndex("cust_email")));
                cntObject.setCust_phone1(r.getString(r.getColumnIndex("cust_phone1")));
                cntObject.setCust_phone2(r.getString(r.getColumnIndex("cust_phone2")));
                cntObject.setCust_address(r.getString(r.getColumnIndex("cust_address")));
                cntObject.setCust_city(r.getString(r.getColumnIndex("cust_city")));
                cntObject.setCust_zip(r.getString(r.getColumnIndex("cust_zip")));
                cntObject.setCust_state(r.getString(r.getColumnIndex("cust_state")));
                cntObject.setCust_country(r.getString(r.getColumnIndex("cust_country")));
                cntObject.setCust_gender(r.getString(r.getColumnIndex("cust_gender")));
                cntObject.setCust_birth_date(r.getString(r.getColumnIndex("cust_birth_date")));
                cntObject.setCust_wedding_date(r.getString(r.getColumnIndex("cust_wedding_date")));
                cntObject.setCust_pic(r.getString(r.getColumnIndex("cust_pic")));
                cntObject.setCust_last_seen(r.getString(r.getColumnIndex("cust_last_seen")));
                cntObject.setNew_messages(r.getString(r.getColumnIndex("new_messages")));
                cntObject.setLast_message_text(r.getString(r.getColumnIndex("msg_text")));
                cntObject.setLast_message_date(r.getString(r.getColumnIndex("msg_time")));
                // Only "1" counts as a valid phone. A NULL valid_phone column makes getString
                // return null, and equals would then throw.
                cntObject.setValid_phone(r.getString(r.getColumnIndex("valid_phone")).equals("1"));
                custGridData.add(cntObject);
            } while (r.moveToNext());
        }
        return custGridData;
    }

    /**
     * Upserts each customer from a server JSON array into tbl_Customers. Only the listed keys are
     * kept; dates are reformatted and quotes are doubled. A customer flagged
     * cust_need_photo_update has its cached images deleted first. An exception inside one customer
     * is printed, and the insert still runs with whatever fields were gathered before the failure.
     */
    public static void saveCustomerToDB(JSONArray customers) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        JSONObject customer;
        ArrayList<String> dbFields = new ArrayList<>();
        ArrayList<String> dbValues = new ArrayList<>();
        for (int i = 0; i < customers.length(); i++) {
            try {
                customer = customers.getJSONObject(i);
                // Fresh lists for each customer keep one record's columns from leaking into the
                // next statement.
                dbFields = new ArrayList<>();
                dbValues = new ArrayList<>();
                // looping through all fields
                Iterator<?> keys = customer.keys();

                // JSONObject.get throws when the key is absent. A missing cust_need_photo_update
                // therefore skips every field of this customer and jumps to the catch.
                if (customer.get("cust_need_photo_update").toString().equals("1")) {
                    myImageLoader imgLoader = new myImageLoader(TalnonorApplication.getAppContext());
                    if (!appHelpers.isNullOrEmpty(customer.get("cust_pic").toString())) {
                        // Both cached sizes are removed from the customers/<cust_biz_id> folder,
                        // for example user_12.png and user_big_12.png for cust_id 12.
                        String bizPicName = String.format("user_%s.png", customer.get("cust_id"));
                        String bizBigPicName = String.format("user_big_%s.png", customer.get("cust_id"));
                        imgLoader.DeleteImage(bizPicName, String.format("customers/%s", customer.get("cust_biz_id")));
                        imgLoader.DeleteImage(bizBigPicName, String.format("customers/%s", customer.get("cust_biz_id")));
                    }
                }

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = customer.get(key).toString();
                    // Plain text columns are always quoted. A JSON null reaches here as the text
                    // "null" through toString and is stored as that string.
                    if (key.equals("cust_id") ||
                            key.equals("cust_first_name") ||
                            key.equals("cust_pic") ||
                            key.equals("cust_email") ||
                            key.equals("cust_address") ||
                            key.equals("cust_city") ||
                            key.equals("cust_zip") ||
                            key.equals("cust_phone1") ||
                            key.equals("cust_phone2") ||
                            key.equals("valid_phone") ||
                            key.equals("cust_gender")
                            ) {
                        dbFields.add(key);
                        dbValues.add(String.format("'%s'", value.replace("'","''")));
                    }

                    // Unlike the text columns above, these four store SQL NULL when the JSON value
                    // is null.
                    if (key.equals("cust_biz_id") || key.equals("cust_country") || key.equals("cust_state") || key.equals("new_messages")) {
                        dbFields.add(key);
                        if (customer.isNull(key)) {
                            dbValues.add("NULL");
                        } else {
                            dbValues.add(String.format("'%s'", value.replace("'","''")));
                        }
                    }

                    // Server dates arrive as year-month-day with an optional time. For "1990-07-25
                    // 14:30:00" this stores "07/25/1990 14:30" when userData.country is "1", else
                    // "25/07/1990 14:30". Seconds are dropped, and a date-only value gets no time.
                    // An empty value is stored as ''. A value without two dashes overruns the
                    // array and is caught below.
                    if (key.equals("cust_birth_date") || key.equals("cust_wedding_date")) {
                        dbFields.add(key);
                        if(!appHelpers.isNullOrEmpty(value)) {
                            String[] datetime = value.split(" ");
                            String[] date = datetime[0].split("-");
                            String[] time = null;
                            if(datetime.length > 1) {
                                time = datetime[1].split(":");
                            }
                            if(userData.country.equals("1")) {
                                value = String.format("%s/%s/%s",date[1],date[2],date[0]);
                            }
                            else {
                                value = String.format("%s/%s/%s",date[2],date[1],date[0]);
                            }
                            if(time != null) {
                                value = String.format("%s %s:%s", value, time[0], time[1]);
                            }
                        }
                        dbValues.add(String.format("'%s'", value.replace("'","''")));
                    }

                    // A non-empty last-seen value is rewritten by the appHelpers SQL date and time
                    // formatters, joined with a space.
                    if (key.equals("cust_last_seen")) {
                        dbFields.add(key);
                        if(!appHelpers.isNullOrEmpty(value)) {
                            value = String.format("%s %s", appHelpers.getFormatedDateSQL(value), appHelpers.getFormatedTimeSQL(value));
                        }
                        dbValues.add(String.format("'%s'", value.replace("'","''")));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If a row conflicts on a unique key, SQLite's INSERT OR REPLACE deletes that row
            // before inserting. Columns not in this list then take their defaults rather than
            // keeping old values.
            db.dbExecuteSQL(String.format("insert or replace into tbl_Customers (%s) values (%s)", appHelpers.listArrayToSQL(dbFields), appHelpers.listArrayToSQL(dbValues)));
        }
    }

    /**
     * True when a local row exists for this device and business; the server is not consulted.
     */
    public static boolean checkRegisteredCustomer(String biz_id) {
        String device_id = userData.getDeviceId();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Cursor cursor = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", biz_id, device_id));
        return cursor.getCount() != 0;
    }

    /**
     * A NULL cust_phone1 also fails the <> '' test in SQL, so only rows with a real phone number
     * count.
     */
    public static boolean isVerifiedCustomer(String biz_id) {
        String device_id = userData.getDeviceId();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Cursor cursor = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s' and cust_phone1 <> ''", biz_id, device_id));
        return cursor != null && cursor.getCount() != 0;
    }

    /**
     * Same phone-number check as isVerifiedCustomer, but it also requires the session value biz_x
     * to be "1".
     */
    public static boolean isVerifiedXCustomer(String biz_id) {
        String device_id = userData.getDeviceId();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Cursor cursor = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s' and cust_phone1 <> ''", biz_id, device_id));
        if(cursor.getCount() != 0 && appHelpers.getSession("biz_x").equals("1")) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Both branches return the same string, so the result is whatever dbGetString gives: the name,
     * or empty when there is none.
     */
    public static String getCustFirstName(String biz_id, String cust_id) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String strCustomerFirstName = db.dbGetString(String.format("SELECT cust_first_name FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", biz_id, cust_id));
        if (!strCustomerFirstName.isEmpty()) {
            return strCustomerFirstName;
        } else {
            return "";
        }
    }

    /**
     * As with the first name, the branches return the same value: the stored picture reference or
     * an empty string.
     */
    public static String getCustPic(String biz_id, String cust_id) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String strCustomerPic = db.dbGetString(String.format("SELECT cust_pic FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", biz_id, cust_id));
        if (!strCustomerPic.isEmpty()) {
            return strCustomerPic;
        } else {
            return "";
        }
    }

    /**
     * Returns the cursor as is; the caller reads it and owns closing it.
     */
    public static Cursor getCustRow(String biz_id, String cust_id) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        return db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", biz_id, cust_id));
    }

    /**
     * Copies the shipping details, then the name and email, from the current
     * OrderObject.OrdertData into this customer's row for the current business. This only changes
     * an existing row; if none matches, the statements update nothing.
     */
    public static void updateCustomerFromOrder(String cust_id) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        db.dbExecuteSQL(String.format("update tbl_Customers set cust_ship_name='%s',cust_ship_address1='%s',cust_ship_address2='%s',cust_ship_country='%s',cust_ship_state='%s',cust_ship_zip='%s',cust_ship_phone='%s',cust_ship_city='%s' where cust_id='%s' and cust_biz_id=%s", appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()), cust_id, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
        getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), cust_id);
        db.dbExecuteSQL(String.format("update tbl_Customers set cust_first_name='%s' where cust_id='%s' and cust_biz_id=%s", appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()), cust_id, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
        db.dbExecuteSQL(String.format("update tbl_Customers set cust_email='%s' where cust_id='%s' and cust_biz_id=%s", appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()), cust_id, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
    }

    /**
     * Creates a new row from the current order data with cust_send_email set to 1. It is a plain
     * insert, so any uniqueness rule on the table decides what happens when the row already
     * exists.
     */
    public static void addCustomerFromOrder(String cust_id) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        db.dbExecuteSQL(String.format("insert into tbl_Customers (cust_id,cust_biz_id,cust_send_email,cust_first_name,cust_email,cust_phone1,cust_ship_name,cust_ship_address1,cust_ship_address2,cust_ship_country,cust_ship_state,cust_ship_zip,cust_ship_phone,cust_ship_city) values ('%s',%s,1,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')", cust_id, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()), appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()), appHelpers.dbEscapeString(OrderObject.OrdertData.CustPhone()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity())));
    }

    /**
     * fields and values are spliced in verbatim, so values must already be quoted and escaped, in
     * the same order as fields. Example from registerGuestCustomer: fields "cust_first_name" with
     * values "'Guest - a1b2c3'".
     */
    public static void addCustomerFromString(String biz_id, String device_id, String fields, String values) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        db.dbExecuteSQL(String.format("insert into tbl_Customers (cust_id,cust_biz_id,%s) values ('%s',%s,%s)", fields, device_id, biz_id, values));
    }

    public static void updateCustomerFromString(String biz_id, String cust_id, String values) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        db.dbExecuteSQL(String.format("update tbl_Customers set %s where cust_id='%s' and cust_biz_id=%s", values, cust_id, biz_id));
    }

    /**
     * The response comes back to getJSON as GET_CUSTOMER_DATA and is turned into a PTCustomerData
     * there. An exception while starting the request is swallowed, so the listener then hears
     * nothing.
     */
    public void getCustomerFromServer(String bizId, String customerId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_CUSTOMER_DATA, this, TalnonorApplication.getAppContext());
                String urlString = String.format("%s/api/app_admin.php?action=%s&custid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getCustomer", customerId, bizId);
                api.execute(urlString, null);
            } catch (Exception e) {
            }
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Same request with an empty qs parameter.
     */
    public void getCustomersFromServer(String bizId, int oneDevice, int isAdmin) {
        getCustomersFromServer(bizId, oneDevice, isAdmin, "");
    }

    /**
     * queryString goes into the URL without encoding. The response is forwarded to the listener as
     * raw JSON under globalConstants.GET_CUSTOMERS.
     */
    public void getCustomersFromServer(String bizId, int oneDevice, int isAdmin, String queryString) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(globalConstants.GET_CUSTOMERS, this, TalnonorApplication.getAppContext());
                String urlString = String.format("%s/api/get_customers.php?bizid=%s&oneDevice=%s&isadmin=%s&qs=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), bizId,oneDevice,isAdmin, queryString);
                api.execute(urlString, bizId);
            } catch (Exception e) {
            }
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * The raw JSON comes back under GET_GROUP_CUSTOMERS. getCustomers can turn its array into
     * PTCustomer objects, reading connected_to_group and cust_number when present.
     */
    public void getGroupCustomersFromServer(String bizId, String groupId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_GROUP_CUSTOMERS, this, TalnonorApplication.getAppContext());
                String urlString = String.format("%s/api/app_admin.php?action=%s&groupid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getGroupCustomers", groupId, bizId);
                api.execute(urlString, null);
            } catch (Exception e) {
            }
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Sends the whole list, not only changes: each customer's cust_number with a checked flag, as
     * form text data=<JSON array>. Example: data=[{"cust_number":"12","checked":true}]. An empty
     * list sends data=[]. The result returns under SAVE_GROUP_CUSTOMERS as raw JSON.
     */
    public void sevGroupCustomersFromServer(String bizId, String groupId, ArrayList<PTCustomer> customers) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            // convert java object to JSON format,
            // and returned as JSON formatted string
            JSONArray list = new JSONArray();
            PTCustomer customer;
            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    customer = customers.get(i);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("cust_number", customer.getCust_number());
                        obj.put("checked", customer.isGroup_connected());
                        list.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            String data = String.format("data=%s", list.toString());

            apiClass api = new apiClass(SAVE_GROUP_CUSTOMERS, this, TalnonorApplication.getAppContext());
            String urlString = String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "saveGroupCustomers", bizId, groupId);
            api.execute(urlString, bizId, data);
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Posts every group with its group_id and checked flag in the same data=<JSON array> form.
     * getJSON ignores the response body and reports SET_GROUPS with a null payload.
     */
    public void saveCustomerGroups(String bizId, String customerId, ArrayList<CustomerGroup> customerGroups) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            // convert java object to JSON format,
            // and returned as JSON formatted string
            JSONArray list = new JSONArray();
            CustomerGroup group;
            if (customerGroups.size() > 0) {
                for (int i = 0; i < customerGroups.size(); i++) {
                    group = customerGroups.get(i);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("group_id", group.getId());
                        obj.put("checked", group.isConnected());
                        list.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            String data = String.format("data=%s", list.toString());

            apiClass api = new apiClass(SET_GROUPS, this, TalnonorApplication.getAppContext());
            String urlString = String.format("%s/api/app_admin.php?action=%s&bizid=%s&custid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "setCustomerGroups", bizId, customerId);
            api.execute(urlString, bizId, data);
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * There is no online check here, so no offline notice is sent. Coupons and rewards share
     * REDEEM_BENEFIT, so the listener cannot tell which kind of redemption a response belongs to.
     */
    public void redeamCoupon(String bizId, String couponId, String paptapcode, String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, TalnonorApplication.getAppContext());
        String urlString = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponId=%s&code=%s&custDeviceId=%s",
                appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                "redeemCoupon", bizId, couponId, paptapcode, custDeviceID);

        api.execute(urlString, null);
    }

    /**
     * Same as redeamCoupon but sends rewardId; the response also arrives under REDEEM_BENEFIT.
     */
    public void redeamReward(String bizId, String rewardId, String paptapcode, String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, TalnonorApplication.getAppContext());
        String urlString = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardId=%s&code=%s&custDeviceId=%s",
                appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                "redeemReward", bizId, rewardId, paptapcode, custDeviceID);

        api.execute(urlString, null);
    }

    /**
     * Also sends without checking connectivity; the raw response arrives under PUNCH_CARD.
     */
    public void punchLoyalty(String bizId, String cardId, String programId, String custDeviceID) {
        apiClass api = new apiClass(PUNCH_CARD, this, TalnonorApplication.getAppContext());
        String urlString = String.format("%s/api/app_admin.php?action=%s&bizid=%s&cardId=%s&programId=%s&custid=%s",
                appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                "punchLoyalty", bizId, cardId, programId, custDeviceID);

        api.execute(urlString, null);
    }

    /**
     * An entry that is not a JSONObject throws on the cast and is skipped. getCustomer catches its
     * own errors, so partly filled customers are still added.
     */
    public static ArrayList<PTCustomer> getCustomers(JSONArray customers) {
        ArrayList<PTCustomer> customersList = new ArrayList<>();
        for (int i = 0; i < customers.length(); i++) {
            try {
                PTCustomer customer = getCustomer((JSONObject) customers.get(i));
                customersList.add(customer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return customersList;
    }

    /**
     * The required keys are read in order. The first missing one stops the filling, leaving later
     * fields unset, and the customer is still returned rather than null. The keys after cust_pic
     * are optional and are only read when present.
     */
    public static PTCustomer getCustomer(JSONObject customerDetails) {
        PTCustomer customer = new PTCustomer();
        try {
            customer.setCust_id(customerDetails.getString("cust_id"));
            customer.setBiz_id(customerDetails.getString("cust_biz_id"));
            customer.setCust_first_name(customerDetails.getString("cust_first_name"));
            customer.setCust_email(customerDetails.getString("cust_email"));
            customer.setCust_phone1(customerDetails.getString("cust_phone1"));
            customer.setCust_phone2(customerDetails.getString("cust_phone2"));
            customer.setCust_address(customerDetails.getString("cust_address"));
            customer.setCust_city(customerDetails.getString("cust_city"));
            customer.setCust_zip(customerDetails.getString("cust_zip"));
            customer.setCust_state(customerDetails.getString("cust_state"));
            customer.setCust_country(customerDetails.getString("cust_country"));
            customer.setCust_gender(customerDetails.getString("cust_gender"));
            customer.setCust_birth_date(customerDetails.getString("cust_birth_date"));
            customer.setCust_wedding_date(customerDetails.getString("cust_wedding_date"));
            customer.setCust_pic(customerDetails.getString("cust_pic"));
            if (customerDetails.has("cust_last_seen")) {
                customer.setCust_last_seen(customerDetails.getString("cust_last_seen"));
            }
            if (customerDetails.has("cust_reg_date")) {
                customer.setCust_reg_date(customerDetails.getString("cust_reg_date"));
            }
            if (customerDetails.has("new_messages")) {
                customer.setNew_messages(customerDetails.getString("new_messages"));
            }
            if (customerDetails.has("msg_text")) {
                customer.setLast_message_text(customerDetails.getString("msg_text"));
            }
            if (customerDetails.has("msg_time")) {
                customer.setLast_message_date(customerDetails.getString("msg_time"));
            }
            if (customerDetails.has("connected_to_group")) {
                // Only "1" marks the customer as connected; any other value gives false.
                customer.setGroup_connected(customerDetails.getString("connected_to_group").equals("1"));
            }
            if (customerDetails.has("cust_number")) {
                customer.setCust_number(customerDetails.getString("cust_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customer;
    }

    /**
     * Only the name is URL-encoded; the phone and the two numbers go in as they are. UTF-8 is a
     * charset every Java platform must support, so the catch does not run in practice. The raw
     * response arrives under globalConstants.VALIDATE_PHONE_NUMBER.
     */
    public void validate_phone(String biz_id, String cust_name, String cust_mobile, int country_id, int is_secure) {
        apiClass api = new apiClass(globalConstants.VALIDATE_PHONE_NUMBER, this, TalnonorApplication.getAppContext());
        String urlString = null;
        try {
            urlString = String.format("%s/api/validate_full_phone_number.php?bizid=%s&fullName=%s&phone=%s&countryCode=%s&checkExistence=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    biz_id,
                    URLEncoder.encode(cust_name,"utf-8"),
                    cust_mobile,
                    country_id,
                    is_secure
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        api.execute(urlString, biz_id);
    }

    /**
     * user_friendly becomes welcome=1 or welcome=0. The code is sent unencoded, and the response
     * arrives as raw JSON under globalConstants.VALIDATE_PHONE_CODE.
     */
    public void validate_phone_code(String biz_id, String cust_phone_ver, boolean user_friendly) {
        String urlString = String.format("%s/api/validate_phone_code.php?bizid=%s&code=%s&welcome=%s&result_type=json",
                appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                biz_id,
                cust_phone_ver,
                user_friendly ? "1" : "0"
        );

        apiClass api = new apiClass(globalConstants.VALIDATE_PHONE_CODE, this, TalnonorApplication.getAppContext());
        api.execute(urlString, biz_id);
    }
    /**
     * Mirrors getGroupCustomersFromServer for a date; the raw JSON arrives under
     * GET_DATE_CUSTOMERS.
     */
    public void getDateCustomersFromServer(String bizId, String dateId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_DATE_CUSTOMERS, this, TalnonorApplication.getAppContext());
                String urlString = String.format("%s/api/app_admin.php?action=%s&dateid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getDateCustomers", dateId, bizId);
                api.execute(urlString, null);
            } catch (Exception e) {
            }
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Uses the same data=<JSON array> of cust_number and checked as the group version, with
     * classid added to the URL. The response arrives under SAVE_DATE_CUSTOMERS.
     */
    public void seveDateCustomers(String bizId, String dateId, ArrayList<PTCustomer> customers, String classId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            // convert java object to JSON format,
            // and returned as JSON formatted string
            JSONArray list = new JSONArray();
            PTCustomer customer;
            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    customer = customers.get(i);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("cust_number", customer.getCust_number());
                        obj.put("checked", customer.isGroup_connected());
                        list.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            String data = String.format("data=%s", list.toString());

            apiClass api = new apiClass(SAVE_DATE_CUSTOMERS, this, TalnonorApplication.getAppContext());
            String urlString = String.format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s&classid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "saveDateCustomers", bizId, dateId, classId);
            api.execute(urlString, bizId, data);
        } else {
            if (listener != null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Sends only when online and gives no offline notice. It uses request code 0, so its response
     * reaches the listener under the same code the other methods use for the no-internet message.
     */
    public void setCustomerHistory(String bizId, final String status_id) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(0, this, TalnonorApplication.getAppContext());
                String urlString = String.format("%s/api/user_api.php?action=%s&status=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "setCustomerHistory", status_id, bizId);
                api.execute(urlString, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches on the request code that apiClass echoes back. Every branch calls the listener at
     * most once and only when one is set.
     */
    @Override
    public void getJSON(int reguestCode, String json) {
        PTCustomerData customerData;
        JSONObject data;
        if (reguestCode == GET_CUSTOMER_DATA) {
            customerData = new PTCustomerData();
            try {
                // An empty body still delivers an empty PTCustomerData. A missing key stops the
                // parse at that point, and the partly filled object is delivered anyway.
                if (!json.equals("")) {
                    data = new JSONObject(json);
                    customerData.setDetails(data.getJSONObject("details"));
                    customerData.setHistory(data.getJSONArray("history"));
                    customerData.setGroups(data.getJSONArray("groups"));
                    customerData.setRewards(data.getJSONArray("rewards"));
                    customerData.setCoupons(data.getJSONArray("coupons"));
                    customerData.setMeetings(data.getJSONArray("meetings"));
                    customerData.setOrders(data.getJSONArray("orders"));
                    customerData.setLoyaltyCards(data.getJSONArray("loyalty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) {
                listener.getResponse(GET_CUSTOMER_DATA, customerData);

            }
        } else if (reguestCode == SET_GROUPS) {
            if (listener != null) {
                listener.getResponse(SET_GROUPS, null);
            }
        } else {
            if (listener != null) {
                listener.getResponse(reguestCode, json);
            }
        }
    }
}
