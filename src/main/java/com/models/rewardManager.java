/*
 * Admin-side loyalty card client: each public action checks connectivity, then starts an apiClass
 * request against the app_admin.php endpoint under the session's talnonorUrl, tagged with one of
 * the request codes, and getJSON hands the raw reply and that code back to the OnTaskComplete
 * listener. When offline, an error toast is shown and no request starts. The static parsers turn
 * reward JSON into PTLoyaltyObject instances and use no instance state. The request methods cast
 * the stored activity to MyApp for the app id and progress bar, so they need the two-argument
 * constructor.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class rewardManager implements apiClass.OnJsonComplete {

    /**
     * Request codes passed to apiClass and echoed back through getJSON, so one listener can tell
     * which reply arrived; they must stay distinct.
     */
    private final static int GET_REWARDS = 1;
    private final static int HIDE_REWARD = 2;
    private final static int DELETE_REWARD = 3;
    private final static int SAVE_STAMPS = 4;
    private final static int SAVE_REWARDS = 5;
    /**
     * Receives every reply; only the first two constructors set it, so an instance that sends
     * requests must be built with one of those.
     */
    private OnTaskComplete listener;
    private Activity activity;

    public interface OnTaskComplete {
        public void getResponse(int req, Object obj);
    }

    public rewardManager(Activity activity, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
    }

    public rewardManager(OnTaskComplete listener) {
        this.listener = listener;
    }

    public rewardManager() {
    }

    /**
     * Fetches the reward list for the app id; unlike the other actions it shows no progress bar
     * before the request starts.
     */
    public void getRewardsFromServer() {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            new apiClass(GET_REWARDS, rewardManager.this, TalnonorApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getRewardsList",
                    ((MyApp) activity).appData.getAppId()), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Parses the elements in order; a JSONException, such as a non-object element, ends the loop
     * and returns the rewards parsed before it, so the list can be shorter than the array.
     */
    public static ArrayList<PTLoyaltyObject> getRewardsFromJson(JSONArray jr) {
        ArrayList<PTLoyaltyObject> rewards = new ArrayList<>();
        try {
            for (int i = 0; i < jr.length(); i++) {
                JSONObject jo = jr.getJSONObject(i);
                rewards.add(getSingleRewardFromJson(jo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rewards;
    }

    /**
     * Fills fields in order and swallows any exception, so a missing required key such as header
     * leaves the object with only the earlier fields set, and it is still returned.
     */
    public static PTLoyaltyObject getSingleRewardFromJson(JSONObject jo) {
        PTLoyaltyObject loyaltyObject = new PTLoyaltyObject();
        try {
            loyaltyObject.setCard_id(jo.getString("card_id"));
            loyaltyObject.setImage(jo.getString("image"));
            loyaltyObject.setHeader(jo.getString("header"));
            loyaltyObject.setDescription(jo.getString("description"));
            loyaltyObject.setProgram_type(jo.getString("program_type"));
            loyaltyObject.setStamp_type(jo.getString("stamp_type"));
            loyaltyObject.setStamp_number(jo.getString("stamp_number"));
            loyaltyObject.setReward_type(jo.getString("reward_type"));
            loyaltyObject.setReward_number(jo.getString("reward_number"));
            loyaltyObject.setValid_from(jo.getString("valid_from"));
            loyaltyObject.setValid_to(jo.getString("valid_to"));
            loyaltyObject.setDisclaimer(jo.getString("disclaimer"));
            if (jo.has("customer_card_id")) {
                loyaltyObject.setCustomer_card_id(jo.getString("customer_card_id"));
            }
            if (jo.has("stamps")) {
                loyaltyObject.setStamps(jo.getString("stamps"));
            }
            if (jo.has("customer_card_redeemed")) {
                loyaltyObject.setCustomer_card_redeemed(jo.getString("customer_card_redeemed"));
            }
            if (jo.has("customer_card_code")) {
                loyaltyObject.setCustomer_card_code(jo.getString("customer_card_code"));
            }
            if (jo.has("visible")) {
                // Only the exact string "1" counts as visible; "0", "true" or any other value
                // gives false, and the same rule applies to expire below.
                loyaltyObject.setVisible(jo.getString("visible").equals("1"));
            }
            if (jo.has("expire")) {
                loyaltyObject.setExpired(jo.getString("expire").equals("1"));
            }
            if (jo.has("active_customers")) {
                loyaltyObject.setActive_customers(jo.getInt("active_customers"));
            }
            // Reached only when every required key above was present, so a partly parsed object
            // can lack this benefit type.
            loyaltyObject.setBenefit_type("loyaltyCard");

            if (jo.has("stamp_entry")) {
                loyaltyObject.setStamp_entry(jo.getString("stamp_entry"));
            }
            if (jo.has("reward_entry")) {
                loyaltyObject.setReward_entry(jo.getString("reward_entry"));
            }

            // Stamp arrays need both stamp_entry and stamp_labels; stamp_labels is read only here,
            // so if it is missing the exception also skips the reward-array steps below.
            if (jo.has("stamp_entry") && loyaltyObject.getStamp_type().equals("service")) {
                loyaltyObject.setArrayStampsService(jo.getString("stamp_entry"), jo.getString("stamp_labels"));
            }

            if (jo.has("stamp_entry") && loyaltyObject.getStamp_type().equals("product")) {
                loyaltyObject.setArrayStampsProducts(jo.getString("stamp_entry"), jo.getString("stamp_labels"));

            }

            // Reward arrays are built only for reward types "service" or "product"; any other type
            // leaves them unset even when reward_entry is present.
            if (jo.has("reward_entry") && loyaltyObject.getReward_type().equals("service")) {
                loyaltyObject.setArrayRewardService(jo.getString("reward_entry"), jo.getString("reward_labels"));
            }


            if (jo.has("reward_entry") && loyaltyObject.getReward_type().equals("product")) {
                loyaltyObject.setArrayRewardProduct(jo.getString("reward_entry"), jo.getString("reward_labels"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return loyaltyObject;
    }

    /**
     * Sends toState to the server unchanged as the target visibility; the progress bar is shown
     * before the request and the reply comes back under HIDE_REWARD.
     */
    public void hideLoyaltyCard(String rewardId, String toState) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            new apiClass(HIDE_REWARD, rewardManager.this, TalnonorApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardid=%s&tostate=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "hideReward",
                    ((MyApp) activity).appData.getAppId(), rewardId, toState), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same flow as hideLoyaltyCard but without a target state; the reply comes back under
     * DELETE_REWARD.
     */
    public void deleteReward(String rewardId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            new apiClass(DELETE_REWARD, rewardManager.this, TalnonorApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteReward",
                    ((MyApp) activity).appData.getAppId(), rewardId), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Sends the stamp settings as a body built by userData.getPostStringJson instead of query
     * parameters; the URL carries only the action, so no app id is added here and any needed ids
     * must already be in jo.
     */
    public void saveStamps(JSONObject jo) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            String postJson = userData.getPostStringJson(jo, true);
            new apiClass(SAVE_STAMPS, rewardManager.this, TalnonorApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveLoyaltyStamps"), null, postJson);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same flow as saveStamps, with action saveLoyaltyRewards and reply code SAVE_REWARDS.
     */
    public void saveRewards(JSONObject jo) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            String postJson = userData.getPostStringJson(jo, true);
            new apiClass(SAVE_REWARDS, rewardManager.this, TalnonorApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveLoyaltyRewards"), null, postJson);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }


    @Override
    public void getJSON(int req, String json) {
        // Forwards the unparsed reply string with its request code; decoding is left to the
        // listener.
        listener.getResponse(req, json);
    }
}
