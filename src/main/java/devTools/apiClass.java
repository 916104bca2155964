/*
 * Fetches a URL as text on a background thread and passes the body and request code to the
 * listener. The argument count sets the request: uri[0] is the base URL and uri[1] feeds
 * userData.getQueryString, appended after "&". A third element makes a POST with that body, and a
 * fourth, read with a fifth, adds JSON and programId/programKey headers on the bare URL.
 * getServerData is a separate GET on the calling thread against the php API.
 */
package devTools;

import android.content.Context;
import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import user.userData;

public class apiClass extends AsyncTask<String, Void, String> {
    private Context context;
    private OnJsonComplete listener;
    private int requestCode;
    /**
     * Starts empty; the four-argument constructor replaces it, and the map given there must be
     * non-null because keySet is read.
     */
    private HashMap<String, String> headers = new HashMap<>();

    public apiClass(int requestCode, OnJsonComplete listener, Context cont) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.context = cont;
    }
    public apiClass(int requestCode, OnJsonComplete listener, Context cont,HashMap<String, String> headers) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.context = cont;
        this.headers = headers;
    }
    /**
     * Leaves listener null, so onPostExecute delivers nothing; this form suits getServerData.
     */
    public apiClass(Context cont) {
        this.context = cont;
    }
    @Override
    protected String doInBackground(String... uri) {
        String responseString = "";
        int zooz =0;
        int post =0;
        String dta = "";
        // Examples: ("u","q") is a GET on "u&"+query; ("u","q","body") POSTs the body;
        // ("u","q","body","id","key") POSTs JSON with headers. A fourth element without a fifth
        // throws on uri[4].
        if(uri.length>2){
            dta = uri[2];
            post = 1;
            if(uri.length>3){
                zooz = 1;
            }
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            String url = uri[0] + "&" + userData.getQueryString(uri[1],context);
            // The query string is dropped for the JSON form and for any body containing
            // "deviceID".
            if(zooz>0 || dta.contains("deviceID"))
                url = uri[0];
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Caller headers go first, so for a POST the fixed User-Agent and Accept-Language set
            // below replace any with the same key.
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
            if (post > 0) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                if (zooz > 0) {
                    conn.setRequestProperty("programId", uri[3]);
                    conn.setRequestProperty("programKey", uri[4]);
                    conn.setRequestProperty("ZooZResponseType", "JSon");
                    conn.setRequestProperty("Content-Type", "application/json");
                }
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(dta);
                wr.flush();
                wr.close();

            }
            // A non-2xx status makes getInputStream throw an IOException, handled below.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";
            // readLine strips line breaks, so lines are concatenated without separators.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // A failure is reported only by request code 0, together with whatever body was read
            // before it.
            requestCode = 0;
            ThrowableExtension.printStackTrace(e);
        }
        responseString = builder.toString();

        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null){
            listener.getJSON(requestCode, result);
        }
    }

    public interface OnJsonComplete {
        public void getJSON(int requestCode, String json);
    }
    public String getServerData(String table,String action){
        return getServerData(table,action,"");
    }
    public String getServerData(String table,String action,String params){
        String sapi = userData.getQueryString(null,null);
        // "1=1" keeps the query well formed when params is empty: table "users", action "get" and
        // no params give "<talnonorUrl>/api/users.php?action=get&1=1&" plus the session query.
        String d = "1=1";
        if(!params.equals(""))
            d = params;
        String api_url = String.format("%s/api/%s.php?action=%s&%s&%s", appHelpers.getSession("talnonorUrl",context), table,action,d,sapi);
        String content=null;
        try {
            URL url = new URL(api_url);
            URLConnection con = url.openConnection();
            InputStream in = con.getInputStream();
            content = appHelpers.convertStreamToString(in);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // null when any step throws.
        return content;
    }
}
