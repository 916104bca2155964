// Stand-in for the analytics SDK's PyzePushMessage (missing from the tree copy): one push message and its actions.
package com.valravik.android.push.dto;

import java.util.List;

public class PyzePushMessage {

    public String messageId;
    public String campaignId;
    public String title;
    public String message;
    public String imageUrl;
    public String actionType;
    public String actionInfo;
    public List<PyzePushButton> actionButtons;
}
