// The backend stand-in's action-less scripts (get_chat.php, get_customers.php, set_meeting.php, phone validation ...) and its web pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

class Misc implements Backend.Script {

    /** The answer to an action this stand-in does not know: an error in the body, noted on the console. */
    static String unknown(Backend.Request r) {
        System.err.println("backend stand-in: no answer for " + r.script + " action '" + r.action + "'");
        return J.flag("code", "0", "something_went_wrong");
    }

    @Override
    public String answer(Backend.Request r, Store st) throws Exception {
        String bizId = r.get("bizid");
        switch (r.script) {
            case "get_chat": {
                JsonObject customer = st.row("customers", "cust_id", r.get("custid"));
                if (customer == null) customer = Data.customer(st, r);
                if (customer == null) return "";
                String cust = Data.custId(customer);
                if (!r.get("message").isEmpty()) {
                    st.insert("chat", J.obj("ch_id", String.valueOf(st.nextId("chat", "ch_id")), "biz_id", bizId, "cust_id", cust, "ch_time", J.now(),
                            "ch_message", r.get("message"), "ch_dir", r.get("direction").equals("1") ? "1" : "0"));
                    if (!r.get("direction").equals("1")) {
                        customer.addProperty("new_messages", String.valueOf(J.i(customer, "new_messages") + 1));
                        customer.addProperty("msg_text", r.get("message"));
                        customer.addProperty("msg_time", J.now());
                    } else {
                        customer.addProperty("new_messages", "0");
                    }
                }
                int last = r.getInt("lastid");
                JsonArray messages = new JsonArray();
                for (JsonObject chat : st.rows("chat", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "cust_id").equals(cust) && J.i(row, "ch_id") > last)) {
                    JsonObject out = chat.deepCopy();
                    out.addProperty("cust_pic", J.s(customer, "cust_pic"));
                    // The rows carry the id the caller knows the customer by (the customer app sends its device id).
                    if (!r.get("custid").isEmpty()) out.addProperty("cust_id", r.get("custid"));
                    messages.add(out);
                }
                return J.obj("rows", J.arr(java.util.Collections.singletonList(J.obj("chat_data", messages)))).toString();
            }
            case "get_customers": {
                String query = r.get("qs").toLowerCase();
                List<JsonObject> found;
                if (r.get("oneDevice").equals("1")) {
                    JsonObject customer = Data.customer(st, r);
                    found = customer == null ? new ArrayList<>() : java.util.Collections.singletonList(customer);
                } else {
                    found = st.rows("customers", row -> J.s(row, "cust_biz_id").equals(bizId)
                            && (query.isEmpty() || (J.s(row, "cust_first_name") + " " + J.s(row, "cust_email") + " " + J.s(row, "cust_phone1")).toLowerCase().contains(query)));
                }
                if (found.isEmpty()) return "0";
                JsonArray data = new JsonArray();
                for (JsonObject customer : found) data.add(Data.customerOut(st, customer));
                // The customer app keeps its own record under the device id (cust_number stays the server id).
                if (r.get("oneDevice").equals("1") && !r.get("deviceID").isEmpty()) {
                    data.get(0).getAsJsonObject().addProperty("cust_id", r.get("deviceID"));
                    if (!data.get(0).getAsJsonObject().has("cust_need_photo_update")) data.get(0).getAsJsonObject().addProperty("cust_need_photo_update", "0");
                }
                return J.obj("rows", J.arr(java.util.Collections.singletonList(J.obj("customer_data", data)))).toString();
            }
            case "get_meetings_list": {
                // No free slot is "0", as the booking screens read it.
                JsonArray slots = freeSlots(st, r);
                return slots.size() == 0 ? "0" : J.obj("rows", slots).toString();
            }
            case "set_meeting": {
                JsonObject customer = Data.guest(st, r, bizId);
                long start = (long) J.d(r.get("start_time")), end = (long) J.d(r.get("end_time"));
                JsonObject employee = st.row("employees", "be_id", r.get("emp_id"));
                if (employee == null || !J.s(employee, "biz_id").equals(bizId) || start <= J.unixNow() || end <= start) {
                    return J.obj("result", J.obj("code", "1", "meeting_id", "0", "localized_no", "418")).toString();
                }
                synchronized (st) {
                    if (!st.rows("meetings", row -> J.s(row, "meet_emp_id").equals(r.get("emp_id")) && J.i(row, "meet_start_timestamp") < end
                            && J.i(row, "meet_end_timestamp") > start).isEmpty()) {
                        return J.obj("result", J.obj("code", "1", "meeting_id", "0", "localized_no", "111")).toString();
                    }
                    JsonObject meeting = st.insert("meetings", J.obj("meet_id", String.valueOf(st.nextId("meetings", "meet_id")), "biz_id", bizId,
                            "cust_id", Data.custId(customer), "meet_emp_id", r.get("emp_id"), "meet_type_id", r.get("meet_type"),
                            "meet_start_timestamp", String.valueOf(start), "meet_end_timestamp", String.valueOf(end), "custom_text", r.get("custom_text")));
                    return J.obj("result", J.obj("code", "0", "meeting_id", J.s(meeting, "meet_id"), "localized_no", "0")).toString();
                }
            }
            case "get_loyalty": {
                JsonObject card = J.first(st.rows("loyalty", row -> J.s(row, "card_id").equals(r.get("cardId")) && J.s(row, "biz_id").equals(bizId)));
                if (card == null) return "[]";
                JsonObject customer = Data.customer(st, r);
                JsonObject mine = J.first(st.rows("customer_cards", row -> J.s(row, "card_id").equals(r.get("cardId"))
                        && J.s(row, "cust_id").equals(Data.custId(customer)) && J.s(row, "customer_card_redeemed").equals("0")));
                return J.arr(java.util.Collections.singletonList(Data.card(st, card, mine))).toString();
            }
            case "get_subs": {
                JsonArray rows = new JsonArray();
                for (JsonObject sub : st.rows("sub_categories", row -> true)) rows.add(J.obj("sub_cat_id", J.s(sub, "sub_cat_id"), "sub_cat_name", J.s(sub, "sub_cat_name")));
                return rows.size() == 0 ? "0" : J.obj("rows", rows).toString();
            }
            case "get_admin_exist":
                return st.row("owners", "username", r.get("username")) == null ? "0" : "1";
            case "forgot_password": {
                JsonObject owner = st.row("owners", "username", r.get("username"));
                // No email is sent here whichever way the lookup ends: only this message comes
                // back, and it says a link was sent although none goes out.
                return J.obj("responseMessage", owner == null ? "No account uses this email address."
                        : "A link to set a new password was sent to " + r.get("username") + ".").toString();
            }
            case "validate_full_phone_number": {
                JsonObject biz = Data.biz(st, r);
                String phone = r.get("phone").replaceAll("[^0-9]", "");
                if (biz == null || phone.length() < 6) return "0";
                if (r.get("checkExistence").equals("1") && st.rows("customers", row -> J.s(row, "cust_biz_id").equals(bizId)
                        && J.s(row, "cust_phone1").replaceAll("[^0-9]", "").equals(phone)).isEmpty()) {
                    return "0";
                }
                String code = J.code(4);
                st.delete("phone_codes", "key", bizId + "/" + r.get("deviceID"));
                st.insert("phone_codes", J.obj("key", bizId + "/" + r.get("deviceID"), "biz_id", bizId, "device_id", r.get("deviceID"), "phone", phone,
                        "country_code", r.get("countryCode"), "name", r.get("fullName"), "code", code, "date", J.now()));
                System.out.println("backend stand-in: SMS to +" + r.get("countryCode") + " " + phone + ": code " + code);
                return "1";
            }
            case "validate_phone_code": {
                JsonObject sent = st.row("phone_codes", "key", bizId + "/" + r.get("deviceID"));
                if (sent == null || !J.s(sent, "code").equals(r.get("code").trim())) return J.flag("code", "0", "wrong_code");
                st.delete("phone_codes", "key", bizId + "/" + r.get("deviceID"));
                String phone = J.s(sent, "phone");
                JsonObject customer;
                synchronized (st) {
                    customer = J.first(st.rows("customers", row -> J.s(row, "cust_biz_id").equals(bizId) && J.s(row, "cust_phone1").replaceAll("[^0-9]", "").equals(phone)));
                    if (customer == null) customer = Data.guest(st, r, bizId);
                    customer.addProperty("cust_device_id", r.get("deviceID"));
                    customer.addProperty("cust_phone1", phone);
                    customer.addProperty("valid_phone", "1");
                    if (!J.s(sent, "name").isEmpty() && (J.s(customer, "cust_first_name").isEmpty() || J.s(customer, "cust_first_name").equals("Guest"))) {
                        customer.addProperty("cust_first_name", J.s(sent, "name"));
                    }
                }
                return J.obj("code", "1", "phone", phone, "customer_server_id", Data.custId(customer)).toString();
            }
            case "MobileShopTerms": {
                JsonObject biz = Data.biz(st, r);
                return "<html><body><h3>" + J.s(biz, "biz_short_name") + " - terms of sale</h3><p>Orders are prepared after payment is confirmed. "
                        + "Contact " + J.s(biz, "email") + " for returns.</p></body></html>";
            }
            case "storage_upload": {
                // A cloud storage "simple upload": the raw bytes become the file /<bucket>/<name>.
                String bucket = r.path.replaceAll("^/upload/storage/v1/b/([^/]+)/o.*$", "$1");
                String name = r.get("name");
                if (name.isEmpty() || name.contains("..") || r.raw.length == 0) return J.obj("error", "bad upload").toString();
                st.putFile("/" + bucket + "/" + name, r.raw);
                return J.obj("bucket", bucket, "name", name, "size", String.valueOf(r.raw.length), "mediaLink", Data.HOST + "/" + bucket + "/" + name).toString();
            }
            case "verify_sale":
                // Payments here never complete: the checkout page reports the sale as not made.
                return "<html><body><p>The payment was not completed.</p></body></html>";
            default:
                return unknown(r);
        }
    }

    /** The free slots of the employee (or of every employee giving the service) over the week from date_from. */
    private static JsonArray freeSlots(Store st, Backend.Request r) {
        String bizId = r.get("bizid");
        JsonObject service = st.row("services", "bmt_id", r.get("meet_type"));
        int minutes = Math.max(15, J.i(service, "bmt_duration"));
        long offset = (long) J.d(r.get("offset"));
        long from = (long) J.d(r.get("date_from"));
        if (from > 100000000000L) from /= 1000;
        if (from <= 0) from = J.unixNow();
        long now = J.unixNow();
        List<JsonObject> employees = st.rows("employees", row -> J.s(row, "biz_id").equals(bizId) && !J.s(row, "be_active").equals("0")
                && (r.get("emp_id").isEmpty() || r.get("emp_id").equals("0") ? service == null || J.inList(service, "employee_ids", J.s(row, "be_id"))
                : J.s(row, "be_id").equals(r.get("emp_id"))));
        JsonArray slots = new JsonArray();
        long firstDay = ((from + offset) / 86400) * 86400;
        for (int d = 0; d < 7; d++) {
            long day = firstDay + d * 86400L;
            int dayNo = Instant.ofEpochSecond(day).atZone(ZoneOffset.UTC).getDayOfWeek().getValue();
            for (JsonObject employee : employees) {
                for (com.google.gson.JsonElement hoursEl : employee.has("work_hours") ? employee.getAsJsonArray("work_hours") : new JsonArray()) {
                    JsonObject hours = hoursEl.getAsJsonObject();
                    if (J.i(hours, "day_no") != dayNo || !J.s(hours, "day_is_active").equals("1")) continue;
                    long open = day + minutesOf(J.s(hours, "day_start_hour")) * 60L - offset;
                    long close = day + minutesOf(J.s(hours, "day_end_hour")) * 60L - offset;
                    for (long start = open; start + minutes * 60L <= close; start += minutes * 60L) {
                        final long s = start, e = start + minutes * 60L;
                        if (s <= now || !st.rows("meetings", row -> J.s(row, "meet_emp_id").equals(J.s(employee, "be_id"))
                                && J.i(row, "meet_start_timestamp") < e && J.i(row, "meet_end_timestamp") > s).isEmpty()) continue;
                        slots.add(J.obj("meet_id", "0", "meet_emp_id", J.s(employee, "be_id"), "meet_emp_name", J.s(employee, "be_name"),
                                "meet_type_id", r.get("meet_type"), "meet_type_name", J.s(service, "bmt_name"), "meet_start_timestamp", String.valueOf(s),
                                "meet_end_timestamp", String.valueOf(e), "meet_price", J.s(service, "service_price"),
                                "meet_emp_pic", Data.HOST + "/bizImages/" + J.s(employee, "be_pic")));
                    }
                }
            }
        }
        return slots;
    }

    private static int minutesOf(String hhmm) {
        String[] parts = hhmm.split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
