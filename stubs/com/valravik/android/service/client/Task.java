// Stand-in for the analytics SDK's Task (missing from the tree copy): one queued upload.
package com.valravik.android.service.client;

import android.content.Context;

import org.json.JSONObject;

public class Task {

    private final Context context;
    private final String className;
    private final JSONObject jsonObject;
    private final PyzePost.PyzePyzeServiceResponseListener listener;
    private final PyzePost.OperationType type;
    private final boolean dataFromDisk;

    public Task(Context context, String className, JSONObject jsonObject,
                PyzePost.PyzePyzeServiceResponseListener listener, PyzePost.OperationType type, boolean dataFromDisk) {
        this.context = context;
        this.className = className;
        this.jsonObject = jsonObject;
        this.listener = listener;
        this.type = type;
        this.dataFromDisk = dataFromDisk;
    }

    public Context getContext() {
        return context;
    }

    public String getClassName() {
        return className;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public PyzePost.PyzePyzeServiceResponseListener getListener() {
        return listener;
    }

    public PyzePost.OperationType getType() {
        return type;
    }

    public boolean isDataFromDisk() {
        return dataFromDisk;
    }
}
