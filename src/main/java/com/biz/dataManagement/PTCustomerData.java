/*
 * Stores a customer's details object and seven arrays as raw JSON, and turns the arrays into typed
 * lists only when their getters are called. Setters keep the JSON as given. getDetails returns the
 * stored object, and every other getter converts afresh on each call, either in its own loop or by
 * passing the array to a manager class. The loops skip an entry that throws, after printing its
 * stack trace, so a list can be shorter than its array. The JSON fields are transient; writeObject
 * and readObject carry them as strings in one fixed order.
 */
package com.biz.dataManagement;

import com.models.calendarManager;
import com.models.couponManager;
import com.models.groupsManager;
import com.models.rewardManager;
import com.models.shopManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class PTCustomerData  implements Serializable {
    /**
     * Transient so that default serialization skips these; writeObject and readObject carry them
     * as their JSON text instead.
     */
    private transient JSONObject details;
    private transient JSONArray history;
    private transient JSONArray groups;
    private transient JSONArray rewards;
    private transient JSONArray coupons;
    private transient JSONArray meetings;
    private transient JSONArray orders;
    private transient JSONArray loyaltyCards;


    public JSONObject getDetails() {
        return details;
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }

    /**
     * Builds a new list on every call from the stored array, which must already have been set: a
     * null array throws NullPointerException at history.length(). Each entry supplies a date, a
     * status and a short message, and an entry missing a key or holding a malformed date is
     * skipped after its stack trace is printed.
     */
    public ArrayList<CustomerHistory> getHistory() {
        ArrayList<CustomerHistory> list = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            try {
                JSONObject obj = (JSONObject) history.get(i);
                CustomerHistory mCustomerHistory = new CustomerHistory();
                // Keeps the text before the first space and splits it on hyphens, so for a value
                // shaped year-month-day, d[0] is the year. When userData.country is "1" the result
                // is d[1]/d[2]/d[0] (month/day/year), otherwise d[2]/d[1]/d[0] (day/month/year).
                // Fewer than three parts throws inside the try and drops the entry.
                String date = obj.getString("ch_created").split(" ")[0];
                String[] d = date.split("-");
                if(userData.country.equals("1")){
                    date = String.format("%s/%s/%s", d[1], d[2], d[0]);
                }else{
                    date = String.format("%s/%s/%s", d[2], d[1], d[0]);
                }
                mCustomerHistory.setCreated(date);
                mCustomerHistory.setStatus(obj.getString("ch_status"));
                mCustomerHistory.setDescription(obj.getString("ch_short_mess"));
                list.add(mCustomerHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    public void setHistory(JSONArray history) {
        this.history = history;
    }

    /**
     * Hands the whole stored array to groupsManager.getGroups unchanged; this class adds no
     * per-entry handling.
     */
    public ArrayList<CustomerGroup> getGroups() {
        return groupsManager.getGroups(groups);
    }

    public void setGroups(JSONArray groups) {
        this.groups = groups;
    }

    /**
     * Each entry's "data" value is itself a JSON string, parsed here into card. The card supplies
     * most fields, while recordID, benefit_date and benefit_type come from the outer entry. Any
     * single missing key drops the whole entry.
     */
    public ArrayList<PTLoyaltyObject> getRewards() {
        ArrayList<PTLoyaltyObject> list = new ArrayList<>();
        for (int i = 0; i < rewards.length(); i++) {
            try {
                JSONObject obj = (JSONObject) rewards.get(i);
                JSONObject card = new JSONObject(obj.getString("data"));
                PTLoyaltyObject mLoyaltyObject = new PTLoyaltyObject();
                mLoyaltyObject.setCard_id(card.getString("card_id"));
                mLoyaltyObject.setImage(card.getString("image"));
                mLoyaltyObject.setHeader(card.getString("header"));
                mLoyaltyObject.setDescription(card.getString("description"));
                mLoyaltyObject.setProgram_type(card.getString("program_type"));
                mLoyaltyObject.setStamp_type(card.getString("stamp_type"));
                mLoyaltyObject.setStamp_number(card.getString("stamp_number"));
                mLoyaltyObject.setReward_type(card.getString("reward_type"));
                mLoyaltyObject.setReward_number(card.getString("reward_number"));
                mLoyaltyObject.setValid_from(card.getString("valid_from"));
                mLoyaltyObject.setValid_to(card.getString("valid_to"));
                mLoyaltyObject.setDisclaimer(card.getString("disclaimer"));
                mLoyaltyObject.setCustomer_card_id(card.getString("customer_card_id"));
                mLoyaltyObject.setStamps(card.getString("stamps"));
                mLoyaltyObject.setBenefit_id(obj.getString("recordID"));
                mLoyaltyObject.setBenefit_date(obj.getString("benefit_date"));
                mLoyaltyObject.setCustomer_card_redeemed(card.getString("customer_card_redeemed"));
                mLoyaltyObject.setCustomer_card_code(card.getString("customer_card_code"));
                mLoyaltyObject.setBenefit_type(obj.getString("benefit_type"));
                list.add(mLoyaltyObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    public void setRewards(JSONArray rewards) {
        this.rewards = rewards;
    }

    /**
     * As in getRewards, each entry's "data" string is parsed before couponManager builds the
     * coupon; an entry that fails at either step is skipped.
     */
    public ArrayList<PTCouponObject> getCoupons() {
        ArrayList<PTCouponObject> list = new ArrayList<>();
        for (int i = 0; i < coupons.length(); i++) {
            try {
                JSONObject obj = (JSONObject) coupons.get(i);
                JSONObject coupon = new JSONObject(obj.getString("data"));
                list.add(couponManager.getSingleCouponFromJson(coupon));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    public void setCoupons(JSONArray coupons) {
        this.coupons = coupons;
    }

    /**
     * Unlike coupons and rewards, meeting entries are passed to calendarManager as they are, with
     * no "data" unwrapping.
     */
    public ArrayList<PTMeetingObject> getMeetings() {
        ArrayList<PTMeetingObject> list = new ArrayList<>();
        for (int i = 0; i < meetings.length(); i++) {
            try {
                JSONObject meeting = (JSONObject) meetings.get(i);
                list.add(calendarManager.getEventFromJson(meeting));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    public void setMeetings(JSONArray meetings) {
        this.meetings = meetings;
    }

    public ArrayList<PTOrderObject> getOrders() {
        return shopManager.getOrdersListFromJson(orders);
    }

    public void setOrders(JSONArray orders) {
        this.orders = orders;
    }

    /**
     * Entries go straight to rewardManager.getSingleRewardFromJson, whereas getRewards unwraps a
     * "data" string and builds each loyalty object itself.
     */
    public ArrayList<PTLoyaltyObject> getLoyaltyCards() {
        ArrayList<PTLoyaltyObject> list = new ArrayList<>();
        for (int i = 0; i < loyaltyCards.length(); i++) {
            try {
                JSONObject card = (JSONObject) loyaltyCards.get(i);
                list.add(rewardManager.getSingleRewardFromJson(card));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    public void setLoyaltyCards(JSONArray loyaltyCards) {
        this.loyaltyCards = loyaltyCards;
    }

    /**
     * After the default fields, writes the eight JSON values as strings in a fixed order. An unset
     * value is written as null, so it comes back as null rather than empty.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(details == null ? null : details.toString());
        out.writeObject(history == null ? null : history.toString());
        out.writeObject(groups == null ? null : groups.toString());
        out.writeObject(rewards == null ? null : rewards.toString());
        out.writeObject(coupons == null ? null : coupons.toString());
        out.writeObject(meetings == null ? null : meetings.toString());
        out.writeObject(orders == null ? null : orders.toString());
        out.writeObject(loyaltyCards == null ? null : loyaltyCards.toString());
    }

    /**
     * Reads the strings back in the same order writeObject wrote them; changing either order alone
     * would load each value into the wrong field. A JSONException is wrapped in an IOException, so
     * bad JSON fails deserialization the same way a stream error does.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            String d = (String) in.readObject();
            details = d == null ? null : new JSONObject(d);
            history = readArray(in);
            groups = readArray(in);
            rewards = readArray(in);
            coupons = readArray(in);
            meetings = readArray(in);
            orders = readArray(in);
            loyaltyCards = readArray(in);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Turns one written string back into an array, keeping null as null.
     */
    private static JSONArray readArray(ObjectInputStream in) throws IOException, ClassNotFoundException, JSONException {
        String s = (String) in.readObject();
        return s == null ? null : new JSONArray(s);
    }
}
