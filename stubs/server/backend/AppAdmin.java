// The backend stand-in's /api/app_admin.php: the owner's App Manager (account, plans, forms, content, coupons, loyalty, shop, customers, calendar, themes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AppAdmin implements Backend.Script {

    /** Parameters every request carries (device and session fields): never stored as form fields. */
    static final Set<String> DEVICE = new HashSet<>(Arrays.asList("android", "deviceID", "iphone", "country", "state", "lang", "deviceType",
            "deviceModel", "deviceOrient", "OS", "OSVersion", "talnoNorVersion", "papTapVersion", "long", "lati", "phoneNumber", "isadmin",
            "marketId", "resellerId", "displayLang", "accountId", "server_customer_id", "appid", "sess", "action", "bizid", "1"));

    /** How a generic admin form save lands: its table, id field, business field, the parameters that may carry the id, and its success flag. */
    static final class Form {
        final String table, id, biz, flag;
        final String[] idParams;

        Form(String table, String id, String biz, String flag, String... idParams) {
            this.table = table;
            this.id = id;
            this.biz = biz;
            this.flag = flag;
            this.idParams = idParams;
        }
    }

    static final Map<String, Form> FORMS = new LinkedHashMap<>();

    /** Business fields no form may set: ownership, trial, plan and counters (only the server's own actions change them). */
    static final Set<String> PROTECTED = new HashSet<>(Arrays.asList("biz_id", "owner_id", "trial_days", "trial_start", "plan_id", "plan_paid",
            "data_version", "biz_coupon_left", "biz_push_left", "installs", "total_revenue", "biz_status", "biz_trial_days", "biz_on_sale",
            "current_plan_id", "nav_items", "personal_zone", "fields", "engagement", "actions", "features"));

    /** Form field names that the stored rows keep under other names (table: form name, stored name...). */
    static final Map<String, String[]> ALIASES = new LinkedHashMap<>();

    static {
        ALIASES.put("bizs", new String[]{"biz_phone1", "call", "biz_phone1", "sms", "biz_email", "email", "biz_street", "street",
                "biz_street_number", "house_number", "biz_city", "city", "biz_description", "app_description"});
        ALIASES.put("modules", new String[]{"mod_name", "bm_biz_mod_mod_name", "mod_mobile_name", "bm_biz_mod_mobile_name", "mod_icon", "bm_biz_mod_mod_pic"});
        ALIASES.put("products", new String[]{"md_head", "name", "md_icon", "pic", "md_desc", "description", "md_original_price", "original_price",
                "md_price", "price", "md_sku", "sku", "md_weight", "weight", "md_visible", "is_visible"});
        ALIASES.put("classes", new String[]{"class_cap", "class_total_positions", "class_duration", "duration_units"});
        ALIASES.put("coupons", new String[]{"md_head", "cuponHeader", "md_icon", "cuponImage", "md_desc", "shortDescription", "md_desc", "full_description",
                "md_info1", "terms", "coupon_type", "item_type", "coupon_price", "price", "md_bool2", "visible"});
    }

    /** Copies the aliased form fields to their stored names, and splits dates and day hours. */
    static void alias(String table, JsonObject row) {
        String[] pairs = ALIASES.get(table);
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
            if (row.has(pairs[i])) row.add(pairs[i + 1], row.get(pairs[i]).deepCopy());
        }
        if (row.has("valid_field")) {
            String[] dates = (J.s(row, "valid_field") + "|").split("\\|", -1);
            if (table.equals("coupons")) {
                String end = !dates[1].trim().isEmpty() ? dates[1].trim() : dates[0].trim();
                if (!end.isEmpty()) row.addProperty("enddate", end);
                if (!dates[1].trim().isEmpty() && !dates[0].trim().isEmpty()) row.addProperty("date", dates[0].trim());
            } else {
                row.addProperty("valid_from", dates[0].trim());
                row.addProperty("valid_to", dates[1].trim());
            }
            row.remove("valid_field");
        }
        if (table.equals("coupons") && J.s(row, "sell_coupon").equals("0")) row.addProperty("price", "0");
        JsonArray hours = days(row);
        if (hours.size() > 0 && table.equals("employees")) row.add("work_hours", hours);
    }

    static final String[] DAY_NAMES = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /** A time as HH:mm, whether it came as "07:00 PM" or "19:00" (other text stays as it is). */
    static String hhmm(String time) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])?\\s*").matcher(time);
        if (!m.matches()) return time;
        int hour = Integer.parseInt(m.group(1)) % (m.group(3) == null ? 24 : 12) + (m.group(3) != null && m.group(3).equalsIgnoreCase("PM") ? 12 : 0);
        return String.format("%02d:%s", hour, m.group(2));
    }

    /** A business's working hours, all seven days (a day with no row is closed), times as HH:mm. */
    static JsonArray week(Store st, String bizId) {
        JsonArray week = new JsonArray();
        for (int day = 1; day < DAY_NAMES.length; day++) {
            final String no = String.valueOf(day);
            JsonObject row = J.first(st.rows("biz_hours", h -> J.s(h, "biz_id").equals(bizId) && J.s(h, "day_no").equals(no)));
            week.add(J.obj("day_no", no, "day_name", DAY_NAMES[day], "day_is_active", row == null ? "0" : J.s(row, "day_is_active"),
                    "day_start_hour", row == null ? "09:00" : hhmm(J.s(row, "day_start_hour")), "day_end_hour", row == null ? "17:00" : hhmm(J.s(row, "day_end_hour"))));
        }
        return week;
    }

    /** After an address save: the address line the customer apps show, and the coordinates of its city (table places; an unknown city keeps the old ones). */
    static void place(Store st, JsonObject biz) {
        biz.addProperty("address", (J.s(biz, "house_number") + " " + J.s(biz, "street")).trim() + ", " + J.s(biz, "city"));
        JsonObject place = J.first(st.rows("places", p -> J.s(p, "city").equalsIgnoreCase(J.s(biz, "city").trim())));
        if (place == null) return;
        biz.addProperty("lati", J.s(place, "lati"));
        biz.addProperty("long", J.s(place, "long"));
    }

    /** The day_<n> = "active|start|end" form fields of a row, taken out of it as working hours. */
    static JsonArray days(JsonObject row) {
        JsonArray hours = new JsonArray();
        for (String key : new java.util.ArrayList<>(row.keySet())) {
            if (!key.matches("day_\\d+")) continue;
            String[] parts = (J.s(row, key) + "||").split("\\|", -1);
            int day = Integer.parseInt(key.substring(4));
            hours.add(J.obj("day_no", String.valueOf(day), "day_name", day < DAY_NAMES.length ? DAY_NAMES[day] : key, "day_is_active", parts[0].equals("1") ? "1" : "0",
                    "day_start_hour", hhmm(parts[1]), "day_end_hour", hhmm(parts[2])));
            row.remove(key);
        }
        return hours;
    }

    static {
        FORMS.put("editCoupon", new Form("coupons", "recordID", "bizID", "code", "couponid", "coupon_id", "recordID", "md_row_id", "id"));
        FORMS.put("editService", new Form("services", "bmt_id", "biz_id", "code", "serviceid", "service_id", "bmt_id", "id"));
        FORMS.put("editGroup", new Form("groups", "cg_id", "biz_id", "result", "groupid", "group_id", "cg_id", "id"));
        FORMS.put("editEmployee", new Form("employees", "be_id", "biz_id", "code", "employeeid", "employee_id", "be_id", "id"));
        FORMS.put("editCategory", new Form("product_categories", "id", "biz_id", "code", "categoryid", "category_id", "id"));
        FORMS.put("setProductDetails", new Form("products", "id", "biz_id", "code", "productid", "product_id", "id"));
        FORMS.put("setClassDetails", new Form("classes", "recordID", "biz_id", "code", "classid", "class_id", "recordID", "id"));
        FORMS.put("setModuleDetails", new Form("modules", "bm_biz_mod_mod_id", "bm_biz_id", "code", "modid", "mod_id", "modId", "bm_biz_mod_mod_id"));
        FORMS.put("editElement", new Form("levels", "md_row_id", "md_biz_id", "code", "md_row_id", "rowid", "row_id"));
        FORMS.put("setCustomerDetails", new Form("customers", "cust_id", "cust_biz_id", "code", "custid", "cust_id", "customerid"));
        FORMS.put("saveLoyaltyStamps", new Form("loyalty", "card_id", "biz_id", "code", "card_id", "cardid", "rewardid", "id"));
        FORMS.put("saveLoyaltyRewards", new Form("loyalty", "card_id", "biz_id", "code", "card_id", "cardid", "rewardid", "id"));
        FORMS.put("setLoyaltyDetails", new Form("loyalty", "card_id", "biz_id", "code", "card_id", "cardid", "rewardid", "id"));
    }

    /** Reads, and writes that change no business data. */
    static final Set<String> READS = new HashSet<>(Arrays.asList("login", "logout", "categoryList", "plans", "storeListing", "createInvoice", "cancelInvoice",
            "setPurchasePlan", "createAccount", "create_app"));

    @Override
    public String answer(Backend.Request r, Store st) throws Exception {
        String answer = answerAction(r, st);
        JsonObject biz = Data.biz(st, r.get("bizid"));
        if (biz != null && !r.action.startsWith("get") && !READS.contains(r.action)) {
            // Customer apps ask get_need_update whether anything changed since they last saved.
            biz.addProperty("data_version", String.valueOf(J.i(biz, "data_version") + 1));
        }
        return answer;
    }

    private String answerAction(Backend.Request r, Store st) throws Exception {
        String bizId = r.get("bizid");
        JsonObject biz = Data.biz(st, bizId);
        switch (r.action) {
            // account and plans
            case "getAppManagerData":
                return st.object("app_manager").toString();
            case "login": {
                JsonObject owner = r.get("type").equals("0") ? null : st.row("owners", "username", r.get("username").trim());
                // type 0 is the Facebook sign-in: outside sign-in never succeeds here.
                if (owner == null || !J.s(owner, "password").equals(r.get("password"))) return J.obj("response", "0").toString();
                owner.addProperty("logged_in", J.now());
                JsonArray apps = new JsonArray();
                for (JsonObject app : st.rows("bizs", "owner_id", J.s(owner, "owner_id"))) apps.add(Data.appData(st, app));
                return J.obj("response", "1", "category_update", "1", "data", apps, "owner_name", J.s(owner, "owner_name"), "owner_id", J.s(owner, "owner_id"),
                        "reseller_id", J.s(owner, "reseller_id"), "account_id", J.s(owner, "account_id"), "client_id", J.s(owner, "client_id"),
                        "reseller_billed", J.s(owner, "reseller_billed"), "domain", J.s(owner, "domain")).toString();
            }
            case "categoryList": {
                JsonArray data = new JsonArray();
                for (JsonObject cat : st.rows("categories", row -> true)) {
                    data.add(J.obj("cat_id", J.i(cat, "cat_id"), "cat_parent_id", 0, "cat_name_heb", J.s(cat, "cat_name"), "cat_name_eng", J.s(cat, "cat_name"), "cat_name_rus", J.s(cat, "cat_name")));
                }
                for (JsonObject sub : st.rows("sub_categories", row -> true)) {
                    data.add(J.obj("cat_id", J.i(sub, "sub_cat_id"), "cat_parent_id", J.i(sub, "cat_id"), "cat_name_heb", J.s(sub, "sub_cat_name"), "cat_name_eng", J.s(sub, "sub_cat_name"), "cat_name_rus", J.s(sub, "sub_cat_name")));
                }
                return J.obj("data", data).toString();
            }
            case "logout": {
                JsonObject owner = st.row("owners", "username", r.get("username"));
                if (owner != null) owner.remove("logged_in");
                return J.obj("code", "1").toString();
            }
            case "getValidationCode": {
                String code = J.code(4);
                st.insert("sms_codes", J.obj("phone", r.get("phone"), "country_code", r.get("countryCode"), "code", code, "date", J.now()));
                return code;
            }
            case "createAccount": {
                String user = r.get("reg_user").trim();
                if (user.isEmpty() || r.get("reg_pass").isEmpty()) return "-1";
                synchronized (st) {
                    JsonObject owner = st.row("owners", "username", user);
                    if (owner == null) {
                        owner = st.insert("owners", J.obj("owner_id", String.valueOf(st.nextId("owners", "owner_id")), "username", user, "password", r.get("reg_pass"),
                                "owner_name", r.get("reg_name"), "phone", r.get("reg_phone"), "country_code", r.get("countryCode"), "reseller_id", "0",
                                "account_id", String.valueOf(st.nextId("owners", "account_id")), "client_id", "0", "reseller_billed", "0", "domain", "127.0.0.1:8443"));
                    } else if (!J.s(owner, "password").equals(r.get("reg_pass"))) {
                        return "-1";
                    }
                    JsonObject app = biz;
                    if (app != null && (J.s(app, "owner_id").isEmpty() || J.s(app, "owner_id").equals("0"))) app.addProperty("owner_id", J.s(owner, "owner_id"));
                    return J.s(owner, "owner_id");
                }
            }
            case "plans":
                return J.obj("plans", st.out("plans", st.rows("plans", row -> true))).toString();
            case "getAppData": {
                if (biz == null) return "{}";
                JsonObject result = biz.deepCopy();
                for (String key : new String[]{"nav_items", "personal_zone", "fields", "engagement", "actions", "trial_days", "trial_start", "plan_paid", "plan_id"}) result.remove(key);
                for (Map.Entry<String, JsonElement> e : Data.appData(st, biz).entrySet()) result.add(e.getKey(), e.getValue());
                result.addProperty("biz_phone1", J.s(biz, "call"));
                result.addProperty("biz_street", J.s(biz, "street"));
                result.addProperty("biz_street_number", J.s(biz, "house_number"));
                result.addProperty("biz_city", J.s(biz, "city"));
                result.addProperty("biz_email", J.s(biz, "email"));
                result.add("working_howrs", week(st, bizId));
                JsonArray modules = new JsonArray();
                for (JsonObject module : st.rows("modules", "bm_biz_id", bizId)) {
                    modules.add(J.obj("row_id", J.i(module, "bm_row_id"), "biz_mod_mod_id", J.s(module, "bm_biz_mod_mod_id"), "biz_mod_mod_name", J.s(module, "bm_biz_mod_mod_name"),
                            "biz_mod_mobile_name", J.s(module, "bm_biz_mod_mobile_name"), "biz_mod_mod_pic", J.s(module, "bm_biz_mod_mod_pic"), "biz_mod_active", J.i(module, "bm_active")));
                }
                result.add("modules", modules);
                result.add("stats_install", J.arr(java.util.Collections.singletonList(J.obj("dDate", J.today(), "Android", J.s(biz, "installs"), "iOS", "0", "monthNo", J.today().substring(5, 7), "yearNo", J.today().substring(0, 4)))));
                result.add("stats_entry", J.arr(java.util.Collections.singletonList(J.obj("xAxis", J.today(), "Android", String.valueOf(st.rows("customers", "cust_biz_id", bizId).size()), "iOS", "0"))));
                result.add("stats_top_pages", new JsonArray());
                for (JsonObject module : st.rows("modules", "bm_biz_id", bizId)) result.getAsJsonArray("stats_top_pages").add(J.obj("mod_name", J.s(module, "bm_biz_mod_mobile_name"), "vol", "0"));
                result.add("stats_location", J.arr(java.util.Collections.singletonList(J.obj("city_name", J.s(biz, "city"), "vol", J.s(biz, "installs")))));
                return result.toString();
            }
            case "createInvoice": {
                JsonObject plan = st.row("plans", "plan_id", r.get("planID"));
                if (plan == null || biz == null) return J.flag("code", "0", "something_went_wrong");
                JsonObject invoice = st.insert("invoices", J.obj("invoiceID", String.valueOf(st.nextId("invoices", "invoiceID")), "biz_id", bizId, "plan_id", r.get("planID"),
                        "charge_date", J.today(), "total_price", J.s(plan, "plan_price"), "payment_method", "", "payment_status", "0"));
                invoice.addProperty("invoice_ref", "INV-" + J.s(invoice, "invoiceID"));
                return J.obj("invoiceID", J.s(invoice, "invoiceID")).toString();
            }
            case "setPurchasePlan": {
                // No payment is ever confirmed here: the invoice stays unpaid and the plan is not granted.
                JsonObject invoice = st.row("invoices", "invoiceID", r.get("invoiceID"));
                if (invoice != null) {
                    invoice.addProperty("payment_status", "0");
                    invoice.addProperty("payment_method", r.get("paymentMethodType"));
                    invoice.addProperty("declined", J.now());
                }
                return J.flag("code", "0", "not_paid");
            }
            case "cancelInvoice": {
                JsonObject invoice = st.row("invoices", "invoiceID", r.get("invoiceID"));
                if (invoice != null && J.s(invoice, "payment_status").equals("0")) st.delete("invoices", "invoiceID", r.get("invoiceID"));
                return J.obj("code", "1").toString();
            }
            case "cancelPlan": {
                if (biz != null) {
                    // A cancelled plan does not bring a trial back.
                    biz.addProperty("plan_paid", "0");
                    biz.addProperty("plan_id", "0");
                    biz.addProperty("trial_days", "0");
                }
                return J.obj("code", "1").toString();
            }
            case "getSettings": {
                if (biz == null) return "{}";
                // The app's own plan: none until a plan is paid.
                JsonObject result = J.obj("biz_name", J.s(biz, "biz_short_name"), "biz_copyright", J.s(biz, "biz_copyright"),
                        "plans", st.out("plans", st.rows("plans", row -> Data.paid(biz) && J.s(row, "plan_id").equals(J.s(biz, "plan_id")))));
                result.add("customPlan", new JsonArray());
                result.add("billing", st.out("invoices", st.rows("invoices", "biz_id", bizId)));
                return result.toString();
            }
            case "storeListing":
                if (biz == null) return "{}";
                return J.obj("biz_icon", J.s(biz, "biz_icon"), "biz_info", J.s(biz, "biz_info"), "app_description", J.s(biz, "app_description"),
                        "store_keywords", J.s(biz, "store_keywords")).toString();
            // business settings forms
            case "setStoreListing":
            case "setContactDetails":
            case "setAddress":
            case "setSettings":
            case "setBrand":
            case "setWorkHours": {
                if (biz == null) return J.flag("response", "0", "something_went_wrong");
                JsonObject result = J.obj("response", "1", "code", "1");
                JsonObject posted = new JsonObject();
                for (Map.Entry<String, String> field : fields(r).entrySet()) {
                    String value = field.getValue();
                    if (isImage(field.getKey(), value)) {
                        String name = bizId + "_" + field.getKey() + "_" + System.currentTimeMillis() + ".png";
                        st.putFile("/bizImages/" + name, decode(value));
                        if (field.getKey().contains("icon")) {
                            st.putFile("/icon/" + name, decode(value));
                            posted.addProperty("biz_icon", name);
                            result.addProperty("biz_icon_url", name);
                        } else if (field.getKey().contains("splash")) {
                            posted.addProperty("biz_splash", Data.HOST + "/bizImages/" + name);
                            result.addProperty("biz_splash_url", Data.HOST + "/bizImages/" + name);
                        } else {
                            posted.addProperty("biz_logo", Data.HOST + "/bizImages/" + name);
                            result.addProperty("biz_logo_url", Data.HOST + "/bizImages/" + name);
                        }
                    } else if (!PROTECTED.contains(field.getKey())) {
                        posted.addProperty(field.getKey(), value);
                    }
                }
                JsonArray hours = days(posted);
                if (hours.size() > 0) {
                    st.delete("biz_hours", "biz_id", bizId);
                    for (JsonElement day : hours) {
                        day.getAsJsonObject().addProperty("biz_id", bizId);
                        st.insert("biz_hours", day.getAsJsonObject());
                    }
                }
                if (posted.has("biz_name")) posted.add("biz_short_name", posted.remove("biz_name"));
                alias("bizs", posted);
                for (Map.Entry<String, JsonElement> field : posted.entrySet()) biz.add(field.getKey(), field.getValue());
                if (r.action.equals("setAddress")) place(st, biz);
                return result.toString();
            }
            case "setButtonsHomeLayout":
            case "setSimpleHomeLayout":
            case "setBookingHomeLayout": {
                if (biz == null) return J.flag("code", "0", "something_went_wrong");
                for (Map.Entry<String, String> field : fields(r).entrySet()) {
                    if (isImage(field.getKey(), field.getValue())) {
                        String name = bizId + "_home_" + System.currentTimeMillis() + ".png";
                        st.putFile("/bizImages/" + name, decode(field.getValue()));
                        biz.addProperty("home_logo", Data.HOST + "/bizImages/" + name);
                    } else if (!field.getKey().equals("elements") && !PROTECTED.contains(field.getKey())) {
                        biz.addProperty("home_" + field.getKey(), field.getValue());
                    }
                }
                JsonObject structure = st.row("structures", "id", r.get("structure_id"));
                if (structure != null) {
                    biz.addProperty("structure_id", J.s(structure, "id"));
                    biz.addProperty("biz_mainmenu_view_type", J.s(structure, "view_name"));
                }
                JsonArray engagement = new JsonArray();
                int n = 1;
                for (JsonElement el : J.parseArray(r.get("elements"))) {
                    JsonObject e = el.getAsJsonObject();
                    String size = J.s(e, "eng_bubble_size"), id = J.s(e, "eng_entity_id");
                    // The XL button's action: 1 books a meeting (calendar module 17), 2 promotes a coupon (coupons module 26).
                    if (size.equals("XL")) {
                        boolean meeting = id.equals("1");
                        engagement.add(button(bizId, n++, size, "engage", meeting ? "17" : "26", meeting ? "addMeeting" : "claimCoupon", meeting ? "addAppointment" : "claimCoupon",
                                J.s(e, "title"), J.s(e, "text"), J.s(e, "regular_title"), J.s(e, "regular_text"),
                                meeting ? params("emp_id", J.s(e, "employee_id"), "meet_type", J.s(e, "service_id")) : params("record_id", J.s(e, "coupon_id"))));
                    } else {
                        boolean function = J.s(e, "eng_entity").equals("function");
                        engagement.add(button(bizId, n++, size, function ? "function" : "module", id, function ? "function" : "module", function ? function(id)[2] : "",
                                J.s(e, "title"), "", "", "", new JsonArray()));
                    }
                }
                biz.add("engagement", engagement);
                biz.addProperty("home_layout", r.action);
                return J.obj("code", "1").toString();
            }
            // structure and content
            case "getEmployeeServices": {
                JsonArray result = new JsonArray();
                for (JsonObject service : st.rows("services", row -> J.inList(row, "employee_ids", r.get("employeeid")))) {
                    result.add(J.obj("bmt_id", J.s(service, "bmt_id"), "bmt_name", J.s(service, "bmt_name")));
                }
                return result.toString();
            }
            case "getBizLevels": {
                List<JsonObject> rows = st.rows("levels", row -> J.s(row, "md_biz_id").equals(bizId) && J.s(row, "md_mod_id").equals(r.get("modId"))
                        && J.s(row, "md_parent").equals(r.get("parentId").isEmpty() ? "0" : r.get("parentId")));
                if (rows.isEmpty()) return J.obj("code", "0", "error", "no_records", "data", new JsonArray()).toString();
                JsonArray data = st.out("levels", rows);
                // md_photos: how many rows hang under each (an album's photos).
                for (JsonElement row : data) {
                    String id = J.s(row.getAsJsonObject(), "md_row_id");
                    row.getAsJsonObject().addProperty("md_photos", String.valueOf(st.rows("levels", l -> J.s(l, "md_biz_id").equals(bizId) && J.s(l, "md_mod_id").equals(r.get("modId")) && J.s(l, "md_parent").equals(id)).size()));
                }
                return J.obj("code", "1", "data", data).toString();
            }
            case "saveBizLevels": {
                String mod = r.get("mod_id").isEmpty() ? r.get("modId") : r.get("mod_id");
                JsonArray saved = new JsonArray();
                int index = 0;
                for (JsonElement el : J.parseArray(r.get("elements"))) {
                    // A page's elements belong to the posted module, level and parent (new ones come with zeros).
                    for (String key : new String[]{"md_mod_id", "md_level_no", "md_parent"}) el.getAsJsonObject().remove(key);
                    JsonObject row = saveElement(st, el.getAsJsonObject(), bizId, mod, r.get("level"), r.get("parent"));
                    row.addProperty("md_index", String.valueOf(index++));
                    saved.add(J.obj("row_id", J.i(row, "md_row_id")));
                }
                return J.obj("code", "1", "data", saved).toString();
            }
            case "editElement": {
                // The video form posts the link (md_info) without a description or picture.
                boolean video = r.params.containsKey("md_info") && !r.params.containsKey("md_desc") && !r.params.containsKey("md_icon");
                if (video && videoThumbnail(r.get("md_info")).isEmpty()) return J.flag("code", "0", "wrong_video_format");
                JsonObject element = new JsonObject();
                for (Map.Entry<String, String> field : fields(r).entrySet()) element.addProperty(field.getKey(), field.getValue());
                if (element.has("biz_level_img")) element.add("biz_level_img", J.parse(J.s(element, "biz_level_img")));
                JsonObject row = saveElement(st, element, bizId, J.s(element, "md_mod_id"), J.s(element, "md_level_no"), J.s(element, "md_parent"));
                if (video) row.addProperty("md_icon", videoThumbnail(r.get("md_info")));
                return J.obj("code", "1", "row_id", J.i(row, "md_row_id"), "row_title", J.s(row, "md_head")).toString();
            }
            case "getVideoThumbnail":
                return videoThumbnail(r.get("url"));
            case "hideElement": {
                JsonObject row = level(st, bizId, r.get("rowid"));
                if (row == null) return J.flag("code", "0", "something_went_wrong");
                row.addProperty("md_visible_element", r.get("tostate").equals("0") ? "0" : "1");
                return J.obj("code", "1").toString();
            }
            case "deleteElement": {
                if (r.params.containsKey("employeeid")) {
                    JsonObject employee = owned(st, "employees", "be_id", r.get("employeeid"), bizId);
                    if (employee == null) return J.flag("result", "0", "something_went_wrong");
                    st.remove("employees", employee);
                    for (JsonObject service : st.rows("services", "biz_id", bizId)) J.setInList(service, "employee_ids", r.get("employeeid"), false);
                    return J.obj("result", "1").toString();
                }
                JsonObject row = level(st, bizId, r.get("rowid"));
                if (row == null) return J.flag("code", "0", "something_went_wrong");
                deleteLevel(st, row);
                return J.obj("code", "1").toString();
            }
            case "deleteMultiElement": {
                for (String id : r.get("rowids").split(",")) {
                    JsonObject row = level(st, bizId, id.trim());
                    if (row != null) deleteLevel(st, row);
                }
                return J.obj("code", "1").toString();
            }
            // coupons and loyalty
            case "getCouponsList": {
                JsonArray result = new JsonArray();
                for (JsonObject coupon : st.rows("coupons", row -> J.s(row, "bizID").equals(bizId) && (!r.get("active").equals("1") || !J.s(row, "visible").equals("0")))) {
                    result.add(Data.coupon(st, coupon, null));
                }
                return result.toString();
            }
            case "hideCoupon": {
                JsonObject coupon = owned(st, "coupons", "recordID", r.get("couponid"), bizId, "bizID");
                if (coupon == null) return J.flag("code", "0", "something_went_wrong");
                coupon.addProperty("visible", r.get("tostate").equals("0") ? "0" : "1");
                return J.obj("code", "1").toString();
            }
            case "deleteCoupon": {
                JsonObject coupon = owned(st, "coupons", "recordID", r.get("couponid"), bizId, "bizID");
                if (coupon == null) return J.flag("code", "0", "something_went_wrong");
                if (!st.rows("coupon_claims", row -> J.s(row, "coupon_id").equals(J.s(coupon, "recordID")) && J.d(J.s(coupon, "price")) > 0).isEmpty()) {
                    return J.flag("code", "0", "cant_delete_paid_coupon");
                }
                st.remove("coupons", coupon);
                return J.obj("code", "1").toString();
            }
            case "getRewardsList": {
                JsonArray cards = new JsonArray();
                for (JsonObject card : st.rows("loyalty", "biz_id", bizId)) cards.add(Data.card(st, card, null));
                return J.obj("data", cards, "products", Shop.products(st, bizId, null), "services", Calendar.services(st, bizId)).toString();
            }
            case "hideReward": {
                JsonObject card = owned(st, "loyalty", "card_id", r.get("rewardid"), bizId);
                if (card != null) card.addProperty("visible", r.get("tostate").equals("0") ? "0" : "1");
                return J.obj("code", card == null ? "0" : "1").toString();
            }
            case "deleteReward": {
                JsonObject card = owned(st, "loyalty", "card_id", r.get("rewardid"), bizId);
                if (card == null) return J.flag("code", "0", "something_went_wrong");
                if (!st.rows("customer_cards", row -> J.s(row, "card_id").equals(r.get("rewardid")) && J.s(row, "customer_card_redeemed").equals("0")).isEmpty()) {
                    return J.flag("code", "0", "cant_delete_reward");
                }
                st.remove("loyalty", card);
                return J.obj("code", "1").toString();
            }
            // themes and layout
            case "getThemes": {
                String type = r.get("filter_type"), value = r.get("filter_value");
                String key = type.equals("0") ? "category" : type.equals("1") ? "color" : type.equals("2") ? "style" : "";
                JsonArray themes = new JsonArray();
                Set<String> colors = new java.util.LinkedHashSet<>(), styles = new java.util.LinkedHashSet<>();
                for (JsonObject theme : st.rows("themes", row -> true)) {
                    colors.add(J.s(theme, "color"));
                    styles.add(J.s(theme, "style"));
                    if (!key.isEmpty() && !value.isEmpty() && !J.s(theme, key).equals(value)) continue;
                    JsonObject out = theme.deepCopy();
                    // Home, menu and inner-screen previews: the theme list shows the third, the popup pages through all.
                    JsonArray previews = new JsonArray();
                    for (String preview : new String[]{"preview.png", "preview_2.png", "preview_3.png"}) previews.add(Data.HOST + "/app/templates/" + J.s(theme, "dir") + "/" + preview);
                    out.add("preview_images", previews);
                    out.addProperty("selected", J.s(theme, "biz_theme_id").equals(J.s(biz, "biz_theme_id")) ? "1" : "0");
                    themes.add(out);
                }
                return J.obj("themes", themes, "colors", combo(colors), "styles", combo(styles)).toString();
            }
            case "setTheme": {
                JsonObject theme = st.row("themes", "biz_theme_id", r.get("theme_id"));
                if (theme == null || biz == null) return J.flag("code", "0", "something_went_wrong");
                for (String key : theme.keySet()) if (key.startsWith("biz_theme_")) biz.add(key, theme.get(key).deepCopy());
                biz.addProperty("biz_theme", J.s(theme, "dir"));
                return J.obj("code", "1", "theme_id", J.s(theme, "biz_theme_id"), "theme_name", J.s(theme, "biz_theme_name")).toString();
            }
            case "setLayout": {
                if (biz == null || r.get("layout_id").isEmpty()) return J.flag("result", "0", "something_went_wrong");
                biz.addProperty("biz_layout", r.get("layout_id"));
                return J.obj("result", "1", "layout_id", r.get("layout_id")).toString();
            }
            // the app structure (appManager)
            case "getAppStructure": {
                JsonArray result = new JsonArray();
                String current = J.s(biz, "structure_id");
                for (JsonObject structure : st.rows("structures", row -> true)) {
                    JsonObject out = structure.deepCopy();
                    boolean selected = current.isEmpty() ? J.s(structure, "view_name").equals(J.s(biz, "biz_mainmenu_view_type")) : J.s(structure, "id").equals(current);
                    out.addProperty("selected", selected ? "1" : "0");
                    // Premium home layouts stay locked until a plan is paid.
                    if (J.s(structure, "paid").equals("1") && !J.s(biz, "plan_paid").equals("1")) out.addProperty("enabled", "0");
                    result.add(out);
                }
                return result.toString();
            }
            case "getStructureData": {
                JsonArray modules = new JsonArray(), employees = new JsonArray(), services = new JsonArray(), functions = new JsonArray();
                for (JsonObject module : st.rows("modules", "bm_biz_id", bizId)) {
                    modules.add(J.obj("mod_id", J.s(module, "bm_biz_mod_mod_id"), "mod_name", J.s(module, "bm_biz_mod_mobile_name")));
                }
                for (JsonObject employee : st.rows("employees", "biz_id", bizId)) {
                    employees.add(J.obj("be_id", J.s(employee, "be_id"), "be_name", J.s(employee, "be_name"), "be_pic", J.s(employee, "be_pic")));
                }
                for (JsonObject service : st.rows("services", "biz_id", bizId)) services.add(J.obj("bmt_id", J.i(service, "bmt_id"), "bmt_name", J.s(service, "bmt_name")));
                for (String[] f : FUNCTIONS) functions.add(J.obj("bfu_func_id", f[0], "bfu_label", f[1]));
                JsonArray engagement = new JsonArray();
                if (biz != null) {
                    for (JsonElement el : engagement(st, biz)) {
                        JsonObject e = el.getAsJsonObject();
                        JsonArray params = e.has("params") ? e.getAsJsonArray("params") : new JsonArray();
                        String couponId = "0";
                        for (JsonElement p : params) if (J.s(p.getAsJsonObject(), "paramName").equals("record_id")) couponId = J.s(p.getAsJsonObject(), "paramValue");
                        JsonObject coupon = st.row("coupons", "recordID", couponId);
                        // A business that may still make a coupon can promote one.
                        JsonObject out = J.obj("eng_id", J.s(e, "eng_id"), "eng_bubble_size", J.s(e, "eng_size"), "eng_entity", J.s(e, "eng_entity_type"),
                                "eng_entity_id", J.s(e, "eng_entity_id"), "eng_type", J.s(e, "eng_type"), "title", J.s(e, "eng_title"), "text", J.s(e, "eng_text"),
                                "regular_text", J.s(e, "eng_regular_text"), "regular_title", J.s(e, "eng_regular_title"), "has_calendar", services.size() > 0 ? "1" : "0",
                                "has_coupons", st.rows("coupons", "bizID", bizId).isEmpty() && J.i(biz, "biz_coupon_left") <= 0 ? "0" : "1", "eng_params", params.deepCopy(),
                                "eng_selected_coupon", J.obj("md_row_id", coupon == null ? "0" : J.s(coupon, "recordID"), "md_icon", J.s(coupon, "cuponImage"),
                                        "md_head", J.s(coupon, "cuponHeader"), "cuponType", J.s(coupon, "cuponType")));
                        engagement.add(out);
                    }
                }
                return J.obj("title", J.s(biz, "home_title").isEmpty() ? J.s(biz, "biz_short_name") : J.s(biz, "home_title"), "logo", J.s(biz, "home_logo"),
                        "default_employee", J.i(biz, "home_default_employee"), "default_service", J.i(biz, "home_default_service"),
                        "functions_list", functions, "modules_list", modules, "engagement_data", engagement, "employee_list", employees,
                        "service_list", services, "default_service_list", services).toString();
            }
            case "hideAppPage": {
                JsonObject module = J.first(st.rows("modules", row -> J.s(row, "bm_biz_id").equals(bizId) && J.s(row, "bm_biz_mod_mod_id").equals(r.get("modid"))));
                if (module == null) return J.flag("code", "0", "something_went_wrong");
                module.addProperty("bm_active", r.get("tostate").equals("0") ? "0" : "1");
                return J.obj("code", "1").toString();
            }
            case "orderAppPages": {
                for (JsonElement el : J.parseArray(r.get("data"))) {
                    JsonObject item = el.getAsJsonObject();
                    JsonObject module = J.first(st.rows("modules", row -> J.s(row, "bm_biz_id").equals(bizId) && J.s(row, "bm_biz_mod_mod_id").equals(J.s(item, "mod_id"))));
                    if (module != null) module.addProperty("bm_index", J.s(item, "index"));
                }
                return J.obj("code", "1").toString();
            }
            default: {
                Form form = FORMS.get(r.action);
                if (form != null) return saveForm(st, r, form, bizId);
                String shop = Shop.answer(r, st);
                if (shop != null) return shop;
                String people = People.answer(r, st);
                if (people != null) return people;
                String calendar = Calendar.answer(r, st);
                if (calendar != null) return calendar;
                String api = AppApi.answer(r, st);
                return api != null ? api : Misc.unknown(r);
            }
        }
    }

    /** The functions a bubble can run: id, label and the customer app's method (com.global.Utils) that runs it. */
    static final String[][] FUNCTIONS = {{"1", "Call", "callme"}, {"2", "Navigate", "mapme"}, {"3", "Share", "shareme"}, {"4", "Email", "mailme"}};

    static String[] function(String id) {
        for (String[] f : FUNCTIONS) if (f[0].equals(id)) return f;
        return FUNCTIONS[0];
    }

    /** A home button (engagement entry) as the customer app keeps it (tbl_engagement and its params). */
    static JsonObject button(String bizId, int id, String size, String entityType, String entityId, String type, String action,
                             String title, String text, String regularTitle, String regularText, JsonArray params) {
        return J.obj("eng_id", String.valueOf(id), "eng_biz_id", bizId, "eng_size", size, "eng_entity_type", entityType, "eng_entity_id", entityId,
                "eng_type", type, "eng_action_selector", action, "eng_regular_selector", entityType.equals("engage") ? "openModule" : "", "eng_symbol", "",
                "eng_title", title, "eng_text", text, "eng_regular_title", regularTitle, "eng_regular_text", regularText, "params", params);
    }

    static JsonArray params(String... pairs) {
        JsonArray result = new JsonArray();
        for (int i = 0; i + 1 < pairs.length; i += 2) result.add(J.obj("paramName", pairs[i], "paramValue", pairs[i + 1]));
        return result;
    }

    /**
     * The home buttons of a business: the ones its owner saved, and for each size they lack one made from its data: the
     * XL button books its first service, or else promotes its first coupon, or else calls it; the L and S bubbles open
     * its first two pages, the M and XS ones call and navigate.
     */
    static JsonArray engagement(Store st, JsonObject biz) {
        JsonArray saved = biz.has("engagement") && biz.get("engagement").isJsonArray() ? biz.getAsJsonArray("engagement").deepCopy() : new JsonArray();
        String bizId = J.s(biz, "biz_id");
        JsonArray result = new JsonArray();
        JsonObject service = J.first(st.rows("services", "biz_id", bizId)), coupon = J.first(st.rows("coupons", "bizID", bizId));
        if (service != null) {
            JsonArray staff = service.has("employee_ids") ? service.getAsJsonArray("employee_ids") : new JsonArray();
            String employee = staff.size() > 0 ? staff.get(0).getAsString() : "";
            result.add(button(bizId, 1, "XL", "engage", "17", "addMeeting", "addAppointment", "Book a " + J.s(service, "bmt_name"), "Pick a time that suits you",
                    "Your bookings", "See when we meet", params("emp_id", employee, "meet_type", J.s(service, "bmt_id"))));
        } else if (coupon != null) {
            result.add(button(bizId, 1, "XL", "engage", "26", "claimCoupon", "claimCoupon", "Claim your coupon", J.s(coupon, "cuponHeader"),
                    "Coupon claimed", "Find it in your coupons", params("record_id", J.s(coupon, "recordID"))));
        } else {
            result.add(button(bizId, 1, "XL", "function", "1", "function", "callme", "Call us", J.s(biz, "biz_short_name"), "", "", new JsonArray()));
        }
        List<JsonObject> pages = st.rows("modules", m -> J.s(m, "bm_biz_id").equals(bizId) && !J.s(m, "bm_active").equals("0"));
        pages.sort((a, b) -> J.i(a, "bm_index") - J.i(b, "bm_index"));
        String[][] bubbles = {{"L", "module", "0"}, {"M", "function", "1"}, {"S", "module", "1"}, {"XS", "function", "2"}};
        for (String[] b : bubbles) {
            if (b[1].equals("function")) {
                result.add(button(bizId, result.size() + 1, b[0], "function", b[2], "function", function(b[2])[2], function(b[2])[1], "", "", "", new JsonArray()));
            } else if (!pages.isEmpty()) {
                JsonObject page = pages.get(Integer.parseInt(b[2]) % pages.size());
                result.add(button(bizId, result.size() + 1, b[0], "module", J.s(page, "bm_biz_mod_mod_id"), "module", "", J.s(page, "bm_biz_mod_mobile_name"), "", "", "", new JsonArray()));
            }
        }
        for (JsonElement made : result) {
            String size = J.s(made.getAsJsonObject(), "eng_size");
            boolean has = false;
            for (JsonElement e : saved) has |= J.s(e.getAsJsonObject(), "eng_size").equals(size);
            if (has) continue;
            made.getAsJsonObject().addProperty("eng_id", String.valueOf(saved.size() + 1));
            saved.add(made);
        }
        return saved;
    }

    /** The form fields of a request: every parameter but the device and session ones. */
    static Map<String, String> fields(Backend.Request r) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) if (!DEVICE.contains(e.getKey())) result.put(e.getKey(), e.getValue());
        return result;
    }

    /** A row of the business in a table, by id (null when it is another business's). */
    static JsonObject owned(Store st, String table, String idField, String id, String bizId) {
        return owned(st, table, idField, id, bizId, table.equals("customers") ? "cust_biz_id" : "biz_id");
    }

    static JsonObject owned(Store st, String table, String idField, String id, String bizId, String bizField) {
        return J.first(st.rows(table, row -> J.s(row, idField).equals(id) && (bizId.isEmpty() || J.s(row, bizField).equals(bizId))));
    }

    private static JsonObject level(Store st, String bizId, String rowId) {
        return owned(st, "levels", "md_row_id", rowId, bizId, "md_biz_id");
    }

    private static void deleteLevel(Store st, JsonObject row) {
        st.remove("levels", row);
        for (JsonObject child : st.rows("levels", c -> J.s(c, "md_parent").equals(J.s(row, "md_row_id")) && J.s(c, "md_biz_id").equals(J.s(row, "md_biz_id")))) {
            deleteLevel(st, child);
        }
    }

    /** Saves one composer element: a new row when its md_row_id is 0 or unknown. */
    private static JsonObject saveElement(Store st, JsonObject element, String bizId, String mod, String level, String parent) {
        synchronized (st) {
            JsonObject row = level(st, bizId, J.s(element, "md_row_id"));
            if (row == null) {
                row = st.insert("levels", J.obj("md_row_id", String.valueOf(st.nextId("levels", "md_row_id")), "md_biz_id", bizId,
                        "md_mod_id", mod.isEmpty() ? "0" : mod, "md_level_no", level.isEmpty() ? "1" : level, "md_parent", parent.isEmpty() ? "0" : parent,
                        "md_index", String.valueOf(st.rows("levels", "md_biz_id", bizId).size())));
                // A new content row of the photo gallery (module 4) is an album: it opens as a gallery.
                if (mod.equals("4") && J.s(element, "md_content").equals("1")) row.addProperty("md_next_view", "Gallery");
            }
            for (Map.Entry<String, JsonElement> field : element.entrySet()) {
                String key = field.getKey();
                if (key.equals("md_row_id") || key.equals("md_biz_id") || field.getValue().isJsonNull()) continue;
                if (key.equals("biz_level_img")) {
                    JsonElement img = field.getValue().isJsonPrimitive() ? J.parse(field.getValue().getAsString()) : field.getValue();
                    row.add(key, img.isJsonObject() ? img : new JsonObject());
                } else if (!key.equals("md_mod_id") || !J.s(element, key).isEmpty()) {
                    String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString();
                    if (key.startsWith("md_info")) value = Shop.urlDecode(value);
                    if (isImage(key, value)) {
                        String file = bizId + "_level_" + J.s(row, "md_row_id") + "_" + key + "_" + System.currentTimeMillis() + ".png";
                        st.putFile("/bizImages/" + file, decode(value));
                        value = Data.HOST + "/bizImages/" + file;
                    }
                    if (key.matches("md_pic\\d*|md_pdf")) {
                        String slot = key.equals("md_pic") || key.equals("md_pdf") ? "1" : String.valueOf(Integer.parseInt(key.substring(6)) + 1);
                        if (!row.has("biz_level_img") || !row.get("biz_level_img").isJsonObject()) row.add("biz_level_img", new JsonObject());
                        if (!value.isEmpty()) row.getAsJsonObject("biz_level_img").addProperty(slot, value);
                        continue;
                    }
                    row.addProperty(key, value);
                }
            }
            return row;
        }
    }

    /** A generic form save: the posted fields go into the row (a new row when no known id was posted). */
    private static String saveForm(Store st, Backend.Request r, Form form, String bizId) {
        Map<String, String> fields = fields(r);
        synchronized (st) {
            JsonObject row = null;
            for (String param : form.idParams) {
                if (!r.get(param).isEmpty() && !r.get(param).equals("0")) {
                    row = owned(st, form.table, form.id, r.get(param), bizId, form.biz);
                    if (row != null) break;
                }
            }
            boolean created = row == null;
            String name = nameField(form.table);
            if (name != null && fields.containsKey(name)) {
                final JsonObject self = row;
                boolean taken = !st.rows(form.table, other -> other != self && J.s(other, form.biz).equals(bizId) && J.s(other, name).equalsIgnoreCase(fields.get(name).trim())).isEmpty();
                if (taken && form.table.equals("groups")) return J.flag("result", "0", "group_exist");
                if (taken && form.table.equals("services")) return J.flag("code", "0", "service_name_exist");
            }
            if (created && form.table.equals("coupons") && biz(st, bizId) != null && J.i(biz(st, bizId), "biz_coupon_left") <= 0) {
                return J.flag("code", "-1", "no_coupon_left");
            }
            if (created && (form.table.equals("modules") || form.table.equals("customers"))) return J.flag(form.flag, "0", "something_went_wrong");
            if (created) {
                int id = st.nextId(form.table, form.id);
                row = st.insert(form.table, J.obj(form.id, form.table.equals("services") ? (Object) id : String.valueOf(id), form.biz, bizId));
                if (form.table.equals("product_categories")) row.addProperty("active", "1");
                if (form.table.equals("coupons")) {
                    JsonObject biz = biz(st, bizId);
                    biz.addProperty("biz_coupon_left", String.valueOf(J.i(biz, "biz_coupon_left") - 1));
                }
            }
            JsonObject posted = new JsonObject();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (Arrays.asList(form.idParams).contains(field.getKey()) || field.getKey().equals(form.biz)) continue;
                if (isImage(field.getKey(), field.getValue())) {
                    String file = bizId + "_" + form.table + "_" + J.s(row, form.id) + "_" + System.currentTimeMillis() + ".png";
                    st.putFile("/bizImages/" + file, decode(field.getValue()));
                    posted.addProperty(field.getKey(), form.table.equals("products") || form.table.equals("employees") ? file : Data.HOST + "/bizImages/" + file);
                } else if (field.getValue().startsWith("[") || field.getValue().startsWith("{")) {
                    posted.add(field.getKey(), J.parse(field.getValue()));
                } else {
                    posted.addProperty(field.getKey(), field.getValue());
                }
            }
            alias(form.table, posted);
            for (Map.Entry<String, JsonElement> field : posted.entrySet()) row.add(field.getKey(), field.getValue());
            if (form.table.equals("products")) {
                row.addProperty("has_discount", J.d(J.s(row, "original_price")) > J.d(J.s(row, "price")) ? "1" : "0");
            }
            String id = J.s(row, form.id);
            switch (form.table) {
                case "employees":
                    if (created) {
                        row.addProperty("be_active", "0");
                        return J.obj("code", "0", "id", id, "message", "connect_services").toString();
                    }
                    return J.obj("code", "1", "id", id).toString();
                case "levels":
                    return J.obj("code", "1", "row_id", J.i(row, "md_row_id"), "row_title", J.s(row, "md_head")).toString();
                case "classes":
                    return J.obj("code", "1", "data", id, "class_cap", J.i(row, "class_total_positions"), "duration_units", J.s(row, "duration_units")).toString();
                case "modules":
                    return J.obj("code", "1", "mod_pic", J.s(row, "bm_biz_mod_mod_pic")).toString();
                default:
                    return J.obj(form.flag, "1", "data", id, "id", id).toString();
            }
        }
    }

    private static JsonObject biz(Store st, String bizId) {
        return Data.biz(st, bizId);
    }

    private static String nameField(String table) {
        switch (table) {
            case "groups":
                return "cg_name";
            case "services":
                return "bmt_name";
            default:
                return null;
        }
    }

    static boolean isImage(String key, String value) {
        return value.length() > 200 && (key.contains("icon") || key.contains("logo") || key.contains("splash") || key.contains("img")
                || key.contains("image") || key.contains("pic") || key.contains("photo")) && !value.startsWith("http");
    }

    static byte[] decode(String base64) {
        try {
            return java.util.Base64.getMimeDecoder().decode(Shop.urlDecode(base64).replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** The thumbnail of a YouTube or Vimeo address ("" when it is neither). */
    static String videoThumbnail(String url) {
        java.util.regex.Matcher youtube = java.util.regex.Pattern.compile("(?:youtu\\.be/|v=|embed/)([A-Za-z0-9_-]{6,})").matcher(url);
        if (url.contains("youtu") && youtube.find()) return "https://img.youtube.com/vi/" + youtube.group(1) + "/0.jpg";
        java.util.regex.Matcher vimeo = java.util.regex.Pattern.compile("vimeo\\.com/(?:video/)?(\\d+)").matcher(url);
        if (vimeo.find()) return "https://vumbnail.com/" + vimeo.group(1) + ".jpg";
        return "";
    }

    private static JsonArray combo(Set<String> values) {
        JsonArray result = new JsonArray();
        for (String value : values) result.add(J.obj("value_id", value, "value_label", value, "id", value, "name", value));
        return result;
    }
}
