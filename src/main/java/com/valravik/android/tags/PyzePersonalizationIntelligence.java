/*
 * Keeps the most recently downloaded personalization tags in a static set and answers membership
 * questions against it. Refreshing clears the set, asks TagsManager to download tags for this app
 * key and both instance ids, then replaces the set with the downloaded one and passes it to the
 * caller's listener. Every query returns false while the set is null or empty.
 */
package com.valravik.android.tags;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;

import java.util.Arrays;
import java.util.HashSet;

public class PyzePersonalizationIntelligence {

    private static HashSet<String> sPersonalizedTagSet = new HashSet<String>();

    public static HashSet<String> getTags() {
        return sPersonalizedTagSet;
    }

    public static void getTags(final TagsManager.OnRequestTagsListener listener) {
        if (sPersonalizedTagSet != null) {
            // Clearing makes every query return false until the download finishes. It also empties
            // any set handed out earlier by getTags().
            sPersonalizedTagSet.clear();
        }
        TagsManager.getTags(PyzeMetrics.getPyzeAppKey(PyzeManager.getContext()),
                PyzeMetrics.getPyzeAppInstanceId(PyzeManager.getContext()),
                PyzeMetrics.getPyzeAppInstanceId2(PyzeManager.getContext()), new TagsManager.OnTagsDownloadListener() {

                    @Override
                    public void onTagsDownloaded(HashSet<String> tagsSet) {
                        sPersonalizedTagSet = tagsSet;
                        listener.onTagsRequested(tagsSet);
                    }
                });
    }

    public static boolean isTagSet(String tag) {
        if (sPersonalizedTagSet != null && !sPersonalizedTagSet.isEmpty()) {
            return sPersonalizedTagSet.contains(tag);
        }
        return false;
    }

    public static boolean areAnyTagsSet(String[] tags) {
        if (sPersonalizedTagSet != null && !sPersonalizedTagSet.isEmpty()) {
            for (String s : tags) {
                if (sPersonalizedTagSet.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean areAllTagsSet(String[] tags) {
        if (sPersonalizedTagSet != null && !sPersonalizedTagSet.isEmpty()) {
            // An empty tags array returns true whenever the stored set has at least one tag,
            // because containsAll of nothing is true.
            return sPersonalizedTagSet.containsAll(Arrays.asList(tags));
        }
        return false;
    }
}
