/*
 * Static helpers that turn server JSON into the app's model objects: market settings, business
 * apps, deals, categories with their sub-categories, reviews and notifications. One more helper
 * builds favorite apps from the local database instead. The list parsers walk a JSONArray, build
 * one object per element and catch errors per element, so one bad element is dropped and the rest
 * still load. getAppsArray hands each element to getAppInfoFromJson, and getCategories hands each
 * nested array to getSubCategories. getMarketFromJson also writes the accent color into the
 * session, and getFavoritesArray reads the language and base URL from it.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTNotificationObject;
import com.biz.dataManagement.Review;
import com.global.TalnonorApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketManager{
    /**
     * Reads all four keys with getString and no has() check, inside one try. A missing key throws,
     * and the setters after it are skipped. The session write is skipped too. The object is still
     * returned with only the earlier fields set.
     */
    public static MarketObject getMarketFromJson(JSONObject inputJson){
        MarketObject objectResult=new MarketObject();
        try{
            objectResult.setTitle(inputJson.getString("title"));
            objectResult.setTextColor(inputJson.getString("text_color"));
            objectResult.setAccentColor(inputJson.getString("accent_color"));
            // Only the exact string "1" counts as active, so "0", "true" or "" all give false.
            objectResult.setActive(inputJson.getString("active").equals("1"));
            // This runs only after every setter above succeeded, so a partly parsed market leaves
            // the previous session color in place.
            appHelpers.setSession("appManagerColor",inputJson.getString("accent_color"));
        }catch(Exception e){e.printStackTrace();}
        return objectResult;
    }

    /**
     * An element that is not a JSON object makes getJSONObject throw, and that element is skipped.
     * The result can therefore be shorter than the input. getAppInfoFromJson catches its own
     * errors, so each element that is an object yields an entry.
     */
    public static ArrayList<MarketBizObject> getAppsArray(JSONArray inputArray){
        ArrayList<MarketBizObject> result=new ArrayList();
        for (int i=0; i< inputArray.length(); i++){
            try{
                JSONObject jsonItem = inputArray.getJSONObject(i);
                MarketBizObject oneItem=getAppInfoFromJson(jsonItem);
                result.add(oneItem);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Every key is optional and copied as a string only when present, so fields the server omits
     * stay at MarketDealObject's defaults. A JSONException on one element drops only that deal.
     */
    public static ArrayList<MarketDealObject> getDealsArray(JSONArray inputArray){
        ArrayList<MarketDealObject> result=new ArrayList();
        for (int i=0; i<inputArray.length(); i++){
            try{
                JSONObject jsonItem=inputArray.getJSONObject(i);
                MarketDealObject oneItem=new MarketDealObject();
                if(jsonItem.has("biz_id")){oneItem.setBiz_id(jsonItem.getString("biz_id"));}
                if(jsonItem.has("biz_short_name")){oneItem.setBiz_short_name(jsonItem.getString("biz_short_name"));}
                if(jsonItem.has("biz_icon")){oneItem.setBiz_icon(jsonItem.getString("biz_icon"));}
                if(jsonItem.has("sub_cat_id")){oneItem.setSub_cat_id(jsonItem.getString("sub_cat_id"));}
                if(jsonItem.has("sub_cat_name")){oneItem.setSub_cat_name(jsonItem.getString("sub_cat_name"));}
                if(jsonItem.has("dealType")){oneItem.setDealType(jsonItem.getString("dealType"));}
                if(jsonItem.has("dealId")){oneItem.setDealId(jsonItem.getString("dealId"));}
                if(jsonItem.has("dealTitle")){oneItem.setDealTitle(jsonItem.getString("dealTitle"));}
                if(jsonItem.has("dealImage")){oneItem.setDealImage(jsonItem.getString("dealImage"));}
                if(jsonItem.has("programType")){oneItem.setProgramType(jsonItem.getString("programType"));}
                if(jsonItem.has("dealDiscountType")){oneItem.setDealDiscountType(jsonItem.getString("dealDiscountType"));}
                if(jsonItem.has("biz_first_id")){oneItem.setBiz_first_id(jsonItem.getString("biz_first_id"));}
                if(jsonItem.has("ms_view_type")){oneItem.setMs_view_type(jsonItem.getString("ms_view_type"));}
                if(jsonItem.has("biz_layout")){oneItem.setBiz_layout(jsonItem.getString("biz_layout"));}
                if(jsonItem.has("deal_view")){oneItem.setDeal_view(jsonItem.getString("deal_view"));}
                if(jsonItem.has("mod_id")){oneItem.setMod_id(jsonItem.getString("mod_id"));}

                result.add(oneItem);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * cat_id arrives as a string and is converted with Integer.parseInt. A non-numeric value such
     * as "7a" throws NumberFormatException, which this JSONException catch does not handle, so the
     * exception leaves the method.
     */
    public static ArrayList<CategoryObject> getCategories(JSONArray input){
        ArrayList<CategoryObject> result=new ArrayList<>();
        for (int i=0; i< input.length(); i++){
            try{
                JSONObject item=input.getJSONObject(i);
                CategoryObject catItem=new CategoryObject();
                if(item.has("cat_id")){catItem.setId(Integer.parseInt(item.getString("cat_id")));}
                if(item.has("cat_name")){catItem.setName(item.getString("cat_name"));}
                // Sub-categories reuse CategoryObject and are parsed by getSubCategories, which
                // yields only a level of id and name.
                if(item.has("sub_categories")){catItem.setSubCategories(getSubCategories(item.getJSONArray("sub_categories")));}
                result.add(catItem);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same shape as getCategories but keyed by sub_id and sub_name, with no further nesting. A
     * non-numeric sub_id throws past the JSONException catch in the same way.
     */
    public static ArrayList<CategoryObject> getSubCategories(JSONArray input){
        ArrayList<CategoryObject> result=new ArrayList<>();
        for (int i=0; i< input.length(); i++){
            try{
                JSONObject item=input.getJSONObject(i);
                CategoryObject catItem=new CategoryObject();
                if(item.has("sub_id")){catItem.setId(Integer.parseInt(item.getString("sub_id")));}
                if(item.has("sub_name")){catItem.setName(item.getString("sub_name"));}
                result.add(catItem);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Each key is optional, but all reads share one try. The first exception stops the rest of the
     * fields, and a partly filled object is still returned, never null. Arrays such as features,
     * rates and reviews are stored as raw JSONArray values for the caller to interpret.
     */
    public static MarketBizObject getAppInfoFromJson(JSONObject inputJson){
        MarketBizObject oneApp=new MarketBizObject();
        try{
            if(inputJson.has("biz_id")) oneApp.setBiz_id(inputJson.getString("biz_id"));
            if(inputJson.has("biz_short_name")) oneApp.setBiz_short_name(inputJson.getString("biz_short_name"));
            if(inputJson.has("biz_icon")) oneApp.setBiz_icon(inputJson.getString("biz_icon"));
            if(inputJson.has("sub_cat_id")) oneApp.setSub_cat_id(inputJson.getString("sub_cat_id"));
            if(inputJson.has("sub_cat_name")) oneApp.setSub_cat_name(inputJson.getString("sub_cat_name"));
            // Both total_ratings and rank feed setRank. Rank is read second, so it wins when both
            // are present: total_ratings "40" with rank "4.5" leaves rank "4.5".
            if(inputJson.has("total_ratings")) oneApp.setRank(inputJson.getString("total_ratings"));
            if(inputJson.has("rank")) oneApp.setRank(inputJson.getString("rank"));
            if(inputJson.has("user_rating")) oneApp.setUser_rating(inputJson.getString("user_rating"));
            // The market_image key is stored as the object's background.
            if(inputJson.has("market_image")) oneApp.setBackground(inputJson.getString("market_image"));
            if(inputJson.has("biz_first_id")) oneApp.setBiz_first_id(inputJson.getString("biz_first_id"));
            if(inputJson.has("ms_view_type")) oneApp.setMs_view_type(inputJson.getString("ms_view_type"));
            if(inputJson.has("biz_layout")) oneApp.setBiz_layout(inputJson.getString("biz_layout"));
            // The coordinates stay strings under the keys "long" and "lati", and no numeric
            // parsing happens here.
            if(inputJson.has("long")) oneApp.setLongitude(inputJson.getString("long"));
            if(inputJson.has("lati")) oneApp.setLatitude(inputJson.getString("lati"));
            if(inputJson.has("call")) oneApp.setCall(inputJson.getString("call"));
            if(inputJson.has("sms")) oneApp.setSms(inputJson.getString("sms"));
            if(inputJson.has("email")) oneApp.setEmail(inputJson.getString("email"));
            if(inputJson.has("street")) oneApp.setStreet(inputJson.getString("street"));
            if(inputJson.has("house_number")) oneApp.setHouse_number(inputJson.getString("house_number"));
            if(inputJson.has("city")) oneApp.setCity(inputJson.getString("city"));
            if(inputJson.has("address")) oneApp.setAddress(inputJson.getString("address"));
            if(inputJson.has("app_description")) oneApp.setApp_description(inputJson.getString("app_description"));
            if(inputJson.has("features")) oneApp.setFeatures(inputJson.getJSONArray("features"));
            if(inputJson.has("rates")) oneApp.setRateArray(inputJson.getJSONArray("rates"));
            if(inputJson.has("reviews")) oneApp.setReviews(inputJson.getJSONArray("reviews"));
            if(inputJson.has("my_reviews")) oneApp.setMy_reviews(inputJson.getJSONArray("my_reviews"));
        }catch(Exception e){e.printStackTrace();}
        return oneApp;
    }

    /**
     * Each present key is copied as a string. An element that fails to parse is left out of the
     * list, while its neighbours are kept.
     */
    public static ArrayList<Review> getReviewsArray(JSONArray inputArray){
        ArrayList<Review> res=new ArrayList();
        for (int i=0; i<inputArray.length(); i++){
            try{
                JSONObject jsonItem=inputArray.getJSONObject(i);
                Review oneReview=new Review();
                if(jsonItem.has("rate_id")){oneReview.setRate_id(jsonItem.getString("rate_id"));}
                if(jsonItem.has("rate_nickname")){oneReview.setRate_nickname(jsonItem.getString("rate_nickname"));}
                if(jsonItem.has("rate_date_time")){oneReview.setRate_date_time(jsonItem.getString("rate_date_time"));}
                if(jsonItem.has("rate_score")){oneReview.setRate_score(jsonItem.getString("rate_score"));}
                if(jsonItem.has("rate_review_text")){oneReview.setRate_review_text(jsonItem.getString("rate_review_text"));}
                if(jsonItem.has("usr_image")){oneReview.setUsr_image(jsonItem.getString("usr_image"));}
                res.add(oneReview);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * biz_id and push_id are read with getInt, which accepts a number or a numeric string. A
     * non-numeric value throws JSONException, and the whole notification is dropped.
     */
    public static ArrayList<PTNotificationObject> getNotificationArray(JSONArray input){
        ArrayList<PTNotificationObject> todoItems=new ArrayList<>();
        for (int i=0; i< input.length(); i++){
            try{
                JSONObject jsonItem=input.getJSONObject(i);
                PTNotificationObject oneItem= new PTNotificationObject();
                if(jsonItem.has("biz_id")){oneItem.setPushBizId(jsonItem.getInt("biz_id"));}
                if(jsonItem.has("biz_layout")){oneItem.setPushBizLayout(jsonItem.getString("biz_layout"));}
                if(jsonItem.has("biz_view")){oneItem.setPushBizView(jsonItem.getString("biz_view"));}
                if(jsonItem.has("biz_icon")){oneItem.setPushBizIcon(jsonItem.getString("biz_icon"));}
                if(jsonItem.has("biz_short_name")){oneItem.setPushBizName(jsonItem.getString("biz_short_name"));}
                if(jsonItem.has("sub_cat_name")){oneItem.setPushBizSubCategory(jsonItem.getString("sub_cat_name"));}
                if(jsonItem.has("push_id")){oneItem.setPushId(jsonItem.getInt("push_id"));}
                if(jsonItem.has("push_message")){oneItem.setMessage(jsonItem.getString("push_message"));}
                if(jsonItem.has("push_open_time")){oneItem.setOpenTime(jsonItem.getString("push_open_time"));}
                if(jsonItem.has("push_sent_time")){oneItem.setSendTime(jsonItem.getString("push_sent_time"));}
                if(jsonItem.has("push_header")){oneItem.setHeader(jsonItem.getString("push_header"));}
                // The server flag is a string, and only "1" maps to true.
                if(jsonItem.has("push_in_server")){oneItem.setPushInServer(jsonItem.getString("push_in_server").equals("1"));}
                if(jsonItem.has("push_type")){oneItem.setType(jsonItem.getString("push_type"));}
                if(jsonItem.has("push_external_id")){oneItem.setExternal_id(jsonItem.getString("push_external_id"));}
                if(jsonItem.has("push_level")){oneItem.setLevel(jsonItem.getString("push_level"));}
                if(jsonItem.has("push_mod_id")){oneItem.setMod_id(jsonItem.getString("push_mod_id"));}
                if(jsonItem.has("push_view_android")){oneItem.setOpen_view(jsonItem.getString("push_view_android"));}

                todoItems.add(oneItem);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return todoItems;
    }

    /**
     * Builds the list from every row of tbl_favorites through dbUtils on the application context
     * rather than from JSON. Each row also triggers one lookup for the category name in the
     * current session language.
     */
    public static ArrayList<MarketBizObject> getFavoritesArray(){
        dbUtils db=new dbUtils(TalnonorApplication.getAppContext());
        ArrayList<MarketBizObject> result=new ArrayList<>();
        Cursor favs=db.dbGetRows("SELECT * FROM tbl_favorites");

        // The count check comes before moveToFirst because the do-while would otherwise read a row
        // from an empty cursor.
        if(favs.getCount()>0){
            favs.moveToFirst();
            do{
                MarketBizObject favItem=new MarketBizObject();
                // The column name is chosen by language. With session lang "en" the query reads
                // cat_name_en for the row's biz_category_id.
                String cat_name = db.dbGetString(String.format("select cat_name_%s from tbl_category where cat_id=%s",appHelpers.getSession("lang",TalnonorApplication.getAppContext()),favs.getString(favs.getColumnIndex("biz_category_id"))));

                favItem.setBiz_id(favs.getString(favs.getColumnIndex("biz_id")));
                favItem.setBiz_short_name(favs.getString(favs.getColumnIndex("biz_short_name")));
                // The icon URL is built as the session talnonorUrl plus "/icon/" plus the stored
                // file name. It is passed to returnImageURL together with the bare file name.
                favItem.setBiz_icon(appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()),favs.getString(favs.getColumnIndex("biz_icon"))),favs.getString(favs.getColumnIndex("biz_icon"))));
                // The row's biz_category_id is stored as the sub-category id, and the name looked
                // up above is paired with it.
                favItem.setSub_cat_id(favs.getString(favs.getColumnIndex("biz_category_id")));
                favItem.setSub_cat_name(cat_name);
                favItem.setBiz_first_id(favs.getString(favs.getColumnIndex("biz_first_id")));
                favItem.setMs_view_type(favs.getString(favs.getColumnIndex("biz_mainmenu_view_type")));
                favItem.setBiz_layout(favs.getString(favs.getColumnIndex("biz_layout")));
                result.add(favItem);
            }while(favs.moveToNext());
        }
        // The cursor is closed after the loop and also when it had no rows.
        favs.close();
        return result;
    }
}
