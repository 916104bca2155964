// Stand-in for the analytics SDK's in-app Button (missing from the tree copy): one button of a message template.
package com.valravik.android.inapp.dto;

import java.io.Serializable;

public class Button implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String action;
    public String backgroundColor;
    public String titleColor;
}
