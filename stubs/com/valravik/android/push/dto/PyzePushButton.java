// Stand-in for the analytics SDK's PyzePushButton (missing from the tree copy): one action button of a push message.
package com.valravik.android.push.dto;

public class PyzePushButton {

    public String buttonName;
    public String actionType;
    public String actionInfo;
}
