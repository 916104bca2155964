/*
 * Serializable record of one class occurrence. It holds its ids, the employee and service attached
 * to it, its time both as display strings and as timestamp strings, its booking counts and the
 * booked customers. The customers list is the only mutable collection inside it.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One date of a class: when it runs, who gives it, its price and the customers booked on it.
 */
public class PTCalendarClassDate implements Serializable {
    private String recordID = "";
    private String class_id = "";
    private String class_name = "";
    private String employee_id = "";
    private String employee_name = "";
    private String employee_pic = "";
    private String service_id = "";
    /**
     * A float price that stays 0 for a date whose service price was never set.
     */
    private float service_price = 0;
    /**
     * The date and both timestamps default to "0" rather than empty, so parsing them as numbers on
     * an unset object gives zero instead of a NumberFormatException.
     */
    private String date = "0";
    private String startTime = "";
    private String endTime = "";
    private String startTimeStamp = "0";
    private String endTimeStamp = "0";
    /**
     * taken_slots and placesLeft are set separately, and nothing here keeps them consistent with
     * each other or with the size of customers.
     */
    private int taken_slots = 0;
    private int placesLeft = 0;
    /**
     * Starts as an empty list, not null, so iterating customers on a fresh object runs zero times.
     */
    private ArrayList<PTCustomer> customers = new ArrayList<>();

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getEmployee_pic() {
        return employee_pic;
    }

    public void setEmployee_pic(String employee_pic) {
        this.employee_pic = employee_pic;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public float getService_price() {
        return service_price;
    }

    public void setService_price(float service_price) {
        this.service_price = service_price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public int getTaken_slots() {
        return taken_slots;
    }

    public void setTaken_slots(int taken_slots) {
        this.taken_slots = taken_slots;
    }

    public int getPlacesLeft() {
        return placesLeft;
    }

    public void setPlacesLeft(int placesLeft) {
        this.placesLeft = placesLeft;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this object.
     */
    public ArrayList<PTCustomer> getCustomers() {
        return customers;
    }

    /**
     * Keeps the given reference, so passing null replaces the empty default with null.
     */
    public void setCustomers(ArrayList<PTCustomer> customers) {
        this.customers = customers;
    }
}
