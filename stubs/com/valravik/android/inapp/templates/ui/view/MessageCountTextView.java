// Stand-in for the analytics SDK's MessageCountTextView (missing from the tree copy): the "2/5" page counter of the message dialog.
package com.valravik.android.inapp.templates.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MessageCountTextView extends TextView {

    public MessageCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageCount(int current, int total) {
        setText(current + "/" + total);
    }
}
