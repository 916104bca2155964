/*
 * Holds one attribute with an id, a type, a name and a list of ValueObject entries, and fills that
 * list from a JSON array of objects with id, name and data keys.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeObject implements Serializable {

	private int id=0;
	private String type = "";
	private String name = "";
    private ArrayList<ValueObject> values = new ArrayList<>();

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public ArrayList<ValueObject> getValues() {
		return values;
	}

	/**
	 * Swaps in a new empty list instead of clearing the old one, so a list got earlier from
	 * getValues keeps its entries.
	 */
	public void cleareValues() {
		this.values =new ArrayList<>();
	}

	public void setValues(JSONArray values) {
		ArrayList<ValueObject> tempvalues = new ArrayList<>();
		for (int i = 0; i < values.length(); i++) {
			ValueObject val = new ValueObject();
			try {
				// get all values - > iterate.
				JSONObject c = (JSONObject) values.get(i);
				// add data to value objects
				val.setValId(c.getInt("id"));
				val.setValName(appHelpers.apiNullClear(c.getString("name")));
				val.setValData(appHelpers.apiNullClear(c.getString("data")));
				// add all values to value list.
				tempvalues.add(val);

			} catch (JSONException e) {
				// A malformed element is logged and skipped while the rest still load, so the list
				// can be shorter than the array.
				e.printStackTrace();
			}
		}
		this.values = tempvalues;
	}
	
	
	
}
