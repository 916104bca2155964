/*
 * Does the HTTP work for in-app messages. getAllUnreadMessages posts the app identifiers to the
 * unread-messages endpoint and turns the JSON reply into Message objects with their template data,
 * buttons and unread metadata. sendReadStatusToServer builds an "In-App Displayed" event and hands
 * it to PyzePost.save with a handler that records the send time. executeWebHook posts device and
 * app details to a given URL. PyzeInAppMessagesManager calls them from its background tasks, since
 * the two HTTP methods block on the connection.
 */
package com.valravik.android.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.events.dto.CommonModel;
import com.valravik.android.inapp.dto.Button;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.TemplateData;
import com.valravik.android.service.PyzeRestAPI;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PyzeInAppNetworkManager {

    /**
     * Returns null, not an empty array, when context is null, there is no network, the status is
     * not 200, the body is empty, result is not "OK", payloadlist is empty, or an I/O error
     * occurs.
     */
    Message[] getAllUnreadMessages(Context context, String pak, String paid, String paid2) {
        Message[] messages = null;
        if (context != null) {
            try {
                if (PyzeMetrics.haveNetworkConnection(context)) {
                    URL pyzeURL = new URL(PyzeRestAPI.getAllUnreadMessagesApi());
                    HttpURLConnection httpConnection = (HttpURLConnection) pyzeURL.openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.addRequestProperty("Content-Type", "application/json");
                    httpConnection.setRequestProperty("Accept-Charset", "UTF-8");

                    JSONObject pyzeJson = new JSONObject();
                    // The request body is just paid, paid2 and pak; org.json leaves out any of
                    // them that is null.
                    pyzeJson.put("paid", paid);
                    pyzeJson.put("paid2", paid2);
                    pyzeJson.put("pak", pak);

                    httpConnection.setDoOutput(true);
                    PrintWriter out = new PrintWriter(httpConnection.getOutputStream());
                    out.print(pyzeJson.toString());
                    out.flush();
                    out.close();
                    // getResponseCode makes the connection send the request and wait for the
                    // status; a status other than 200 is only logged.
                    int responseCode = httpConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        JSONObject result = PyzeMetrics.getJsonFromInputStream(httpConnection.getInputStream());
                        if (result != null) {
                            try {
                                // payloadlist is read before result is checked, so a reply without
                                // it is treated as a parse error and yields null.
                                JSONArray jsonMessages = result.getJSONArray("payloadlist");
                                if (TextUtils.equals(result.getString("result"), "OK") && jsonMessages.length() > 0) {
                                    // If parsing fails partway, the JSONException is caught below
                                    // and the array is still returned, with the entries from the
                                    // failing index onward left null.
                                    messages = new Message[jsonMessages.length()];
                                    for (int i = 0; i < jsonMessages.length(); i++) {
                                        Message message = new Message();
                                        JSONObject jsonObject = jsonMessages.getJSONObject(i);
                                        message.title = jsonObject.getString("title");
                                        message.body = jsonObject.getString("msg");
                                        message.templateId = jsonObject.getString("templateId");
                                        // templateData arrives as a JSON string and is parsed a
                                        // second time. Once it is non-empty, titleColor, msgColor
                                        // and canvas_bgColor are required and a missing one ends
                                        // parsing, while imageSourceURL and buttons are optional.
                                        // An empty string leaves message.templateData unset.
                                        String payload = jsonObject.getString("templateData");
                                        if (!TextUtils.isEmpty(payload)) {
                                            JSONObject payloadObject = new JSONObject(payload);
                                            TemplateData templateData = new TemplateData();
                                            templateData.titleColor = payloadObject.getString("titleColor");
                                            templateData.msgColor = payloadObject.getString("msgColor");
                                            templateData.canvasBackgroundColor = payloadObject.getString("canvas_bgColor");
                                            Log.d(templateData.titleColor + " " + templateData.msgColor);
                                            if (payloadObject.has("imageSourceURL")) {
                                                templateData.imageUrl = payloadObject.getString("imageSourceURL");
                                                Log.d("Image URL found: " + templateData.imageUrl);
                                            }
                                            if (payloadObject.has("buttons")) {
                                                templateData.buttons = new ArrayList<>();
                                                JSONArray buttonsData = payloadObject.getJSONArray("buttons");
                                                if (buttonsData.length() > 0) {
                                                    for (int j = 0; j < buttonsData.length(); j++) {
                                                        JSONArray buttonStringArray = buttonsData.getJSONArray(j);
                                                        if (buttonStringArray.length() > 0) {
                                                            // Button entries are positional: title, action, background colour, title colour
                                                            Button button = new Button();
                                                            // Example: ["Buy", "open", "#FFFFFF", "#000000"]
                                                            // gives title "Buy", action "open", backgroundColor
                                                            // "#FFFFFF" and titleColor "#000000"; a two-element
                                                            // array sets only title and action, entries past
                                                            // index 3 are ignored, and an empty inner array adds
                                                            // no button.
                                                            for (int k = 0; k < buttonStringArray.length(); k++) {
                                                                if (k == 0) {
                                                                    button.title = buttonStringArray.getString(k);
                                                                } else if (k == 1) {
                                                                    button.action = buttonStringArray.getString(k);
                                                                } else if (k == 2) {
                                                                    button.backgroundColor = buttonStringArray.getString(k);
                                                                } else if (k == 3) {
                                                                    button.titleColor = buttonStringArray.getString(k);
                                                                }
                                                            }
                                                            templateData.buttons.add(button);
                                                        }
                                                    }
                                                }
                                            }
                                            message.templateData = templateData;
                                        }
                                        Metadata metadata = new Metadata();
                                        // Each downloaded message starts unread; CacheMessagesTask
                                        // keeps the stored flag for mids already cached. The
                                        // metadata title is a second read of the same title key.
                                        metadata.isRead = false;
                                        metadata.title = jsonObject.getString("title");
                                        metadata.mid = jsonObject.getString("mid");
                                        metadata.cid = jsonObject.getString("cid");
                                        message.metadata = metadata;
                                        messages[i] = message;
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d("###", "Json parsing error!");
                            }
                        } else {
                            Log.d("###", "Server responded with empty response!");
                        }
                    } else {
                        Log.d("###", "Looks Like server responded with status code! " + responseCode);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Does nothing when mid is empty or PyzeManager has no context. The event is CommonModel's
     * "event" payload with the name "In-App Displayed" and mid, cid and action as its attributes.
     */
    public static void sendReadStatusToServer(String mid, String cid, String action) {
        try {
            Context context = PyzeManager.getContext();
            if (!TextUtils.isEmpty(mid) && context != null) {
                JSONObject json = new JSONObject();
                // mid is passed through PyzeMetrics.getJSONObject, while cid and action are put as
                // given.
                json.put("mid", PyzeMetrics.getJSONObject(mid));
                json.put("cid", cid);
                json.put("action", action);
                JSONObject jsonObj = CommonModel.getInstanceForType(context, "event").toJson(context);
                jsonObj.put("event", "In-App Displayed");
                jsonObj.put("attributes", json);
                PyzePost.PyzePyzeServiceResponseListener handler = new
                        PyzePost.PyzePyzeServiceResponseListener() {
                            @Override
                            public void handleResponse(PyzeRestAPIResponse response) {
                                // When a response is present and not failed, the current time in
                                // milliseconds is stored under "n-msSince1970"; a null or failed
                                // response only logs an error.
                                if (response != null && !response.isFailed()) {
                                    SharedPreferences pyzePrefs = PyzeManager.getPyzePreferences(context);
                                    SharedPreferences.Editor editor = pyzePrefs.edit();
                                    editor.putLong("n-msSince1970", System.currentTimeMillis());
                                    editor.apply();
                                    if (response.getStatusCode() > 0) {
                                        Log.d("In App acknowledge success for action: " + action +
                                        " status code:" + response.getStatusCode());
                                    }
                                } else {
                                    Log.e("Some problem occured. Please follow the setup instructions.");
                                }
                            }
                        };
                PyzePost.save(context, "n", jsonObj, handler, false);
            }
        } catch (JSONException e) {
            // A JSONException while building the event drops the report with a log line; nothing
            // here retries it.
            Log.e("Error while saving device traits", e);
        }
    }

    /**
     * Posts a fixed description of the device and app to the given URL and never reads the
     * response body. The passed context is used only for the null and network checks; the app
     * fields are read through PyzeManager.getContext().
     */
    public static void executeWebHook(Context context, String pyzeServerBaseUrl) {
        try {
            if (context != null && PyzeMetrics.haveNetworkConnection(context)) {
                URL pyzeURL = new URL(pyzeServerBaseUrl);
                HttpURLConnection httpConnection = (HttpURLConnection) pyzeURL.openConnection();
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
                JSONObject pyzeJson = new JSONObject();
                pyzeJson.put("osVersion", PyzeMetrics.getOSVersionSDK());
                pyzeJson.put("osName", PyzeMetrics.getOSVersion());
                pyzeJson.put("appVersion", PyzeMetrics.getAppBuildVersionName(PyzeManager.getContext()));
                pyzeJson.put("appName", PyzeMetrics.getAppName(PyzeManager.getContext()));
                pyzeJson.put("bundleVersion", PyzeMetrics.getAppBuildVersionCode(PyzeManager.getContext()));
                // bundle gets the same version name as appVersion, while bundleVersion gets the
                // version code.
                pyzeJson.put("bundle", PyzeMetrics.getAppBuildVersionName(PyzeManager.getContext()));
                pyzeJson.put("model", PyzeMetrics.getJSONObject(Build.MODEL));
                pyzeJson.put("timestamp", PyzeMetrics.getTimerReference());
                pyzeJson.put("uniqueId", PyzeMetrics.getDeviceUuid(PyzeManager.getContext()));
                pyzeJson.put("deviceLocalTime", PyzeMetrics.getLocalDeviceTime());

                httpConnection.setDoOutput(true);
                PrintWriter out = new PrintWriter(httpConnection.getOutputStream());
                out.print(pyzeJson.toString());
                out.flush();
                out.close();

                // getResponseCode sends the request and waits for the status; only a status other
                // than 200 is logged.
                int responseCode = httpConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.d("Looks Like server responded with status code! " + responseCode);
                }
            }
        } catch (IOException | JSONException e) {
            // Malformed URLs, I/O failures and JSON errors are printed and swallowed, so the
            // caller gets no signal of failure.
            e.printStackTrace();
        }
    }
}
