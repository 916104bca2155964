// The backend stand-in's /api/app_market.php: the market of businesses (categories, featured apps, deals, search, reviews, market user).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class AppMarket implements Backend.Script {

    @Override
    public String answer(Backend.Request r, Store st) throws Exception {
        switch (r.action) {
            case "getMarketData":
                return st.object("market").toString();
            case "getCategoryList": {
                JsonArray data = new JsonArray();
                for (JsonObject cat : st.rows("categories", row -> true)) {
                    JsonArray subs = new JsonArray();
                    for (JsonObject sub : st.rows("sub_categories", "cat_id", J.s(cat, "cat_id"))) {
                        subs.add(J.obj("sub_id", J.s(sub, "sub_cat_id"), "sub_name", J.s(sub, "sub_cat_name")));
                    }
                    data.add(J.obj("cat_id", J.s(cat, "cat_id"), "cat_name", J.s(cat, "cat_name"), "sub_categories", subs));
                }
                return J.obj("data", data).toString();
            }
            case "getSubCategoryList": {
                JsonArray data = new JsonArray();
                for (JsonObject sub : st.rows("sub_categories", row -> true)) {
                    data.add(J.obj("sub_id", J.s(sub, "sub_cat_id"), "sub_name", J.s(sub, "sub_cat_name")));
                }
                return J.obj("data", data).toString();
            }
            case "getMarketFeatured": {
                List<JsonObject> live = Data.liveBizs(st);
                JsonArray editors = new JsonArray(), ranked = new JsonArray(), rated = new JsonArray();
                for (JsonObject biz : live) {
                    JsonObject app = app(st, biz);
                    if (J.s(biz, "editors").equals("1")) editors.add(app);
                    ranked.add(app);
                    if (J.i(app, "total_ratings") > 0) rated.add(app);
                }
                return J.obj("editors_app", editors, "ranked_app", ranked, "rated_app", rated, "deals", deals(st, 0, 0, 5)).toString();
            }
            case "getFeatured": {
                String category = r.get("category");
                JsonObject result = J.obj("category", category.isEmpty() ? "0" : category);
                if (category.isEmpty() || category.equals("0")) {
                    JsonArray cats = new JsonArray();
                    for (JsonObject cat : st.rows("categories", row -> true)) cats.add(st.out("categories", cat));
                    result.add("cat", cats);
                }
                JsonArray apps = new JsonArray();
                for (JsonObject biz : Data.liveBizs(st)) {
                    JsonObject sub = st.row("sub_categories", "sub_cat_id", J.s(biz, "sub_cat_id"));
                    if (category.isEmpty() || category.equals("0") || J.s(sub, "cat_id").equals(category)) apps.add(Data.marketApp(st, biz));
                }
                result.add("editors_app", apps);
                result.add("new_app", apps);
                result.add("top_app", apps);
                return result.toString();
            }
            case "nearMe": {
                double distance = J.d(r.get("distance"));
                double km = r.get("unit").toLowerCase().startsWith("m") ? distance * 1.609 : distance;
                JsonArray apps = new JsonArray();
                for (JsonObject biz : Data.liveBizs(st)) {
                    if (!subMatch(st, biz, r.get("subCatId"))) continue;
                    double away = km(J.d(r.get("lati")), J.d(r.get("long")), J.d(J.s(biz, "lati")), J.d(J.s(biz, "long")));
                    if (distance <= 0 || away <= km) apps.add(app(st, biz));
                }
                return apps.toString();
            }
            case "search": {
                String query = r.get("qs").toLowerCase().trim();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject biz : Data.liveBizs(st)) {
                    String text = (J.s(biz, "biz_short_name") + " " + J.s(biz, "app_description") + " " + J.s(biz, "city")).toLowerCase();
                    if (subMatch(st, biz, r.get("subCatId")) && (query.isEmpty() || text.contains(query))) found.add(biz);
                }
                JsonArray apps = new JsonArray();
                for (int i = Math.max(0, r.getInt("startFrom")); i < found.size() && apps.size() < 20; i++) apps.add(app(st, found.get(i)));
                return apps.toString();
            }
            case "getDeals":
                return deals(st, r.getInt("startFromCoupon"), r.getInt("startFromLoyalty"), 10).toString();
            case "getRating": {
                List<JsonObject> reviews = st.rows("reviews", "biz_id", r.get("bizid"));
                JsonArray page = new JsonArray();
                for (int i = Math.max(0, r.getInt("limitStart")); i < reviews.size() && page.size() < 10; i++) page.add(st.out("reviews", reviews.get(i)));
                return page.toString();
            }
            case "bizInfo": {
                JsonObject biz = Data.biz(st, r);
                if (biz == null) return "{}";
                JsonObject app = app(st, biz);
                app.add("my_reviews", myReviews(st, r));
                return app.toString();
            }
            case "setRating": {
                JsonObject biz = Data.biz(st, r);
                if (biz == null) return "{}";
                JsonObject mine = myReview(st, r);
                if (mine == null) {
                    mine = st.insert("reviews", J.obj("rate_id", String.valueOf(st.nextId("reviews", "rate_id")), "biz_id", r.get("bizid"),
                            "device_id", r.get("deviceID"), "usr_image", ""));
                }
                mine.addProperty("rate_nickname", r.get("name"));
                mine.addProperty("rate_score", String.valueOf(J.d(r.get("rating"))));
                mine.addProperty("rate_review_text", r.get("review"));
                mine.addProperty("rate_date_time", String.valueOf(System.currentTimeMillis() / 1000));
                JsonObject app = Data.marketApp(st, biz);
                return J.obj("reviews", app.get("reviews"), "my_reviews", myReviews(st, r), "avarage", J.s(app, "rank"), "rates", rates(st, r.get("bizid"))).toString();
            }
            case "setMarketUser": {
                JsonObject user = st.row("market_users", "device_id", r.get("deviceID"));
                if (user == null) {
                    user = st.insert("market_users", J.obj("usr_id", String.valueOf(st.nextId("market_users", "usr_id")), "device_id", r.get("deviceID"), "usr_image", ""));
                }
                user.addProperty("usr_name", r.get("name"));
                user.addProperty("usr_email", r.get("email"));
                user.addProperty("usr_mobile_num", r.get("phone"));
                user.addProperty("usr_birth_day", r.get("birth_date"));
                user.addProperty("usr_gender", r.get("gender"));
                String imageUrl = "";
                if (!r.get("image").isEmpty()) {
                    String path = "/cust_pic/market/" + J.s(user, "usr_id") + "_" + System.currentTimeMillis() + ".png";
                    st.putFile(path, Base64.getMimeDecoder().decode(r.get("image").replace(' ', '+')));
                    imageUrl = Data.HOST + path;
                    user.addProperty("usr_image", imageUrl);
                }
                JsonObject result = user.deepCopy();
                result.addProperty("img_url", imageUrl);
                return result.toString();
            }
            case "checkIp":
                // The market cannot tell a visitor's business from its address here: no redirect offer.
                return "{}";
            case "getNotifications": {
                JsonArray result = new JsonArray();
                for (JsonObject push : st.rows("push", row -> J.s(row, "cust_id").equals("0"))) {
                    JsonObject biz = Data.biz(st, J.s(push, "biz_id"));
                    if (!Data.active(biz)) continue;
                    JsonObject out = st.out("push", push);
                    out.remove("greeting");
                    JsonObject app = app(st, biz);
                    out.addProperty("biz_layout", J.s(biz, "biz_layout"));
                    out.addProperty("biz_view", J.s(biz, "ms_view_type"));
                    out.addProperty("biz_icon", J.s(app, "biz_icon"));
                    out.addProperty("biz_short_name", J.s(biz, "biz_short_name"));
                    out.addProperty("sub_cat_name", J.s(app, "sub_cat_name"));
                    result.add(out);
                }
                return result.toString();
            }
            default: {
                String answer = AppApi.answer(r, st);
                return answer != null ? answer : Misc.unknown(r);
            }
        }
    }

    /** A market app: the market screens load its icon as given, so it is a full URL here. */
    private static JsonObject app(Store st, JsonObject biz) {
        JsonObject app = Data.marketApp(st, biz);
        app.addProperty("biz_icon", Data.HOST + "/icon/" + J.s(biz, "biz_icon"));
        return app;
    }

    private static boolean subMatch(Store st, JsonObject biz, String subCatId) {
        return subCatId.isEmpty() || subCatId.equals("0") || J.s(biz, "sub_cat_id").equals(subCatId);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject myReview(Store st, Backend.Request r) {
        return J.first(st.rows("reviews", row -> J.s(row, "biz_id").equals(r.get("bizid")) && !r.get("deviceID").isEmpty()
                && J.s(row, "device_id").equals(r.get("deviceID"))));
    }

    private static JsonArray myReviews(Store st, Backend.Request r) {
        JsonArray result = new JsonArray();
        JsonObject mine = myReview(st, r);
        if (mine != null) result.add(st.out("reviews", mine));
        return result;
    }

    /** How many reviews gave each score, 5 down to 1. */
    static JsonArray rates(Store st, String bizId) {
        JsonArray result = new JsonArray();
        for (int score = 5; score >= 1; score--) {
            final int s = score;
            result.add(J.obj("stars", String.valueOf(s), "ammount", String.valueOf(st.rows("reviews", row -> J.s(row, "biz_id").equals(bizId)
                    && (int) Math.round(J.d(J.s(row, "rate_score"))) == s).size())));
        }
        return result;
    }

    /** The visible coupons and loyalty cards of running businesses, as market deals. */
    static JsonArray deals(Store st, int fromCoupon, int fromLoyalty, int count) {
        JsonArray result = new JsonArray();
        List<JsonObject> coupons = st.rows("coupons", row -> J.s(row, "visible").isEmpty() || J.s(row, "visible").equals("1"));
        for (int i = Math.max(0, fromCoupon); i < coupons.size() && result.size() < count; i++) {
            JsonObject coupon = coupons.get(i), biz = Data.biz(st, J.s(coupon, "bizID"));
            if (!Data.active(biz)) continue;
            JsonObject deal = dealBase(st, biz);
            deal.addProperty("dealType", "coupon");
            deal.addProperty("dealId", J.s(coupon, "recordID"));
            deal.addProperty("dealTitle", J.s(coupon, "cuponHeader"));
            deal.addProperty("dealImage", J.s(coupon, "cuponImage"));
            deal.addProperty("programType", J.s(coupon, "cuponType"));
            deal.addProperty("dealDiscountType", J.i(coupon, "value") > 0 ? J.s(coupon, "value") + "%" : "");
            deal.addProperty("deal_view", "Coupons_Info");
            deal.addProperty("mod_id", "26");
            result.add(deal);
        }
        List<JsonObject> cards = st.rows("loyalty", row -> J.s(row, "visible").isEmpty() || J.s(row, "visible").equals("1"));
        int loyaltyCount = 0;
        for (int i = Math.max(0, fromLoyalty); i < cards.size() && loyaltyCount < count; i++) {
            JsonObject card = cards.get(i), biz = Data.biz(st, J.s(card, "biz_id"));
            if (!Data.active(biz)) continue;
            JsonObject deal = dealBase(st, biz);
            deal.addProperty("dealType", "loyalty");
            deal.addProperty("dealId", J.s(card, "card_id"));
            deal.addProperty("dealTitle", J.s(card, "header"));
            deal.addProperty("dealImage", J.s(card, "image"));
            deal.addProperty("programType", J.s(card, "program_type"));
            deal.addProperty("dealDiscountType", "");
            deal.addProperty("deal_view", "Loyalty_Info");
            deal.addProperty("mod_id", "6");
            result.add(deal);
            loyaltyCount++;
        }
        return result;
    }

    private static JsonObject dealBase(Store st, JsonObject biz) {
        JsonObject app = Data.marketApp(st, biz);
        return J.obj("biz_id", J.s(biz, "biz_id"), "biz_short_name", J.s(biz, "biz_short_name"), "biz_icon", J.s(app(st, biz), "biz_icon"),
                "sub_cat_id", J.s(biz, "sub_cat_id"), "sub_cat_name", J.s(app, "sub_cat_name"), "biz_first_id", J.s(biz, "biz_first_id"),
                "ms_view_type", J.s(biz, "ms_view_type"), "biz_layout", J.s(biz, "biz_layout"));
    }
}
