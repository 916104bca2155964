/*
 * Describes one form field and carries its current value, so a form built from a list of these can
 * read the values back when posting. It is not Serializable and may hold an ImageView, so it stays
 * with the screen that built it.
 */
package com.biz.dataManagement;

import android.widget.ImageView;
import java.util.ArrayList;

/**
 * A form field: its type and label, the name it is posted under, the layout that shows it, its
 * value and, for combo fields, the choices.
 */
public class PTField {
    private String row_id = "";
    private String type = "";
    private String label = "";
    private String value = "";
    /**
     * serverName and postName are separate strings, so one field can carry two different names.
     */
    private String serverName = "";
    private String postName = "";
    private String uiElement = "";
    /**
     * Fields start optional and not in view form, and checking a required field's value is left to
     * the caller.
     */
    private boolean required = false;
    private boolean viewForm = false;
    /**
     * Starts null, not empty, so a field without choices has no list and callers must check for
     * null before iterating.
     */
    private ArrayList<PTComboElement> comboData = null;
    /**
     * Null until setImage is called; while set, this object keeps a reference to that view.
     */
    private ImageView image = null;

    public String getRow_id() {
        return row_id;
    }

    public void setRow_id(String row_id) {
        this.row_id = row_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getUiElement() {
        return uiElement;
    }

    public void setUiElement(String uiElement) {
        this.uiElement = uiElement;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isViewForm() {
        return viewForm;
    }

    public void setViewForm(boolean viewForm) {
        this.viewForm = viewForm;
    }

    public ArrayList<PTComboElement> getComboData() {
        return comboData;
    }

    public void setComboData(ArrayList<PTComboElement> comboData) {
        this.comboData = comboData;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}
