// The backend stand-in's answers to the app's synchronous calls (devTools.appApi): business payload, levels, coupons, personal zone, market lists, packs, app creation.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class AppApi {

    static final String OK = J.obj("result", "ok").toString();

    private AppApi() {
    }

    static String error(String message) {
        return J.obj("result", "error", "message", message).toString();
    }

    /** The answer to an appApi action, or null when the action is not one of them. */
    static String answer(Backend.Request r, Store st) {
        String bizId = r.get("bizid");
        JsonObject biz = Data.biz(st, bizId);
        switch (r.action) {
            // customer app (user_api.php)
            case "get_biz":
                return biz == null ? "[]" : J.arr(java.util.Collections.singletonList(bizPayload(st, biz))).toString();
            case "get_active":
                // The business activation is a licence check this stand-in never passes.
                return J.obj("active", "0").toString();
            case "set_stats":
                st.insert("stats", J.obj("biz_id", bizId, "device_id", r.get("deviceID"), "date", J.now()));
                return OK;
            case "get_need_update": {
                JsonObject seen = J.first(st.rows("device_updates", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "device_id").equals(r.get("device_id"))));
                return J.obj("need_update", seen != null && J.s(seen, "version").equals(J.s(biz, "data_version").isEmpty() ? "0" : J.s(biz, "data_version")) ? "0" : "1").toString();
            }
            case "set_is_updated": {
                st.rows("device_updates", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "device_id").equals(r.get("device_id"))).forEach(row -> st.remove("device_updates", row));
                st.insert("device_updates", J.obj("biz_id", bizId, "device_id", r.get("device_id"), "version", J.s(biz, "data_version").isEmpty() ? "0" : J.s(biz, "data_version")));
                return OK;
            }
            case "set_favorites":
            case "unset_favorites": {
                if (biz == null) return error("no_records");
                st.rows("favorites", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "device_id").equals(r.get("deviceID"))).forEach(row -> st.remove("favorites", row));
                if (r.action.equals("set_favorites")) st.insert("favorites", J.obj("biz_id", bizId, "device_id", r.get("deviceID"), "date", J.now()));
                return OK;
            }
            case "set_user": {
                JsonObject user = st.row("market_users", "device_id", r.get("deviceID"));
                if (user == null) user = st.insert("market_users", J.obj("usr_id", String.valueOf(st.nextId("market_users", "usr_id")), "device_id", r.get("deviceID")));
                user.addProperty("usr_lang", r.get("user_lang"));
                return OK;
            }
            case "set_push_delivered":
                st.insert("push_delivered", J.obj("biz_id", bizId, "push_id", r.get("push_id"), "device_id", r.get("deviceID"), "date", J.now()));
                return OK;
            case "getCountryCode":
                // A local address has no country, as a geolocation service would also answer.
                return J.obj("status", "fail", "message", "private range", "query", "127.0.0.1").toString();
            case "get_get_personal_zone":
                return personalZone(st, r, biz).toString();
            case "ask_for_module":
                st.insert("module_requests", J.obj("biz_id", bizId, "mod_id", r.get("mod_id"), "cust_name", r.get("cust_name"), "device_id", r.get("deviceID"), "date", J.now()));
                return OK;
            case "get_levels":
                return levels(st, r, biz).toString();
            case "get_shop_display": {
                JsonArray discounted = new JsonArray(), featured = new JsonArray();
                for (JsonObject product : st.rows("products", row -> J.s(row, "biz_id").equals(bizId) && !J.s(row, "is_visible").equals("0"))) {
                    if (J.s(product, "has_discount").equals("1")) discounted.add(productLevel(st, biz, product));
                    if (J.s(product, "is_featured").equals("1")) featured.add(productLevel(st, biz, product));
                }
                return J.obj("discounted", discounted.toString(), "featured", featured.toString()).toString();
            }
            case "get_news":
            case "get_feed": {
                int oldest = r.getInt("oldest_id");
                JsonArray result = new JsonArray();
                List<JsonObject> news = st.rows("news", row -> (bizId.isEmpty() || J.s(row, "biz_id").equals(bizId)) && (oldest <= 0 || J.i(row, "recordID") < oldest)
                        && Data.active(Data.biz(st, J.s(row, "biz_id"))));
                news.sort((a, b) -> J.i(b, "recordID") - J.i(a, "recordID"));
                for (JsonObject item : news.subList(0, Math.min(20, news.size()))) {
                    JsonObject owner = Data.biz(st, J.s(item, "biz_id"));
                    JsonObject app = Data.marketApp(st, owner);
                    JsonObject out = item.deepCopy();
                    out.addProperty("bizID", J.s(item, "biz_id"));
                    out.addProperty("bizIcon", J.s(owner, "biz_icon"));
                    out.addProperty("bizShortName", J.s(owner, "biz_short_name"));
                    out.addProperty("cat_id", J.s(app, "cat_id"));
                    out.addProperty("cat_name", J.s(app, "cat_name"));
                    out.addProperty("ms_view_type", "News");
                    out.addProperty("story_short", J.s(item, "story").length() > 80 ? J.s(item, "story").substring(0, 80) + "..." : J.s(item, "story"));
                    if (r.action.equals("get_news")) {
                        // A business's own news module (module 3) shows the story and opens it as a content page.
                        out.addProperty("news", J.s(item, "story"));
                        out.addProperty("ms_view_type", "Info");
                    }
                    result.add(out);
                }
                return result.toString();
            }
            case "set_tap_like": {
                JsonObject item = st.row("news", "recordID", r.get("record_id"));
                if (item == null) return J.obj("likes", "0").toString();
                synchronized (st) {
                    boolean liked = !st.rows("news_likes", row -> J.s(row, "record_id").equals(r.get("record_id")) && J.s(row, "device_id").equals(r.get("deviceID"))).isEmpty();
                    if (r.get("like").equals("1") && !liked) {
                        st.insert("news_likes", J.obj("record_id", r.get("record_id"), "device_id", r.get("deviceID")));
                        item.addProperty("tap_likes", String.valueOf(J.i(item, "tap_likes") + 1));
                    } else if (!r.get("like").equals("1") && liked) {
                        st.rows("news_likes", row -> J.s(row, "record_id").equals(r.get("record_id")) && J.s(row, "device_id").equals(r.get("deviceID"))).forEach(row -> st.remove("news_likes", row));
                        item.addProperty("tap_likes", String.valueOf(Math.max(0, J.i(item, "tap_likes") - 1)));
                    }
                }
                return J.obj("likes", J.s(item, "tap_likes")).toString();
            }
            case "get_coupons": {
                JsonObject customer = Data.customer(st, r);
                int oldest = r.getInt("oldest_id");
                JsonArray result = new JsonArray();
                for (JsonObject coupon : st.rows("coupons", row -> (bizId.isEmpty() || bizId.equals("0") || J.s(row, "bizID").equals(bizId))
                        && (r.get("coupon_id").isEmpty() ? !J.s(row, "visible").equals("0") : J.s(row, "recordID").equals(r.get("coupon_id")))
                        && (oldest <= 0 || J.i(row, "recordID") < oldest))) {
                    result.add(Data.coupon(st, coupon, customer));
                }
                return result.toString();
            }
            case "claim_coupon": {
                JsonObject coupon = J.first(st.rows("coupons", row -> J.s(row, "recordID").equals(r.get("coupon_id")) && J.s(row, "bizID").equals(bizId)));
                if (coupon == null || J.s(coupon, "visible").equals("0")) return error("Coupon not found");
                JsonObject customer = Data.guest(st, r, bizId);
                String code = r.get("redeem_code").isEmpty() ? r.get("redeemCode") : r.get("redeem_code");
                synchronized (st) {
                    JsonObject mine = J.first(st.rows("coupon_claims", row -> J.s(row, "coupon_id").equals(J.s(coupon, "recordID")) && J.s(row, "cust_id").equals(Data.custId(customer))
                            && J.s(row, "redeem_date").isEmpty()));
                    // The app claims again with the code it holds to unclaim (Coupons_Info_Fragment.btn_claim).
                    if (mine != null && J.s(mine, "redeem_code").equals(code)) st.remove("coupon_claims", mine);
                    // A claim again with a new code (the phone no longer holds the old one) moves the held claim to the code the phone keeps.
                    else if (mine != null && (code.isEmpty() || !st.rows("coupon_claims", row -> J.s(row, "redeem_code").equals(code)).isEmpty())) return error("Wrong redeem code");
                    else if (mine != null) mine.addProperty("redeem_code", code);
                    if (mine != null) return OK;
                    if (J.s(Data.coupon(st, coupon, null), "expire").equals("1")) return error("This coupon has expired");
                    if (Data.couponLeft(st, coupon) <= 0) return error("No coupons are left");
                    if (code.isEmpty() || !st.rows("coupon_claims", row -> J.s(row, "redeem_code").equals(code)).isEmpty()) return error("Wrong redeem code");
                    st.insert("coupon_claims", J.obj("claim_id", String.valueOf(st.nextId("coupon_claims", "claim_id")), "coupon_id", J.s(coupon, "recordID"), "biz_id", bizId,
                            "cust_id", Data.custId(customer), "redeem_code", code, "claim_date", J.now(), "redeem_date", "", "quantity", r.get("quantity"), "price", r.get("price")));
                }
                return OK;
            }
            case "get_is_redeemed": {
                JsonObject claim = st.row("coupon_claims", "redeem_code", r.get("redeem_code"));
                return J.obj("redeem_date", J.s(claim, "redeem_date")).toString();
            }
            case "get_loyalty": {
                JsonObject customer = Data.customer(st, r);
                JsonArray result = new JsonArray();
                for (JsonObject card : st.rows("loyalty", row -> J.s(row, "biz_id").equals(bizId) && !J.s(row, "visible").equals("0"))) {
                    JsonObject out = Data.card(st, card, People.openCard(st, Data.custId(customer), J.s(card, "card_id")));
                    if (out.has("benefit_id")) {
                        JsonObject benefit = st.row("benefits", "benefit_id", J.s(out, "benefit_id"));
                        out.addProperty("benefit_date", J.s(benefit, "benefit_date"));
                    }
                    out.addProperty("benefit_type", "loyalty");
                    result.add(out);
                }
                return result.toString();
            }
            case "get_employees": {
                JsonObject service = st.row("services", "bmt_id", r.get("meet_type_id"));
                JsonArray result = new JsonArray();
                for (JsonObject employee : st.rows("employees", row -> J.s(row, "biz_id").equals(bizId) && !J.s(row, "be_active").equals("0")
                        && (service == null || J.inList(service, "employee_ids", J.s(row, "be_id"))))) {
                    result.add(J.obj("_id", J.s(employee, "be_id"), "_value", J.s(employee, "be_name"), "_pic", Data.HOST + "/bizImages/" + J.s(employee, "be_pic")));
                }
                return result.toString();
            }
            case "get_meet_types": {
                String employee = r.get("employee_id");
                JsonArray result = new JsonArray();
                for (JsonObject service : st.rows("services", row -> J.s(row, "biz_id").equals(bizId) && !J.s(row, "bmt_active").equals("0")
                        && (employee.isEmpty() || employee.equals("0") || J.inList(row, "employee_ids", employee)))) {
                    result.add(J.obj("_id", J.s(service, "bmt_id"), "_value", J.s(service, "bmt_name"), "_pic", "", "_duration", J.s(service, "bmt_duration"),
                            "_price", J.s(service, "service_price")));
                }
                return result.toString();
            }
            case "get_cust_meetings": {
                JsonObject customer = st.row("customers", "cust_id", r.get("cust_id"));
                if (customer == null) customer = Data.customer(st, r);
                String cust = Data.custId(customer);
                JsonArray result = new JsonArray();
                for (JsonObject meeting : st.rows("meetings", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "cust_id").equals(cust))) result.add(Data.meetingOut(st, meeting));
                return result.toString();
            }
            case "set_customer": {
                if (biz == null) return error("no_records");
                JsonObject customer = AppAdmin.owned(st, "customers", "cust_id", r.get("cust_id"), bizId);
                if (customer == null) customer = Data.guest(st, r, bizId);
                for (java.util.Map.Entry<String, String> field : AppAdmin.fields(r).entrySet()) {
                    String key = field.getKey();
                    if (key.equals("cust_pic")) {
                        byte[] picture = AppAdmin.decode(field.getValue());
                        if (picture.length == 0) continue;
                        String path = "/cust_pic/" + bizId + "/" + J.s(customer, "cust_id") + "_" + System.currentTimeMillis() + ".png";
                        st.putFile(path, picture);
                        customer.addProperty("cust_pic", path.substring(path.lastIndexOf('/') + 1));
                        customer.addProperty("cust_need_photo_update", "1");
                    } else if (key.startsWith("cust_") && !key.equals("cust_id") && !key.equals("cust_biz_id") && !key.equals("cust_device_id")) {
                        customer.addProperty(key, field.getValue());
                    }
                }
                if (r.get("type").equals("registration")) customer.addProperty("cust_reg_date", J.now());
                return OK;
            }
            case "get_customer_number": {
                JsonObject customer = Data.guest(st, r, bizId);
                for (String key : new String[]{"cust_first_name", "cust_email", "cust_phone1"}) {
                    if (!r.get(key).isEmpty() && J.s(customer, key).isEmpty()) customer.addProperty(key, r.get(key));
                }
                return J.obj("customer_number", String.valueOf(10000 + J.i(customer, "cust_id"))).toString();
            }
            case "get_shipping":
                return st.out("shipping", st.rows("shipping", "biz_id", bizId)).toString();
            case "set_customer_purchase": {
                if (biz == null) return J.obj("order_id", "").toString();
                JsonObject customer = AppAdmin.owned(st, "customers", "cust_id", r.get("cust_id"), bizId);
                if (customer == null) customer = Data.guest(st, r, bizId);
                JsonObject ship = st.row("shipping", "id", r.get("shipMethodId"));
                double amount = J.d(r.get("amount")), tax = J.d(r.get("tax"));
                JsonArray items = new JsonArray();
                for (JsonElement el : J.parseArray(r.get("items"))) {
                    JsonObject item = el.getAsJsonObject();
                    items.add(J.obj("tri_name", J.s(item, item.has("name") ? "name" : "tri_name"), "tri_quantity", J.s(item, item.has("quantity") ? "quantity" : "tri_quantity"),
                            "tri_price", J.s(item, item.has("price") ? "price" : "tri_price"), "tri_variation_values", J.s(item, "variation"), "md_icon", J.s(item, "md_icon")));
                }
                synchronized (st) {
                    String id = String.valueOf(st.nextId("orders", "recordID"));
                    st.insert("orders", J.obj("recordID", id, "biz_id", bizId, "cust_id", J.s(customer, "cust_id"), "kind", "order", "cto_order_tyme", J.now(),
                            "cto_title", "Order " + id, "cto_amount", String.valueOf(amount), "cto_without_vat", String.valueOf(amount - tax), "cto_vat", String.valueOf(tax),
                            "cto_long_order_id", J.s(biz, "biz_id") + "-" + id, "cto_currency", r.get("currency"), "cto_note", r.get("comments"),
                            "cto_buyer_email", r.get("email"), "cto_addr_name", r.get("name"), "cto_addr_phone", r.get("phone"), "cto_addr_country", r.get("cust_country"),
                            "cto_shipping_type_id", r.get("shipMethodId"), "ship_method_name", J.s(ship, "name"), "ship_method_time", J.s(ship, "time"),
                            "cto_sipping", r.get("shipMethodPrice"), "tr_paymentMethodType", r.get("paymentMethodType"), "tr_paymentMethodStatus", "0", "items", items));
                    return J.obj("order_id", id).toString();
                }
            }
            // market (app_market.php)
            case "get_category": {
                JsonArray result = new JsonArray();
                for (JsonObject cat : st.rows("categories", row -> true)) result.add(J.obj("cat_id", J.s(cat, "cat_id"), "cat_name", J.s(cat, "cat_name")));
                return result.toString();
            }
            case "get_sub_category": {
                JsonArray result = new JsonArray();
                for (JsonObject sub : st.rows("sub_categories", "cat_id", r.get("cat_id"))) {
                    result.add(J.obj("sub_cat_id", J.s(sub, "sub_cat_id"), "sub_cat_name", J.s(sub, "sub_cat_name"),
                            "biz_count", String.valueOf(Data.liveBizs(st).stream().filter(b -> J.s(b, "sub_cat_id").equals(J.s(sub, "sub_cat_id"))).count())));
                }
                return result.toString();
            }
            case "get_biz_list":
            case "get_near_me": {
                JsonArray result = new JsonArray();
                for (JsonObject live : Data.liveBizs(st)) {
                    JsonObject app = Data.marketApp(st, live);
                    boolean match = r.action.equals("get_biz_list") ? J.s(live, "sub_cat_id").equals(r.get("sub_cat_id"))
                            : r.get("cat_id").isEmpty() || r.get("cat_id").equals("0") || J.s(app, "cat_id").equals(r.get("cat_id"));
                    if (match) result.add(app);
                }
                return result.toString();
            }
            case "get_rate":
            case "set_rate": {
                if (biz == null) return J.obj("rate", "0").toString();
                if (r.action.equals("set_rate")) {
                    JsonObject mine = J.first(st.rows("reviews", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "device_id").equals(r.get("deviceID"))));
                    if (mine == null) mine = st.insert("reviews", J.obj("rate_id", String.valueOf(st.nextId("reviews", "rate_id")), "biz_id", bizId,
                            "device_id", r.get("deviceID"), "rate_nickname", "", "rate_review_text", "", "usr_image", ""));
                    mine.addProperty("rate_score", String.valueOf(J.d(r.get("score"))));
                    mine.addProperty("rate_date_time", String.valueOf(System.currentTimeMillis() / 1000));
                }
                return J.obj("rate", J.s(Data.marketApp(st, biz), "rank")).toString();
            }
            case "get_pack": {
                JsonObject pack = st.row("packs", "pack_id", r.get("pack_id"));
                if (pack == null) return "[]";
                JsonObject out = pack.deepCopy();
                out.remove("apps");
                return J.arr(java.util.Collections.singletonList(out)).toString();
            }
            case "get_pack_apps": {
                JsonObject pack = st.row("packs", "pack_id", r.get("pack_id"));
                JsonArray result = new JsonArray();
                if (pack != null) {
                    for (JsonElement id : pack.getAsJsonArray("apps")) {
                        JsonObject member = Data.biz(st, id.getAsString());
                        if (Data.active(member)) result.add(Data.marketApp(st, member));
                    }
                }
                return result.toString();
            }
            // admin (app_admin.php)
            case "create_app":
                return createApp(st, r).toString();
            default:
                return null;
        }
    }

    /** One business as the customer app keeps it: its row and its lists. */
    static JsonObject bizPayload(Store st, JsonObject biz) {
        String bizId = J.s(biz, "biz_id");
        JsonObject row = biz.deepCopy();
        for (String key : new String[]{"owner_id", "trial_days", "trial_start", "plan_paid", "plan_id", "features"}) row.remove(key);
        // The contact buttons read these names.
        row.addProperty("biz_office_tele", J.s(biz, "call"));
        row.addProperty("biz_mobile_tele", J.s(biz, "sms"));
        row.addProperty("biz_email", J.s(biz, "email"));
        // The map reads the address by these names.
        row.addProperty("biz_addr_street", J.s(biz, "street"));
        row.addProperty("biz_addr_no", J.s(biz, "house_number"));
        row.addProperty("biz_addr_town_id", J.s(biz, "city"));
        // A favourite's category (tbl_favorites.biz_category_id): the category of its sub category.
        row.addProperty("biz_category_id", J.s(st.row("sub_categories", "sub_cat_id", J.s(biz, "sub_cat_id")), "cat_id"));
        JsonArray modules = new JsonArray(), structure = new JsonArray();
        List<JsonObject> mods = st.rows("modules", "bm_biz_id", bizId);
        mods.sort((a, b) -> J.i(a, "bm_index") - J.i(b, "bm_index"));
        for (JsonObject module : mods) {
            modules.add(module.deepCopy());
            structure.add(J.obj("ms_biz_id", bizId, "ms_mod_id", J.s(module, "bm_biz_mod_mod_id"), "ms_level_no", "1", "ms_view_type", J.s(module, "ms_view_type"),
                    "ms_nib_name", J.s(module, "ms_view_type"), "ms_font", "", "ms_font_color", J.s(biz, "biz_theme_color3"), "ms_header_font_size", "18",
                    "ms_desc_font_size", "14", "ms_btn_image", ""));
        }
        row.add("modules", modules);
        row.add("structure", structure);
        JsonArray levels = new JsonArray();
        for (JsonObject level : st.rows("levels", l -> J.s(l, "md_biz_id").equals(bizId) && !J.s(l, "md_visible_element").equals("0"))) levels.add(levelOut(st, level));
        row.add("levels", levels);
        row.add("engagement", AppAdmin.engagement(st, biz).deepCopy());
        for (String list : new String[]{"nav_items", "engagement", "personal_zone", "actions", "fields"}) {
            if (!row.has(list) || !row.get(list).isJsonArray()) row.add(list, new JsonArray());
        }
        row.addProperty("biz_num_mod", String.valueOf(mods.size()));
        row.addProperty("biz_mod_count", String.valueOf(mods.size()));
        row.addProperty("biz_first_mod", J.s(biz, "biz_first_id"));
        return row;
    }

    /** Level rows: the shop module's come from the products and their categories, the others from the levels. */
    static JsonArray levels(Store st, Backend.Request r, JsonObject biz) {
        String bizId = r.get("bizid"), mod = r.get("mod_id");
        JsonArray result = new JsonArray();
        String search = (r.get("search").isEmpty() ? r.get("q") : r.get("search")).toLowerCase();
        boolean shop = !st.rows("modules", m -> J.s(m, "bm_biz_id").equals(bizId) && J.s(m, "bm_biz_mod_mod_id").equals(mod) && J.s(m, "ms_view_type").equals("MobileShop")).isEmpty()
                || mod.equals("999") || mod.equals("9");
        if (shop) {
            // A product's page (the level under the product, or under a home row showing it): its elements, as the app's Info screen draws them;
            // each of its attributes (admin type "21" colours) is an option element with its values, and the shop button carries the variations.
            JsonObject home = st.row("levels", "md_row_id", r.get("parent"));
            String productId = home != null && J.s(home, "md_biz_id").equals(bizId) && J.s(home, "md_external_type").equals("product") ? J.s(home, "md_external_id") : r.get("parent");
            JsonObject page = !r.get("level_no").isEmpty() && !r.get("level_no").equals("1") ? st.row("products", "id", productId) : null;
            if (page != null && J.s(page, "biz_id").equals(bizId)) {
                List<JsonObject> parts = new java.util.ArrayList<>();
                for (String type : new String[]{"product_image", "product_name", "product_price", "product_sku", "product_description"}) parts.add(J.obj("md_type", type));
                JsonArray variations = new JsonArray();
                variations.add(J.obj("id", J.s(page, "id"), "surcharge", "0", "sku", J.s(page, "sku"), "values", new JsonObject()));
                JsonArray attributes = page.has("attributes") ? page.getAsJsonArray("attributes") : new JsonArray();
                java.util.Map<String, String> rowOf = new java.util.HashMap<>();
                for (JsonElement a : attributes) {
                    JsonObject attribute = a.getAsJsonObject();
                    String rowId = String.valueOf(J.i(page, "id") * 10 + parts.size());
                    rowOf.put(J.s(attribute, "id"), rowId);
                    parts.add(J.obj("md_type", J.s(attribute, "type").equals("21") ? "color_attr" : "list_attr", "md_head", J.s(attribute, "name"), "values", attribute.get("values").deepCopy()));
                    JsonArray more = new JsonArray();
                    for (JsonElement v : variations) {
                        for (JsonElement value : attribute.getAsJsonArray("values")) {
                            JsonObject variation = v.getAsJsonObject().deepCopy();
                            variation.getAsJsonObject("values").addProperty(rowId, J.s(value.getAsJsonObject(), "id"));
                            more.add(variation);
                        }
                    }
                    variations = more;
                }
                // A product that sells only some combinations lists them: values are attribute id to value id.
                if (page.has("variations")) {
                    variations = new JsonArray();
                    for (JsonElement v : page.getAsJsonArray("variations")) {
                        JsonObject values = new JsonObject();
                        for (java.util.Map.Entry<String, JsonElement> e : v.getAsJsonObject().getAsJsonObject("values").entrySet()) values.addProperty(rowOf.get(e.getKey()), e.getValue().getAsString());
                        variations.add(J.obj("id", J.s(v.getAsJsonObject(), "id"), "surcharge", "0", "sku", J.s(page, "sku"), "values", values));
                    }
                }
                parts.add(J.obj("md_type", "shop_button", "variations", variations));
                for (int index = 0; index < parts.size(); index++) {
                    JsonObject element = productLevel(st, biz, page);
                    element.addProperty("md_row_id", String.valueOf(J.i(page, "id") * 10 + index));
                    element.addProperty("md_index", String.valueOf(index));
                    element.addProperty("md_level_no", r.get("level_no"));
                    element.addProperty("md_parent", r.get("parent"));
                    element.addProperty("md_mod_id", mod);
                    element.addProperty("md_desc", J.s(page, "name"));
                    for (String key : parts.get(index).keySet()) element.add(key, parts.get(index).get(key));
                    result.add(element);
                }
                return result;
            }
            if (r.get("categories").equals("1")) {
                for (JsonObject cat : st.rows("product_categories", c -> J.s(c, "biz_id").equals(bizId) && J.s(c, "active").equals("1"))) {
                    result.add(st.out("levels", J.obj("md_row_id", J.s(cat, "id"), "md_biz_id", bizId, "md_mod_id", mod, "md_level_no", "1", "md_parent", "0",
                            "md_index", J.s(cat, "id"), "md_head", J.s(cat, "name"), "md_desc", "", "md_type", "category", "md_next_view", "Products")));
                }
                return result;
            }
            String parent = r.get("parent");
            for (JsonObject product : st.rows("products", p -> J.s(p, "biz_id").equals(bizId) && !J.s(p, "is_visible").equals("0")
                    && (parent.isEmpty() || parent.equals("0") || parent.equals("-1") || J.inList(p, "category_ids", parent))
                    && (search.isEmpty() || J.s(p, "name").toLowerCase().contains(search)))) {
                JsonObject row = productLevel(st, biz, product);
                row.addProperty("md_mod_id", mod);
                if (J.inList(product, "category_ids", parent)) row.addProperty("md_parent", parent); // a category's listing: under the category asked
                result.add(row);
            }
            return result;
        }
        // A news item's page (module 3, the level under the item): its story.
        JsonObject news = mod.equals("3") && r.get("level_no").equals("2") ? st.row("news", "recordID", r.get("parent")) : null;
        if (news != null && J.s(news, "biz_id").equals(bizId)) {
            result.add(st.out("levels", J.obj("md_row_id", J.s(news, "recordID"), "md_biz_id", bizId, "md_mod_id", mod, "md_level_no", "2", "md_parent", J.s(news, "recordID"),
                    "md_index", "0", "md_head", J.s(news, "headLine"), "md_info", J.s(news, "story"), "md_type", "Paragraph", "biz_level_img", J.obj("1", J.s(news, "bodyImage")))));
            return result;
        }
        // A message's page (module 29, opened from the inbox under its push id): its text.
        JsonObject push = mod.equals("29") ? st.row("push", "push_id", r.get("parent")) : null;
        if (push != null && J.s(push, "biz_id").equals(bizId)) {
            result.add(st.out("levels", J.obj("md_row_id", J.s(push, "push_id"), "md_biz_id", bizId, "md_mod_id", mod, "md_level_no", r.get("level_no"), "md_parent", J.s(push, "push_id"),
                    "md_index", "0", "md_head", J.s(push, "push_header"), "md_info", J.s(push, "push_message"), "md_type", "Paragraph", "biz_level_img", new JsonObject())));
            return result;
        }
        String rowId = r.get("row_id");
        for (JsonObject level : st.rows("levels", l -> J.s(l, "md_biz_id").equals(bizId) && !J.s(l, "md_visible_element").equals("0")
                && (mod.isEmpty() || J.s(l, "md_mod_id").equals(mod))
                && (!rowId.isEmpty() ? J.s(l, "md_row_id").equals(rowId)
                : (r.get("level_no").isEmpty() || J.s(l, "md_level_no").equals(r.get("level_no"))) && (r.get("parent").isEmpty() || r.get("parent").equals("-1") || J.s(l, "md_parent").equals(r.get("parent"))))
                && (search.isEmpty() || (J.s(l, "md_head") + " " + J.s(l, "md_desc")).toLowerCase().contains(search)))) {
            JsonObject out = levelOut(st, level);
            // cnt (and md_photos, an album's count): how many rows of the next level hang under this one (the lists open only rows that have some).
            int children = st.rows("levels", l -> J.s(l, "md_biz_id").equals(bizId) && J.s(l, "md_mod_id").equals(J.s(level, "md_mod_id"))
                    && J.s(l, "md_parent").equals(J.s(level, "md_row_id")) && !J.s(l, "md_visible_element").equals("0")).size();
            if (children > 0) out.addProperty("cnt", String.valueOf(children));
            out.addProperty("md_photos", String.valueOf(children));
            result.add(out);
        }
        return result;
    }

    /** A level row as sent: a row with a price and no original price isn't on sale. */
    static JsonObject levelOut(Store st, JsonObject level) {
        JsonObject out = st.out("levels", level);
        if (!level.has("md_original_price")) out.addProperty("md_original_price", J.s(out, "md_price"));
        return out;
    }

    static JsonObject productLevel(Store st, JsonObject biz, JsonObject product) {
        String pic = J.s(product, "pic");
        JsonObject img = new JsonObject();
        if (!pic.isEmpty()) img.addProperty("1", pic.startsWith("http") ? pic : Data.HOST + "/bizImages/" + pic);
        String shopMod = "10";
        for (JsonObject m : st.rows("modules", "bm_biz_id", J.s(biz, "biz_id"))) if (J.s(m, "ms_view_type").equals("MobileShop")) shopMod = J.s(m, "bm_biz_mod_mod_id");
        return st.out("levels", J.obj("md_row_id", J.s(product, "id"), "md_biz_id", J.s(product, "biz_id"), "md_mod_id", shopMod, "md_level_no", "2",
                "md_parent", J.first(st.rows("product_categories", c -> J.inList(product, "category_ids", J.s(c, "id")))) == null ? "0"
                        : J.s(J.first(st.rows("product_categories", c -> J.inList(product, "category_ids", J.s(c, "id")))), "id"),
                "md_index", J.s(product, "id"), "md_head", J.s(product, "name"), "md_desc", J.s(product, "description"), "md_info", J.s(product, "description"),
                "md_icon", img.has("1") ? J.s(img, "1") : "", "biz_level_img", img, "md_price", J.s(product, "price"),
                "md_original_price", J.s(product, "original_price").isEmpty() ? J.s(product, "price") : J.s(product, "original_price"),
                "md_type", "product", "md_next_view", "Info", "md_bool1", J.s(product, "has_discount").isEmpty() ? "0" : J.s(product, "has_discount"),
                "md_bool2", J.s(product, "to_ship").isEmpty() ? "0" : J.s(product, "to_ship"), // the cart reads bool2 as "to ship"
                "md_external_type", "product",
                "md_external_id", J.s(product, "id"), "currency", J.s(biz, "ess_currency"), "md_info1", J.s(product, "sku")));
    }

    /** The personal zone of the request's customer: each section as JSON text ("" when it has nothing). */
    static JsonObject personalZone(Store st, Backend.Request r, JsonObject biz) {
        String bizId = r.get("bizid");
        JsonObject customer = Data.customer(st, r);
        String cust = Data.custId(customer);
        JsonArray wishes = new JsonArray(), pushes = new JsonArray(), benefits = new JsonArray(), chat = new JsonArray(), meetings = new JsonArray(),
                coupons = new JsonArray(), documents = new JsonArray();
        for (JsonObject wish : st.rows("wishlist", w -> J.s(w, "wl_biz_id").equals(bizId) && J.s(w, "cust_id").equals(cust))) wishes.add(wish.deepCopy());
        int lastPush = r.getInt("last_push_id");
        for (JsonObject push : st.rows("push", p -> J.s(p, "biz_id").equals(bizId) && (J.s(p, "cust_id").equals("0") || J.s(p, "cust_id").equals(cust)))) {
            if (J.i(push, "push_id") <= lastPush && !r.get("type").isEmpty()) continue;
            JsonObject out = st.out("push", push);
            out.remove("greeting");
            out.remove("cust_id");
            pushes.add(out);
        }
        for (JsonObject benefit : st.rows("benefits", b -> J.s(b, "biz_id").equals(bizId) && J.s(b, "cust_id").equals(cust))) benefits.add(People.benefit(st, benefit));
        int lastChat = r.getInt("last_chat_id");
        for (JsonObject message : st.rows("chat", c -> J.s(c, "biz_id").equals(bizId) && J.s(c, "cust_id").equals(cust) && J.i(c, "ch_id") > lastChat)) {
            JsonObject out = message.deepCopy();
            out.addProperty("cust_pic", J.s(customer, "cust_pic"));
            chat.add(out);
        }
        for (JsonObject meeting : st.rows("meetings", m -> J.s(m, "biz_id").equals(bizId) && J.s(m, "cust_id").equals(cust))) meetings.add(Data.meetingOut(st, meeting));
        for (JsonObject claim : st.rows("coupon_claims", c -> J.s(c, "biz_id").equals(bizId) && J.s(c, "cust_id").equals(cust))) {
            JsonObject coupon = st.row("coupons", "recordID", J.s(claim, "coupon_id"));
            coupons.add(J.obj("recordID", J.s(claim, "claim_id"), "data", coupon == null ? "0" : J.obj("rows", J.arr(java.util.Collections.singletonList(Data.coupon(st, coupon, customer)))).toString(),
                    "redeem_code", J.s(claim, "redeem_code"), "redeem_date", J.s(claim, "redeem_date")));
        }
        if (coupons.size() == 0) coupons.add(J.obj("recordID", "0"));
        for (JsonObject doc : st.rows("documents", d -> J.s(d, "biz_id").equals(bizId) && J.s(d, "cust_id").equals(cust))) documents.add(doc.deepCopy());
        if (documents.size() == 0) documents.add(J.obj("recordID", "0"));
        boolean pushOnly = r.get("type").equals("push");
        JsonObject result = J.obj("push", pushes.size() == 0 ? "" : J.obj("featured", pushes).toString());
        if (pushOnly) {
            for (String key : new String[]{"wishlist", "membership", "benefits", "messages", "orders", "requests", "documents"}) result.addProperty(key, "");
            result.addProperty("meetings", "0");
            result.addProperty("coupons", J.arr(java.util.Collections.singletonList(J.obj("recordID", "0"))).toString());
            return result;
        }
        JsonObject membership = Data.membership(st, bizId, J.i(customer, "points_balance"));
        result.addProperty("wishlist", wishes.size() == 0 ? "" : wishes.toString());
        result.addProperty("membership", membership.size() == 0 ? "" : membership.toString());
        result.addProperty("benefits", benefits.toString());
        result.addProperty("messages", chat.size() == 0 ? "" : J.obj("rows", J.arr(java.util.Collections.singletonList(J.obj("chat_data", chat)))).toString());
        result.addProperty("meetings", meetings.size() == 0 ? "0" : J.obj("featured", meetings).toString());
        result.addProperty("coupons", coupons.toString());
        result.addProperty("orders", Data.orders(st, bizId, cust, "order").toString());
        result.addProperty("requests", Data.orders(st, bizId, cust, "request").toString());
        result.addProperty("documents", documents.toString());
        result.addProperty("points_balance", String.valueOf(J.i(customer, "points_balance")));
        return result;
    }

    /** A new app from the creator: owned by the given owner (or the account of the given email and password), on a fresh trial. */
    static JsonObject createApp(Store st, Backend.Request r) {
        String name = r.get("app_name").trim();
        if (name.isEmpty()) return J.obj("responseCode", "-1", "responseMessage", "Please name your app");
        JsonObject owner = st.row("owners", "owner_id", r.get("owner_id"));
        if (owner == null && !r.get("email").isEmpty()) {
            owner = J.first(st.rows("owners", o -> J.s(o, "username").equals(r.get("email")) && J.s(o, "password").equals(r.get("password"))));
            if (owner == null && st.row("owners", "username", r.get("email")) != null) return J.obj("responseCode", "-2", "responseMessage", "This email already has an account");
        }
        JsonObject sub = st.row("sub_categories", "sub_cat_id", r.get("subcategory_id"));
        synchronized (st) {
            String id = String.valueOf(Math.max(st.nextId("bizs", "biz_id"), 390600));
            JsonObject template = Data.biz(st, "390577");
            JsonObject biz = J.obj("biz_id", id, "owner_id", owner == null ? "0" : J.s(owner, "owner_id"), "biz_short_name", name, "biz_name", name,
                    "biz_icon", id + ".png", "biz_logo", "", "biz_info", "", "app_description", "", "sub_cat_id", sub == null ? "" : J.s(sub, "sub_cat_id"),
                    "long", "", "lati", "", "call", "", "sms", "", "email", r.get("email"), "website", r.get("website_url"), "biz_first_id", "1", "biz_layout", "1",
                    "ms_view_type", "Info", "biz_mainmenu_view_type", "Menu", "biz_x", "0", "ess_currency", "USD", "ess_currency_symbol", "$", "ess_tax", "0",
                    "biz_lang_code", "eng", "trial_days", "14", "trial_start", J.today(), "plan_id", "0", "plan_paid", "0", "points_per_action", "10",
                    "installs", "0", "biz_push_left", "10", "biz_coupon_left", "3", "total_revenue", "0", "created", J.today(), "reg_type", r.get("reg_type"),
                    "source", r.get("source"), "nav_items", new JsonArray(), "personal_zone", new JsonArray(), "fields", new JsonArray(),
                    "engagement", new JsonArray(), "actions", new JsonArray());
            for (String key : template.keySet()) if (key.startsWith("biz_theme")) biz.add(key, template.get(key).deepCopy());
            st.insert("bizs", biz);
            st.insert("modules", J.obj("bm_row_id", String.valueOf(st.nextId("modules", "bm_row_id")), "bm_biz_id", id, "bm_biz_mod_mod_id", "1",
                    "bm_biz_mod_mod_name", "About", "bm_biz_mod_mobile_name", "About us", "bm_biz_mod_mod_pic", "mod1.png", "bm_active", "1", "ms_view_type", "Info"));
            st.insert("levels", J.obj("md_row_id", String.valueOf(st.nextId("levels", "md_row_id")), "md_biz_id", id, "md_mod_id", "1", "md_level_no", "1",
                    "md_parent", "0", "md_index", "0", "md_head", name, "md_desc", "Welcome to " + name));
            Seed.picture(st, "/icon/" + id + ".png", J.s(biz, "biz_theme_color1"), 180, 180);
            JsonObject data = J.obj("biz_id", id, "owner_id", J.s(biz, "owner_id"), "biz_num_mod", "1", "biz_first_id", "1", "biz_short_name", name,
                    "ms_view_type", "Info", "biz_layout", "1");
            return J.obj("responseCode", "1", "responseMessage", "", "responseAppData", data.toString());
        }
    }
}
