/*
 * Holds a customer group's id, name, description and connected flag, and builds its customer list
 * from a JSON array of customer objects.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerGroup implements Serializable {
	
	private String id = "";
	private String name = "";
	private String description = "";
	
	/**
	 * customers has no initializer, so getCustomers returns null until setCustomers runs.
	 */
	private ArrayList<PTCustomer> customers ;
	private boolean connected = false;
	
	public ArrayList<PTCustomer> getCustomers() {
		return customers;
	}
	public void setCustomers(JSONArray customers) {
		ArrayList<PTCustomer> customs = new ArrayList<>();
		for (int i = 0; i < customers.length(); i++) {
			PTCustomer custom = new PTCustomer();
			try {
				JSONObject c = (JSONObject) customers.get(i);
				custom.setCust_number(c.getString("cust_number"));
				// cust_id, first name and picture go through appHelpers.apiNullClear, while
				// cust_number and cust_email are stored as read.
				custom.setCust_id(appHelpers.apiNullClear(c.getString("cust_id")));
				custom.setCust_first_name(appHelpers.apiNullClear(c.getString("cust_first_name")));
				custom.setCust_email(c.getString("cust_email"));
				custom.setCust_pic(appHelpers.apiNullClear(c.getString("cust_pic")));
				// Only 1 counts as connected, so a value of 0 or 2 gives false; a missing or
				// non-numeric key throws and the customer is logged and dropped.
				int connect = c.getInt("connected_to_group");
				custom.setGroup_connected( connect == 1 ? true : false);
				customs.add(custom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The new list replaces the old one whole; no entries are merged.
		this.customers = customs;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

}
