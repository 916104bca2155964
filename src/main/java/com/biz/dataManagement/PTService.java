/*
 * Holds one service's settings and the employees linked to it. The employee list can be handed in
 * ready-made or built from a JSONArray. The JSON path reads each element's be_* keys into a new
 * PTEmployee and turns "1"-style flag strings into booleans. It skips entries that raise
 * JSONException and replaces the list only after the loop. Until either setter runs, getEmployee
 * returns null.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTService implements Serializable {

    /**
     * Numeric fields default to 0 and the three booleans to false, Java's defaults.
     */
    private int bmt_id = 0;
    private String bmt_name = "";
    private String bmt_desc = "";
    private int bmt_size = 0;
    /**
     * Default duration is the string "0:0:0"; it is stored as text and not parsed here.
     */
    private String bmt_duration = "0:0:0";
    /**
     * Default colour string, used until setBmt_color replaces it; the value is not checked.
     */
    private String bmt_color = "#1875d2";
    private int bmt_capacity = 0;
    private boolean bmt_active;
    private boolean connected_to_employee;
    private boolean bmt_mobile_active;
    private ArrayList<PTEmployee> employee;

    public ArrayList<PTEmployee> getEmployee() {
        return employee;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen here.
     */
    public void setEmployee(ArrayList<PTEmployee> arr){
        employee = arr;
    }
    /**
     * Each element needs string values for be_id, be_name, be_pic, be_mail, be_job, be_active,
     * be_phone and connected_to_service. A missing key throws JSONException and that employee is
     * dropped.
     */
    public void setEmployee(JSONArray arr){
        ArrayList<PTEmployee> tempEmplArray = new ArrayList<>();
        int cnt = 0;
        while (cnt < arr.length()) {
            PTEmployee tempEmplObj = new PTEmployee();
            try {
                JSONObject curItem = arr.getJSONObject(cnt);

                tempEmplObj.setEmployeeId(curItem.getString("be_id"));
                tempEmplObj.setName(appHelpers.apiNullClear(curItem.getString("be_name")));
                tempEmplObj.setEmployeePic(appHelpers.apiNullClear(curItem.getString("be_pic")));
                tempEmplObj.setEmail(appHelpers.apiNullClear(curItem.getString("be_mail")));
                tempEmplObj.setPosition(appHelpers.apiNullClear(curItem.getString("be_job")));
                // be_active is compared as read, without apiNullClear, while connected_to_service
                // goes through apiNullClear first; both become true only for the exact string "1".
                String be_active = curItem.getString("be_active");
                boolean res = be_active.equals("1");
                tempEmplObj.setActive(res);
                tempEmplObj.setPhone(appHelpers.apiNullClear(curItem.getString("be_phone")));
                String connected_to_service = appHelpers.apiNullClear(curItem.getString("connected_to_service"));
                tempEmplObj.setConnectedToService((connected_to_service.equals("1")));

                tempEmplArray.add(tempEmplObj);
            } catch (JSONException e) {
                // Printed and skipped; cnt still advances so later employees are read.
                e.printStackTrace();
            }
            cnt++;
        }
        // Replaces the field only after the loop, so a failed entry never leaves a partial list
        // visible.
        employee = tempEmplArray;
    }

    public boolean isBmt_active() {
        return bmt_active;
    }

    public void setBmt_active(boolean bmt_active) {
        this.bmt_active = bmt_active;
    }

    public boolean isConnected_to_employee() {
        return connected_to_employee;
    }

    public void setConnected_to_employee(boolean connected_to_employee) {
        this.connected_to_employee = connected_to_employee;
    }

    public boolean isBmt_mobile_active() {
        return bmt_mobile_active;
    }

    public void setBmt_mobile_active(boolean bmt_mobile_active) {
        this.bmt_mobile_active = bmt_mobile_active;
    }

    public int getBmt_id() {
        return bmt_id;
    }

    public void setBmt_id(int bmt_id) {
        this.bmt_id = bmt_id;
    }

    public String getBmt_name() {
        return bmt_name;
    }

    public void setBmt_name(String bmt_name) {
        this.bmt_name = bmt_name;
    }

    public String getBmt_desc() {
        return bmt_desc;
    }

    public void setBmt_desc(String bmt_desc) {
        this.bmt_desc = bmt_desc;
    }

    public int getBmt_size() {
        return bmt_size;
    }

    public void setBmt_size(int bmt_size) {
        this.bmt_size = bmt_size;
    }

    public String getBmt_duration() {
        return bmt_duration;
    }

    public void setBmt_duration(String bmt_duration) {
        this.bmt_duration = bmt_duration;
    }

    public String getBmt_color() {
        return bmt_color;
    }

    public void setBmt_color(String bmt_color) {
        this.bmt_color = bmt_color;
    }

    public int getBmt_capacity() {
        return bmt_capacity;
    }

    public void setBmt_capacity(int bmt_capacity) {
        this.bmt_capacity = bmt_capacity;
    }
}
