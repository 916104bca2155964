/*
 * Either starts an AsyncTask that delivers a task's JSON through PyzeNetworkManager.save, or
 * writes the task straight to disk when there is no network or too many tasks are running. A
 * single static counter, taskRunningCount, links the two paths: scheduleNext raises it before
 * starting a task and onPostExecute lowers it once the listener has been told. Free memory decides
 * whether the task shares the serial executor or uses the thread pool. The instance is a lazily
 * created singleton, but the counter and pool limit are static and shared regardless.
 */
package com.valravik.android.service.client;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.valravik.android.PyzeMetrics;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialTaskExecutor {

    private static SerialTaskExecutor mSerialTaskExecutor = null;
    private static int taskRunningCount = 0;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Limit on tasks counted as running; with 4 processors it is 4 * 2 + 1 = 9.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SerialTaskExecutor NewInstance() {
        if (mSerialTaskExecutor == null) {
            mSerialTaskExecutor = new SerialTaskExecutor();
        }
        return mSerialTaskExecutor;
    }

    private SerialTaskExecutor() {

    }

    /**
     * Null tasks are ignored. A task runs only when the device has a network and fewer than
     * MAXIMUM_POOL_SIZE tasks are counted as running; otherwise it is stored on disk as a SAVE
     * record.
     */
    public void addToQueue(Task mTask, Context mContext) {
        if (mTask == null)
            return;

        if (PyzeMetrics.haveNetworkConnection(mContext) && taskRunningCount < MAXIMUM_POOL_SIZE) {
            scheduleNext(mContext, mTask);
        } else {
            // Data that was read from disk is not stored again, so a record being replayed from
            // disk does not end up on disk twice.
            if (!mTask.isDataFromDisk()) {
                PyzeStorageEntity storageEntity = new PyzeStorageEntity();
                storageEntity.setClassName(mTask.getClassName());
                try {
                    storageEntity.setJsonData(mTask.getJsonObject().toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                storageEntity.setTimestamp(System.currentTimeMillis());
                storageEntity.setType(PyzePost.OperationType.SAVE.getType());
                PyzeStorageEntity.save(mContext, storageEntity);
            } else {
                // this must be file on disk which is being processed for duplicate operation.
                Log.d("SerialTaskExecutor: Duplicate File write avoided.");
            }
        }
    }

    /**
     * Synchronized on the singleton, so counter increments and executor choices from this method
     * do not interleave.
     */
    private synchronized void scheduleNext(Context mContext, Task task) {
        if (task != null) {
            //we're about to use another thread
            taskRunningCount++;

            int currentapiVersion = -1;
            try {
                // major release number, e.g. "4" of "4.4.2" or "10" of "10"
                String version = Build.VERSION.RELEASE.split("\\.")[0];
                currentapiVersion = Integer.parseInt(version);
            } catch (NumberFormatException e) {
                // keep -1 when the release string is not numeric
            }
            // No AsyncTask is started when the major release is below 3 or could not be parsed
            // (left at -1).
            if (currentapiVersion >= 3) {

                //check if free memory is less that some safe limit
                if (isFreeMemoryLow(mContext)) {
                    //use serial executor so only one thread is used
                    new ServiceAsyncTask(task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "ExecuteToken" + taskRunningCount);
                } else {
                    try {
                        // The "ExecuteToken" + count string, e.g. "ExecuteToken3", is passed as
                        // the task parameter, but doInBackground does not read its params.
                        new ServiceAsyncTask(task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ExecuteToken" + taskRunningCount);
                    } catch (NoSuchFieldError e) {
                        //fall back to the default execution
                        new ServiceAsyncTask(task).execute();
                    }
                }
            }
        }
    }

    /**
     * Memory counts as low when the system flags it or when available memory is within 5% above
     * the system threshold. With a 100 MB threshold the limit is 105 MB, so 104 MB available is
     * low and 106 MB is not.
     */
    public boolean isFreeMemoryLow(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.lowMemory) {
            return true;
        }
        double dSafetyThreshold = memoryInfo.threshold * 1.05d;
        if ((long) dSafetyThreshold >= memoryInfo.availMem) {
            return true;
        }

        return false;
    }

    /**
     * Reads the Task's context, listener, JSON and flags once, in the constructor, and uses only
     * those fields afterwards.
     */
    public static class ServiceAsyncTask extends AsyncTask<String, Void, PyzeRestAPIResponse> {

        private PyzePost.PyzePyzeServiceResponseListener listener;
        private Context context;
        private String className;
        private JSONObject jsonObject;
        private PyzePost.OperationType type;
        private boolean mIsDataFromDisk;

        public ServiceAsyncTask(Task task) {
            this.context = task.getContext();
            this.className = task.getClassName();
            this.listener = task.getListener();
            this.jsonObject = task.getJsonObject();
            this.type = task.getType();
            this.mIsDataFromDisk = task.isDataFromDisk();
        }

        @Override
        protected PyzeRestAPIResponse doInBackground(String... params) {
            try {
                // Only SAVE does any work; every other operation type falls through and yields a
                // null result.
                switch (type) {
                    case SAVE:
                        PyzeNetworkManager pyzeNetworkManager = new PyzeNetworkManager(className, jsonObject,
                                context, mIsDataFromDisk);
                        return pyzeNetworkManager.save();

                    default:
                        break;
                }
            } catch (PyzeException e) {
                // A PyzeException from save is logged and turned into a null result, so the
                // listener is told of the failure rather than seeing an exception.
                Log.e("Error-" + e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PyzeRestAPIResponse result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.handleResponse(result);
            }
            // Reduce the count of tasks running.
            if (taskRunningCount != 0)
                taskRunningCount--;
        }
    }
}
