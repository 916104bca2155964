/*
 * Loads a business's initial settings from the server into session values and converts
 * module-level JSON into PTBizLevelData lists. setBizData makes the request and stores the fields
 * itself. getBizData instead starts an apiClass task with request code 72, whose result comes back
 * through getJSON, and getJSON stores the same six fields. The three getLevelFromJson overloads
 * default addFirst to false and elementId to 0, and the last one does all the parsing.
 */
package com.models;

import com.biz.dataManagement.PTBizLevelData;
import com.global.TalnonorApplication;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnJsonComplete so getBizData can hand this instance to apiClass as its callback.
 */
public class bizManager implements apiClass.OnJsonComplete {

    /**
     * Acts only when online and bizId is greater than 2; otherwise nothing happens. The six fields
     * are saved in order, so a missing key throws midway. The fields before it stay saved, and
     * biz_partial_data, the whole raw response, is skipped; it is stored only when every field was
     * found.
     */
    public static void setBizData(int bizId){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())&&bizId>2){
            apiClass apiClass = new apiClass(TalnonorApplication.getAppContext());
            // getServerData returns the response text directly; a null result stores nothing.
            String jsonResult = apiClass.getServerData("user_api","initialBizCall",String.format("bizid=%s",bizId));
            if(jsonResult!=null){
                try {
                    JSONObject jo = new JSONObject(jsonResult);
                    appHelpers.setSession("biz_x",jo.getString("biz_x"));
                    appHelpers.setSession("customer_server_id",jo.getString("server_customer_id"));
                    appHelpers.setSession("biz_theme",jo.getString("biz_theme"));
                    appHelpers.setSession("biz_theme_live_background",jo.getString("biz_theme_live_background"));
                    appHelpers.setSession("biz_theme_live_magic",jo.getString("biz_theme_live_magic"));
                    appHelpers.setSession("points_balance",jo.getString("points_balance"));
                    appHelpers.setSession("biz_partial_data", jsonResult);

                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the request and returns; the response arrives later in getJSON under code 72, which
     * must match the code given here. The URL is built from the base URL in the session. Unlike
     * setBizData, there is no bizId > 2 check and biz_partial_data is not saved.
     */
    void getBizData(String bizId){
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())){
            apiClass apiClass = new apiClass(72, this, TalnonorApplication.getAppContext());
            // The task gets the full URL first and the bare bizId second.
            apiClass.execute(new String[]{String.format("%s/api/user_api.php?action=initialBizCall&bizid=%s",
                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()),bizId),bizId});
        }
    }

    /**
     * Keeps every item and adds no blank first entry.
     */
    public  static ArrayList<PTBizLevelData> getLevelFromJson(JSONArray jaString) {
        return getLevelFromJson(jaString,false);
    }

    public static ArrayList<PTBizLevelData> getLevelFromJson(JSONArray jaString, boolean addFirst) {
        return getLevelFromJson(jaString,addFirst,0);
    }

    /**
     * Builds one PTBizLevelData per element. With addFirst, a blank PTBizLevelData sits at index
     * 0. A positive elementId keeps only items whose md_element equals it and drops items without
     * md_element; 0 or below keeps all. A JSONException ends the loop and returns what was built
     * so far.
     */
    public static ArrayList<PTBizLevelData> getLevelFromJson(JSONArray jaString, boolean addFirst, int elementId) {
        ArrayList<PTBizLevelData> levelData = new ArrayList<PTBizLevelData>();
        if(addFirst){
            levelData.add(new PTBizLevelData());
        }
        try {
            JSONObject JOsingleItem;
            for (int i = 0; i < jaString.length(); i++) {
                JOsingleItem = jaString.getJSONObject(i);
                PTBizLevelData biz_level_data = new PTBizLevelData();
                // These numeric fields are read as text and converted, so "12" becomes 12. Text
                // that is not an integer makes Integer.parseInt throw NumberFormatException, which
                // is not caught here and reaches the caller.
                biz_level_data.setLd_row_id(Integer.parseInt(JOsingleItem.getString("md_row_id")));
                biz_level_data.setLd_biz_id(Integer.parseInt(JOsingleItem.getString("md_biz_id")));
                biz_level_data.setLd_mod_id(Integer.parseInt(JOsingleItem.getString("md_mod_id")));
                biz_level_data.setLd_level_no(Integer.parseInt(JOsingleItem.getString("md_level_no")));
                biz_level_data.setLd_parent(Integer.parseInt(JOsingleItem.getString("md_parent")));
                biz_level_data.setLd_index(Integer.parseInt(JOsingleItem.getString("md_index")));
                biz_level_data.setLd_icon(JOsingleItem.getString("md_icon"));
                biz_level_data.setLd_header(JOsingleItem.getString("md_head"));
                biz_level_data.setLd_desc(JOsingleItem.getString("md_desc"));
                biz_level_data.setLd_location(JOsingleItem.getString("md_loc"));
                biz_level_data.setLd_date(JOsingleItem.getString("md_date"));
                // unescape backslash-escaped quotes coming from the server
                biz_level_data.setLd_big_info(JOsingleItem.getString("md_info").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

                // Optional text fields get the same unescaping, so Joe\'s becomes Joe's; an absent
                // key leaves the field at its default.
                if(JOsingleItem.has("md_info1")){
                    biz_level_data.setLd_big_info1(JOsingleItem.getString("md_info1").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                }
                if(JOsingleItem.has("md_info2")){
                    biz_level_data.setLd_big_info2(JOsingleItem.getString("md_info2").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                }
                if(JOsingleItem.has("md_info3")){
                    biz_level_data.setLd_big_info3(JOsingleItem.getString("md_info3").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                }
                if(JOsingleItem.has("md_info4")){
                    biz_level_data.setLd_big_info4(JOsingleItem.getString("md_info4").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                }
                if(JOsingleItem.has("md_info5")){
                    biz_level_data.setLd_big_info5(JOsingleItem.getString("md_info5").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                }
                if(JOsingleItem.has("md_country")){
                    biz_level_data.setLd_country(JOsingleItem.getString("md_country").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                }



                biz_level_data.setLd_score(JOsingleItem.getString("md_score"));
                biz_level_data.setLd_price(JOsingleItem.getString("md_price"));
                // cnt is required like the md_ fields and fills the child count.
                biz_level_data.setLd_childCount(Integer.parseInt(JOsingleItem.getString("cnt")));
                biz_level_data.setLd_nextViewType(JOsingleItem.getString("md_next_view"));
                biz_level_data.setLd_type(JOsingleItem.getString("md_type"));
                // The cast requires biz_level_img to be a JSON object; an array or a string there
                // throws ClassCastException.
                biz_level_data.setLd_sub_images((JSONObject) JOsingleItem.get("biz_level_img"));
                biz_level_data.setBool1(Integer.parseInt(JOsingleItem.getString("md_bool1")));
                biz_level_data.setBool2(Integer.parseInt(JOsingleItem.getString("md_bool2")));
                // md_icon is read a second time, so the icon and first-image fields hold the same
                // value.
                biz_level_data.setMd_first_img(JOsingleItem.getString("md_icon"));
                biz_level_data.setMd_link(JOsingleItem.getString("md_link"));

                if(JOsingleItem.has("md_element")){
                    biz_level_data.setLd_element_id(JOsingleItem.getInt("md_element"));
                }
                if(JOsingleItem.has("md_visible_element")){
                    biz_level_data.setVisible(JOsingleItem.getString("md_visible_element").equals("1"));
                }
                if(JOsingleItem.has("md_content")){
                    biz_level_data.setMd_content(JOsingleItem.getInt("md_content"));
                }
                if(JOsingleItem.has("md_photos")){
                    biz_level_data.setMd_photos(JOsingleItem.getInt("md_photos"));
                }
                if(JOsingleItem.has("md_albums")){
                    biz_level_data.setMd_albums(JOsingleItem.getInt("md_albums"));
                }
                if(JOsingleItem.has("md_folders")){
                    biz_level_data.setMd_folders(JOsingleItem.getInt("md_folders"));
                }

                if(JOsingleItem.has("md_videos")){
                    biz_level_data.setMd_videos(JOsingleItem.getInt("md_videos"));
                }

                if(JOsingleItem.has("currency")){
                    biz_level_data.setLd_currency(JOsingleItem.getString("currency"));
                }

                if(JOsingleItem.has("md_external_type")){
                    biz_level_data.setExternal_type(JOsingleItem.getString("md_external_type"));
                }
                if(JOsingleItem.has("md_external_id")){
                    biz_level_data.setExternal_id(JOsingleItem.getInt("md_external_id"));
                }

                if(JOsingleItem.has("md_external_sub_id")){
                    biz_level_data.setExternal_sub_id(JOsingleItem.getInt("md_external_sub_id"));
                }

                if(JOsingleItem.has("md_int1")){
                    biz_level_data.setLd_int1(JOsingleItem.getInt("md_int1"));
                }
                if(JOsingleItem.has("md_int2")){
                    biz_level_data.setLd_int2(JOsingleItem.getInt("md_int2"));
                }
                if(JOsingleItem.has("md_int3")){
                    biz_level_data.setLd_int3(JOsingleItem.getInt("md_int3"));
                }
                if(JOsingleItem.has("md_original_price")){
                    biz_level_data.setLd_old_price(JOsingleItem.getString("md_original_price"));
                }

                // Filtering happens after the item is fully parsed, so an unusable item stops the
                // loop even if it would be dropped. With elementId 5, an item with md_element 5 is
                // kept, and one with 3 or with no md_element is dropped.
                if(elementId>0){
                    if(JOsingleItem.has("md_element")){
                        if(JOsingleItem.getInt("md_element")==elementId){
                            levelData.add(biz_level_data);
                        }
                    }
                }else{
                    levelData.add(biz_level_data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return levelData;
    }

    /**
     * Only code 72, from getBizData, is handled; other codes are ignored. A missing key stops
     * storing at that field, and unlike setBizData the raw response is not saved as
     * biz_partial_data.
     */
    @Override
    public void getJSON(int Code, String output) {

        JSONObject jo = null;
        if(Code==72){
            try {
                jo = new JSONObject(output);
                appHelpers.setSession("biz_x",jo.getString("biz_x"));
                appHelpers.setSession("customer_server_id",jo.getString("server_customer_id"));
                appHelpers.setSession("biz_theme",jo.getString("biz_theme"));
                appHelpers.setSession("biz_theme_live_background",jo.getString("biz_theme_live_background"));
                appHelpers.setSession("biz_theme_live_magic",jo.getString("biz_theme_live_magic"));
                appHelpers.setSession("points_balance",jo.getString("points_balance"));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
