/*
 * Serializable record of one booking: who it is with, what kind of meeting it is, when it runs as
 * timestamp strings, and its price. The type string is stored as given, and nothing here checks
 * it.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A booked meeting (appointment, class or event) as read from the server or tbl_events.
 */
public class PTMeetingObject implements Serializable {
    private String meetingId = "";
    /**
     * A second id stored alongside meetingId, empty until set.
     */
    private String secondaryId = "";
    /**
     * The employee id, name and picture each have their own setter, so they can disagree if only
     * some are filled.
     */
    private String employeId = "";
    private String employeName = "";
    private String employePic = "";
    private String meetingTypeId = "";
    private String meetingTypeName = "";
    private String name = "";
    /**
     * Both timestamps default to "0" instead of empty, so parsing an unset object gives zero
     * rather than an exception.
     */
    private String startTimeStamp = "0";
    private String endTimeStamp = "0";
    /**
     * A float price starting at 0, where PTCouponObject keeps its price as text.
     */
    private float price = 0;
    private String type = "";

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public String getEmployeId() {
        return employeId;
    }

    public void setEmployeId(String employeId) {
        this.employeId = employeId;
    }

    public String getEmployeName() {
        return employeName;
    }

    public void setEmployeName(String employeName) {
        this.employeName = employeName;
    }

    public String getEmployePic() {
        return employePic;
    }

    public void setEmployePic(String employePic) {
        this.employePic = employePic;
    }

    public String getMeetingTypeId() {
        return meetingTypeId;
    }

    public void setMeetingTypeId(String meetingTypeId) {
        this.meetingTypeId = meetingTypeId;
    }

    public String getMeetingTypeName() {
        return meetingTypeName;
    }

    public void setMeetingTypeName(String meetingTypeName) {
        this.meetingTypeName = meetingTypeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
