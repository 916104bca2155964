/*
 * Holds an employee's profile values together with lists of working hours and services. Each list
 * can be stored as given or built from a JSON array. When built from JSON, the setter converts
 * each entry, prints and skips an entry whose conversion throws the exception it catches, and
 * replaces the stored list once the whole array has been walked. The hour conversion depends on
 * the shared userData.country value, so the same array can yield 24-hour or 12-hour text.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class PTEmployee implements Serializable {
    /**
     * employeeId starts as "0" rather than empty; the other strings start empty, and both lists
     * stay null until a setter runs.
     */
    private String name = "", employeeId = "0",
            employeePic = "", email = "", position = "", phone = "";
    private boolean active,connectedToService;
    private ArrayList<PTWorkHours> workHours;
    private ArrayList<PTService> services;

    public boolean isConnectedToService() {
        return connectedToService;
    }

    public void setConnectedToService(boolean connectedToService) {
        this.connectedToService = connectedToService;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeePic() {
        return employeePic;
    }

    public void setEmployeePic(String employeePic) {
        this.employeePic = employeePic;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<PTWorkHours> getWorkHours() {
        return workHours;
    }

    /**
     * Builds a fresh list and assigns workHours only after the loop; a null array throws
     * NullPointerException. An entry that throws, such as one missing a key or holding an hour
     * that cannot be parsed, is skipped after its stack trace is printed.
     */
    public void setWorkHours(JSONArray array) {
        ArrayList<PTWorkHours> hours = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            PTWorkHours workHour = new PTWorkHours();
            try {
                JSONObject obj = (JSONObject) array.get(i);
                String dayStartHour = obj.getString("day_start_hour");
                String dayEndHour = obj.getString("day_end_hour");
                dayStartHour = appHelpers.apiNullClear(dayStartHour);
                dayEndHour = appHelpers.apiNullClear(dayEndHour);
                // When userData.country is "1", 24-hour times are rewritten as 12-hour English
                // times: "14:30" parses with HH:mm and formats with hh:mm a as "02:30 PM". For
                // other countries, the hours are stored as received after apiNullClear.
                if(userData.country.equals("1")){
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                    dayStartHour = sdf.format(sdf2.parse(dayStartHour));
                    dayEndHour = sdf.format(sdf2.parse(dayEndHour));
                }
                workHour.setDay_start_hour(dayStartHour);
                workHour.setDay_end_hour(dayEndHour);
                workHour.setDay_name(appHelpers.apiNullClear(obj.getString("day_name")));
                workHour.setDay_no(appHelpers.apiNullClear(obj.getString("day_no")));
                workHour.setDay_is_active(appHelpers.apiNullClear(obj.getString("day_is_active")));
                hours.add(workHour);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        this.workHours = hours;
    }

    public void setWorkHours(ArrayList<PTWorkHours> workHours) {
        this.workHours = workHours;
    }

    public ArrayList<PTService> getServices() {
        return services;
    }

    /**
     * Reads the three integer fields with getInt and the text fields through apiNullClear. Only
     * JSONException is caught, so any other runtime failure escapes and ends the whole call before
     * services is replaced.
     */
    public void setServices(JSONArray array) {
        ArrayList<PTService> servicesList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            PTService service = new PTService();
            try {
                JSONObject obj = array.getJSONObject(i);
                service.setBmt_id(obj.getInt("bmt_id"));
                service.setBmt_name(appHelpers.apiNullClear(obj.getString("bmt_name")));
                service.setBmt_desc(appHelpers.apiNullClear(obj.getString("bmt_desc")));
                service.setBmt_size(obj.getInt("bmt_size"));
                service.setBmt_duration(appHelpers.apiNullClear(obj.getString("bmt_duration")));
                // Both flags are true only for the exact string "1". bmt_mobile_active is compared
                // raw, while active passes through apiNullClear first.
                service.setBmt_mobile_active(obj.getString("bmt_mobile_active").equals("1"));
                service.setBmt_capacity(obj.getInt("bmt_capacity"));
                service.setBmt_color(appHelpers.apiNullClear(obj.getString("bmt_color")));
                service.setConnected_to_employee(appHelpers.apiNullClear(obj.getString("active")).equals("1"));
                servicesList.add(service);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        this.services = servicesList;
    }

    public void setServices(ArrayList<PTService> services) {
        this.services = services;
    }
}
