// Stand-in for the analytics SDK's in-app ReadMessageList (missing from the tree copy): the cached messages, serialized to a file.
package com.valravik.android.inapp.dto;

import java.util.ArrayList;
import java.util.Collection;

public class ReadMessageList extends ArrayList<Message> {

    private static final long serialVersionUID = 1L;

    public ReadMessageList(Collection<Message> messages) {
        super(messages);
    }
}
