// Stand-in for the analytics SDK's Tags (missing from the tree copy): the set of tags the server gave this app instance.
package com.valravik.android.tags.dto;

import org.json.JSONArray;

import java.util.HashSet;

public class Tags {

    private final HashSet<String> tags = new HashSet<>();

    public void setTags(JSONArray tagsArray) {
        tags.clear();
        if (tagsArray == null) {
            return;
        }
        for (int i = 0; i < tagsArray.length(); i++) {
            String tag = tagsArray.optString(i, null);
            if (tag != null && !tag.isEmpty()) {
                tags.add(tag);
            }
        }
    }

    public HashSet<String> getTags() {
        return tags;
    }
}
