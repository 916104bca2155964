/*
 * Holds one market app's data for the screens. Most values are plain strings set one at a time.
 * The feature, rate and review lists are instead rebuilt from JSON arrays by their setters, and
 * each call replaces the previous list. getRateArray reads the star counts back as numbers. The
 * review setter also fixes the total count. Equality and hashing use only the business id, so two
 * objects loaded separately for the same app match in collections.
 */
package com.biz.dataManagement;

import com.models.marketManager;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One app (business) of the market, from the market lists, the app info page or the local
 * favourites. String fields start as "" so the screens can compare and parse them safely.
 */
public class MarketBizObject implements Serializable {
    private String biz_id = "";
    private String biz_short_name = "";
    private String biz_icon = "";
    private String background = "";
    private String sub_cat_id = "";
    private String sub_cat_name = "";
    /**
     * These two start as "0" rather than "", so an app whose rating was never set parses as zero.
     */
    private String rank = "0";
    private String user_rating = "0";
    private String biz_first_id = "";
    private String ms_view_type = "";
    private String biz_layout = "";
    private String longitude = "";
    private String latitude = "";
    private String call = "";
    private String sms = "";
    private String email = "";
    private String street = "";
    private String house_number = "";
    private String city = "";
    private String address = "";
    private String app_description = "";
    private String action = "";
    private String action_id = "";
    private String action_title = "";
    private String action_mod_id = "";
    private String action_deal_view = "";

    private ArrayList<Features> features = new ArrayList<>();
    private ArrayList<Rate> rateArray = new ArrayList<>();
    private ArrayList<Review> reviews = new ArrayList<>();
    /**
     * This field is assigned only here and in setMy_reviews, both times with a non-null Review, so
     * getMy_reviews never returns null.
     */
    private Review my_reviews = new Review();
    /**
     * This is set only by setReviews, to the list size at that moment. Later changes made through
     * getReviews do not update it.
     */
    private int totalReviews = 0;

    public String getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getBiz_short_name() {
        return biz_short_name;
    }

    public void setBiz_short_name(String biz_short_name) {
        this.biz_short_name = biz_short_name;
    }

    public String getBiz_icon() {
        return biz_icon;
    }

    public void setBiz_icon(String biz_icon) {
        this.biz_icon = biz_icon;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSub_cat_id() {
        return sub_cat_id;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getUser_rating() {
        return user_rating;
    }

    public void setUser_rating(String user_rating) {
        this.user_rating = user_rating;
    }

    public String getBiz_first_id() {
        return biz_first_id;
    }

    public void setBiz_first_id(String biz_first_id) {
        this.biz_first_id = biz_first_id;
    }

    public String getMs_view_type() {
        return ms_view_type;
    }

    public void setMs_view_type(String ms_view_type) {
        this.ms_view_type = ms_view_type;
    }

    public String getBiz_layout() {
        return biz_layout;
    }

    public void setBiz_layout(String biz_layout) {
        this.biz_layout = biz_layout;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setHouse_number(String house_number) {
        this.house_number = house_number;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApp_description() {
        return app_description;
    }

    public void setApp_description(String app_description) {
        this.app_description = app_description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction_id() {
        return action_id;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }

    public String getAction_mod_id() {
        return action_mod_id;
    }

    public void setAction_mod_id(String action_mod_id) {
        this.action_mod_id = action_mod_id;
    }

    public String getAction_deal_view() {
        return action_deal_view;
    }

    public void setAction_deal_view(String action_deal_view) {
        this.action_deal_view = action_deal_view;
    }

    /**
     * The features arrive as a JSON array of {feature_id, feature_name, feature_description}.
     */
    public void setFeatures(JSONArray features) {
        // A fresh list each time means repeated calls replace the features instead of appending.
        // The array must be non-null, because its length is read straight away.
        this.features = new ArrayList<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject item = features.optJSONObject(i);
            // Entries that are not JSON objects are skipped, and optString turns a missing key
            // into "".
            if (item == null) continue;
            Features oneFeature = new Features();
            oneFeature.setFeature_id(item.optString("feature_id"));
            oneFeature.setFeature_name(item.optString("feature_name"));
            oneFeature.setFeature_description(item.optString("feature_description"));
            this.features.add(oneFeature);
        }
    }

    public ArrayList<Features> getFeatures() {
        return features;
    }

    /**
     * The rates arrive as a JSON array of {stars, ammount}: how many ratings gave each number of
     * stars.
     */
    public void setRateArray(JSONArray rates) {
        // Missing keys default to "0" here. For example, [{"stars":"5","ammount":"12"}, 7] yields
        // one Rate (5 stars, 12), and the 7 is skipped.
        this.rateArray = new ArrayList<>();
        for (int i = 0; i < rates.length(); i++) {
            JSONObject item = rates.optJSONObject(i);
            if (item == null) continue;
            Rate oneRate = new Rate();
            oneRate.setStars(item.optString("stars", "0"));
            oneRate.setAmmount(item.optString("ammount", "0"));
            this.rateArray.add(oneRate);
        }
    }

    /**
     * The number of ratings that gave this many stars ("1".."5"); 0 when none did.
     */
    public float getRateArray(String stars) {
        // This is a linear search that compares the star value as exact text. With duplicate
        // entries, the first match wins. For example, stars "4" with an amount of "3" returns 3.0.
        for (Rate oneRate : rateArray) {
            if (oneRate.getStars().equals(stars)) {
                try {
                    return Float.parseFloat(oneRate.getAmmount());
                } catch (NumberFormatException e) {
                    // An unparseable amount returns 0 at once, without checking later entries that
                    // have the same star value.
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * The whole review list also gives the total, which decides whether "more reviews" is offered.
     */
    public void setReviews(JSONArray reviews) {
        // The total is taken from this list, so it always matches the reviews as last set.
        this.reviews = marketManager.getReviewsArray(reviews);
        this.totalReviews = this.reviews.size();
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    /**
     * The user's own review: the first element of the array, or an empty review (score "0").
     */
    public void setMy_reviews(JSONArray myReviews) {
        ArrayList<Review> list = marketManager.getReviewsArray(myReviews);
        // Only the first review is kept, and any further elements are discarded.
        this.my_reviews = list.size() > 0 ? list.get(0) : new Review();
    }

    public Review getMy_reviews() {
        return my_reviews;
    }

    /**
     * Two market apps are the same app when their business ids match (the search history relies
     * on this).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MarketBizObject)) return false;
        // A null id never matches another object. Two apps still holding the default "" id compare
        // equal. All other fields are ignored, and because of the instanceof test, a subclass
        // instance can equal a plain one.
        return biz_id != null && biz_id.equals(((MarketBizObject) obj).biz_id);
    }

    @Override
    public int hashCode() {
        // The hash comes from biz_id alone, which matches equals. A null id hashes to 0.
        return biz_id == null ? 0 : biz_id.hashCode();
    }
}
