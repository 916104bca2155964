/*
 * Serializable record of one class: its name, description, number of positions, service link,
 * price, duration and assigned employee, plus lists of dates, employees and services. The
 * constructor gives almost every field a starting value. These include empty strings, recordID
 * "0", ten positions, a "0:0:0" duration, based_on_service true and three new empty lists. visible
 * is the only field left at its language default. All access goes through plain getters and
 * setters.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class PTCalendarClass implements Serializable{
    /**
     * The constructor does not touch this field, so a new instance starts with it false.
     */
    private boolean visible;
    private String recordID;
    private String class_name;
    private String class_description;
    private int class_total_positions;
    private boolean based_on_service;
    private String service_id;
    /**
     * Stored as a float, so a value such as 0.10 is held only approximately. The constructor
     * starts it at 0.
     */
    private float service_price;
    /**
     * Kept as text, starting as "0:0:0". Nothing here parses it or checks it against
     * duration_units.
     */
    private String class_duration;
    private String duration_units;
    private String employee_id;
    private String employee_name;
    private String employee_email;
    private String employee_pic;

    /**
     * The three lists start empty in the constructor. Getters return the lists themselves and
     * setters store the caller's list, so changes made on either side are shared.
     */
    private ArrayList<PTCalendarClassDate> dates;
    private ArrayList<PTEmployee> employees;
    private ArrayList<PTService> services;

    public PTCalendarClass() {

        recordID = "0";
        class_name = "";
        class_description = "";
        // Ten positions by default rather than the int default of zero.
        class_total_positions = 10;
        // Starts true, so a new class counts as based on a service even while service_id is still
        // empty.
        based_on_service = true;
        service_id = "";
        service_price = 0.00f;
        class_duration = "0:0:0";
        duration_units = "";
        employee_id = "";
        employee_name = "";
        employee_email = "";
        employee_pic = "";

        dates = new ArrayList<PTCalendarClassDate>();
        employees = new ArrayList<PTEmployee>();
        services = new ArrayList<PTService>();
    }

    public ArrayList<PTService> getServices() {
        return services;
    }

    public void setServices(ArrayList<PTService> services) {
        this.services = services;
    }

    public ArrayList<PTEmployee> getEmployees() {
        return employees;
    }

    public void setEmployees(ArrayList<PTEmployee> employees) {
        this.employees = employees;
    }

    public ArrayList<PTCalendarClassDate> getDates() {
        return dates;
    }

    public void setDates(ArrayList<PTCalendarClassDate> dates) {
        this.dates = dates;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_description() {
        return class_description;
    }

    public void setClass_description(String class_description) {
        this.class_description = class_description;
    }

    public int getClass_total_positions() {
        return class_total_positions;
    }

    public void setClass_total_positions(int class_total_positions) {
        this.class_total_positions = class_total_positions;
    }

    public boolean isBased_on_service() {
        return based_on_service;
    }

    public void setBased_on_service(boolean based_on_service) {
        this.based_on_service = based_on_service;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getClass_duration() {
        return class_duration;
    }

    public void setClass_duration(String class_duration) {
        this.class_duration = class_duration;
    }

    public String getDuration_units() {
        return duration_units;
    }

    public void setDuration_units(String duration_units) {
        this.duration_units = duration_units;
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

    public String getEmployee_email() {
        return employee_email;
    }

    public void setEmployee_email(String employee_email) {
        this.employee_email = employee_email;
    }

    public String getEmployee_pic() {
        return employee_pic;
    }

    public void setEmployee_pic(String employee_pic) {
        this.employee_pic = employee_pic;
    }

    public float getService_price() {
        return service_price;
    }

    public void setService_price(float service_price) {
        this.service_price = service_price;
    }
}
