/*
 * A serializable record of three strings for one history line, each starting as "". The creation
 * time is held as text, with no date parsing or ordering.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One line of a customer's history with the business.
 */
public class CustomerHistory implements Serializable {
    private String created = "";
    private String status = "";
    private String description = "";

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
