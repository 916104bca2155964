// The backend stand-in's customer scripts: /api/user_api.php, user_class.php, user_forms.php, get_push.php, user_documents.php and user_payment_request.php.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;

class UserApi implements Backend.Script {

    @Override
    public String answer(Backend.Request r, Store st) throws Exception {
        String bizId = r.get("bizid");
        switch (r.action) {
            // user_api.php
            case "initialBizCall": {
                JsonObject biz = Data.biz(st, r);
                if (biz == null) return "{}";
                JsonObject customer = Data.guest(st, r, bizId);
                customer.addProperty("cust_last_seen", J.now());
                JsonObject result = J.obj("biz_id", bizId, "server_customer_id", Data.custId(customer), "points_balance", String.valueOf(J.i(customer, "points_balance")));
                for (String key : new String[]{"biz_x", "biz_theme", "biz_theme_live_background", "biz_theme_live_magic", "biz_theme_color1", "biz_theme_color2",
                        "biz_theme_color3", "biz_theme_color4", "biz_theme_color5", "biz_short_name", "biz_logo", "biz_layout", "biz_mainmenu_view_type"}) {
                    result.addProperty(key, J.s(biz, key));
                }
                return result.toString();
            }
            case "getLevel": {
                JsonObject customer = Data.customer(st, r);
                List<JsonObject> rows = st.rows("levels", row -> J.s(row, "md_biz_id").equals(bizId)
                        && J.s(row, "md_mod_id").equals(r.params.containsKey("mod_id") ? r.get("mod_id") : "0")
                        && J.s(row, "md_level_no").equals(r.params.containsKey("level_no") ? r.get("level_no") : "1")
                        && J.s(row, "md_parent").equals(r.params.containsKey("parent") ? r.get("parent") : "0")
                        && !J.s(row, "md_visible_element").equals("0"));
                JsonArray out = new JsonArray();
                for (JsonObject row : rows) out.add(AppApi.levelOut(st, row));
                return J.obj("membership", Data.membership(st, bizId, J.i(customer, "points_balance")), "rows", out).toString();
            }
            case "getPointsShop":
                return st.out("points_shop", st.rows("points_shop", "biz_id", bizId)).toString();
            case "claimFromPointsShop": {
                JsonObject item = J.first(st.rows("points_shop", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "id").equals(r.get("id"))));
                JsonObject customer = Data.customer(st, r);
                if (item == null || customer == null) return J.flag("code", "0", "something_went_wrong");
                synchronized (st) {
                    int balance = J.i(customer, "points_balance");
                    if (balance < J.i(item, "points")) return J.flag("code", "0", "not_enough_points");
                    customer.addProperty("points_balance", String.valueOf(balance - J.i(item, "points")));
                    JsonObject benefit = st.insert("benefits", J.obj("benefit_id", String.valueOf(st.nextId("benefits", "benefit_id")), "biz_id", bizId,
                            "cust_id", Data.custId(customer), "benefit_type", "points_redeem", "benefit_date", J.now(), "item_id", J.s(item, "id"),
                            "points", J.s(item, "points"), "code", J.code(6), "redeemed", "0"));
                    return J.obj("code", "1", "benefit_id", J.s(benefit, "benefit_id"), "points_balance", J.s(customer, "points_balance")).toString();
                }
            }
            case "unclaimFromPointsShop": {
                JsonObject customer = Data.customer(st, r);
                JsonObject benefit = J.first(st.rows("benefits", row -> J.s(row, "benefit_id").equals(r.get("id")) && J.s(row, "biz_id").equals(bizId)
                        && J.s(row, "cust_id").equals(Data.custId(customer)) && J.s(row, "benefit_type").equals("points_redeem") && !J.s(row, "redeemed").equals("1")));
                if (benefit == null) return J.obj("points", 0).toString();
                synchronized (st) {
                    st.delete("benefits", "benefit_id", J.s(benefit, "benefit_id"));
                    customer.addProperty("points_balance", String.valueOf(J.i(customer, "points_balance") + J.i(benefit, "points")));
                }
                return J.obj("points", J.i(benefit, "points")).toString();
            }
            case "getCustomerScratchCard": {
                JsonObject card = st.row("scratch_cards", "cscard_id", r.get("cscard_id"));
                return card == null ? "{}" : J.obj("data", card).toString();
            }
            case "claimScratchReward": {
                JsonObject card = st.row("scratch_cards", "cscard_id", r.get("cscard_id"));
                if (card == null || J.s(card, "claimed").equals("1")) return J.flag("code", "0", "something_went_wrong");
                card.addProperty("claimed", "1");
                JsonObject customer = st.row("customers", "cust_id", J.s(card, "cust_id"));
                if (customer != null && J.s(card, "prize_type").equals("points")) {
                    customer.addProperty("points_balance", String.valueOf(J.i(customer, "points_balance") + J.i(card, "prize_value")));
                }
                return J.obj("code", "1").toString();
            }
            case "setCustomerHistory": {
                JsonObject customer = Data.customer(st, r);
                if (customer == null) return J.flag("code", "0", null);
                customer.addProperty("cust_last_seen", J.now());
                st.insert("customer_history", J.obj("cust_id", Data.custId(customer), "ch_created", J.now(), "ch_status", r.get("status"), "ch_short_mess", r.get("status")));
                return J.obj("code", "1").toString();
            }
            case "setWishList": {
                JsonObject customer = Data.customer(st, r);
                String cust = Data.custId(customer);
                for (JsonObject wish : st.rows("wishlist", row -> J.s(row, "wl_biz_id").equals(bizId) && J.s(row, "cust_id").equals(cust)
                        && J.s(row, "wl_mod_id").equals(r.get("mod_id")) && J.s(row, "wl_row_id").equals(r.get("row_id")))) {
                    st.remove("wishlist", wish);
                }
                if (!r.get("status").equals("1")) return J.obj("code", "1").toString();
                JsonObject level = st.row("levels", "md_row_id", r.get("row_id"));
                // A product, points-shop item, coupon, service or news item is looked up in its module's table: table, id, name, text (a news item's date), picture.
                String[] table = java.util.Map.of("9", new String[]{"products", "id", "name", "description", "pic"}, "18", new String[]{"points_shop", "id", "text", "description", "img"},
                        "26", new String[]{"coupons", "recordID", "cuponHeader", "shortDescription", "cuponImage"}, "17", new String[]{"services", "bmt_id", "bmt_name", "", ""},
                        "3", new String[]{"news", "recordID", "headLine", "postTime_date", "bodyImage"}).get(r.get("mod_id"));
                JsonObject item = table == null ? null : st.row(table[0], table[1], r.get("row_id"));
                if (item != null) level = J.obj("md_head", J.s(item, table[2]), "md_desc", J.s(item, table[3]), "biz_level_img", J.obj("1", J.s(item, table[4])));
                JsonObject img = level != null && level.has("biz_level_img") && level.get("biz_level_img").isJsonObject() ? level.getAsJsonObject("biz_level_img") : new JsonObject();
                String image = "";
                for (String key : img.keySet()) {
                    image = J.s(img, key);
                    break;
                }
                JsonObject wish = st.insert("wishlist", J.obj("cust_id", cust, "wl_biz_id", bizId, "wl_mod_id", r.get("mod_id"), "wl_row_id", r.get("row_id"),
                        "wl_level_id", J.d(r.get("level")) > 0 ? (long) J.d(r.get("level")) : 1, "title", J.s(level, "md_head"), "img", image, "label", J.s(level, "md_desc")));
                return wish.toString();
            }
            case "setLocation": {
                JsonObject customer = Data.customer(st, r);
                if (customer == null) return J.flag("code", "0", null);
                customer.addProperty("cust_lati", r.get("lati"));
                customer.addProperty("cust_long", r.get("long"));
                customer.addProperty("cust_location_time", J.now());
                return J.obj("code", "1").toString();
            }
            case "justRegistered": {
                JsonObject customer = Data.customer(st, r);
                if (customer != null) customer.addProperty("just_registered", J.now());
                return J.obj("code", "1").toString();
            }
            // user_class.php
            case "getClasses": {
                JsonArray result = new JsonArray();
                for (JsonObject cls : st.rows("classes", row -> J.s(row, "biz_id").equals(bizId) && !J.s(row, "class_visible").equals("0"))) {
                    result.add(Data.classOut(st, cls));
                }
                return result.toString();
            }
            case "getClassesDates": {
                JsonArray result = new JsonArray();
                long now = J.unixNow();
                for (JsonObject date : st.rows("class_dates", "class_id", r.get("classId"))) {
                    if (J.i(date, "end_timestamp") >= now) result.add(Data.classDate(st, date));
                }
                return result.toString();
            }
            case "checkClassDates":
            case "setClassesDates": {
                JsonObject cls = st.row("classes", "recordID", r.get("classId"));
                JsonObject date = st.row("class_dates", "ccd_id", r.get("dateId"));
                JsonObject customer = Data.guest(st, r, bizId);
                if (cls == null || date == null || !J.s(date, "class_id").equals(J.s(cls, "recordID"))) return J.obj("code", "0", "error", "no_records").toString();
                synchronized (st) {
                    List<JsonObject> bookings = st.rows("class_bookings", "ccd_id", J.s(date, "ccd_id"));
                    for (JsonObject booking : bookings) {
                        if (J.s(booking, "cust_id").equals(Data.custId(customer))) return J.obj("code", "0", "error", "already_exist").toString();
                    }
                    if (bookings.size() >= J.i(cls, "class_total_positions")) return J.obj("code", "0", "error", "no_place").toString();
                    if (r.action.equals("setClassesDates")) {
                        st.insert("class_bookings", J.obj("ccd_id", J.s(date, "ccd_id"), "cust_id", Data.custId(customer), "comments", r.get("comments"), "date", J.now()));
                    }
                }
                return J.obj("code", "1").toString();
            }
            // user_forms.php
            case "getFieldsList": {
                JsonObject form = J.first(st.rows("forms", row -> J.s(row, "form_id").equals(r.get("formid")) && J.s(row, "biz_id").equals(bizId)));
                if (form == null) return J.obj("fields", new JsonArray(), "header", "", "description", "").toString();
                JsonObject saved = st.row("form_data", "id", r.get("formDataId"));
                JsonArray fields = new JsonArray();
                for (JsonElement field : form.getAsJsonArray("fields")) {
                    JsonObject out = field.getAsJsonObject().deepCopy();
                    out.addProperty("fld_value", saved == null ? "" : J.s(saved.getAsJsonObject("values"), J.s(out, "fld_id")));
                    fields.add(out);
                }
                return J.obj("fields", fields, "header", J.s(form, "header"), "description", J.s(form, "description")).toString();
            }
            case "saveCustomForm": {
                JsonObject form = J.first(st.rows("forms", row -> J.s(row, "form_id").equals(r.get("formid")) && J.s(row, "biz_id").equals(bizId)));
                if (form == null) return J.flag("code", "0", "something_went_wrong");
                JsonObject values = new JsonObject();
                for (JsonElement field : form.getAsJsonArray("fields")) {
                    String id = J.s(field.getAsJsonObject(), "fld_id");
                    if (r.params.containsKey(id)) values.addProperty(id, r.get(id));
                }
                JsonObject customer = Data.customer(st, r);
                JsonObject row = st.insert("form_data", J.obj("id", String.valueOf(st.nextId("form_data", "id")), "form_id", r.get("formid"), "biz_id", bizId,
                        "cust_id", Data.custId(customer), "date", J.now(), "values", values));
                st.insert("documents", J.obj("recordID", String.valueOf(st.nextId("documents", "recordID")), "biz_id", bizId, "cust_id", Data.custId(customer),
                        "add_date", J.today(), "send_date", J.today(), "receive_date", "", "type", "form", "title", J.s(form, "header"), "uploaded_by", "user",
                        "form_id", r.get("formid"), "external_id", J.s(row, "id"), "md_next_view", "CustomForms", "url", ""));
                return J.obj("code", "1", "id", J.s(row, "id")).toString();
            }
            // get_push.php
            case "setOpen": {
                JsonObject push = st.row("push", "push_id", r.get("push_id"));
                if (push != null) {
                    JsonObject customer = Data.customer(st, r);
                    st.insert("push_opens", J.obj("push_id", r.get("push_id"), "cust_id", Data.custId(customer), "date", J.now()));
                }
                return J.obj("code", push == null ? "0" : "1").toString();
            }
            case "getGreeting": {
                JsonObject push = J.first(st.rows("push", row -> J.s(row, "push_id").equals(r.get("push_id")) && J.s(row, "biz_id").equals(bizId)));
                return push == null || !push.has("greeting") ? "{}" : push.get("greeting").toString();
            }
            // user_documents.php
            case "sendFile": {
                JsonObject customer = Data.customer(st, r);
                String name = r.get("fileName");
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
                String type = ext.equals("pdf") ? "pdf" : ext.startsWith("doc") ? "doc" : ext.startsWith("xls") ? "exl"
                        : ext.matches("png|jpe?g|gif") ? "img" : "";
                byte[] content;
                try {
                    content = Base64.getMimeDecoder().decode(r.get("fileData").replace(' ', '+'));
                } catch (IllegalArgumentException e) {
                    content = new byte[0];
                }
                if (customer == null || type.isEmpty() || content.length == 0) return J.flag("code", "0", type.isEmpty() ? "wrong_file_format" : "something_went_wrong");
                String id = String.valueOf(st.nextId("documents", "recordID"));
                String path = "/documents/" + bizId + "/" + id + "." + ext;
                st.putFile(path, content);
                JsonObject doc = st.insert("documents", J.obj("recordID", id, "biz_id", bizId, "cust_id", Data.custId(customer), "add_date", J.today(),
                        "send_date", J.today(), "receive_date", "", "type", type, "title", r.get("title"), "uploaded_by", "user", "form_id", "0",
                        "external_id", "0", "md_next_view", "", "url", Data.HOST + path));
                return J.obj("code", "1", "data", doc).toString();
            }
            // user_payment_request.php
            case "getSingleRequest": {
                JsonArray result = new JsonArray();
                for (JsonObject order : st.rows("orders", row -> J.s(row, "recordID").equals(r.get("requestid")) && J.s(row, "biz_id").equals(bizId)
                        && J.s(row, "kind").equals("request"))) {
                    result.add(Data.orderOut(st, order));
                }
                return result.size() == 0 ? "0" : result.toString();
            }
            default: {
                String answer = AppApi.answer(r, st);
                return answer != null ? answer : Misc.unknown(r);
            }
        }
    }
}
