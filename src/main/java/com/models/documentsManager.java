/*
 * Keeps a local SQLite table of documents for the current business in step with server JSON. It
 * also reads rows back as document objects, resolves and base64-encodes picked files, opens a
 * stored file in a viewer app and posts a file to the server. The sync path runs
 * fillDataDocuments, which builds each document with getDocumentFromJson, upserts it through
 * saveDocumentToDB, then deletes rows whose server id was not in the batch. All table access is
 * scoped by the business id in BizInfo's general info, so that must be loaded first. Only the
 * upload needs an instance: sendDocument starts an apiClass request with this object as callback,
 * and getJSON hands the reply to the listener.
 */
package com.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTDocumentObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class documentsManager implements apiClass.OnJsonComplete{

    /**
     * Request code given to apiClass for the upload and handed back through getJSON, so the
     * listener can tell which call finished.
     */
    private static final int SEND_FILE              =87;
    private static final int SERVER_ERROR = 0;

    /**
     * Set only by the two-argument constructor; getJSON calls it directly for every server reply.
     */
    private OnTaskComplete listener;
    /**
     * Used by sendDocument to show the offline message, so it needs a layout containing
     * custom_toast_layout_id.
     */
    private Activity activity;

    /**
     * Leaves listener and activity unset; the static helpers need no instance.
     */
    public documentsManager(){}

    public documentsManager(Activity myActivity, OnTaskComplete listener){
        this.listener=listener;
        this.activity = myActivity;
    }


    //sync tbl_documents with the documents received from the server.
    public static void fillDataDocuments(JSONArray array) {
        try {
            // A first element whose recordID is "0" means the server has no documents, so the else
            // branch clears every local row for the business. Index 0 is read before the loop, so
            // the array must hold at least one element.
            if (!array.getJSONObject(0).getString("recordID").equals("0")) {
                ArrayList<String> serverIds = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    PTDocumentObject doc = getDocumentFromJson(jsonObj); // Create Document From Json Object
                    saveDocumentToDB(doc); // Insert if not in sqlite yet, otherwise update
                    // Ids are stored already quoted by sqlValue so the join below forms a valid
                    // SQL list, e.g. ids 12 and 15 become '12','15'.
                    serverIds.add(sqlValue(doc.getServerId()));
                }

                //Delete from Documents not in Array
                if (serverIds.size()>0){
                    String commaList = TextUtils.join(",",serverIds);
                    // Rows of other businesses are untouched because the delete is also filtered
                    // by business id.
                    String sql = String.format("delete from tbl_documents where do_biz_id=%s and do_server_id not in (%s)",
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),commaList);
                    dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
                    db.dbExecuteSQL(sql);
                }
            }else{
                String sql = String.format("delete from tbl_documents where do_biz_id=%s",
                        BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
                db.dbExecuteSQL(sql);
            }

        } catch (JSONException e) {
            // A malformed element stops the loop; documents saved before it stay, and the delete
            // step is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Escapes and quotes a value as SQL text, or gives the bare keyword NULL for null, e.g. O'Neil
     * becomes 'O''Neil'.
     */
    private static String sqlValue(Object value){
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value.toString());
    }

    private static String sqlText(Object value){
        // Unlike sqlValue, null passes through String.valueOf and is stored as the quoted text
        // 'null', not SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Upsert keyed on business id plus server id: looks up the local do_id, inserts when none is
     * found, and otherwise updates only the send and receive dates, title and url, so the other
     * columns keep their first-inserted values.
     */
    public static void saveDocumentToDB(PTDocumentObject doc){
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String dbId = db.dbGetString(String.format("select do_id from tbl_documents where do_biz_id=%s and do_server_id=%s",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),sqlValue(doc.getServerId())));
        String sql;
        // An empty result from dbGetString is taken to mean no matching row.
        if (dbId.equals("")){
            // do_id is written as NULL since dbId is empty on this branch; title, url and added_by
            // sit inside literal quotes in the format because appHelpers.dbEscapeString output is
            // placed between them, and do_local_path starts empty.
            sql = String.format("insert INTO tbl_documents (" +
                            "do_id," +
                            "do_biz_id," +
                            "do_cust_id," +
                            "do_server_id," +
                            "do_date," +
                            "do_send_date," +
                            "do_receive_date," +
                            "do_type," +
                            "do_title," +
                            "do_url," +
                            "do_added_by," +
                            "do_external_id," +
                            "do_view," +
                            "do_form_id," +
                            "do_local_path) VALUES (%s, %s,%s,%s,%s,%s,%s,%s,'%s','%s','%s',%s,%s,%s,'')",
                    dbId.equals("")?"NULL":dbId,
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                    sqlText(userData.getDeviceId()),
                    sqlValue(doc.getServerId()),
                    sqlText(doc.getCreate_date()),
                    sqlText(doc.getSend_date()),
                    sqlText(doc.getReceive_date()),
                    sqlText(doc.getType()),
                    appHelpers.dbEscapeString(doc.getTitle()),
                    appHelpers.dbEscapeString(doc.getUrl()),
                    appHelpers.dbEscapeString(doc.getUploaded_by()),
                    sqlValue(doc.getExternal_id()),
                    sqlText(doc.getView()),
                    sqlValue(doc.getForm_id()));
        }else{
            sql = String.format("update tbl_documents set do_send_date=%s,do_receive_date=%s,do_title='%s',do_url='%s' where do_id=%s",
                    sqlText(doc.getSend_date()),
                    sqlText(doc.getReceive_date()),
                    appHelpers.dbEscapeString(doc.getTitle()),
                    appHelpers.dbEscapeString(doc.getUrl()),
                    dbId);
        }
        db.dbExecuteSQL(sql);
    }

    /**
     * An empty argument returns every document of the business, newest do_date first; otherwise
     * only rows with that server id. With no rows the list is empty.
     */
    public static ArrayList<PTDocumentObject> get_documents(String documentServerId){
        ArrayList<PTDocumentObject> documents = new ArrayList<>();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String where = documentServerId.equals("")?"":String.format(" and do_server_id = %s ",sqlValue(documentServerId));
        Cursor cur = db.dbGetRows(String.format("select * from tbl_documents where do_biz_id=%s %s order by do_date desc",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),where));
        if (cur.getCount()>0){
            cur.moveToFirst();
            do {
                PTDocumentObject doc = new PTDocumentObject();
                doc.setId(cur.getString(cur.getColumnIndex("do_id")));
                doc.setServerId(cur.getString(cur.getColumnIndex("do_server_id")));
                doc.setUrl(cur.getString(cur.getColumnIndex("do_url")));
                doc.setUploaded_by(cur.getString(cur.getColumnIndex("do_added_by")));
                doc.setForm_id(cur.getString(cur.getColumnIndex("do_form_id")));
                doc.setExternal_id(cur.getString(cur.getColumnIndex("do_external_id")));
                doc.setView(cur.getString(cur.getColumnIndex("do_view")));
                doc.setTitle(cur.getString(cur.getColumnIndex("do_title")));
                doc.setCreate_date(cur.getString(cur.getColumnIndex("do_date")));
                doc.setSend_date(cur.getString(cur.getColumnIndex("do_send_date")));
                doc.setReceive_date(cur.getString(cur.getColumnIndex("do_receive_date")));
                doc.setType(cur.getString(cur.getColumnIndex("do_type")));
                // A null local path becomes "" so callers can test it with isEmpty or equals.
                doc.setLocal_path(cur.getString(cur.getColumnIndex("do_local_path"))==null?"":cur.getString(cur.getColumnIndex("do_local_path")));
                documents.add(doc);
            }while(cur.moveToNext());
        }
        return documents;
    }

    /**
     * Queries the content provider for the MediaStore DATA column of the uri and returns the first
     * row's value, or null when no cursor comes back; loadInBackground runs the query on the
     * calling thread.
     */
    public static String getRealPathFromURI(Uri contentUri) {
        String [] proj={MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(TalnonorApplication.getAppContext(),
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        String result = null;
        if(cursor!=null){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result=cursor.getString(column_index);
        }
        return result;

    }

    /**
     * Returns {path, lowercased extension after the last dot, lowercased name after the last
     * slash}, or null. For /storage/docs/Report.PDF it gives the path unchanged, "pdf" and
     * "report.pdf".
     */
    public static String[] getFileDataFromUri(Uri uri){
        String [] returnArray = new String[3];
        String result = uri.getPath();
        // The uri's own path is tried first; lastIndexOf('.')>0 also rejects a dot in first
        // position. Otherwise the MediaStore lookup is used, and a null result there throws and is
        // caught, giving null.
        if (!result.isEmpty() && result.lastIndexOf('.')>0){
            returnArray[0]= result;
            returnArray[1] = result.substring(result.lastIndexOf('.') + 1,result.length()).toLowerCase();
            returnArray[2] = result.substring(result.lastIndexOf('/') + 1,result.length()).toLowerCase();
        }else{
            try{
                result = getRealPathFromURI(uri);
                if (!result.isEmpty() && result.lastIndexOf('.')>0){
                    returnArray[0] = result;
                    returnArray[1] = result.substring(result.lastIndexOf('.') + 1, result.length()).toLowerCase();
                    returnArray[2] = result.substring(result.lastIndexOf('/') + 1,result.length()).toLowerCase();
                }else {
                    return null;
                }
            }catch (Exception e){
                return null;
            }
        }
        return returnArray;
    }

    /**
     * Reads the whole file into memory and returns it as base64; Base64.DEFAULT inserts line
     * breaks. A non-null path wins, and the uri is used only with the content scheme. Returns null
     * when neither applies and "0" when opening throws; errors during reading are only logged, and
     * what was read so far is still encoded.
     */
    public static String getFileBinary(String path, Uri contentUri){
        String returnResult = "";
        InputStream inputStream = null;
        try{
            if (path!=null) {
                inputStream = new FileInputStream(path);
            }else if (contentUri!=null &&
                    contentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
                inputStream = TalnonorApplication.getAppContext().getContentResolver().openInputStream(contentUri);
            }else{
                return null;
            }
            // Reads in 8 KB chunks.
            int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int len = 0;
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] filebytes = byteBuffer.toByteArray();
            returnResult = Base64.encodeToString(filebytes, Base64.DEFAULT);
        }catch(Exception ex){
            ex.printStackTrace();
            returnResult="0";
        }
        return returnResult;
    }

    /*--------------------------------------------------------------------
                        SERVER CALLS FUNCTIONS
     --------------------------------------------------------------------*/

    /* build a document from its server JSON **/
    public static PTDocumentObject getDocumentFromJson(JSONObject jsonObj){
        PTDocumentObject newDoc = new PTDocumentObject();
        try {
            newDoc.setServerId(jsonObj.getString("recordID"));
            newDoc.setCreate_date(jsonObj.getString("add_date"));
            newDoc.setSend_date(jsonObj.getString("send_date"));
            newDoc.setReceive_date(jsonObj.getString("receive_date"));
            newDoc.setType(jsonObj.getString("type"));
            newDoc.setTitle(jsonObj.getString("title"));
            newDoc.setUploaded_by(jsonObj.getString("uploaded_by"));
            newDoc.setForm_id(jsonObj.getString("form_id"));
            newDoc.setExternal_id(jsonObj.getString("external_id"));
            newDoc.setView(jsonObj.getString("md_next_view"));
            newDoc.setUrl(jsonObj.getString("url"));
        }catch(JSONException e){
            e.printStackTrace();
        }
        return newDoc;
    }

    /**
     * Builds a view intent on a FileProvider uri whose authority is the package name plus
     * ".provider", which must match the manifest provider. Only pdf, doc and exl set a data and
     * type; any other type leaves the intent without data. The read grant lets the viewer open the
     * file.
     */
    public static void openDocument(String localPath,String fileType,Activity activity){
        try {
            File file = new File(localPath);
            String type;
            Uri uri = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName()+".provider", file);
            Intent i = new Intent(Intent.ACTION_VIEW);
            switch(fileType){
                case "pdf":
                    type= "application/pdf";
                    i.setDataAndType(uri, type);
                    break;
                case "doc":
                    type= "application/msword";
                    i.setDataAndType(uri, type);
                    break;
                case "exl":
                    type= "application/vnd.ms-excel";
                    i.setDataAndType(uri, type);
                    break;
            }
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, retries with a plain view intent on the raw path.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(localPath)));
        }
    }


    /**
     * Posts a url-encoded form to user_documents.php with action sendFile and the business id,
     * using the base url saved in the talnonorUrl session value. filename is sent as fileData and
     * filetype as fileName. The reply arrives in getJSON with SEND_FILE.
     */
    public void sendDocument(String filename, String filetype, String title){
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())){
            String dataPost = String.format("fileData=%s&fileName=%s&title=%s",
                    Uri.encode(filename),
                    Uri.encode(filetype),
                    Uri.encode(title));
            // The encoded form body is passed as the third execute argument.
            new apiClass(SEND_FILE, this, TalnonorApplication.getAppContext()).execute(String.format("%s/api/user_documents.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()),"sendFile",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),null,dataPost);
        }else{
            // Offline, no request is made and only the no-internet message is shown.
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /******************************** CALLBACK INTERFACE *******************************/

    public interface OnTaskComplete{
        /**
         * settings carries the request code, result the raw response string.
         */
        void getResponse(int settings, Object result);
    }

    @Override
    public void getJSON(int requestCode, String results){
        // Forwards the response text without parsing it.
        listener.getResponse(requestCode,results);
    }

}
