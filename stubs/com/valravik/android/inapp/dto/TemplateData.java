// Stand-in for the analytics SDK's in-app TemplateData (missing from the tree copy): colours, image and buttons of a message.
package com.valravik.android.inapp.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String titleColor;
    public String msgColor;
    public String canvasBackgroundColor;
    public String imageUrl;
    /**
     * Empty for a message that has no buttons; the dialog reads its size.
     */
    public ArrayList<Button> buttons = new ArrayList<>();
}
