// Stand-in for the analytics SDK's in-app CustomMessage (missing from the tree copy): the caller's style for the dialog.
package com.valravik.android.inapp.dto;

import com.valravik.android.constants.Constants;

import java.io.Serializable;

public class CustomMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public Constants.PyzeInAppMessageType type;
    public String buttonTextColor;
    public String buttonBackgroundColor;
    public String backgroundColor;
    public String navigationBarColor;
}
