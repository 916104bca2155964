/*
 * Fetches the personalization tags for an app instance. It sends a PUT with a JSON body holding
 * the app key and both instance ids to the tags URL, then reads the response's "tags" value. That
 * value is parsed as a JSON object of its own, and its "tags" array is turned into a HashSet
 * through Tags. Every failure path returns null: no context, no network, a non-200 status, a
 * missing key, or an IO or JSON error.
 */
package com.valravik.android.tags;

import android.text.TextUtils;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.service.PyzeRestAPI;
import com.valravik.android.tags.dto.Tags;
import com.valravik.android.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsNetworkManager {

    private static final String KEY_TAGS = "tags";

    public static HashSet<String> getTags(String pyzeAppKey, String pyzeAppInstanceId, String pyzeAppInstanceId2) {
        HttpURLConnection urlConnection;
        try {
            // Returns null before opening any connection when the context is missing or there is
            // no network.
            if (PyzeManager.getContext() == null
                    || !PyzeMetrics.haveNetworkConnection(PyzeManager.getContext()))
                return null;
            URL url = new URL(PyzeRestAPI.getTagsUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("PUT");
            urlConnection.addRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            JSONObject keysJson = new JSONObject();
            keysJson.put("paid", pyzeAppInstanceId);
            keysJson.put("paid2", pyzeAppInstanceId2);
            keysJson.put("pak", pyzeAppKey);
            urlConnection.setDoOutput(true);
            //Write
            OutputStream outputStream = urlConnection.getOutputStream();
            PrintWriter writer = new PrintWriter(outputStream);
            writer.print(keysJson.toString());
            writer.flush();
            writer.close();
            int status = urlConnection.getResponseCode();
            String result;
            if (status == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                JSONObject jsonObject = PyzeMetrics.getJsonFromInputStream(inputStream);
                if (jsonObject != null && jsonObject.has(KEY_TAGS)) {
                    // getString gives the value as text even when it is a nested object. Both
                    // {"tags":{"tags":["a"]}} and {"tags":"{\"tags\":[\"a\"]}"} reach the second
                    // parse as the same JSON string.
                    result = jsonObject.getString(KEY_TAGS);
                } else {
                    Log.d("Tags key not found");
                    return null;
                }
                // the tags value is itself a JSON object holding a tags array
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mTagsJsonObject = new JSONObject(result);
                    // If the inner object has no "tags" array, control falls through to the final
                    // null return.
                    if (mTagsJsonObject != null && mTagsJsonObject.has(KEY_TAGS)) {
                        Tags mTags = new Tags();
                        JSONArray tagsJsonArray = mTagsJsonObject.getJSONArray(KEY_TAGS);
                        mTags.setTags(tagsJsonArray);
                        return mTags.getTags();
                    }
                }
            } else {
                // Any status other than 200, including other 2xx codes, is logged and ends in
                // null.
                Log.d("getTags API: Failed with response code: " + status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
