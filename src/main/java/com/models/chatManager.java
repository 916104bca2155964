/*
 * Keeps a local chat table for each business and customer pair in step with the server, and turns
 * its rows into MessagesData lists. getChatMessagesFromServer reads the highest stored message id
 * and posts it along with any outgoing text. The async reply arrives in getJSON, which saves the
 * returned rows through setChatMessages and saveChatMessages and then notifies the listener.
 * get_chat_messages reads back the newest rows in time order and clears their new flag. The static
 * fields lastChatId and totalChatMessages hold the results of the latest queries for other code to
 * read.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.MessagesData;
import com.global.TalnonorApplication;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

public class chatManager implements apiClass.OnJsonComplete {

    /**
     * Written by getLastChatId only when its global flag is true; stays "0" until then, and is "0"
     * again when no rows match.
     */
    public static String lastChatId="0";
    /**
     * Row count get_chat_messages uses when the caller passes no limit.
     */
    public static int limitChatMessages = 20;
    /**
     * Overwritten by each get_chat_messages call with the count of every stored message for the
     * pair, whatever the limit. A caller can compare it with the list size to tell whether older
     * messages remain.
     */
    public static int totalChatMessages =0;
    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }

    /**
     * Echoed back to the listener in getJSON, in place of the GET_CHAT code the HTTP call itself
     * uses.
     */
    private int requestCode=0;
    private OnTaskComplete listener;

    public chatManager(int requestCode,OnTaskComplete listener){
        this.listener = listener;

       this.requestCode = requestCode;
    }

    public chatManager(){

    }

    /**
     * Request code given to apiClass and checked in getJSON to route the reply.
     */
    static int GET_CHAT=16;

    public static String getLastChatId(String bizId,String custId){
        return getLastChatId(bizId,custId,true);
    }
    /**
     * max(msg_id) gives an empty result when no rows match, and that is turned into "0" so the
     * server always gets a numeric starting id; stored ids 5, 9 and 12 give "12".
     */
    public static String getLastChatId(String bizId,String custId,boolean global) {
        String res = new dbUtils(TalnonorApplication.getAppContext()).dbGetString(String.format("select max(msg_id) from tbl_Chat where msg_biz_id = %s and msg_cust_id='%s'", bizId, sqlText(custId)));
        if (appHelpers.isNullOrEmpty(res))res = "0";
        if (global)lastChatId = res;
        return res;
    }

    public static ArrayList<MessagesData> get_chat_messages(String bizId,String custId){

        return get_chat_messages(bizId,custId,limitChatMessages);

    }
    public static ArrayList<MessagesData> get_chat_messages(String bizId,String custId,int limit){
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        ArrayList<MessagesData> messages = new ArrayList<>();

        // Counted over all rows before the limited query, so the total includes history not loaded
        // yet.
        totalChatMessages = db.dbGetInt(String.format("select count(msg_id) from tbl_Chat where msg_biz_id=%s and msg_cust_id = '%s'",bizId,sqlText(custId)));

        // The inner query takes the newest `limit` rows by descending time, and the outer query
        // sorts them ascending so the list reads oldest to newest; with 30 rows and a limit of 20,
        // the 20 newest come back in time order.
        Cursor csr = db.dbGetRows(String.format("select * from (select * from tbl_Chat where msg_biz_id=%s and msg_cust_id = '%s' order by msg_time desc limit %s) order by msg_time",bizId,sqlText(custId),limit));
        // An empty cursor skips both the loop and the update, so an empty list is returned.
        if (csr.getCount()>0){
            csr.moveToFirst();
            do{
                MessagesData data = new MessagesData();
                String custPicName = customerManager.getCustPic(bizId,custId);
                data.setMessageID(Integer.parseInt(csr.getString(csr.getColumnIndex("msg_id"))));
                data.setMessageText(csr.getString(csr.getColumnIndex("msg_text")));
                data.setMessageDir(csr.getString(csr.getColumnIndex("msg_sent")));
                data.setMessageTimeStamp(csr.getString(csr.getColumnIndex("msg_time")));
                // Only the exact string "1" counts as new. The flag is read before the update
                // below clears it, so the returned items still show which ones were unread.
                data.setNewMessage(csr.getString(csr.getColumnIndex("msg_new")).equals("1"));
                data.setMessageCustID(csr.getString(csr.getColumnIndex("msg_cust_id")));
                data.setMessageCustPic(custPicName);
                messages.add(data);
            }while (csr.moveToNext());
            // Marks every message of the pair as read, not only the rows loaded within the limit.
            String q = String.format("update tbl_Chat set msg_new=0 where msg_biz_id=%s and msg_cust_id = '%s'",bizId,sqlText(custId));
            db.dbExecuteSQL(q);


        }
        csr.close();
        return messages;
    }

    // Placeholder entry (id -99) used as the "load more" item in the chat list.
    public static MessagesData getLoadMoreMessage (String custId){

        MessagesData data = new MessagesData();

        data.setMessageID(-99);
        data.setMessageText("");
        data.setMessageDir("0");
        data.setMessageTimeStamp("");
        data.setNewMessage(false);
        data.setMessageCustID(custId);



        return data;

    }

    /**
     * Each element is mapped and saved one at a time. An element with a missing key or a
     * non-numeric ch_id throws inside the try and is skipped, while the rest continue.
     */
    public static void setChatMessages(String bizId,JSONArray data){
        JSONObject jo;
        MessagesData msg;
        for (int i = 0; i < data.length(); i++){
            try {
                jo = data.getJSONObject(i);
                msg = new MessagesData();
                msg.setMessageID(Integer.parseInt(jo.getString("ch_id")));
                msg.setMessageTimeStamp(jo.getString("ch_time"));
                // Quotes are doubled here because saveChatMessages puts the message text into the
                // SQL without escaping it, unlike the other string fields.
                msg.setMessageText(jo.getString("ch_message").replace("'","''"));
                msg.setMessageDir(jo.getString("ch_dir"));
                msg.setMessageCustID(jo.getString("cust_id"));
                msg.setMessageCustPic(jo.getString("cust_pic"));
                saveChatMessages(bizId,msg);
            }catch (Exception ex){

            }
        }


    }

    /**
     * Only id, business, customer, text, direction and time are written; the picture and the new
     * flag carried by MessagesData are not stored.
     */
    public static void saveChatMessages(String bizId,MessagesData message){
        String q = String.format("insert or replace into tbl_Chat (msg_id,msg_biz_id,msg_cust_id,msg_text,msg_sent,msg_time) values " +
                        "(%s,%s,'%s','%s','%s','%s')",
                message.getMessageID(),bizId,sqlText(message.getMessageCustID()),message.getMessageText(),sqlText(message.getMessageDir()),sqlText(message.getMessageTimeStamp()));
        new dbUtils(TalnonorApplication.getAppContext()).dbExecuteSQL(q);
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' literal; null passes through, and
     * String.format then renders it as the text null.
     */
    private static String sqlText(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }

    public static MessagesData generateNewMessage(String messageText,String custId,String dir,String custPic){
        // The pattern is fixed-width and the time is in UTC, so these stamps sort correctly as
        // text; 2:05:09 PM UTC ends in "14:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp =  String.format("%s", sdf.format(new Date()));
        MessagesData message = new MessagesData();
        message.setMessageID(0);
        message.setMessageText(messageText);
        message.setMessageDir(dir);
        message.setMessageTimeStamp(timeStamp);
        message.setNewMessage(false);
        message.setMessageCustID(custId);
        message.setMessageCustPic(custPic);

        return message;
    }

    /**
     * Remembers the business of the latest request, because getJSON receives only the request code
     * and the body. A second request started before the first reply arrives overwrites it.
     */
    private String lastBizId = "0";
    public void getChatMessagesFromServer(String bizId,String custId,String msg){
        getChatMessagesFromServer(bizId,custId,msg,true);
    }
    public void getChatMessagesFromServer(String bizId,String custId,String msg,boolean global){
        String lchid = getLastChatId(bizId,custId,global);
        // Direction is "1" when the current user is an admin of the business and "0" otherwise.
        String dir = (appManager.isAdmin(bizId)) ? "1" : "0";
        lastBizId = bizId;

        // When offline nothing is sent, and the listener is never called.
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                JSONObject js = new JSONObject();
                js.put("bizid", bizId);
                js.put("custid", custId);
                js.put("lastid", lchid);
                js.put("message", msg);
                js.put("direction", dir);

                String bodyJson = userData.getPostStringJson(js, true);
                // The reply arrives later through getJSON under the request code GET_CHAT.
                new apiClass(GET_CHAT, this, TalnonorApplication.getAppContext()).execute(String.format("%s/api/get_chat.php?1=1", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())), null, bodyJson);
            } catch (Exception e) {

            }
        }
    }

    public void getJSON(int requestCode,String jsonStr){

        // Replies with any other code are ignored, and the listener is not notified for them.
        if (requestCode == GET_CHAT) {
            if (!jsonStr.equals("")){
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    JSONArray jArr = jObj.getJSONArray("rows");
                    // Only the first element of rows is read, and its chat_data array holds the
                    // messages.
                    jObj = (JSONObject) jArr.get(0);
                    JSONArray chats = jObj.getJSONArray("chat_data");
                    setChatMessages(lastBizId,chats);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            // The listener is told even when the body was empty or failed to parse, and the
            // response is always null. Callers therefore re-read the table rather than use the
            // payload.
            if (listener != null)listener.getResponse(this.requestCode,null);
        }
    }

}
