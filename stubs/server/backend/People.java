// The backend stand-in's customer answers for the App Manager: customers, groups, class participants, and redeeming and punching (which give points and prizes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class People {

    private People() {
    }

    static String answer(Backend.Request r, Store st) {
        String bizId = r.get("bizid");
        switch (r.action) {
            case "getCustomer": {
                JsonObject customer = AppAdmin.owned(st, "customers", "cust_id", r.get("custid"), bizId);
                if (customer == null) return "{}";
                String cust = J.s(customer, "cust_id");
                JsonArray history = new JsonArray(), groups = new JsonArray(), rewards = new JsonArray(), coupons = new JsonArray(),
                        meetings = new JsonArray(), loyalty = new JsonArray();
                for (JsonObject row : st.rows("customer_history", "cust_id", cust)) history.add(row.deepCopy());
                for (JsonObject group : st.rows("groups", "biz_id", bizId)) {
                    groups.add(J.obj("cg_id", J.s(group, "cg_id"), "cg_name", J.s(group, "cg_name"), "cg_description", J.s(group, "cg_description"),
                            "connected", J.inList(group, "members", cust) ? "1" : "0", "customers", members(st, bizId, group)));
                }
                for (JsonObject benefit : st.rows("benefits", row -> J.s(row, "cust_id").equals(cust))) rewards.add(benefit(st, benefit));
                for (JsonObject claim : st.rows("coupon_claims", row -> J.s(row, "cust_id").equals(cust) && J.s(row, "biz_id").equals(bizId))) {
                    JsonObject coupon = st.row("coupons", "recordID", J.s(claim, "coupon_id"));
                    if (coupon != null) coupons.add(J.obj("data", Data.coupon(st, coupon, customer).toString(), "redeem_code", J.s(claim, "redeem_code"),
                            "redeem_date", J.s(claim, "redeem_date")));
                }
                for (JsonObject meeting : st.rows("meetings", "cust_id", cust)) meetings.add(Data.meetingOut(st, meeting));
                for (JsonObject card : st.rows("loyalty", "biz_id", bizId)) loyalty.add(Data.card(st, card, openCard(st, cust, J.s(card, "card_id"))));
                return J.obj("details", Data.customerOut(st, customer), "history", history, "groups", groups, "rewards", rewards, "coupons", coupons,
                        "meetings", meetings, "orders", Data.orders(st, bizId, cust, "order"), "loyalty", loyalty).toString();
            }
            case "getGroupsList": {
                JsonArray result = new JsonArray();
                for (JsonObject group : st.rows("groups", "biz_id", bizId)) {
                    JsonArray members = members(st, bizId, group);
                    result.add(J.obj("cg_id", J.s(group, "cg_id"), "cg_name", J.s(group, "cg_name"), "cg_description", J.s(group, "cg_description"),
                            "connected", members.size() > 0 ? "1" : "0", "customers", members));
                }
                return result.toString();
            }
            case "getGroupCustomers": {
                JsonObject group = AppAdmin.owned(st, "groups", "cg_id", r.get("groupid"), bizId);
                JsonArray result = new JsonArray();
                for (JsonObject customer : st.rows("customers", "cust_biz_id", bizId)) {
                    JsonObject out = Data.customerOut(st, customer);
                    out.addProperty("connected_to_group", J.inList(group, "members", J.s(customer, "cust_id")) ? "1" : "0");
                    result.add(out);
                }
                return result.toString();
            }
            case "saveGroupCustomers": {
                JsonObject group = AppAdmin.owned(st, "groups", "cg_id", r.get("groupid"), bizId);
                if (group == null) return J.flag("code", "0", "something_went_wrong");
                for (JsonElement el : J.parseArray(r.get("data"))) {
                    JsonObject item = el.getAsJsonObject();
                    J.setInList(group, "members", J.s(item, "cust_number"), item.get("checked").getAsBoolean());
                }
                return J.obj("code", "1").toString();
            }
            case "setCustomerGroups": {
                for (JsonElement el : J.parseArray(r.get("data"))) {
                    JsonObject item = el.getAsJsonObject();
                    JsonObject group = AppAdmin.owned(st, "groups", "cg_id", J.s(item, "group_id"), bizId);
                    if (group != null) J.setInList(group, "members", r.get("custid"), item.get("checked").getAsBoolean());
                }
                return J.obj("code", "1").toString();
            }
            case "deleteGroup": {
                JsonObject group = AppAdmin.owned(st, "groups", "cg_id", r.get("groupid"), bizId);
                if (group != null) st.remove("groups", group);
                return J.obj("code", group == null ? "0" : "1").toString();
            }
            case "getDateCustomers": {
                List<JsonObject> bookings = st.rows("class_bookings", "ccd_id", r.get("dateid"));
                JsonArray result = new JsonArray();
                for (JsonObject customer : st.rows("customers", "cust_biz_id", bizId)) {
                    JsonObject out = Data.customerOut(st, customer);
                    out.addProperty("connected_to_group", bookings.stream().anyMatch(b -> J.s(b, "cust_id").equals(J.s(customer, "cust_id"))) ? "1" : "0");
                    result.add(out);
                }
                return result.toString();
            }
            case "saveDateCustomers": {
                JsonObject date = st.row("class_dates", "ccd_id", r.get("dateid"));
                if (date == null) return J.flag("code", "0", "something_went_wrong");
                synchronized (st) {
                    for (JsonElement el : J.parseArray(r.get("data"))) {
                        JsonObject item = el.getAsJsonObject();
                        String cust = J.s(item, "cust_number");
                        st.remove("class_bookings", J.first(st.rows("class_bookings", b -> J.s(b, "ccd_id").equals(r.get("dateid")) && J.s(b, "cust_id").equals(cust))));
                        if (item.get("checked").getAsBoolean()) st.insert("class_bookings", J.obj("ccd_id", r.get("dateid"), "cust_id", cust, "comments", "", "date", J.now()));
                    }
                }
                return J.obj("code", "1").toString();
            }
            case "redeemCoupon": {
                JsonObject claim = J.first(st.rows("coupon_claims", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "redeem_code").equals(r.get("code").trim())
                        && (r.get("couponId").isEmpty() || J.s(row, "coupon_id").equals(r.get("couponId")))));
                if (claim == null) return J.flag("result", "0", "wrong_code");
                if (!J.s(claim, "redeem_date").isEmpty()) return J.flag("result", "0", "redeemed");
                claim.addProperty("redeem_date", J.now());
                JsonObject customer = st.row("customers", "cust_id", J.s(claim, "cust_id"));
                history(st, customer, "coupon", "Redeemed a coupon");
                Data.givePoints(st, customer, J.i(Data.biz(st, bizId), "points_per_action"), "Coupon redeemed");
                return J.obj("result", "1").toString();
            }
            case "redeemReward": {
                JsonObject card = J.first(st.rows("customer_cards", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "customer_card_code").equals(r.get("code").trim())));
                if (card == null) {
                    // A points-shop prize is redeemed by its own code.
                    JsonObject prize = J.first(st.rows("benefits", row -> J.s(row, "biz_id").equals(bizId) && !J.s(row, "code").isEmpty()
                            && J.s(row, "code").equals(r.get("code").trim())));
                    if (prize == null) return J.flag("result", "0", "wrong_code");
                    if (J.s(prize, "redeemed").equals("1")) return J.flag("result", "0", "redeemed");
                    prize.addProperty("redeemed", "1");
                    history(st, st.row("customers", "cust_id", J.s(prize, "cust_id")), "reward", "Redeemed a points-shop prize");
                    return J.obj("result", "1").toString();
                }
                JsonObject program = st.row("loyalty", "card_id", J.s(card, "card_id"));
                if (J.s(card, "customer_card_redeemed").equals("1")) return J.flag("result", "0", "redeemed");
                if (J.i(card, "stamps") < J.i(program, "stamp_number")) return J.flag("result", "0", "not_enough_points");
                card.addProperty("customer_card_redeemed", "1");
                JsonObject customer = st.row("customers", "cust_id", J.s(card, "cust_id"));
                history(st, customer, "reward", "Redeemed " + J.s(program, "header"));
                Data.givePoints(st, customer, J.i(Data.biz(st, bizId), "points_per_action"), "Reward redeemed");
                return J.obj("result", "1").toString();
            }
            case "punchLoyalty": {
                JsonObject program = AppAdmin.owned(st, "loyalty", "card_id", r.get("programId"), bizId);
                JsonObject customer = AppAdmin.owned(st, "customers", "cust_id", r.get("custid"), bizId);
                if (customer == null) customer = J.first(st.rows("customers", row -> J.s(row, "cust_biz_id").equals(bizId) && J.s(row, "cust_device_id").equals(r.get("custid"))));
                if (program == null || customer == null) return J.flag("result", "0", "something_went_wrong");
                String cust = J.s(customer, "cust_id");
                synchronized (st) {
                    JsonObject card = st.row("customer_cards", "customer_card_id", r.get("cardId"));
                    if (card == null || !J.s(card, "cust_id").equals(cust) || J.s(card, "customer_card_redeemed").equals("1")) card = openCard(st, cust, J.s(program, "card_id"));
                    if (card != null && J.i(card, "stamps") >= J.i(program, "stamp_number")) return J.flag("result", "0", "fully_punched");
                    boolean created = card == null;
                    if (created) {
                        String benefit = String.valueOf(st.nextId("benefits", "benefit_id"));
                        card = st.insert("customer_cards", J.obj("customer_card_id", String.valueOf(st.nextId("customer_cards", "customer_card_id")),
                                "card_id", J.s(program, "card_id"), "biz_id", bizId, "cust_id", cust, "stamps", "0", "customer_card_redeemed", "0",
                                "customer_card_code", J.code(6), "benefit_id", benefit));
                        st.insert("benefits", J.obj("benefit_id", benefit, "biz_id", bizId, "cust_id", cust, "benefit_type", "loyalty", "benefit_date", J.now(),
                                "item_id", J.s(program, "card_id")));
                    }
                    card.addProperty("stamps", String.valueOf(J.i(card, "stamps") + 1));
                    history(st, customer, "punch", "Stamp on " + J.s(program, "header"));
                    Data.givePoints(st, customer, J.i(Data.biz(st, bizId), "points_per_action"), "Stamp on " + J.s(program, "header"));
                    if (J.i(card, "stamps") >= J.i(program, "stamp_number")) {
                        Data.giveScratch(st, customer, J.s(program, "header") + " is full");
                        return J.obj("result", "2", "message", "fully_punched", "customer_card_id", J.s(card, "customer_card_id")).toString();
                    }
                    if (created) return J.obj("result", "3", "message", J.s(card, "customer_card_id")).toString();
                    return J.obj("result", "1", "message", "punched_successfully").toString();
                }
            }
            default:
                return null;
        }
    }

    /** The customer's card of a program that is not yet redeemed. */
    static JsonObject openCard(Store st, String cust, String programId) {
        return J.first(st.rows("customer_cards", row -> J.s(row, "cust_id").equals(cust) && J.s(row, "card_id").equals(programId)
                && J.s(row, "customer_card_redeemed").equals("0")));
    }

    /** A benefit as the admin and the personal zone read it: a loyalty card's keys (its own card, a scratch card or a points-shop prize), its id, date and type, and its item as a JSON string in data. */
    static JsonObject benefit(Store st, JsonObject benefit) {
        JsonObject item;
        if (J.s(benefit, "benefit_type").equals("loyalty")) {
            JsonObject program = st.row("loyalty", "card_id", J.s(benefit, "item_id"));
            item = Data.card(st, program == null ? new JsonObject() : program, st.row("customer_cards", "benefit_id", J.s(benefit, "benefit_id")));
        } else {
            boolean scratch = J.s(benefit, "benefit_type").equals("scratch");
            JsonObject prize = scratch ? st.row("scratch_cards", "cscard_id", J.s(benefit, "item_id")) : st.row("points_shop", "id", J.s(benefit, "item_id"));
            item = st.out("loyalty", J.obj("card_id", J.s(benefit, "item_id"), "image", scratch ? "" : J.s(prize, "img"),
                    "header", scratch ? J.s(prize, "prize_value") : J.s(prize, "text"), "description", scratch ? J.s(prize, "title") : J.s(prize, "description"),
                    "program_type", scratch ? J.s(prize, "prize_type") : "points", "stamp_number", "0", "reward_number", scratch ? J.s(prize, "prize_value") : J.s(prize, "points"),
                    "valid_from", J.s(benefit, "benefit_date"), "valid_to", "", "customer_card_id", J.s(benefit, "benefit_id"),
                    "customer_card_redeemed", scratch ? J.s(prize, "claimed") : J.s(benefit, "redeemed").isEmpty() ? "0" : J.s(benefit, "redeemed"),
                    "customer_card_code", J.s(benefit, "code")));
        }
        JsonObject out = item.deepCopy();
        out.addProperty("recordID", J.s(benefit, "benefit_id"));
        out.addProperty("benefit_id", J.s(benefit, "benefit_id"));
        out.addProperty("benefit_date", J.s(benefit, "benefit_date"));
        out.addProperty("benefit_type", J.s(benefit, "benefit_type"));
        out.addProperty("data", item.toString());
        return out;
    }

    /** The business's customers that a group holds. */
    private static JsonArray members(Store st, String bizId, JsonObject group) {
        JsonArray members = new JsonArray();
        for (JsonObject customer : st.rows("customers", "cust_biz_id", bizId)) {
            if (J.inList(group, "members", J.s(customer, "cust_id"))) members.add(member(customer, 1));
        }
        return members;
    }

    private static JsonObject member(JsonObject customer, int connected) {
        return J.obj("cust_number", J.s(customer, "cust_id"), "cust_id", J.s(customer, "cust_id"), "cust_first_name", J.s(customer, "cust_first_name"),
                "cust_email", J.s(customer, "cust_email"), "cust_pic", J.s(customer, "cust_pic"), "connected_to_group", connected);
    }

    private static void history(Store st, JsonObject customer, String status, String text) {
        if (customer != null) st.insert("customer_history", J.obj("cust_id", J.s(customer, "cust_id"), "ch_created", J.now(), "ch_status", status, "ch_short_mess", text));
    }
}
