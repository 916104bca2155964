/*
 * Holds the open business in static state and moves it between the server payload, the local
 * SQLite copy and the screens. A BizInfo is made for one business id; its constructor keeps or
 * empties BizProperty, then fillData (server row) or fillDataDB (local rows) turns the data into
 * JSON lists and hands them to BizProperty.fill, which builds the typed lists and sets dataFull.
 * saveFavorite reads those lists back and writes them row by row through insertRow, which keeps
 * only columns the table has. Membership, benefits and loyalty cards live in their own tables
 * keyed by the business id, and BizProperty's static getters read whatever the last fill left.
 */
package com.biz.dataManagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;

import com.models.bizManager;
import com.models.rewardManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

/**
 * The business (app) that is open: BizProperty keeps its data for the whole running app. It is
 * filled from the server's business payload (appApi.get_biz) or, offline, from the local copy of
 * a favourite (tbl_favorites, tbl_biz_module, tbl_mod_struct, tbl_mod_data and the tables the
 * migrations add), and saveFavorite writes that local copy.
 *
 * The payload is one row: the business values under the tbl_favorites column names (biz_*,
 * biz_theme_*, ess_*, ...) and these lists, each under the column names of its table:
 * modules (bm_*), structure (ms_*), levels (md_*), nav_items (bnv_*), engagement (eng_*, with
 * params [{param_name, param_value}]), personal_zone (pz_*), actions (ba_*) and fields
 * (f_id, f_label, f_db_name, f_req, f_index, f_type). A list may come as a JSONArray, its JSON
 * text, or a list of maps.
 */
public class BizInfo {

    /**
     * The business this object works on; every local write and delete is keyed by it, and
     * fillDataDB replaces it with the id it reads.
     */
    private String biz_id;
    /**
     * Context from the constructor, used by the methods that take none (updateMembershipPoints,
     * deleteBenefit); the other methods use the context passed to them.
     */
    private Context context;

    /**
     * Starts a business. The data already loaded stays when it belongs to this same business;
     * otherwise BizProperty is emptied for it and whether it is a favourite is read from
     * tbl_favorites.
     */
    public BizInfo(String biz_id, Context context) {
        this.biz_id = biz_id;
        this.context = context;
        // Keeps what is loaded only when a full load (dataFull) exists for the same id; a null id
        // always clears, since it can't be matched. Example: with business 7 loaded, new
        // BizInfo("7") keeps it, while BizInfo("8") clears everything and records 8.
        if (!BizProperty.dataFull || biz_id == null || !biz_id.equals(BizProperty.bizGeneralInfoData.getBiz_id())) {
            BizProperty.clear();
            // The id is set right after clear so that lookups keyed by
            // bizGeneralInfoData.getBiz_id() (membership, benefits, orders) already work before
            // any data is loaded.
            BizProperty.bizGeneralInfoData.setBiz_id(biz_id);
        }
        dbUtils db = new dbUtils(context);
        // Runs on every construction, even when data is kept, so in_favorites always follows the
        // local table; String.valueOf turns a null id into the text "null".
        BizProperty.in_favorites = db.dbGetInt("SELECT count(*) FROM tbl_favorites WHERE biz_id=?", String.valueOf(biz_id)) > 0 ? "1" : "0";
    }

    /**
     * Fills BizProperty from the server's business payload (its first row).
     */
    public void fillData(ArrayList<HashMap<String, Object>> response, Context context) throws JSONException {
        // Only the first row is read; an empty response throws IndexOutOfBoundsException before
        // BizProperty is touched.
        HashMap<String, Object> row = response.get(0);
        JSONObject biz = new JSONObject();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            // Null values and the list keys are left out so bizData holds only the flat business
            // values; each value is stored as its string form, so numbers and booleans come back
            // through optString as text.
            if (entry.getValue() != null && !BizProperty.LISTS.contains(entry.getKey())) {
                biz.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Falls back to this object's id when the payload has none, so bizGeneralInfoData and
        // engagement rows without eng_biz_id still get a business id.
        if (!biz.has("biz_id")) {
            biz.put("biz_id", biz_id);
        }
        // Each list goes through toJsonArray, so a missing key gives an empty array; fill clears
        // and rebuilds all shared state in this one call and only then sets dataFull.
        BizProperty.fill(biz,
                toJsonArray(row.get("modules")),
                toJsonArray(row.get("structure")),
                toJsonArray(row.get("levels")),
                toJsonArray(row.get("nav_items")),
                toJsonArray(row.get("engagement")),
                toJsonArray(row.get("personal_zone")),
                toJsonArray(row.get("actions")),
                toJsonArray(row.get("fields")));
    }

    /**
     * Fills BizProperty from the local copy of a favourite business.
     */
    public void fillDataDB(String biz_id, Context context) throws JSONException {
        // Replaces the id so that later saves and deletes act on the business that was read.
        this.biz_id = biz_id;
        dbUtils db = new dbUtils(context);
        String id = String.valueOf(biz_id);
        // No favourite row means no local copy: the method returns before fill, leaving
        // BizProperty, dataFull and in_favorites as they were.
        JSONArray biz = rows(db.dbGetRows("SELECT * FROM tbl_favorites WHERE biz_id=?", id));
        if (biz.length() == 0) {
            return;
        }
        // Engagement rows are read first so each can carry its params into fill; the SQL aliases
        // give the paramName and paramValue keys that saveFavorite reads back when it writes them
        // again.
        JSONArray engagement = rows(db.dbGetRows("SELECT * FROM tbl_engagement WHERE eng_biz_id=?", id));
        for (int i = 0; i < engagement.length(); i++) {
            JSONObject eng = engagement.getJSONObject(i);
            eng.put("params", rows(db.dbGetRows("SELECT param_name AS paramName, param_value AS paramValue FROM tbl_eng_params WHERE param_eng_id=?", eng.optString("eng_id"))));
        }
        // Nav items and personal zone come back in id order and actions by ba_index then id, so
        // menus rebuild in the saved order. Registration fields are not kept locally, so an empty
        // array is passed and biz_fields stays empty offline.
        BizProperty.fill(biz.getJSONObject(0),
                rows(db.dbGetRows("SELECT * FROM tbl_biz_module WHERE bm_biz_id=?", id)),
                rows(db.dbGetRows("SELECT * FROM tbl_mod_struct WHERE ms_biz_id=?", id)),
                rows(db.dbGetRows("SELECT * FROM tbl_mod_data WHERE md_biz_id=?", id)),
                rows(db.dbGetRows("SELECT * FROM tbl_biz_nav_items WHERE bnv_biz_id=? ORDER BY bnv_id", id)),
                engagement,
                rows(db.dbGetRows("SELECT * FROM tbl_personl_zone WHERE pz_biz_id=? ORDER BY pz_id", id)),
                rows(db.dbGetRows("SELECT * FROM tbl_Biz_actions WHERE ba_biz_id=? ORDER BY ba_index, ba_id", id)),
                new JSONArray());
        // Set after fill, because fill carries the previous in_favorites value across its clear.
        BizProperty.in_favorites = "1";
    }

    /**
     * Same as the three-argument form without a progress dialog.
     */
    public void saveFavorite(Context context, boolean withData) throws Exception {
        saveFavorite(context, withData, null);
    }

    /**
     * Keeps this business as a favourite: its row in tbl_favorites and, with withData, its
     * modules, structure, levels and settings, so it opens offline. When its data is not loaded
     * yet it is fetched from the server first.
     */
    public void saveFavorite(Context context, boolean withData, ProgressDialog pd) throws Exception {
        // Fetches first when nothing full is loaded or the loaded data belongs to another
        // business, so the rows written below always describe biz_id; a network or parse failure
        // throws here, before anything local is deleted.
        if (!BizProperty.dataFull || !biz_id.equals(BizProperty.bizGeneralInfoData.getBiz_id())) {
            fillData(appApi.get_biz(biz_id, context), context);
        }
        // Progress moves 20, 40, 60, 80, 100 through the stages; setProgress does nothing when no
        // dialog was given.
        setProgress(pd, 20);
        dbUtils db = new dbUtils(context);
        // Old rows are deleted first so the inserts below don't stack on an earlier copy; with
        // withData false only the favourite row is replaced and any module data saved before stays
        // as it was.
        deleteLocal(db, withData);
        // bizData holds the flat payload values; insertRow drops any key tbl_favorites has no
        // column for.
        insertRow(db, "tbl_favorites", BizProperty.bizData);
        setProgress(pd, 40);
        if (withData) {
            String id = biz_id;
            // Modules are written from the typed list, so only these fields are saved; with no
            // bm_active written, a module reads back as active offline, and a module's own
            // ms_view_type is not kept.
            for (PTBizModData module : BizProperty.biz_modules) {
                JSONObject row = new JSONObject();
                row.put("bm_biz_id", id);
                row.put("bm_biz_mod_mod_id", module.getBiz_mod_id());
                row.put("bm_biz_mod_mod_name", module.getBiz_mod_name());
                row.put("bm_biz_mod_mobile_name", module.getBiz_mod_mobile_name());
                row.put("bm_biz_mod_mod_pic", module.getBiz_mod_pic());
                row.put("bm_biz_mod_tmpl_back", module.getBiz_mod_tmpl_back());
                row.put("bm_row_id", module.getRow_id());
                insertRow(db, "tbl_biz_module", row);
            }
            // Structure rows are copied from the public fields of each item, the same values fill
            // set through its setters.
            for (BizModStructData struct : BizProperty.biz_mod_struct) {
                JSONObject row = new JSONObject();
                row.put("ms_biz_id", id);
                row.put("ms_mod_id", struct.ms_mod_id);
                row.put("ms_level_no", struct.ms_level_no);
                row.put("ms_view_type", struct.ms_view_type);
                row.put("ms_nib_name", struct.ms_nib_name);
                row.put("ms_font", struct.ms_font);
                row.put("ms_font_color", struct.ms_font_color);
                row.put("ms_header_font_size", struct.ms_header_font_size);
                row.put("ms_desc_font_size", struct.ms_desc_font_size);
                row.put("ms_btn_image", struct.ms_btn_image);
                insertRow(db, "tbl_mod_struct", row);
            }
            setProgress(pd, 60);
            // levelRow maps each level to md_* columns; md_biz_id comes from the level itself, not
            // from biz_id.
            for (PTBizLevelData level : BizProperty.biz_levels) {
                insertRow(db, "tbl_mod_data", levelRow(level));
            }
            setProgress(pd, 80);
            for (BizNavigationObject nav : BizProperty.biz_nav_items) {
                JSONObject row = new JSONObject();
                row.put("bnv_biz_id", id);
                row.put("bnv_index", nav.getIndex());
                row.put("bnv_name", nav.getName());
                row.put("bnv_icon", nav.getIconName());
                row.put("bnv_mod_id", nav.getModId());
                row.put("bnv_selector", nav.getSelector());
                row.put("bnv_view_type", nav.getViewType());
                insertRow(db, "tbl_biz_nav_items", row);
            }
            // These are the JSON objects fill kept, so putting eng_biz_id here changes the shared
            // rows in memory as well; the nested params array has no column and insertRow leaves
            // it out.
            for (int i = 0; i < BizProperty.biz_engagement_rows.length(); i++) {
                JSONObject eng = BizProperty.biz_engagement_rows.getJSONObject(i);
                eng.put("eng_biz_id", id);
                insertRow(db, "tbl_engagement", eng);
                JSONArray params = eng.optJSONArray("params");
                for (int p = 0; params != null && p < params.length(); p++) {
                    // Params are renamed from paramName/paramValue to the table's column names and
                    // linked by eng_id; a row without eng_id gets an empty link, since optString
                    // gives "" for a missing key.
                    JSONObject param = new JSONObject().put("param_name", params.getJSONObject(p).opt("paramName")).put("param_value", params.getJSONObject(p).opt("paramValue"));
                    param.put("param_eng_id", eng.optString("eng_id"));
                    insertRow(db, "tbl_eng_params", param);
                }
            }
            for (BizPersonalZoneObject pz : BizProperty.biz_personal_zone) {
                JSONObject row = new JSONObject();
                row.put("pz_biz_id", id);
                row.put("pz_type", pz.getType());
                row.put("pz_label", pz.getLabel());
                insertRow(db, "tbl_personl_zone", row);
            }
            // Actions are stored as their raw JSON rows, with ba_biz_id put on the shared object
            // before the insert.
            for (int i = 0; i < BizProperty.biz_actions.length(); i++) {
                JSONObject action = BizProperty.biz_actions.getJSONObject(i);
                action.put("ba_biz_id", id);
                insertRow(db, "tbl_Biz_actions", action);
            }
        }
        // Reached only when every step above succeeded; an exception leaves in_favorites as it
        // was.
        BizProperty.in_favorites = "1";
        setProgress(pd, 100);
    }

    /**
     * Writes the local copy again from the data now loaded (see saveFavorite).
     */
    public void updateFavorite(Context context, boolean withData) throws Exception {
        saveFavorite(context, withData, null);
        // Reset only after the save returns; a failed save throws and leaves must_update set.
        BizProperty.must_update = false;
    }

    /**
     * Removes the local copy of this business.
     */
    public void deleteFavorite(Context context) {
        // withData true so the kept module data goes too, not only the favourite row.
        deleteLocal(new dbUtils(context), true);
        BizProperty.in_favorites = "0";
    }

    /**
     * Removes this business's favourite row and, with withData, every list kept for it.
     */
    private void deleteLocal(dbUtils db, boolean withData) {
        String id = String.valueOf(biz_id);
        db.dbExecuteSQL("DELETE FROM tbl_favorites WHERE biz_id=?", id);
        if (!withData) {
            return;
        }
        db.dbExecuteSQL("DELETE FROM tbl_biz_module WHERE bm_biz_id=?", id);
        db.dbExecuteSQL("DELETE FROM tbl_mod_struct WHERE ms_biz_id=?", id);
        db.dbExecuteSQL("DELETE FROM tbl_mod_data WHERE md_biz_id=?", id);
        db.dbExecuteSQL("DELETE FROM tbl_biz_nav_items WHERE bnv_biz_id=?", id);
        // Params have no business column, so they are found through their engagement rows; this
        // must run before tbl_engagement is emptied, or the subquery would find no eng_id left.
        db.dbExecuteSQL("DELETE FROM tbl_eng_params WHERE param_eng_id IN (SELECT eng_id FROM tbl_engagement WHERE eng_biz_id=?)", id);
        db.dbExecuteSQL("DELETE FROM tbl_engagement WHERE eng_biz_id=?", id);
        db.dbExecuteSQL("DELETE FROM tbl_personl_zone WHERE pz_biz_id=?", id);
        db.dbExecuteSQL("DELETE FROM tbl_Biz_actions WHERE ba_biz_id=?", id);
    }

    /**
     * Keeps the customer's membership of this business (tbl_membership).
     */
    public void fillDataMembership(JSONObject membership, Context context) {
        // Missing keys become 0 or empty strings (see getMembershipFromJson), so a partial object
        // still writes a full row.
        MembershipObject m = getMembershipFromJson(membership);
        dbUtils db = new dbUtils(context);
        // INSERT OR REPLACE overwrites a row with the same key; the benefits array is stored as
        // its JSON text and parsed back by getDataMembership.
        db.dbExecuteSQL("INSERT OR REPLACE INTO tbl_membership (mem_biz_id, mem_total_points, mem_current_points, mem_current_level, " +
                        "mem_membership_name, mem_membership_color, mem_membership_text_color, mem_membership_benefits, mem_next_membership_name, " +
                        "mem_next_membership_point_left, mem_notes) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                biz_id, m.getTotal_points(), m.getCurrent_points(), m.getCurrent_level(), m.getMembership_name(),
                m.getMembership_color(), m.getMembership_text_color(), m.getMembership_benefits().toString(),
                m.getNext_membership_name(), m.getNext_membership_point_left(), m.getMembership_notes());
        // The current points also go to the session, from which updateMembershipPoints later
        // copies them back into this table.
        appHelpers.setSession("points_balance", String.valueOf(m.getCurrent_points()), context);
    }

    /**
     * The membership kept for the open business; an empty one when there is none.
     */
    public static MembershipObject getDataMembership(Context context) {
        MembershipObject m = new MembershipObject();
        // Looked up by the open business's id in BizProperty, not by any BizInfo's own id.
        Cursor cur = new dbUtils(context).dbGetRows("SELECT * FROM tbl_membership WHERE mem_biz_id=?",
                String.valueOf(BizProperty.bizGeneralInfoData.getBiz_id()));
        // With no row every field keeps MembershipObject's defaults.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            m.setTotal_points(cur.getInt(cur.getColumnIndex("mem_total_points")));
            m.setCurrent_points(cur.getInt(cur.getColumnIndex("mem_current_points")));
            m.setCurrent_level(cur.getInt(cur.getColumnIndex("mem_current_level")));
            m.setMembership_name(text(cur, "mem_membership_name"));
            m.setMembership_color(text(cur, "mem_membership_color"));
            m.setMembership_text_color(text(cur, "mem_membership_text_color"));
            // Empty or unparseable benefits text becomes an empty array instead of failing the
            // whole read.
            try {
                m.setMembership_benefits(new JSONArray(text(cur, "mem_membership_benefits")));
            } catch (JSONException e) {
                m.setMembership_benefits(new JSONArray());
            }
            m.setNext_membership_name(text(cur, "mem_next_membership_name"));
            m.setNext_membership_point_left(cur.getInt(cur.getColumnIndex("mem_next_membership_point_left")));
            m.setMembership_notes(text(cur, "mem_notes"));
        }
        cur.close();
        return m;
    }

    /**
     * The kept membership takes the customer's current points balance (session points_balance).
     */
    public void updateMembershipPoints() {
        // Reads the balance fillDataMembership (or other callers) put in the session and uses this
        // object's id and constructor context.
        String points = appHelpers.getSession("points_balance", context);
        // Nothing is written when the session holds no balance; otherwise the text is written as
        // is.
        if (!points.isEmpty()) {
            new dbUtils(context).dbExecuteSQL("UPDATE tbl_membership SET mem_current_points=? WHERE mem_biz_id=?",
                    points, biz_id);
        }
    }

    /**
     * Builds a membership from server JSON: absent numbers read as 0, absent text as an empty
     * string, and absent or non-array benefits as an empty array.
     */
    public static MembershipObject getMembershipFromJson(JSONObject json) {
        MembershipObject m = new MembershipObject();
        m.setTotal_points(json.optInt("total_points"));
        m.setCurrent_points(json.optInt("current_points"));
        m.setCurrent_level(json.optInt("current_level"));
        m.setMembership_name(json.optString("membership_name"));
        m.setMembership_color(json.optString("membership_color"));
        m.setMembership_text_color(json.optString("membership_text_color"));
        JSONArray benefits = json.optJSONArray("membership_benefits");
        m.setMembership_benefits(benefits != null ? benefits : new JSONArray());
        m.setNext_membership_name(json.optString("next_membership_name"));
        m.setNext_membership_point_left(json.optInt("next_membership_point_left"));
        m.setMembership_notes(json.optString("membership_notes"));
        return m;
    }

    /**
     * Keeps the customer's benefits (tbl_benefits) and each one's card (tbl_loyalty,
     * by lo_bn_id). Each benefit: benefit_id, benefit_type, benefit_date and the card's keys.
     */
    public void fillDataBenefits(JSONArray benefits, Context context) throws JSONException {
        dbUtils db = new dbUtils(context);
        String id = String.valueOf(biz_id);
        // Cards are deleted before benefits because the subquery finds them through tbl_benefits
        // rows; the list given then fully replaces what was kept for this business, and an empty
        // array leaves none.
        db.dbExecuteSQL("DELETE FROM tbl_loyalty WHERE lo_biz_id=? AND lo_bn_id IN (SELECT bn_id FROM tbl_benefits WHERE bn_biz_id=?)", id, id);
        db.dbExecuteSQL("DELETE FROM tbl_benefits WHERE bn_biz_id=?", id);
        for (int i = 0; i < benefits.length(); i++) {
            JSONObject benefit = benefits.getJSONObject(i);
            String type = benefit.optString("benefit_type");
            // Each benefit id is the row's key and also links its card through lo_bn_id.
            db.dbExecuteSQL("INSERT OR REPLACE INTO tbl_benefits (bn_id, bn_biz_id, bn_type, bn_date) VALUES (?,?,?,?)",
                    benefit.optString("benefit_id"), id, type, benefit.optString("benefit_date"));
            {
                // The card is read from the same benefit object, so benefit keys and card keys sit
                // at one JSON level.
                PTLoyaltyObject card = rewardManager.getSingleRewardFromJson(benefit);
                db.dbExecuteSQL("INSERT OR REPLACE INTO tbl_loyalty (lo_card_id, lo_biz_id, lo_image, lo_header, lo_description, " +
                                "lo_program_type, lo_stamp_type, lo_stamp_number, lo_reward_type, lo_reward_number, lo_valid_from, lo_valid_to, " +
                                "lo_disclaimer, lo_customer_card_id, lo_stamps, lo_bn_id, lo_customer_card_redeemed, lo_customer_card_code) " +
                                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        card.getCard_id(), id, card.getImage(), card.getHeader(), card.getDescription(),
                        card.getProgram_type(), card.getStamp_type(), card.getStamp_number(),
                        card.getReward_type(), card.getReward_number(), card.getValid_from(),
                        card.getValid_to(), card.getDisclaimer(), card.getCustomer_card_id(),
                        card.getStamps(), benefit.optString("benefit_id"), card.getCustomer_card_redeemed(),
                        card.getCustomer_card_code());
            }
        }
    }

    /**
     * Removes one benefit and its card, limited to this object's business; uses the constructor's
     * context.
     */
    public void deleteBenefit(String benefit_id) {
        dbUtils db = new dbUtils(context);
        db.dbExecuteSQL("DELETE FROM tbl_loyalty WHERE lo_bn_id=? AND lo_biz_id=?", benefit_id, biz_id);
        db.dbExecuteSQL("DELETE FROM tbl_benefits WHERE bn_id=? AND bn_biz_id=?", benefit_id, biz_id);
    }

    /**
     * The loyalty card kept for a benefit (tbl_loyalty.lo_bn_id).
     */
    public static ArrayList<PTLoyaltyObject> get_reward_db(String benefit_id, Context context) {
        ArrayList<PTLoyaltyObject> result = new ArrayList<>();
        // Returns every card linked to the benefit, whatever its business; no match gives an empty
        // list.
        Cursor cur = new dbUtils(context).dbGetRows("SELECT * FROM tbl_loyalty WHERE lo_bn_id=?", String.valueOf(benefit_id));
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                PTLoyaltyObject card = new PTLoyaltyObject();
                card.setCard_id(text(cur, "lo_card_id"));
                card.setImage(text(cur, "lo_image"));
                card.setHeader(text(cur, "lo_header"));
                card.setDescription(text(cur, "lo_description"));
                card.setProgram_type(text(cur, "lo_program_type"));
                card.setStamp_type(text(cur, "lo_stamp_type"));
                card.setStamp_number(text(cur, "lo_stamp_number"));
                card.setReward_type(text(cur, "lo_reward_type"));
                card.setReward_number(text(cur, "lo_reward_number"));
                card.setValid_from(text(cur, "lo_valid_from"));
                card.setValid_to(text(cur, "lo_valid_to"));
                card.setDisclaimer(text(cur, "lo_disclaimer"));
                card.setCustomer_card_id(text(cur, "lo_customer_card_id"));
                card.setStamps(text(cur, "lo_stamps"));
                card.setCustomer_card_redeemed(text(cur, "lo_customer_card_redeemed"));
                card.setCustomer_card_code(text(cur, "lo_customer_card_code"));
                card.setBenefit_id(text(cur, "lo_bn_id"));
                result.add(card);
            } while (cur.moveToNext());
        }
        cur.close();
        return result;
    }

    /**
     * Loyalty cards with the benefit they belong to (benefit_id, benefit_date, benefit_type).
     */
    public static ArrayList<PTLoyaltyObject> getLoyaltyFromJson(JSONArray json) {
        // Entries that are not objects are skipped; benefit keys are set only when present, so a
        // card without them keeps what getSingleRewardFromJson gave it.
        ArrayList<PTLoyaltyObject> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if (item == null) continue;
            PTLoyaltyObject card = rewardManager.getSingleRewardFromJson(item);
            if (item.has("benefit_id")) card.setBenefit_id(item.optString("benefit_id"));
            if (item.has("benefit_date")) card.setBenefit_date(item.optString("benefit_date"));
            if (item.has("benefit_type")) card.setBenefit_type(item.optString("benefit_type"));
            result.add(card);
        }
        return result;
    }

    /**
     * The points shop items: id, points, text, description and img.
     */
    public static ArrayList<PointsShopObject> getPointsShopFromJson(JSONArray json) {
        // Entries that are not objects are skipped; missing numbers become 0 and missing text an
        // empty string.
        ArrayList<PointsShopObject> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if (item == null) continue;
            PointsShopObject element = new PointsShopObject();
            element.setId(item.optInt("id"));
            element.setPoints(item.optInt("points"));
            element.setText(item.optString("text"));
            element.setDescription(item.optString("description"));
            element.setImg(item.optString("img"));
            result.add(element);
        }
        return result;
    }

    private static void setProgress(ProgressDialog pd, int value) {
        if (pd != null) {
            pd.setProgress(value);
        }
    }

    /**
     * Maps a level to tbl_mod_data columns; fillDataDB reads these rows back with SELECT * and
     * fill passes them to bizManager.getLevelFromJson.
     */
    private static JSONObject levelRow(PTBizLevelData level) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("md_row_id", level.getLd_row_id());
        row.put("md_biz_id", level.getLd_biz_id());
        row.put("md_mod_id", level.getLd_mod_id());
        row.put("md_level_no", level.getLd_level_no());
        row.put("md_parent", level.getLd_parent());
        row.put("md_index", level.getLd_index());
        row.put("md_icon", level.getLd_icon());
        row.put("md_head", level.getLd_header());
        row.put("md_desc", level.getLd_desc());
        row.put("md_loc", level.getLd_location());
        row.put("md_date", level.getLd_date());
        row.put("md_info", level.getLd_big_info());
        row.put("md_info1", level.getLd_big_info1());
        row.put("md_info2", level.getLd_big_info2());
        row.put("md_info3", level.getLd_big_info3());
        row.put("md_info4", level.getLd_big_info4());
        row.put("md_info5", level.getLd_big_info5());
        row.put("md_score", level.getLd_score());
        row.put("md_price", level.getLd_price());
        row.put("md_original_price", level.getLd_old_price());
        // Sub-images are kept as JSON text, "{}" when there are none; rows() turns biz_level_img
        // back into a JSON object on read.
        row.put("biz_level_img", level.getLd_sub_images() != null ? level.getLd_sub_images().toString() : "{}");
        // Like every key here, cnt is written only when the table has a column by that name.
        row.put("cnt", level.getLd_childCount());
        row.put("md_next_view", level.getLd_nextViewType());
        row.put("md_type", level.getLd_type());
        row.put("md_bool1", level.getBool1());
        row.put("md_bool2", level.getBool2());
        row.put("md_first_img", level.getMd_first_img());
        row.put("md_link", level.getMd_link());
        row.put("md_albums", level.getMd_albums());
        row.put("md_photos", level.getMd_photos());
        row.put("md_external_type", level.getExternal_type());
        row.put("md_external_id", level.getExternal_id());
        row.put("md_external_sub_id", level.getExternal_sub_id());
        row.put("md_int1", level.getLd_int1());
        row.put("md_int2", level.getLd_int2());
        row.put("md_int3", level.getLd_int3());
        row.put("md_element", level.getLd_element_id());
        return row;
    }

    /**
     * Inserts one row, taking from values only the columns that the table has (after the
     * migrations), so a payload may carry more keys than a table keeps.
     */
    private static void insertRow(dbUtils db, String table, JSONObject values) {
        Cursor info = db.dbGetRows(String.format("PRAGMA table_info(%s)", table));
        StringBuilder columns = new StringBuilder();
        StringBuilder data = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        if (info.getCount() > 0) {
            info.moveToFirst();
            do {
                String column = info.getString(info.getColumnIndex("name"));
                // Absent and JSON-null keys are left out, so those columns take their defaults.
                // Example: values {biz_id:"7", params:[...]} on a table with biz_id and biz_name
                // writes only biz_id.
                if (values.has(column) && !values.isNull(column)) {
                    columns.append(columns.length() > 0 ? "," : "").append(column);
                    data.append(data.length() > 0 ? ",?" : "?");
                    // Every value is bound as its string form; a nested JSON value becomes its
                    // JSON text.
                    args.add(String.valueOf(values.opt(column)));
                }
            } while (info.moveToNext());
        }
        info.close();
        // With no matching column nothing is inserted, rather than running an INSERT with an empty
        // column list.
        if (columns.length() > 0) {
            db.dbExecuteSQL(String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s)", table, columns, data), args.toArray());
        }
    }

    /**
     * The rows of a cursor as JSON objects keyed by column name; biz_level_img (kept as text)
     * becomes a JSON object again.
     */
    private static JSONArray rows(Cursor cur) throws JSONException {
        JSONArray result = new JSONArray();
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    // SQL NULL reads as an empty string, so the key is present and optString's
                    // fallback in fill does not apply. Example: a NULL bm_row_id gives "", which
                    // optInt can't parse, so the module takes its list position.
                    String value = cur.isNull(i) ? "" : cur.getString(i);
                    // biz_level_img is kept as text by levelRow; empty or bad text gives an empty
                    // object.
                    if (cur.getColumnName(i).equals("biz_level_img")) {
                        try {
                            row.put("biz_level_img", new JSONObject(value));
                        } catch (JSONException e) {
                            row.put("biz_level_img", new JSONObject());
                        }
                    } else {
                        row.put(cur.getColumnName(i), value);
                    }
                }
                result.put(row);
            } while (cur.moveToNext());
        }
        cur.close();
        return result;
    }

    /**
     * Accepts every form a payload list may take: null and blank text give an empty array, a
     * JSONArray is returned as the same object, a collection's maps become JSON objects while
     * other items go in unchanged, and anything else is parsed as JSON text, throwing
     * JSONException when it is not an array.
     */
    private static JSONArray toJsonArray(Object value) throws JSONException {
        if (value == null) {
            return new JSONArray();
        }
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof Collection) {
            JSONArray result = new JSONArray();
            for (Object item : (Collection) value) {
                result.put(item instanceof Map ? new JSONObject((Map) item) : item);
            }
            return result;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    /**
     * A missing column (index -1) or NULL both give an empty string, so readers never get null.
     */
    private static String text(Cursor cur, String column) {
        int index = cur.getColumnIndex(column);
        return index < 0 || cur.isNull(index) ? "" : cur.getString(index);
    }

    /**
     * The data of the business that is open, shared by every screen.
     */
    public static class BizProperty {

        /**
         * Payload keys that hold lists; fillData keeps them out of the flat business row.
         */
        static final List<String> LISTS = Arrays.asList("modules", "structure", "levels", "nav_items",
                "engagement", "personal_zone", "actions", "fields");

        public static PTBizThemeObject themeObject = new PTBizThemeObject();
        public static BizGeneralInfoData bizGeneralInfoData = new BizGeneralInfoData();
        /**
         * Not refilled by fill; clear empties this list in place, so anyone holding it sees it
         * emptied.
         */
        public static ArrayList<PTCouponObject> savedCouponObects = new ArrayList<>();

        /**
         * The flat business values; the get_* helpers read it, so they reflect only what the last
         * fill was given.
         */
        static JSONObject bizData = new JSONObject();
        static ArrayList<PTBizModData> biz_modules = new ArrayList<>();
        static ArrayList<BizModStructData> biz_mod_struct = new ArrayList<>();
        static ArrayList<PTBizLevelData> biz_levels = new ArrayList<>();
        static ArrayList<BizNavigationObject> biz_nav_items = new ArrayList<>();
        /**
         * The engagement rows exactly as fill received them, kept so saveFavorite can write them
         * back with their params; biz_engagement holds the same rows as objects.
         */
        static JSONArray biz_engagement_rows = new JSONArray();
        static ArrayList<OneButtonConfigurationData> biz_engagement = new ArrayList<>();
        static ArrayList<BizPersonalZoneObject> biz_personal_zone = new ArrayList<>();
        /**
         * Actions are kept only as JSON rows; get_tabbar and saveFavorite read them.
         */
        static JSONArray biz_actions = new JSONArray();
        static ArrayList<BizRegistrationFieldsData> biz_fields = new ArrayList<>();

        /**
         * True only after fill finishes, or through set_dataFull; BizInfo's constructor and
         * saveFavorite use it to decide whether to reload.
         */
        static boolean dataFull = false;
        /**
         * Kept as the text "1" or "0", not a boolean.
         */
        static String in_favorites = "0";
        /**
         * Set through set_must_update and reset to false by updateFavorite.
         */
        static boolean must_update = false;
        private static boolean is_admin = false;
        private static boolean is_active = false;
        private static String biz_first_name = "";
        private static String[] biz_gallery = new String[0];
        private static PTBizLevelData selectedProduct = new PTBizLevelData();

        /**
         * Replaces each list with a new object rather than emptying it, except savedCouponObects,
         * so references taken earlier keep the old data; is_admin, is_active, biz_first_name and
         * must_update are not reset.
         */
        static void clear() {
            themeObject = new PTBizThemeObject();
            bizGeneralInfoData = new BizGeneralInfoData();
            savedCouponObects.clear();
            bizData = new JSONObject();
            biz_modules = new ArrayList<>();
            biz_mod_struct = new ArrayList<>();
            biz_levels = new ArrayList<>();
            biz_nav_items = new ArrayList<>();
            biz_engagement_rows = new JSONArray();
            biz_engagement = new ArrayList<>();
            biz_personal_zone = new ArrayList<>();
            biz_actions = new JSONArray();
            biz_fields = new ArrayList<>();
            biz_gallery = new String[0];
            selectedProduct = new PTBizLevelData();
            dataFull = false;
            in_favorites = "0";
        }

        /**
         * Takes one business: its row (tbl_favorites names) and its lists (see BizInfo).
         */
        static void fill(JSONObject biz, JSONArray modules, JSONArray structure, JSONArray levels, JSONArray nav_items,
                         JSONArray engagement, JSONArray personal_zone, JSONArray actions, JSONArray fields) throws JSONException {
            // in_favorites is carried across clear, because callers set it from tbl_favorites and
            // the payload does not carry it.
            String favorites = in_favorites;
            clear();
            in_favorites = favorites;
            // bizData keeps the very JSONObject passed in, not a copy.
            bizData = biz;
            // Every String setter whose property name matches a key is called, so payload keys
            // that match setter names fill in with no change here.
            setStrings(bizGeneralInfoData, biz);
            setStrings(themeObject, biz);
            // These flags arrive as text; only "1" is true.
            themeObject.setBiz_theme_live_background(biz.optString("biz_theme_live_background").equals("1"));
            themeObject.setBiz_theme_live_magic(biz.optString("biz_theme_live_magic").equals("1"));
            bizGeneralInfoData.setCurrency(biz.optString("ess_currency"));
            bizGeneralInfoData.setCurrencySymbol(biz.optString("ess_currency_symbol"));
            // get reads bizData, assigned just above, so this line must stay after it; a missing
            // or empty tax gives "0".
            bizGeneralInfoData.setTax(get("ess_tax", "0"));
            bizGeneralInfoData.setMainMenuViewType(biz.optString("biz_mainmenu_view_type"));

            for (int i = 0; i < structure.length(); i++) {
                JSONObject row = structure.getJSONObject(i);
                BizModStructData struct = new BizModStructData();
                struct.setMs_biz_id(row.optString("ms_biz_id"));
                struct.setMs_mod_id(row.optString("ms_mod_id"));
                struct.setMs_level_no(row.optString("ms_level_no"));
                struct.setMs_view_type(row.optString("ms_view_type"));
                struct.setMs_nib_name(row.optString("ms_nib_name"));
                struct.setMs_font(row.optString("ms_font"));
                struct.setMs_font_color(row.optString("ms_font_color"));
                struct.setMs_header_font_size(row.optString("ms_header_font_size"));
                struct.setMs_desc_font_size(row.optString("ms_desc_font_size"));
                struct.setMs_btn_image(row.optString("ms_btn_image"));
                biz_mod_struct.add(struct);
            }
            for (int i = 0; i < modules.length(); i++) {
                JSONObject row = modules.getJSONObject(i);
                PTBizModData module = new PTBizModData();
                module.setBiz_mod_id(row.optString("bm_biz_mod_mod_id"));
                module.setBiz_mod_name(row.optString("bm_biz_mod_mod_name"));
                module.setBiz_mod_mobile_name(row.optString("bm_biz_mod_mobile_name"));
                module.setBiz_mod_pic(row.optString("bm_biz_mod_mod_pic"));
                module.setBiz_mod_tmpl_back(row.optString("bm_biz_mod_tmpl_back"));
                // Without a numeric bm_row_id the module takes its list position, e.g. the third
                // module gets 2.
                module.setRow_id(row.optInt("bm_row_id", i));
                // Any value but "0" counts as active, a missing key or an empty string from a NULL
                // column included.
                module.setActive(!row.optString("bm_active", "1").equals("0"));
                // A module may carry its own structure (used when none is kept for it).
                if (!row.optString("ms_view_type").isEmpty()) {
                    module.setViewType(row.optString("ms_view_type"));
                    module.setLevel(row.optString("ms_level_no", "1"));
                    module.setIncludesStructure(true);
                }
                biz_modules.add(module);
            }
            // Levels are built by bizManager.getLevelFromJson, replacing the list clear just made.
            biz_levels = bizManager.getLevelFromJson(levels);
            for (int i = 0; i < nav_items.length(); i++) {
                JSONObject row = nav_items.getJSONObject(i);
                BizNavigationObject nav = new BizNavigationObject();
                nav.setIndex(row.optString("bnv_index"));
                nav.setName(row.optString("bnv_name"));
                nav.setIconName(row.optString("bnv_icon"));
                nav.setModId(row.optString("bnv_mod_id"));
                nav.setSelector(row.optString("bnv_selector"));
                nav.setViewType(row.optString("bnv_view_type"));
                biz_nav_items.add(nav);
            }
            // Kept by reference; saveFavorite later adds eng_biz_id to these same rows.
            biz_engagement_rows = engagement;
            for (int i = 0; i < engagement.length(); i++) {
                JSONObject row = engagement.getJSONObject(i);
                OneButtonConfigurationData eng = new OneButtonConfigurationData();
                eng.setEngId(row.optString("eng_id"));
                // Rows without their own business id take the business row's.
                eng.setBizId(row.optString("eng_biz_id", biz.optString("biz_id")));
                eng.setTitle(row.optString("eng_title"));
                eng.setText(row.optString("eng_text"));
                eng.setType(row.optString("eng_type"));
                eng.setSymbol(row.optString("eng_symbol"));
                eng.setRegularTitle(row.optString("eng_regular_title"));
                eng.setRegularText(row.optString("eng_regular_text"));
                eng.setRegularSelector(row.optString("eng_regular_selector"));
                eng.setActionSeclector(row.optString("eng_action_selector"));
                eng.setIsPressed(row.optString("eng_is_pressed"));
                eng.setSize(row.optString("eng_size"));
                eng.setEntityType(row.optString("eng_entity_type"));
                eng.setEntityId(row.optString("eng_entity_id"));
                JSONArray params = row.optJSONArray("params");
                for (int p = 0; params != null && p < params.length(); p++) {
                    // Each param object is passed to setParams in turn.
                    eng.setParams(params.getJSONObject(p));
                }
                biz_engagement.add(eng);
            }
            for (int i = 0; i < personal_zone.length(); i++) {
                JSONObject row = personal_zone.getJSONObject(i);
                BizPersonalZoneObject pz = new BizPersonalZoneObject();
                pz.setType(row.optString("pz_type"));
                pz.setLabel(row.optString("pz_label"));
                biz_personal_zone.add(pz);
            }
            biz_actions = actions;
            for (int i = 0; i < fields.length(); i++) {
                JSONObject row = fields.getJSONObject(i);
                BizRegistrationFieldsData field = new BizRegistrationFieldsData();
                field.setF_id(row.optString("f_id"));
                field.setF_label(row.optString("f_label"));
                field.setF_db_name(row.optString("f_db_name"));
                field.setF_req(row.optString("f_req"));
                field.setF_index(row.optString("f_index"));
                field.setF_type(row.optString("f_type"));
                biz_fields.add(field);
            }
            // Set only after every list is built; a JSONException part way through leaves dataFull
            // false, as clear set it.
            dataFull = true;
        }

        /**
         * Calls the String setter named after each key (setBiz_short_name for biz_short_name).
         */
        private static void setStrings(Object target, JSONObject values) {
            // getMethods returns public methods, inherited ones included; only one-argument String
            // setters count, and one that throws is logged while the rest still run.
            for (Method method : target.getClass().getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1
                        || method.getParameterTypes()[0] != String.class) {
                    continue;
                }
                // The key is the setter name after "set" with its first letter lowered:
                // setBiz_short_name maps to biz_short_name, and setTax to tax.
                String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (values.has(key)) {
                    try {
                        method.invoke(target, values.optString(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * A missing and an empty value are treated alike: both give the fallback.
         */
        private static String get(String key, String empty) {
            String value = bizData.optString(key);
            return value.isEmpty() ? empty : value;
        }

        public static void set_dataFull(boolean dataFull) {
            BizProperty.dataFull = dataFull;
        }

        public static void set_must_update(boolean must_update) {
            BizProperty.must_update = must_update;
        }

        public static String get_in_favorites() {
            return in_favorites;
        }

        public static boolean get_is_admin() {
            return is_admin;
        }

        public static void set_is_admin(boolean is_admin) {
            BizProperty.is_admin = is_admin;
        }

        public static void set_is_active(boolean is_active) {
            BizProperty.is_active = is_active;
        }

        public static String get_biz_first_name() {
            return biz_first_name;
        }

        public static void set_biz_first_name(String biz_first_name) {
            BizProperty.biz_first_name = biz_first_name;
        }

        public static String[] get_biz_gallery() {
            return biz_gallery;
        }

        public static void set_biz_gallery(String[] biz_gallery) {
            BizProperty.biz_gallery = biz_gallery;
        }

        public static PTBizLevelData get_selectedProduct() {
            return selectedProduct;
        }

        public static void set_selectedProduct(PTBizLevelData selectedProduct) {
            BizProperty.selectedProduct = selectedProduct;
        }

        public static String get_biz_num_mod() {
            // Falls back to the number of modules loaded when the payload has no count.
            return get("biz_num_mod", String.valueOf(biz_modules.size()));
        }

        public static String get_biz_first_id() {
            return get("biz_first_id", "0");
        }

        public static String get_biz_layout() {
            return get("biz_layout", "1");
        }

        public static String get_biz_mainmenu_view_type() {
            return bizData.optString("biz_mainmenu_view_type");
        }

        public static String get_biz_lang_code() {
            return bizData.optString("biz_lang_code");
        }

        /**
         * The header of the main screens: biz_menu_header, or the business's short name.
         */
        public static String get_biz_menu_header() {
            return get("biz_menu_header", bizData.optString("biz_short_name"));
        }

        public static String get_ess_currency() {
            return bizData.optString("ess_currency");
        }

        public static String get_ess_currency_symbol() {
            return bizData.optString("ess_currency_symbol");
        }

        public static String get_ess_tax() {
            return get("ess_tax", "0");
        }

        public static String get_owner_zooz_merchant_id() {
            return bizData.optString("owner_zooz_merchant_id");
        }

        public static String get_biz_zooz_unique_id() {
            return bizData.optString("biz_zooz_unique_id");
        }

        public static String get_biz_zooz_app_key() {
            return bizData.optString("biz_zooz_app_key");
        }

        public static String get_biz_cal_def_employee() {
            return bizData.optString("biz_cal_def_employee");
        }

        public static String get_biz_cal_def_meeting() {
            return bizData.optString("biz_cal_def_meeting");
        }

        public static boolean isAccept_payments() {
            // Only the text "1" is true; any other value, or none, is false.
            return bizData.optString("accept_payments").equals("1");
        }

        public static boolean isAccept_cash() {
            return bizData.optString("accept_cash").equals("1");
        }

        public static boolean isBiz_has_geo_push() {
            return bizData.optString("biz_has_geo_push").equals("1");
        }

        /**
         * Street and number, town, state and postal code, leaving out the parts that are empty.
         */
        public static String get_biz_full_address() {
            StringBuilder address = new StringBuilder();
            // Street and number are joined first so either alone still makes a part, and nz turns
            // nulls into empty strings. Example: street "Main", number "5", town "", state "CA",
            // postal "" gives "Main 5, CA".
            String street = String.format("%s %s", nz(bizGeneralInfoData.getBiz_addr_street()), nz(bizGeneralInfoData.getBiz_addr_no())).trim();
            for (String part : new String[]{street, nz(bizGeneralInfoData.getBiz_addr_town_id()),
                    nz(bizGeneralInfoData.getBiz_addr_state_id()), nz(bizGeneralInfoData.getBiz_postal_code())}) {
                if (!part.trim().isEmpty()) {
                    address.append(address.length() > 0 ? ", " : "").append(part.trim());
                }
            }
            return address.toString();
        }

        private static String nz(String value) {
            return value == null ? "" : value;
        }

        public static PTBizModData get_biz_module_with_id(String mod_id) {
            for (PTBizModData module : biz_modules) {
                // First matching module in load order, inactive ones included; null when none
                // matches.
                if (module.getBiz_mod_id() != null && module.getBiz_mod_id().equals(mod_id)) {
                    return module;
                }
            }
            return null;
        }

        /**
         * The structure of a module's first level.
         */
        public static BizModStructData get_biz_module_struct_for_modid(String mod_id) {
            // A level-1 or level-less row is returned at once; otherwise the module's first row is
            // kept as a fallback. Example: module 3 with rows at levels 2 then 1 returns the
            // level-1 row; with only level 2 that row; with none, null.
            BizModStructData found = null;
            for (BizModStructData struct : biz_mod_struct) {
                if (struct.getMs_mod_id() != null && struct.getMs_mod_id().equals(mod_id)) {
                    if (struct.getMs_level_no() == null || struct.getMs_level_no().equals("1")) {
                        return struct;
                    }
                    if (found == null) {
                        found = struct;
                    }
                }
            }
            return found;
        }

        /**
         * The active modules, in menu order.
         */
        public static ArrayList<PTBizModData> get_filtered_modules_array() {
            ArrayList<PTBizModData> result = new ArrayList<>();
            for (PTBizModData module : biz_modules) {
                // Keeps load order; the positions in this list are the ones
                // get_filtered_biz_modules and get_biz_modules_position use.
                if (module.isActive()) {
                    result.add(module);
                }
            }
            return result;
        }

        /**
         * The active modules keyed by their menu position ("0", "1", ...).
         */
        public static HashMap<String, PTBizModData> get_filtered_biz_modules() {
            HashMap<String, PTBizModData> result = new HashMap<>();
            ArrayList<PTBizModData> list = get_filtered_modules_array();
            for (int i = 0; i < list.size(); i++) {
                // Keys are positions as text: three active modules give "0", "1", "2".
                result.put(String.valueOf(i), list.get(i));
            }
            return result;
        }

        /**
         * The menu position of a module; -1 when the business does not have it.
         */
        public static int get_biz_modules_position(String mod_id) {
            ArrayList<PTBizModData> list = get_filtered_modules_array();
            for (int i = 0; i < list.size(); i++) {
                // mod_id must not be null; inactive modules are never found, since only the
                // filtered list is searched.
                if (mod_id.equals(list.get(i).getBiz_mod_id())) {
                    return i;
                }
            }
            return -1;
        }

        public static ArrayList<BizNavigationObject> getNavigationItemsArray() {
            // Returns the shared list itself; a later fill replaces it, so a list held from before
            // shows the earlier business. The getters below work the same way.
            return biz_nav_items;
        }

        public static ArrayList<OneButtonConfigurationData> getEngagementDataArray() {
            return biz_engagement;
        }

        public static ArrayList<BizPersonalZoneObject> get_biz_personal_zone() {
            return biz_personal_zone;
        }

        public static ArrayList<BizRegistrationFieldsData> get_biz_fields() {
            return biz_fields;
        }

        /**
         * The business functions whose ba_index is one of params, keyed "0".."n-1" in order, each as
         * {fu_id, fu_label, fu_icon, fuselector, fu_info, fu_bool1..fu_bool4}.
         */
        public static HashMap<String, Object> get_tabbar(ArrayList<String> params, Activity activity) {
            HashMap<String, Object> result = new HashMap<>();
            // Actions keep their stored order, and the key is the count of matches so far, so keys
            // have no gaps. Example: ba_index 1, 5, 2 with params ["1","2"] give keys "0" and "1".
            for (int i = 0; i < biz_actions.length(); i++) {
                JSONObject action = biz_actions.optJSONObject(i);
                if (action == null || !params.contains(action.optString("ba_index"))) {
                    continue;
                }
                try {
                    JSONObject function = new JSONObject();
                    function.put("fu_id", action.optString("ba_id"));
                    function.put("fu_label", action.optString("ba_label"));
                    function.put("fu_icon", action.optString("ba_icon"));
                    function.put("fuselector", action.optString("ba_function"));
                    function.put("fu_info", action.optString("ba_info"));
                    // Missing flags default to "0".
                    function.put("fu_bool1", action.optString("ba_bool1", "0"));
                    function.put("fu_bool2", action.optString("ba_bool2", "0"));
                    function.put("fu_bool3", action.optString("ba_bool3", "0"));
                    function.put("fu_bool4", action.optString("ba_bool4", "0"));
                    result.put(String.valueOf(result.size()), function);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * The levels kept for a module, level and parent (parent "-1": any), in index order.
         */
        public static ArrayList<PTBizLevelData> get_biz_levelsWithParams(String mod_id, String level_no, String parent) {
            // element_id 0 applies no element filter.
            return get_biz_levelsWithParams(mod_id, level_no, parent, 0);
        }

        /**
         * As above, only the rows of one element (md_element) when element_id is above 0.
         */
        public static ArrayList<PTBizLevelData> get_biz_levelsWithParams(String mod_id, String level_no, String parent, int element_id) {
            ArrayList<PTBizLevelData> result = new ArrayList<>();
            // Ids arrive as text and are parsed; blank, null or non-numeric text becomes 0 and so
            // matches levels numbered 0.
            int mod = toInt(mod_id), level = toInt(level_no), par = toInt(parent);
            for (PTBizLevelData data : biz_levels) {
                // A parent of -1 matches any parent.
                if (data.getLd_mod_id() == mod && data.getLd_level_no() == level && (par == -1 || data.getLd_parent() == par)
                        && (element_id <= 0 || data.getLd_element_id() == element_id)) {
                    result.add(data);
                }
            }
            // Sorted by ld_index ascending; Collections.sort is stable, so equal indexes keep load
            // order.
            Collections.sort(result, new Comparator<PTBizLevelData>() {
                @Override
                public int compare(PTBizLevelData a, PTBizLevelData b) {
                    return a.getLd_index() - b.getLd_index();
                }
            });
            return result;
        }

        /**
         * Keeps levels that were read from the server (appApi.get_levels), replacing the ones kept
         * for the module, level and parent asked (parent -1: any) and for each row's own.
         */
        public static void set_biz_levels(ArrayList<PTBizLevelData> levels, String mod_id, String level_no, String parent) {
            // Drops the kept rows for the asked module, level and parent; removeAll matches by
            // equals, and the list holds the same objects.
            biz_levels.removeAll(get_biz_levelsWithParams(mod_id, level_no, parent));
            // Then drops kept rows matching any new row's module, level and parent, so groups the
            // new rows bring are replaced whole. Example: new rows under parents 4 and 9 remove
            // the old rows under 4 and 9 before the add.
            for (PTBizLevelData data : levels) {
                Iterator<PTBizLevelData> it = biz_levels.iterator();
                while (it.hasNext()) {
                    PTBizLevelData old = it.next();
                    if (old.getLd_mod_id() == data.getLd_mod_id() && old.getLd_level_no() == data.getLd_level_no()
                            && old.getLd_parent() == data.getLd_parent()) {
                        it.remove();
                    }
                }
            }
            biz_levels.addAll(levels);
        }

        /**
         * Any failure, null included, gives 0.
         */
        private static int toInt(String value) {
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * The customer's benefits kept for the open business (tbl_benefits).
         */
        public static ArrayList<PTBenefitObject> get_benefits() {
            ArrayList<PTBenefitObject> result = new ArrayList<>();
            // Newest first by bn_date as SQLite orders the stored values.
            Cursor cur = new dbUtils(null).dbGetRows("SELECT * FROM tbl_benefits WHERE bn_biz_id=? ORDER BY bn_date DESC",
                    String.valueOf(bizGeneralInfoData.getBiz_id()));
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    PTBenefitObject benefit = new PTBenefitObject();
                    // bn_id is read as a number, unlike the other columns.
                    benefit.setBenefitID(cur.getInt(cur.getColumnIndex("bn_id")));
                    benefit.setType(text(cur, "bn_type"));
                    benefit.setDate(text(cur, "bn_date"));
                    result.add(benefit);
                } while (cur.moveToNext());
            }
            cur.close();
            return result;
        }

        /**
         * The customer's orders kept for the open business (tbl_orders), newest first; ord_id ""
         * gives all of them.
         */
        public static ArrayList<PTOrderObject> get_orders(String ord_id) {
            ArrayList<PTOrderObject> list = new ArrayList<>();
            String biz = String.valueOf(bizGeneralInfoData.getBiz_id());
            // An empty ord_id lists every order of the open business; any other value is matched
            // against ord_server_id. ord_id must not be null.
            Cursor cur = ord_id.equals("")
                    ? new dbUtils(null).dbGetRows("select * from tbl_orders where ord_biz_id=? order by ord_date desc", biz)
                    : new dbUtils(null).dbGetRows("select * from tbl_orders where ord_biz_id=? and ord_server_id=? order by ord_date desc", biz, ord_id);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    PTOrderObject order = new PTOrderObject();
                    order.setOrderID(text(cur, "ord_id"));
                    order.setOrderServerID(text(cur, "ord_server_id"));
                    order.setOrderDate(text(cur, "ord_date"));
                    order.setSubTotal(text(cur, "ord_sub_total"));
                    order.setVat(text(cur, "ord_vat"));
                    order.setTotal(text(cur, "ord_total"));
                    order.setOrderStatus(text(cur, "ord_status"));
                    order.setLastStatusDate(text(cur, "ord_status_date"));
                    order.setPaymentMethodType(text(cur, "ord_paymentMethodType"));
                    order.setPaymentMethodLast4Digits(text(cur, "ord_paymentMethodLast4Digits"));
                    order.setPaymentStatus(text(cur, "ord_paymentStatus"));
                    order.setShipName(text(cur, "ord_sip_name"));
                    order.setShipCountry(text(cur, "ord_sip_country"));
                    order.setShipState(text(cur, "ord_sip_state"));
                    order.setShipCity(text(cur, "ord_sip_city"));
                    order.setShipAddress1(text(cur, "ord_sip_address1"));
                    order.setShipAddress2(text(cur, "ord_sip_address2"));
                    order.setShipZip(text(cur, "ord_sip_zip"));
                    order.setShipPhone(text(cur, "ord_sip_phone"));
                    order.setComments(text(cur, "ord_comments"));
                    order.setShippingTypeID(text(cur, "ord_ShippingTypeID"));
                    order.setShippingTypeName(text(cur, "ord_ShippingTypeName"));
                    order.setShippingTypeDays(text(cur, "ord_ShippingTypeDays"));
                    order.setOrderLongID(text(cur, "ord_long_id"));
                    order.setOrderStatusName(text(cur, "ord_status_name"));
                    order.setCurrency(text(cur, "ord_currency"));
                    // Products are kept as JSON text and parsed into maps of the listed keys,
                    // missing keys becoming empty strings.
                    order.setProductsAsString(text(cur, "ord_products"));
                    ArrayList<HashMap<String, String>> products = new ArrayList<>();
                    try {
                        JSONArray items = new JSONArray(order.getProductsAsString());
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("tri_name", item.optString("tri_name"));
                            map.put("tri_quantity", item.optString("tri_quantity"));
                            map.put("tri_price", item.optString("tri_price"));
                            map.put("tri_variation_values", item.optString("tri_variation_values"));
                            map.put("md_icon", item.optString("md_icon"));
                            products.add(map);
                        }
                    } catch (JSONException e) {
                        // Text that is not a JSON array is logged, and the order keeps whatever
                        // products were parsed before the failure, possibly none.
                        e.printStackTrace();
                    }
                    order.setProducts(products);
                    // Every row read here is marked as an order.
                    order.setOrderType("order");
                    list.add(order);
                } while (cur.moveToNext());
            }
            cur.close();
            return list;
        }
    }
}
