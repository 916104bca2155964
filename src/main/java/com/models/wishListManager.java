/*
 * Keeps the local tbl_wish_list table and the server wish list in step, keyed by business, module
 * and row ids. Writes go to the local database first and return at once; when online, a background
 * thread then sends the same change to the user_api setWishList action with status 1 or 0. After
 * an add, the server's reply row is written again through insertSingleWishListToDb, which fills
 * title, image and label, and fillDataWishList applies the same insert to a whole array. Reads
 * come only from the local table.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.WishListObject;
import com.global.TalnonorApplication;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wishListManager implements apiClass.OnJsonComplete {

    public static boolean isInWishList(String biz_id,int mod_id,int row_id){
        dbUtils dbutils=new dbUtils(TalnonorApplication.getAppContext());
        // Counts matching rows, so any count of one or more means the item is listed.
        int c= dbutils.dbGetInt(String.format("select count(wl_biz_id) from tbl_wish_list where wl_biz_id=%s AND wl_mod_id=%s AND wl_row_id=%s",
                biz_id,String.valueOf(mod_id),String.valueOf(row_id)));
        return c > 0;
    }

    public static void setWishList(final String biz_id,final int mod_id,final int row_id,final int level){
        dbUtils dbutils=new dbUtils(TalnonorApplication.getAppContext());
        // Stores only the ids, so title, image and label stay empty until the server reply is
        // written; offline, the row keeps only the ids and nothing here sends the change later.
        dbutils.dbExecuteSQL(String.format("insert into tbl_wish_list (wl_biz_id,wl_mod_id,wl_row_id,wl_level_id) values (%s,%s,%s,%s)",
                biz_id,String.valueOf(mod_id),String.valueOf(row_id),String.valueOf(level)));
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    apiClass apiclass = new apiClass(TalnonorApplication.getAppContext());
                    String data = String.format("bizid=%s&mod_id=%s&row_id=%s&level=%s&status=1",
                            biz_id, String.valueOf(mod_id), String.valueOf(row_id),String.valueOf(level));
                    // Runs off the calling thread; a reply that is not a JSON object is logged and
                    // the local row stays as first inserted.
                    String ret = apiclass.getServerData("user_api", "setWishList", data);
                    try {
                        JSONObject jo = new JSONObject(ret);
                        insertSingleWishListToDb(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }
    }

    public static void deleteWishList(final String biz_id, final int mod_id, final int row_id){
        dbUtils dbutils=new dbUtils(TalnonorApplication.getAppContext());
        // Removes the local row before the server call; when online the server is told with
        // status=0 and its reply is ignored.
        dbutils.dbExecuteSQL(String.format("delete from tbl_wish_list where wl_biz_id=%s AND wl_mod_id=%s AND wl_row_id=%s", biz_id,String.valueOf(mod_id),String.valueOf(row_id)));
        if(appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    apiClass apiclass = new apiClass(TalnonorApplication.getAppContext());
                    String data = String.format("bizid=%s&mod_id=%s&row_id=%s&status=0",
                            biz_id, String.valueOf(mod_id), String.valueOf(row_id));
                    apiclass.getServerData("user_api", "setWishList", data);
                }
            });
            t.start();
        }
    }

    /**
     * Stops at the first element that is not an object or fails to read, keeping the rows inserted
     * before it.
     */
    public static void fillDataWishList(JSONArray wishList){
        try {
            for(int i=0;i<wishList.length();i++){
                JSONObject obj=wishList.getJSONObject(i);
                insertSingleWishListToDb(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void insertSingleWishListToDb(JSONObject obj){
        dbUtils dbutils=new dbUtils(TalnonorApplication.getAppContext());
        try {
            // Single quotes in the text fields are doubled to fit SQL string literals, so a title
            // Kid's Shoes is written as 'Kid''s Shoes'; any missing key cancels the whole insert.
            dbutils.dbExecuteSQL(String.format("insert or replace into tbl_wish_list (wl_biz_id,wl_mod_id,wl_row_id,wl_level_id,wl_title,wl_img,wl_label) values (%d,%d,%d,%d,'%s','%s','%s')",
                    obj.getLong("wl_biz_id"),obj.getLong("wl_mod_id"),obj.getLong("wl_row_id"),obj.getLong("wl_level_id"),
                    obj.getString("title").replace("'","''"),obj.getString("img").replace("'","''"),obj.getString("label").replace("'","''")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<WishListObject> get_wish_list(String biz_id){
        dbUtils dbutils=new dbUtils(TalnonorApplication.getAppContext());
        ArrayList<WishListObject> result=new ArrayList<WishListObject>();
        // Newest entries first by descending wl_id; with no rows the list comes back empty, and
        // the cursor is closed in both cases.
        Cursor data=dbutils.dbGetRows(String.format("select * from tbl_wish_list where wl_biz_id=%s order by wl_id DESC",biz_id));
        if(data.getCount()>0){
            data.moveToFirst();
            do{
                WishListObject wishList=new WishListObject();
                // Numeric columns are read as strings and parsed back to int.
                wishList.setWl_id(Integer.parseInt(data.getString(data.getColumnIndex("wl_id"))));
                wishList.setBiz_id(Integer.parseInt(data.getString(data.getColumnIndex("wl_biz_id"))));
                wishList.setMod_id(Integer.parseInt(data.getString(data.getColumnIndex("wl_mod_id"))));
                wishList.setRow_id(Integer.parseInt(data.getString(data.getColumnIndex("wl_row_id"))));
                wishList.setLevel(Integer.parseInt(data.getString(data.getColumnIndex("wl_level_id"))));
                wishList.setTitle(data.getString(data.getColumnIndex("wl_title")));
                wishList.setImg(data.getString(data.getColumnIndex("wl_img")));
                wishList.setLabel(data.getString(data.getColumnIndex("wl_label")));
                result.add(wishList);
            }while (data.moveToNext());
        }
        data.close();
        return result;
    }

    @Override
    public void getJSON(int req, String json) {

    }
}
