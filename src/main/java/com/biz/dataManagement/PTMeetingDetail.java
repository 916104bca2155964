/*
 * Serializable id and name pair for one bookable meeting type, with both strings empty until set.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A meeting type that can be booked: its id and name.
 */
public class PTMeetingDetail implements Serializable {
    /**
     * The id is a string and is compared as text.
     */
    private String meetingId = "";
    private String name = "";

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
