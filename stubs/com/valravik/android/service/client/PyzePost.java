// Stand-in for the analytics SDK's PyzePost (missing from the tree copy): hands one record to the upload queue.
package com.valravik.android.service.client;

import android.content.Context;

import com.valravik.android.service.PyzeRestAPIResponse;

import org.json.JSONObject;

public class PyzePost {

    /**
     * Queues the record of the given class; SerialTaskExecutor sends it, or keeps it on disk when
     * offline or busy. The listener (may be null) gets the server's answer on the main thread.
     */
    public static void save(Context context, String className, JSONObject jsonObject,
                            PyzePyzeServiceResponseListener listener, boolean isDataFromDisk) {
        Task task = new Task(context, className, jsonObject, listener, OperationType.SAVE, isDataFromDisk);
        SerialTaskExecutor.NewInstance().addToQueue(task, context);
    }

    public interface PyzePyzeServiceResponseListener {
        void handleResponse(PyzeRestAPIResponse response);
    }

    public enum OperationType {
        SAVE(1);

        private final int type;

        OperationType(int type) {
            this.type = type;
        }

        /**
         * The number written into the names of the cache files.
         */
        public int getType() {
            return type;
        }
    }
}
