// The backend stand-in's shared reads: businesses, customers, trials, the shapes several scripts send, and prizes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Data {

    static final String HOST = "https://127.0.0.1:" + Backend.PORT;

    private Data() {
    }

    /** Fills what the data file leaves to the start: trial starts ("" = today) and relative dates ("+3d 10:00"). */
    static void prepare(Store store) {
        for (String table : new String[]{"bizs", "levels", "coupons", "loyalty", "points_shop", "push", "documents", "owners", "news"}) {
            for (JsonObject row : store.rows(table, r -> true)) hosts(row);
        }
        for (JsonObject biz : store.rows("bizs", row -> true)) {
            if (J.s(biz, "trial_start").isEmpty()) biz.addProperty("trial_start", J.today());
        }
        for (JsonObject date : store.rows("class_dates", row -> row.has("start"))) {
            JsonObject cls = store.row("classes", "recordID", J.s(date, "class_id"));
            setTimes(date, relative(date.remove("start").getAsString()), J.i(cls, "class_duration"));
        }
        for (JsonObject meeting : store.rows("meetings", row -> row.has("start"))) {
            JsonObject service = store.row("services", "bmt_id", J.s(meeting, "meet_type_id"));
            long start = relative(meeting.remove("start").getAsString());
            meeting.addProperty("meet_start_timestamp", String.valueOf(start));
            meeting.addProperty("meet_end_timestamp", String.valueOf(start + 60L * Math.max(15, J.i(service, "bmt_duration"))));
        }
        Seed.files(store);
    }

    /** Puts this server's address in place of {host} and {domain} in a row's texts. */
    private static void hosts(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                JsonElement value = object.get(key);
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    object.addProperty(key, value.getAsString().replace("{host}", HOST).replace("{domain}", HOST.substring(8)));
                } else {
                    hosts(value);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) hosts(item);
        }
    }

    /** "+3d 10:00" = three days from today at 10:00 UTC, as unix seconds. */
    static long relative(String text) {
        String[] parts = text.trim().split(" ");
        int days = Integer.parseInt(parts[0].replace("+", "").replace("d", ""));
        Date day = J.parseDate(J.today());
        long result = day.getTime() / 1000 + days * 86400L;
        if (parts.length > 1) {
            String[] hm = parts[1].split(":");
            result += Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
        }
        return result;
    }

    static void setTimes(JsonObject date, long start, int minutes) {
        date.addProperty("start_timestamp", String.valueOf(start));
        date.addProperty("end_timestamp", String.valueOf(start + minutes * 60L));
        // The apps read the day as a unix timestamp too (getDateFromTimestamp).
        date.addProperty("start_date", String.valueOf(start));
        date.addProperty("start_time", J.format("HH:mm", new Date(start * 1000)));
        date.addProperty("end_time", J.format("HH:mm", new Date((start + minutes * 60L) * 1000)));
    }

    static JsonObject biz(Store store, String bizId) {
        return store.row("bizs", "biz_id", bizId);
    }

    static JsonObject biz(Store store, Backend.Request request) {
        return biz(store, request.get("bizid"));
    }

    /** The customer a request comes from: its server customer id, else its device in that business. */
    static JsonObject customer(Store store, Backend.Request request) {
        for (String key : new String[]{"custid", "server_customer_id", "customer_server_id"}) {
            JsonObject found = store.row("customers", "cust_id", request.get(key));
            if (found != null && (request.get("bizid").isEmpty() || J.s(found, "cust_biz_id").equals(request.get("bizid")))) return found;
        }
        String device = request.get("deviceID");
        if (device.isEmpty()) device = request.get("custid");
        final String dev = device;
        return J.first(store.rows("customers", row -> !dev.isEmpty() && J.s(row, "cust_device_id").equals(dev)
                && (request.get("bizid").isEmpty() || J.s(row, "cust_biz_id").equals(request.get("bizid")))));
    }

    /** The request's customer, made as a guest of the business when it has none yet. */
    static JsonObject guest(Store store, Backend.Request request, String bizId) {
        synchronized (store) {
            JsonObject found = customer(store, request);
            if (found != null && J.s(found, "cust_biz_id").equals(bizId)) return found;
            JsonObject byDevice = J.first(store.rows("customers", row -> J.s(row, "cust_biz_id").equals(bizId)
                    && !request.get("deviceID").isEmpty() && J.s(row, "cust_device_id").equals(request.get("deviceID"))));
            if (byDevice != null) return byDevice;
            return store.insert("customers", J.obj("cust_id", String.valueOf(store.nextId("customers", "cust_id")), "cust_biz_id", bizId,
                    "cust_first_name", "Guest", "cust_device_id", request.get("deviceID"), "cust_reg_date", J.now(), "cust_last_seen", J.now(),
                    "points_balance", "0"));
        }
    }

    static String custId(JsonObject customer) {
        return customer == null ? "0" : J.s(customer, "cust_id");
    }

    /** Days left of an app's trial: its stored trial days counted from its trial start. */
    static int trialLeft(JsonObject biz) {
        Date start = J.parseDate(J.s(biz, "trial_start"));
        if (start == null) return 0;
        long used = (System.currentTimeMillis() - start.getTime()) / 86400000L;
        return (int) Math.max(0, J.i(biz, "trial_days") - used);
    }

    /** Only a paid plan keeps an app on after its trial. */
    static boolean paid(JsonObject biz) {
        return J.s(biz, "plan_paid").equals("1") && !J.s(biz, "plan_id").equals("0");
    }

    /** The admin list item of an app (PTAppData keys). */
    static JsonObject appData(Store store, JsonObject biz) {
        int left = paid(biz) ? 0 : trialLeft(biz);
        JsonObject plan = store.row("plans", "plan_id", J.s(biz, "plan_id"));
        return J.obj("biz_name", J.s(biz, "biz_short_name"), "biz_id", J.s(biz, "biz_id"), "biz_first_mod_id", J.s(biz, "biz_first_id"),
                "biz_mod_count", String.valueOf(store.rows("modules", "bm_biz_id", J.s(biz, "biz_id")).size()),
                "current_view_type", J.s(biz, "ms_view_type"), "biz_layout", J.s(biz, "biz_layout"), "biz_icon", J.s(biz, "biz_icon"),
                "installs", J.s(biz, "installs"), "biz_push_left", J.s(biz, "biz_push_left"), "biz_coupon_left", J.s(biz, "biz_coupon_left"),
                "biz_theme_name", J.s(biz, "biz_theme_name"), "total_revenue", J.s(biz, "total_revenue"), "biz_is_owner", "1",
                "client_id", 0, "reseller_id", 0, "biz_ac_id", 0, "currency", J.s(biz, "ess_currency"), "currencySymbol", J.s(biz, "ess_currency_symbol"),
                "currencySymbolId", "1", "permissions", "{}", "biz_permissions", "{}",
                "biz_status", paid(biz) || left > 0 ? "1" : "0", "biz_trial_days", String.valueOf(left), "biz_on_sale", 0,
                "billing_currency_code", "USD", "billing_currency_symbol", "$",
                "current_plan_id", paid(biz) ? J.s(biz, "plan_id") : "0", "current_plan_group", J.s(plan, "plan_group"),
                "current_plan_name", J.s(plan, "plan_name"), "current_plan_price", J.s(plan, "plan_price"));
    }

    /** A market app object (MarketBizObject and the old market's keys). */
    static JsonObject marketApp(Store store, JsonObject biz) {
        String id = J.s(biz, "biz_id");
        JsonObject sub = store.row("sub_categories", "sub_cat_id", J.s(biz, "sub_cat_id"));
        JsonObject cat = store.row("categories", "cat_id", J.s(sub, "cat_id"));
        List<JsonObject> reviews = store.rows("reviews", "biz_id", id);
        double sum = 0;
        for (JsonObject review : reviews) sum += J.d(J.s(review, "rate_score"));
        String rank = reviews.isEmpty() ? "0" : String.format("%.1f", sum / reviews.size());
        JsonArray modules = new JsonArray();
        for (JsonObject module : store.rows("modules", "bm_biz_id", id)) {
            modules.add(J.obj("mod_name", J.s(module, "bm_biz_mod_mobile_name"), "mod_pic", J.s(module, "bm_biz_mod_mod_pic")));
        }
        JsonObject app = J.obj("biz_id", id, "biz_short_name", J.s(biz, "biz_short_name"), "biz_icon", J.s(biz, "biz_icon"),
                "sub_cat_id", J.s(biz, "sub_cat_id"), "sub_cat_name", J.s(sub, "sub_cat_name"), "cat_id", J.s(cat, "cat_id"), "cat_name", J.s(cat, "cat_name"),
                "total_ratings", String.valueOf(reviews.size()), "rank", rank, "rating", rank, "user_rating", rank,
                "market_image", HOST + "/bizImages/" + id + "_market.jpg", "biz_first_id", J.s(biz, "biz_first_id"),
                "biz_num_mod", String.valueOf(modules.size()), "ms_view_type", J.s(biz, "ms_view_type"), "biz_layout", J.s(biz, "biz_layout"),
                "long", J.s(biz, "long"), "lati", J.s(biz, "lati"), "call", J.s(biz, "call"), "sms", J.s(biz, "sms"), "email", J.s(biz, "email"),
                "street", J.s(biz, "street"), "house_number", J.s(biz, "house_number"), "city", J.s(biz, "city"), "address", J.s(biz, "address"),
                "biz_address", J.s(biz, "address"), "app_description", J.s(biz, "app_description"), "description", J.s(biz, "app_description"),
                "biz_modules", modules.toString(), "randNumber", String.valueOf(Math.abs(id.hashCode()) % 5 + 1),
                "features", biz.has("features") ? biz.get("features").deepCopy() : new JsonArray(), "rates", AppMarket.rates(store, id),
                "reviews", reviews(store, reviews), "my_reviews", new JsonArray());
        return app;
    }

    static JsonArray reviews(Store store, List<JsonObject> rows) {
        JsonArray result = new JsonArray();
        for (JsonObject row : rows) result.add(store.out("reviews", row));
        return result;
    }

    static boolean active(JsonObject biz) {
        return biz != null && (paid(biz) || trialLeft(biz) > 0);
    }

    /** The businesses the market lists: those whose app runs (trial or paid plan). */
    static List<JsonObject> liveBizs(Store store) {
        return store.rows("bizs", Data::active);
    }

    /** A coupon as the apps read it (PTCouponObject), for a customer (claim state) or none. */
    static JsonObject coupon(Store store, JsonObject coupon, JsonObject customer) {
        JsonObject out = store.out("coupons", coupon);
        JsonObject biz = biz(store, J.s(coupon, "bizID"));
        out.addProperty("bizIcon", J.s(biz, "biz_icon"));
        if (J.s(out, "cat_name").isEmpty() && biz != null) out.addProperty("cat_name", J.s(marketApp(store, biz), "cat_name"));
        for (String key : new String[]{"long", "lati", "sms", "call", "email"}) out.addProperty(key, J.s(biz, key));
        String end = J.s(coupon, "enddate");
        Date endDate = J.parseDate(end);
        long hours = endDate == null ? 0 : Math.max(0, (endDate.getTime() - System.currentTimeMillis()) / 3600000L);
        out.addProperty("timeLeft", String.valueOf(hours / 24));
        out.addProperty("expire", endDate != null && hours == 0 ? "1" : "0");
        List<JsonObject> claims = store.rows("coupon_claims", "coupon_id", J.s(coupon, "recordID"));
        out.addProperty("cuponClaimed", String.valueOf(claims.size()));
        out.addProperty("haveOrders", claims.isEmpty() ? "0" : "1");
        if (customer != null) {
            for (JsonObject claim : claims) {
                if (J.s(claim, "cust_id").equals(custId(customer))) {
                    out.addProperty("redeem_code", J.s(claim, "redeem_code"));
                    out.addProperty("cou_redeem_date", J.s(claim, "redeem_date"));
                }
            }
        }
        return out;
    }

    static int couponLeft(Store store, JsonObject coupon) {
        if (J.s(coupon, "quantity").isEmpty()) return Integer.MAX_VALUE;
        return J.i(coupon, "quantity") - store.rows("coupon_claims", "coupon_id", J.s(coupon, "recordID")).size();
    }

    /** A loyalty card, with a customer's card on it when given. */
    static JsonObject card(Store store, JsonObject card, JsonObject customerCard) {
        JsonObject out = store.out("loyalty", card);
        out.addProperty("active_customers", store.rows("customer_cards", "card_id", J.s(card, "card_id")).size());
        if (customerCard != null) {
            for (String key : new String[]{"customer_card_id", "stamps", "customer_card_redeemed", "customer_card_code", "benefit_id"}) {
                out.addProperty(key, J.s(customerCard, key));
            }
        }
        return out;
    }

    /** A customer's record (PTCustomer keys) for the apps. */
    static JsonObject customerOut(Store store, JsonObject customer) {
        JsonObject out = store.out("customers", customer);
        out.addProperty("cust_number", J.s(customer, "cust_id"));
        return out;
    }

    /** A class date with its taken places and the pictures of those booked. */
    static JsonObject classDate(Store store, JsonObject date) {
        JsonObject out = date.deepCopy();
        JsonArray pics = new JsonArray();
        List<JsonObject> bookings = store.rows("class_bookings", "ccd_id", J.s(date, "ccd_id"));
        for (JsonObject booking : bookings) {
            JsonObject customer = store.row("customers", "cust_id", J.s(booking, "cust_id"));
            pics.add(J.obj("pic", J.s(customer, "cust_pic")));
        }
        out.addProperty("taken_slots", bookings.size());
        out.add("customersPics", pics);
        return out;
    }

    static JsonObject classOut(Store store, JsonObject cls) {
        JsonObject out = store.out("classes", cls);
        // Kept in minutes; the apps read the length as "days:hours:minutes".
        int minutes = J.i(cls, "class_duration");
        if (!J.s(cls, "class_duration").contains(":")) out.addProperty("class_duration", (minutes / 1440) + ":" + (minutes / 60 % 24) + ":" + (minutes % 60));
        JsonObject employee = store.row("employees", "be_id", J.s(cls, "employee_id"));
        out.addProperty("employee_name", J.s(employee, "be_name"));
        out.addProperty("employee_email", J.s(employee, "be_mail"));
        out.addProperty("employee_pic", J.s(employee, "be_pic"));
        JsonArray dates = new JsonArray();
        for (JsonObject date : store.rows("class_dates", "class_id", J.s(cls, "recordID"))) dates.add(classDate(store, date));
        out.add("dates", dates);
        return out;
    }

    static JsonObject meetingOut(Store store, JsonObject meeting) {
        JsonObject out = meeting.deepCopy();
        JsonObject employee = store.row("employees", "be_id", J.s(meeting, "meet_emp_id"));
        JsonObject service = store.row("services", "bmt_id", J.s(meeting, "meet_type_id"));
        JsonObject customer = store.row("customers", "cust_id", J.s(meeting, "cust_id"));
        out.addProperty("meet_secondary_id", "0"); // as the app's booking keeps it (one meeting, no repeats)
        out.addProperty("meet_emp_name", J.s(employee, "be_name"));
        out.addProperty("meet_emp_pic", HOST + "/bizImages/" + J.s(employee, "be_pic"));
        out.addProperty("meet_type_name", J.s(service, "bmt_name"));
        out.addProperty("meet_price", J.s(service, "service_price"));
        out.addProperty("meet_cust_name", J.s(customer, "cust_first_name"));
        return out;
    }

    static JsonObject orderOut(Store store, JsonObject order) {
        return store.out("orders", order);
    }

    static JsonArray orders(Store store, String bizId, String custId, String kind) {
        JsonArray result = new JsonArray();
        for (JsonObject order : store.rows("orders", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "kind").equals(kind)
                && (custId == null || J.s(row, "cust_id").equals(custId)))) {
            result.add(orderOut(store, order));
        }
        return result;
    }

    /** The membership level a points total reaches, with the next one. */
    static JsonObject membership(Store store, String bizId, int points) {
        List<JsonObject> levels = store.rows("membership", "biz_id", bizId);
        JsonObject current = null, next = null;
        for (JsonObject level : levels) {
            if (J.i(level, "min_points") <= points) current = level;
            else if (next == null) next = level;
        }
        if (current == null) return new JsonObject();
        JsonObject out = current.deepCopy();
        out.addProperty("total_points", points);
        out.addProperty("current_points", points);
        out.addProperty("next_membership_name", J.s(next, "membership_name"));
        out.addProperty("next_membership_point_left", next == null ? 0 : J.i(next, "min_points") - points);
        return out;
    }

    /** Gives a customer points: kept on the customer and sent to the app over the web socket. */
    static void givePoints(Store store, JsonObject customer, int amount, String text) {
        if (customer == null || amount <= 0) return;
        synchronized (store) {
            customer.addProperty("points_balance", String.valueOf(J.i(customer, "points_balance") + amount));
        }
        Sockets.send(customer, J.obj("type", "point", "data", J.obj("amount", amount, "text", text)));
    }

    /** Gives a customer a scratch card of points (held until claimed) and sends it to the app. */
    static JsonObject giveScratch(Store store, JsonObject customer, String title) {
        if (customer == null) return null;
        JsonObject biz = biz(store, J.s(customer, "cust_biz_id"));
        int value = Math.max(1, J.i(biz, "points_per_action")) * (1 + J.RANDOM.nextInt(5));
        JsonObject card = store.insert("scratch_cards", J.obj("cscard_id", store.nextId("scratch_cards", "cscard_id"),
                "cust_id", custId(customer), "biz_id", J.s(customer, "cust_biz_id"), "prize_type", "points", "title", title,
                "text", "You won " + value + " points", "back_type", "color", "back_data", J.s(biz, "biz_theme_color1"),
                "prize_value", String.valueOf(value), "claimed", "0", "date", J.now()));
        store.insert("benefits", J.obj("benefit_id", String.valueOf(store.nextId("benefits", "benefit_id")), "biz_id", J.s(customer, "cust_biz_id"),
                "cust_id", custId(customer), "benefit_type", "scratch", "benefit_date", J.now(), "item_id", J.s(card, "cscard_id")));
        Sockets.send(customer, J.obj("type", "scratch", "data", J.obj("card", card.deepCopy())));
        return card;
    }

    static List<String> ids(JsonArray rows, String key) {
        List<String> result = new ArrayList<>();
        for (JsonElement row : rows) result.add(J.s(row.getAsJsonObject(), key));
        return result;
    }
}
