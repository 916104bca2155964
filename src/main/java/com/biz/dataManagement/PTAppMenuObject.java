/*
 * Serializable bean for one page entry whose five fields are read and written only through their
 * getters and setters, with no validation and no values derived from one another.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One page of the app structure in the admin centre: its id, name, the view it opens and whether
 * it is enabled and selected.
 */
public class PTAppMenuObject implements Serializable {
    /**
     * Zero until setId is called; nothing here keeps ids unique.
     */
    private int id = 0;
    private String name = "";
    private String viewName = "";
    /**
     * A new page starts enabled and unselected, and the setters change each flag on its own.
     */
    private boolean enabled = true;
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
