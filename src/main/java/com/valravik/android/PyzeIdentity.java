package com.valravik.android;

import android.content.Context;

import com.valravik.android.events.dto.CommonModel;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps the host application to update the customer identity information of the logged in user to Pyze Analytics server.
 * This customer identity information is used by the Pyze server for various data insights.
 */

public class PyzeIdentity {

    /**
     * This is the MAIN API to be called after a successful LOGIN to tie the Pyze Appinstance id to the user id.
     *
     * @param userId The USER ID of the logged in user.
     */
    public static void setUserIdentifer(String userId) {
        // The id is stored before posting, so the identity post built by CommonModel can include
        // it; the traits sent are empty.
        PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putString("~uid", userId).apply();
        postIdentityDataToserver(new JSONObject());
    }

    public static void resetUserIdentifer() {
        // Stores an empty string rather than removing the key and makes no server call.
        PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putString("~uid", "").apply();
    }
    /**
     * Posts the identity traits to the Pyze server.
     * This method should be called whenever any trait value of the user changes to notify Pyze server about the change.
     *
     * @param map The User identity traits to be posted.
     */
    public static void postTraits(HashMap<String, String> map) {
        JSONObject identityTraits = new JSONObject(map);
        postIdentityDataToserver(identityTraits);
    }

    /**
     * Builds the "identity" model and attaches traits under "identityTraits", then posts to "u".
     */
    private static void postIdentityDataToserver(JSONObject identityTraits) {
        Context context = PyzeManager.getContext();
        CommonModel model = CommonModel.getInstanceForType(context,
                "identity");
        try {
            JSONObject jsonObject = model.toJson(context);
            jsonObject.put("identityTraits", identityTraits);

            final PyzePost.PyzePyzeServiceResponseListener deactivateCallback = new PyzePost.PyzePyzeServiceResponseListener() {
                @Override
                public void handleResponse(PyzeRestAPIResponse response) {
                    if(response == null || response.isFailed()) {
                        Log.e("Some problem occured. Please follow the setup instructions.");
                    } else {
                        // The last successful identity post time is recorded in milliseconds since
                        // 1970, even when the status code is zero or negative.
                        PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putLong("u-msSince1970", System.currentTimeMillis()).apply();
                        if(response.getStatusCode() > 0) {
                            Log.d("Pyze Identity Saved. status code:" + response.getStatusCode());
                        }
                    }
                }
            };
            PyzePost.save(PyzeManager.getContext(), "u", jsonObject, deactivateCallback, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
