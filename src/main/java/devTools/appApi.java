/*
 * Builds each backend request from an API file name, an action name and URL-encoded parameters,
 * then sends it through request(). The text answer is turned into JSON arrays, string or object
 * maps, domain objects or a single value. Most read methods let IOException and JSONException
 * reach the caller. Some write methods instead return the localized communication error text on a
 * network failure, or wrap JSON failures in IOException. levels() also writes its results and any
 * product variations into BizInfo.BizProperty, so callers see that shared state change.
 */
package devTools;

import android.content.Context;
import android.graphics.Bitmap;

import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCreateAppObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.VariationMatrixObject;
import com.biz.dataManagement.VariationObject;
import com.global.TalnonorApplication;
import com.models.bizManager;
import com.models.couponManager;
import com.talnonor.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Synchronous backend calls (run them off the main thread). Every call is
 * <talnonorUrl>/api/<file>.php?action=<method name>&<params>, a GET with the session query string
 * of userData, or a POST of userData.getPostStringJson fields. Answers are JSON; write actions
 * answer {"result":"ok"} or {"result":"error","message":...}.
 */
public class appApi {

    /**
     * File names of the three PHP endpoints under /api, used as the first argument of get() and
     * post().
     */
    private static final String CUSTOMER = "user_api";
    private static final String MARKET = "app_market";
    private static final String ADMIN = "app_admin";

    //
    //   Transport
    //
    private static String apiUrl(String file, String action, Context context) {
        // The base address is the talnonorUrl session value, so it has to be stored before any
        // call is made.
        return String.format("%s/api/%s.php?action=%s", appHelpers.getSession("talnonorUrl", context), file, action);
    }

    private static String get(String file, String action, String params, String bizId, Context context) throws IOException {
        // A null context falls back to the application context; getCountryCode relies on this.
        Context ctx = context != null ? context : TalnonorApplication.getAppContext();
        String url = apiUrl(file, action, ctx);
        // Empty params add nothing, but the session string is still joined with '&', e.g.
        // get_category becomes ...?action=get_category&<session query>.
        if (!appHelpers.isNullOrEmpty(params))
            url += "&" + params;
        // bizId goes through to userData.getQueryString; calls not tied to one business pass null.
        url += "&" + userData.getQueryString(bizId, ctx);
        return request(url, null);
    }

    /**
     * The device fields go in the body, so the URL carries no session query string.
     */
    private static String post(String file, String action, JSONObject fields, Context context) throws IOException {
        Context ctx = context != null ? context : TalnonorApplication.getAppContext();
        // The body is the text userData.getPostStringJson builds from the fields, and a non-null
        // body is what makes request() send a POST.
        return request(apiUrl(file, action, ctx), userData.getPostStringJson(fields));
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 30 s to connect and 30 s for each read; a timeout surfaces as
        // SocketTimeoutException, which is an IOException.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        try {
            // A null body means GET, the HttpURLConnection default; any body, even an empty one,
            // switches the request to POST with output enabled.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                writer.write(body);
                // Closing the writer finishes the body before getInputStream() waits for the
                // answer.
                writer.close();
            }
            // getInputStream() throws IOException for HTTP error statuses, so callers only ever
            // parse bodies of successful answers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined again with '\n' and the whole text is trimmed, so a one-line answer
            // comes back with no trailing whitespace.
            while ((line = reader.readLine()) != null)
                builder.append(line).append('\n');
            reader.close();
            return builder.toString().trim();
        } finally {
            // disconnect() runs whether the request succeeds or throws.
            conn.disconnect();
        }
    }

    private static String enc(String value) {
        try {
            // null is sent as an empty value. Spaces become '+' and reserved characters become
            // %XX, e.g. "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this branch is not expected to run.
            return "";
        }
    }

    /**
     * Query parameters from name/value pairs, values encoded.
     */
    private static String params(String... pairs) {
        StringBuilder builder = new StringBuilder();
        // Pairs are read two at a time, and a trailing name with no value is dropped: params("a",
        // "1", "b") gives "a=1".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (builder.length() > 0) builder.append('&');
            // Only the value is encoded; names are written as given.
            builder.append(pairs[i]).append('=').append(enc(pairs[i + 1]));
        }
        return builder.toString();
    }

    private static JSONObject fields(HashMap<String, String> values) throws JSONException {
        JSONObject json = new JSONObject();
        // Form values are URL-encoded here, as every field the callers add is, before
        // userData.getPostStringJson builds the body. A null map gives an empty object.
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet())
                json.put(entry.getKey(), enc(entry.getValue()));
        }
        return json;
    }

    private static JSONArray array(String body) throws JSONException {
        // Empty text and the answers "null" and "0" all mean no rows.
        if (body == null || body.isEmpty() || body.equals("null") || body.equals("0"))
            return new JSONArray();
        // JSONTokener reads only the first value, so the answer can be an array, an object or a
        // plain value.
        Object json = new org.json.JSONTokener(body).nextValue();
        if (json instanceof JSONArray)
            return (JSONArray) json;
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            // An object that wraps its list under rows, checked first, or under data gives that
            // list, e.g. {"rows":[{...},{...}]} gives two rows.
            if (obj.has("rows") && obj.get("rows") instanceof JSONArray)
                return obj.getJSONArray("rows");
            if (obj.has("data") && obj.get("data") instanceof JSONArray)
                return obj.getJSONArray("data");
            // Any other object is taken as a single row.
            return new JSONArray().put(obj);
        }
        // A plain string or number answer gives no rows.
        return new JSONArray();
    }

    /**
     * The "result" of a write action: "ok", else the server's message. A plain text answer is
     * taken as it is.
     */
    private static String result(String body) throws JSONException {
        // A plain text answer is returned unchanged and no JSON is parsed.
        if (!body.startsWith("{"))
            return body;
        JSONObject json = new JSONObject(body);
        String result = json.optString("result");
        // {"result":"error","message":"x"} gives "x"; an error with no message gives "error", and
        // a missing result gives "".
        if (!result.equals("ok") && json.has("message"))
            return json.getString("message");
        return result;
    }

    /**
     * One value of the answer object; a plain text answer is the value itself.
     */
    private static String value(String body, String key) throws JSONException {
        if (!body.startsWith("{"))
            return body;
        // A missing key gives "". Text starting with '{' that is not valid JSON throws
        // JSONException.
        return new JSONObject(body).optString(key);
    }

    private static HashMap<String, String> stringMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null becomes "" rather than the text "null"; numbers and nested values become
            // their text form.
            map.put(key, json.isNull(key) ? "" : json.optString(key));
        }
        return map;
    }

    private static HashMap<String, Object> objectMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object item = json.opt(key);
            // Nested objects and arrays stay as JSON so callers can read further into them; other
            // values become text, as in stringMap.
            map.put(key, item instanceof JSONObject || item instanceof JSONArray ? item : (json.isNull(key) ? "" : json.optString(key)));
        }
        return map;
    }

    /**
     * Rows as maps of text; no rows gives one row whose errorKey is "error".
     */
    private static ArrayList<HashMap<String, String>> stringRows(String body, String errorKey) throws JSONException {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        JSONArray arr = array(body);
        // getJSONObject throws JSONException if any element is not an object, which fails the
        // whole list.
        for (int i = 0; i < arr.length(); i++)
            rows.add(stringMap(arr.getJSONObject(i)));
        // The placeholder row lets list screens test errorKey for "error" instead of checking for
        // an empty list. With a null errorKey, no rows gives an empty list.
        if (rows.isEmpty() && errorKey != null) {
            HashMap<String, String> none = new HashMap<>();
            none.put(errorKey, "error");
            rows.add(none);
        }
        return rows;
    }

    private static ArrayList<HashMap<String, Object>> objectRows(String body) throws JSONException {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        JSONArray arr = array(body);
        for (int i = 0; i < arr.length(); i++)
            rows.add(objectMap(arr.getJSONObject(i)));
        return rows;
    }

    private static String commError(Context context) {
        Context ctx = context != null ? context : TalnonorApplication.getAppContext();
        // The localized text that write methods return, or wrap, when the network request fails.
        return ctx.getString(R.string.comunication_error);
    }

    //
    //   Business (customer app)
    //
    public static ArrayList<HashMap<String, Object>> get_biz(String bizId, Context context) throws IOException, JSONException {
        // Rows keep nested objects and arrays as JSON, as objectMap leaves them.
        return objectRows(get(CUSTOMER, "get_biz", params("bizid", bizId), bizId, context));
    }

    /**
     * Licence check: "0" when the business is not active.
     */
    public static String get_active(int bizId, Context context) throws IOException, JSONException {
        // Unlike the other business calls, this one passes null to the session query string and
        // takes the id as an int.
        return value(get(CUSTOMER, "get_active", params("bizid", String.valueOf(bizId)), null, context), "active");
    }

    /**
     * The answer is ignored; only a network failure reaches the caller.
     */
    public static void set_stats(String bizId, Context context) throws IOException {
        get(CUSTOMER, "set_stats", params("bizid", bizId), bizId, context);
    }

    public static String get_need_update(String bizId, String deviceId, Context context) throws IOException, JSONException {
        return value(get(CUSTOMER, "get_need_update", params("bizid", bizId, "device_id", deviceId), bizId, context), "need_update");
    }

    public static void set_is_updated(String bizId, String deviceId, Context context) throws IOException {
        get(CUSTOMER, "set_is_updated", params("bizid", bizId, "device_id", deviceId), bizId, context);
    }

    /**
     * A network failure returns the communication error text instead of throwing, so the caller
     * always gets "ok" or a message to show; a malformed JSON answer still throws.
     */
    public static String set_favorites(String bizId, Context context) throws JSONException {
        try {
            return result(get(CUSTOMER, "set_favorites", params("bizid", bizId), bizId, context));
        } catch (IOException e) {
            return commError(context);
        }
    }

    public static String unset_favorites(String bizId, Context context) throws JSONException {
        try {
            return result(get(CUSTOMER, "unset_favorites", params("bizid", bizId), bizId, context));
        } catch (IOException e) {
            return commError(context);
        }
    }

    public static void set_user(String lang, Context context) throws IOException {
        get(CUSTOMER, "set_user", params("user_lang", lang), null, context);
    }

    public static void set_push_delivered(String bizId, String pushId, Context context) throws IOException {
        get(CUSTOMER, "set_push_delivered", params("bizid", bizId, "push_id", pushId), bizId, context);
    }

    /**
     * {status "success", countryCode, region} of the device's connection, as the server finds it.
     */
    public static HashMap<String, String> getCountryCode() throws IOException, JSONException {
        // Sends no parameters and a null context, so the application context supplies the address
        // and the session. The answer has to be a JSON object; plain text throws JSONException.
        return stringMap(new JSONObject(get(CUSTOMER, "getCountryCode", "", null, null)));
    }

    /**
     * The personal zone sections, each one a JSON text ("" when empty).
     */
    public static JSONObject get_get_personal_zone(String bizId, String type, String lastChatId, String lastPushId, String lastReminderId, String phone, Context context) throws JSONException {
        try {
            // A network failure is rethrown as a JSONException carrying the communication error
            // text, so callers deal with one exception type.
            return new JSONObject(get(CUSTOMER, "get_get_personal_zone", params("bizid", bizId, "type", type, "last_chat_id", lastChatId,
                    "last_push_id", lastPushId, "last_reminder_id", lastReminderId, "phone", phone), bizId, context));
        } catch (IOException e) {
            throw new JSONException(commError(context));
        }
    }

    public static void ask_for_module(String bizId, String modId, String custName, Context context) throws IOException {
        get(CUSTOMER, "ask_for_module", params("bizid", bizId, "mod_id", modId, "cust_name", custName), bizId, context);
    }

    //
    //   Module levels. The rows read are also kept in BizInfo.BizProperty; no rows gives one
    //   level whose type is "error".
    //
    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, String catId, String subCatId, Context context) throws IOException, JSONException {
        // All four overloads call the same get_levels action and differ only in their filter
        // parameters. The results go through levels(), which also stores them.
        return levels(bizId, modId, levelNo, parent, params("bizid", bizId, "mod_id", modId, "level_no", levelNo, "parent", parent, "cat_id", catId, "sub_cat_id", subCatId), context);
    }

    /**
     * The levels whose text matches search ("" for all).
     */
    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, String catId, String subCatId, String search, Context context) throws IOException, JSONException {
        return levels(bizId, modId, levelNo, parent, params("bizid", bizId, "mod_id", modId, "level_no", levelNo, "parent", parent, "cat_id", catId, "sub_cat_id", subCatId, "search", search), context);
    }

    /**
     * One row of the module (rowId) at any parent.
     */
    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, String rowId, Context context) throws IOException, JSONException {
        return levels(bizId, modId, levelNo, parent, params("bizid", bizId, "mod_id", modId, "level_no", levelNo, "parent", parent, "row_id", rowId), context);
    }

    /**
     * categories asks for the category levels of the module (e.g. product categories, 999).
     */
    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, boolean categories, Context context) throws IOException, JSONException {
        // The flag is sent as "1" or "0".
        return levels(bizId, modId, levelNo, parent, params("bizid", bizId, "mod_id", modId, "level_no", levelNo, "parent", parent, "categories", categories ? "1" : "0"), context);
    }

    /**
     * A product's option elements (list_attr/color_attr) carry their values as the admin reads an
     * attribute's ("values": id, name, data); the shop button carries the product's variations
     * (id, surcharge, sku, values: option row id to value id), which become the current matrix.
     */
    private static ArrayList<PTBizLevelData> levels(String bizId, String modId, String levelNo, String parent, String query, Context context) throws IOException, JSONException {
        // array() accepts a bare array or one wrapped in rows or data, so the rows here are the
        // same ones getLevelFromJson reads.
        JSONArray rows = array(get(CUSTOMER, "get_levels", query, bizId, context));
        ArrayList<PTBizLevelData> levels = bizManager.getLevelFromJson(rows);
        VariationMatrixObject matrix = new VariationMatrixObject();
        // Rows and levels are paired by index, up to the shorter of the two lists.
        for (int i = 0; i < rows.length() && i < levels.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.has("values")) {
                AttributeObject attribute = new AttributeObject();
                // AttributeObject parses the values array, and the level keeps the parsed list.
                attribute.setValues(row.getJSONArray("values"));
                levels.get(i).setAttributesValuesArray(attribute.getValues());
            }
            JSONArray variations = row.optJSONArray("variations");
            for (int v = 0; variations != null && v < variations.length(); v++) {
                JSONObject json = variations.getJSONObject(v);
                VariationObject variation = new VariationObject();
                variation.setVariationId(json.optString("id"));
                // A missing surcharge is taken as "0".
                variation.setVariationSurcharge(json.optString("surcharge", "0"));
                variation.setVariationSku(json.optString("sku"));
                // getJSONObject makes values required: a variation without it throws JSONException
                // and fails the whole call.
                JSONObject values = json.getJSONObject("values");
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    // Each option/value pair becomes its own one-entry map, e.g.
                    // {"12":"40","13":"41"} adds two entries to the variation's attribute list.
                    HashMap<String, Object> entry = new HashMap<>();
                    String key = keys.next();
                    entry.put(key, values.getString(key));
                    variation.getAttributesArray().add(entry);
                }
                matrix.getVariationsArray().add(variation);
            }
        }
        // Only rows that carry variations replace the stored matrices; a list without variations
        // leaves the earlier matrices in place.
        if (!matrix.getVariationsArray().isEmpty()) {
            // The temp matrix gets its own list holding the same variation objects. Removing from
            // one list leaves the other whole, while a change to a variation shows in both.
            VariationMatrixObject current = new VariationMatrixObject();
            current.getVariationsArray().addAll(matrix.getVariationsArray());
            BizInfo.BizProperty.bizGeneralInfoData.setCurrentMainMatrix(matrix);
            BizInfo.BizProperty.bizGeneralInfoData.setCurrentTempMatrix(current);
        }
        // The real rows are stored before the placeholder is added, so the stored levels never
        // contain the error entry.
        BizInfo.BizProperty.set_biz_levels(levels, modId, levelNo, parent);
        if (levels.isEmpty()) {
            PTBizLevelData none = new PTBizLevelData();
            none.setLd_type("error");
            levels.add(none);
        }
        return levels;
    }

    public static HashMap<String, Object> get_shop_display(String bizId, Context context) throws IOException, JSONException {
        JSONObject json = new JSONObject(get(CUSTOMER, "get_shop_display", params("bizid", bizId), bizId, context));
        HashMap<String, Object> result = new HashMap<>();
        // optString turns a nested array into its text, which array() parses again; a missing key
        // gives "" and so no levels.
        result.put("discounted", bizManager.getLevelFromJson(array(json.optString("discounted"))));
        result.put("featured", bizManager.getLevelFromJson(array(json.optString("featured"))));
        return result;
    }

    //
    //   News, coupons, loyalty
    //
    public static LinkedList<HashMap<String, String>> get_news(String bizId, String type, String oldestId, Context context) throws IOException, JSONException {
        // Copied into a LinkedList; no news gives one row whose recordID is "error".
        return new LinkedList<>(stringRows(get(CUSTOMER, "get_news", params("bizid", bizId, "type", type, "oldest_id", oldestId), bizId, context), "recordID"));
    }

    /**
     * No coupons gives one coupon whose record id is "error".
     */
    public static ArrayList<PTCouponObject> get_coupons(String bizId, String type, String oldestId, String couponId, Context context) throws IOException, JSONException {
        ArrayList<PTCouponObject> coupons = couponManager.getCouponsFromJson(array(get(CUSTOMER, "get_coupons",
                params("bizid", bizId, "type", type, "oldest_id", oldestId, "coupon_id", couponId), bizId, context)));
        // The placeholder goes through the same parser as real coupons, so callers read its record
        // id like any other.
        if (coupons.isEmpty())
            coupons.add(couponManager.getSingleCouponFromJson(new JSONObject().put("recordID", "error")));
        return coupons;
    }

    public static String claim_coupon(String bizId, String couponId, HashMap<String, String> values, String type, String currency, String redeemCode, Context context) throws IOException {
        try {
            // The fixed fields are put after the form values, so they replace any form value with
            // the same name.
            JSONObject json = fields(values);
            json.put("bizid", enc(bizId));
            json.put("coupon_id", enc(couponId));
            json.put("type", enc(type));
            json.put("currency", enc(currency));
            json.put("redeem_code", enc(redeemCode));
            return result(post(CUSTOMER, "claim_coupon", json, context));
        } catch (JSONException e) {
            // The JSONException is wrapped keeping only its message, so the caller handles
            // IOException alone; network failures pass through unchanged.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The redeem date of the code, "" while not redeemed.
     */
    public static String get_is_redeemed(String redeemCode, Context context) throws IOException {
        try {
            // The redeem code alone identifies the coupon; null goes to the session query string.
            return value(get(CUSTOMER, "get_is_redeemed", params("redeem_code", redeemCode), null, context), "redeem_date");
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static ArrayList<PTLoyaltyObject> get_loyalty(String bizId, Context context) throws IOException, JSONException {
        return BizInfo.getLoyaltyFromJson(array(get(CUSTOMER, "get_loyalty", params("bizid", bizId), bizId, context)));
    }

    //
    //   Calendar
    //
    public static ArrayList<HashMap<String, String>> get_employees(String bizId, String meetTypeId, Context context) throws IOException, JSONException {
        // A null errorKey, so no employees gives an empty list.
        return stringRows(get(CUSTOMER, "get_employees", params("bizid", bizId, "meet_type_id", meetTypeId), bizId, context), null);
    }

    public static ArrayList<HashMap<String, String>> get_meet_types(String bizId, String employeeId, Context context) throws IOException, JSONException {
        return stringRows(get(CUSTOMER, "get_meet_types", params("bizid", bizId, "employee_id", employeeId), bizId, context), null);
    }

    /**
     * One entry per meeting, its data under "event_data"; no meetings gives one entry with a null
     * event_data.
     */
    public static ArrayList<HashMap<String, Object>> get_cust_meetings(String bizId, String customerId, Context context) throws IOException, JSONException {
        JSONArray arr = array(get(CUSTOMER, "get_cust_meetings", params("bizid", bizId, "cust_id", customerId), bizId, context));
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            HashMap<String, Object> row = new HashMap<>();
            // Each meeting stays a JSONObject rather than a map.
            row.put("event_data", arr.getJSONObject(i));
            rows.add(row);
        }
        if (rows.isEmpty()) {
            HashMap<String, Object> none = new HashMap<>();
            // The placeholder lets callers test event_data for null instead of checking for an
            // empty list.
            none.put("event_data", null);
            rows.add(none);
        }
        return rows;
    }

    //
    //   Customer and shop
    //

    /**
     * Registers or updates the customer with the form values; the picture goes as a Base64 PNG.
     */
    public static String set_customer(Bitmap picture, String bizId, String customerId, HashMap<String, String> values, Context context) throws IOException {
        try {
            JSONObject json = fields(values);
            json.put("bizid", enc(bizId));
            json.put("cust_id", enc(customerId));
            if (picture != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect; NO_WRAP keeps the Base64
                // text on one line before it is URL-encoded.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                json.put("cust_pic", enc(android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP)));
            }
            return result(post(CUSTOMER, "set_customer", json, context));
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static String get_customer_number(String bizId, String deviceId, HashMap<String, String> values, Context context) throws IOException, JSONException {
        JSONObject json = fields(values);
        json.put("bizid", enc(bizId));
        json.put("device_id", enc(deviceId));
        // Gives the answer's customer_number, or the whole answer when it is plain text.
        return value(post(CUSTOMER, "get_customer_number", json, context), "customer_number");
    }

    /**
     * The shipping options as JSON array text.
     */
    public static String get_shipping(String bizId, String customerId, HashMap<String, String> values, Context context) throws IOException, JSONException {
        JSONObject json = fields(values);
        json.put("bizid", enc(bizId));
        json.put("cust_id", enc(customerId));
        // Parsing through array() and back to text gives the answer in one form: a single object
        // becomes a one-element array, and "0" or an empty answer becomes "[]".
        return array(post(CUSTOMER, "get_shipping", json, context)).toString();
    }

    /**
     * Records a paid order; returns its order id.
     */
    public static String set_customer_purchase(String bizId, String customerId, String country, HashMap<String, String> values, Context context) throws IOException {
        try {
            JSONObject json = fields(values);
            json.put("bizid", enc(bizId));
            json.put("cust_id", enc(customerId));
            json.put("cust_country", enc(country));
            // A plain text answer is returned in place of an order id.
            return value(post(CUSTOMER, "set_customer_purchase", json, context), "order_id");
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    //
    //   Market (old market screens) and packs
    //
    public static LinkedList<HashMap<String, String>> get_feed(String type, String oldestId, Context context) throws IOException, JSONException {
        // No posts gives one row whose recordID is "error".
        return new LinkedList<>(stringRows(get(MARKET, "get_feed", params("type", type, "oldest_id", oldestId), null, context), "recordID"));
    }

    /**
     * Likes (like "1") or unlikes a feed post; returns its new like count.
     */
    public static String set_tap_like(String recordId, String like, Context context) throws IOException, JSONException {
        return value(get(MARKET, "set_tap_like", params("record_id", recordId, "like", like), null, context), "likes");
    }

    public static ArrayList<HashMap<String, String>> get_category(Context context) throws IOException, JSONException {
        return stringRows(get(MARKET, "get_category", "", null, context), null);
    }

    public static ArrayList<HashMap<String, String>> get_sub_category(String catId, Context context) throws IOException, JSONException {
        return stringRows(get(MARKET, "get_sub_category", params("cat_id", catId), null, context), null);
    }

    public static ArrayList<HashMap<String, String>> get_biz_list(String subCatId, Context context) throws IOException, JSONException {
        // No businesses gives one row whose biz_id is "error"; search, get_near_me and
        // get_pack_apps work the same way.
        return stringRows(get(MARKET, "get_biz_list", params("sub_cat_id", subCatId), null, context), "biz_id");
    }

    public static ArrayList<HashMap<String, String>> search(String text, Context context) throws IOException, JSONException {
        return stringRows(get(MARKET, "search", params("qs", text), null, context), "biz_id");
    }

    public static ArrayList<HashMap<String, String>> get_near_me(String catId, String distance, String unit, Context context) throws IOException, JSONException {
        return stringRows(get(MARKET, "get_near_me", params("cat_id", catId, "distance", distance, "unit", unit), null, context), "biz_id");
    }

    /**
     * The average rating, e.g. "3.5".
     */
    public static String get_rate(String bizId, Context context) throws IOException, JSONException {
        return value(get(MARKET, "get_rate", params("bizid", bizId), null, context), "rate");
    }

    /**
     * Sends the user's score; returns the new average.
     */
    public static String set_rate(String bizId, float score, Context context) throws IOException {
        try {
            // The score is sent in Java's float text form, e.g. 3.5f as "3.5" and 4f as "4.0".
            return value(get(MARKET, "set_rate", params("bizid", bizId, "score", String.valueOf(score)), null, context), "rate");
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static ArrayList<HashMap<String, Object>> get_pack(String packId, Context context) throws IOException, JSONException {
        // Pack rows keep nested objects and arrays as JSON.
        return objectRows(get(MARKET, "get_pack", params("pack_id", packId), null, context));
    }

    public static ArrayList<HashMap<String, String>> get_pack_apps(String packId, Context context) throws IOException, JSONException {
        return stringRows(get(MARKET, "get_pack_apps", params("pack_id", packId), null, context), "biz_id");
    }

    //
    //   Admin
    //

    /**
     * Creates the owner's app from the creator wizard; the answer has responseCode,
     * responseMessage and responseAppData.
     */
    public static JSONObject create_app(PTCreateAppObject app, Context context) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        // Every field is URL-encoded, and enc() sends a null getter value as an empty string.
        json.put("page_id", enc(app.getPageId()));
        json.put("app_name", enc(app.getAppName()));
        json.put("subcategory_id", enc(app.getSubcategoryId()));
        json.put("subcategory_name", enc(app.getSubcategoryName()));
        json.put("email", enc(app.getEmailString()));
        json.put("password", enc(app.getPasswordString()));
        json.put("facebook_id", enc(app.getFacebookId()));
        json.put("facebook_email", enc(app.getFacebookEmail()));
        json.put("facebook_user_name", enc(app.getFacebookUserName()));
        json.put("facebook_user_pic", enc(app.getFacebookEUserPic()));
        json.put("facebook_token", enc(app.getFacebookToken()));
        json.put("owner_id", enc(app.getOwnerId()));
        json.put("website_url", enc(app.getWebsiteUrl()));
        json.put("reg_type", enc(app.getRegType()));
        json.put("source", enc(app.getSource()));
        // The answer has to be a JSON object; a plain text answer throws JSONException.
        return new JSONObject(post(ADMIN, "create_app", json, context));
    }
}
