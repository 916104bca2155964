// Stand-in for the analytics SDK's in-app Message (missing from the tree copy): one message as the server sent it.
package com.valravik.android.inapp.dto;

import java.io.Serializable;

public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String body;
    public String templateId;
    public TemplateData templateData = new TemplateData();
    public Metadata metadata;
}
