// Stand-in for the analytics SDK's TagsManager (missing from the tree copy): fetches the personalization tags off the main thread.
package com.valravik.android.tags;

import android.os.AsyncTask;

import java.util.HashSet;

public class TagsManager {

    /**
     * The listener gets the downloaded set on the main thread, or null when it could not be had.
     */
    public static void getTags(final String pak, final String paid, final String paid2, final OnTagsDownloadListener listener) {
        new AsyncTask<Void, Void, HashSet<String>>() {
            @Override
            protected HashSet<String> doInBackground(Void... params) {
                return TagsNetworkManager.getTags(pak, paid, paid2);
            }

            @Override
            protected void onPostExecute(HashSet<String> tags) {
                if (listener != null) {
                    listener.onTagsDownloaded(tags);
                }
            }
        }.execute();
    }

    public interface OnTagsDownloadListener {
        void onTagsDownloaded(HashSet<String> tags);
    }

    public interface OnRequestTagsListener {
        void onTagsRequested(HashSet<String> tags);
    }
}
