/*
 * Holds a main layout's id, title, logo and defaults, and turns JSON arrays from callers into
 * typed lists of functions, modules, engagements, employees and services. Each list setter builds
 * a fresh list element by element and replaces the field only at the end. Any element that throws
 * while being read is logged and left out, so a list may be shorter than its array. List fields
 * are null until their setter runs.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainLayoutObject  {

	private int id;
	private String title;
	private String logo;
	private int default_employee;
	private int default_service;

	private ArrayList<PTService> default_service_list;
	private ArrayList<PTEmployee> employee_list;
	private ArrayList<PTService> service_list ;
	private ArrayList<OneButtonConfigurationData> engagement_data ;
	private ArrayList<PTComboElement> functions_list ;
	private ArrayList<PTComboElement> modules_list ;

	public ArrayList<PTComboElement> getFunctions_list() {
		return functions_list;
	}

	/**
	 * Each element maps bfu_func_id to the combo id and bfu_label to its value, e.g.
	 * {"bfu_func_id":"3","bfu_label":"Book"} gives id "3" and value "Book".
	 */
	public void setFunctions_list(JSONArray function_list) {
		ArrayList<PTComboElement> functionList = new ArrayList<>();
		for (int i = 0; i < function_list.length(); i++) {
			PTComboElement function = new PTComboElement();
			try {
				JSONObject c = (JSONObject) function_list.get(i);
				function.setId(c.getString("bfu_func_id"));
				function.setValue(c.getString("bfu_label"));
				functionList.add(function);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.functions_list = functionList;
	}

	public ArrayList<PTComboElement> getModules_list() {
		return modules_list;
	}

	/**
	 * Same pattern as the function list, reading mod_id and mod_name.
	 */
	public void setModules_list(JSONArray module_list) {
		ArrayList<PTComboElement> modulesList = new ArrayList<>();
		for (int i = 0; i < module_list.length(); i++) {
			PTComboElement module = new PTComboElement();
			try {
				JSONObject c = (JSONObject) module_list.get(i);
				module.setId(c.getString("mod_id"));
				module.setValue(c.getString("mod_name"));
				modulesList.add(module);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.modules_list = modulesList;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getDefault_employee() {
		return default_employee;
	}
	/**
	 * default_employee and default_service are plain ints, not checked against employee_list or
	 * service_list.
	 */
	public void setDefault_employee(int default_employee) {
		this.default_employee = default_employee;
	}
	public int getDefault_service() {
		return default_service;
	}
	public void setDefault_service(int default_service) {
		this.default_service = default_service;
	}
	public ArrayList<OneButtonConfigurationData> getEngagement_data() {
		return engagement_data;
	}
	public void setEngagement_data(JSONArray engagDataJson ) {
		ArrayList<OneButtonConfigurationData> engData = new ArrayList<>();
		for (int i = 0; i < engagDataJson.length(); i++) {
			OneButtonConfigurationData data = new OneButtonConfigurationData();
			try {
				JSONObject c = (JSONObject) engagDataJson.get(i);
				data.setEngId(c.getString("eng_id"));
				data.setSize(c.getString("eng_bubble_size"));
				data.setEntityType(c.getString("eng_entity"));
				data.setEntityId(c.getString("eng_entity_id"));
				data.setType(c.getString("eng_type"));
				data.setTitle(c.getString("title"));
				data.setText(c.getString("text"));
				data.setRegularText(c.getString("regular_text"));
				data.setRegularTitle(c.getString("regular_title"));
				// Only the exact string "1" is true; "0", "true" or "yes" all give false.
				data.setHasCalendar(c.getString("has_calendar").equals("1"));
				data.setHasCoupon(c.getString("has_coupons").equals("1"));
				// eng_params is optional; when present, setParams is called once per object in the
				// array, in order.
				if (c.has("eng_params")) {
					JSONArray params = null;
					if (c.getJSONArray("eng_params") != null) {
						params = c.getJSONArray("eng_params");
						for (int j = 0; j < params.length(); j++) {
							// An element that is not a JSONObject throws here and drops the whole
							// engagement entry.
							JSONObject param = (JSONObject) params.get(j);
							data.setParams(param);
						}
					}
				}

				// eng_selected_coupon is optional, but once present all four coupon keys are
				// required: a missing one throws and the whole engagement entry is dropped, not
				// only its coupon.
				if (c.has("eng_selected_coupon")) {
					JSONObject couponDict = c.getJSONObject("eng_selected_coupon");
					PTCouponObject coupon = new PTCouponObject();
					coupon.setRecordId(couponDict.getString("md_row_id"));
					coupon.setIconImageName(couponDict.getString("md_icon"));
					coupon.setHeader(couponDict.getString("md_head"));
					coupon.setType(couponDict.getString("cuponType"));
					data.setSelectedCoupon(coupon);
				}
				// Reached only when every read above succeeded, so partly parsed entries never
				// enter the list.
				engData.add(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.engagement_data = engData;
	}
	public ArrayList<PTEmployee> getEmployee_list() {
		return employee_list;
	}
	public void setEmployee_list(JSONArray employee_list) {
		ArrayList<PTEmployee> employeelist = new ArrayList<>();
		for (int i = 0; i < employee_list.length(); i++) {
			PTEmployee employee = new PTEmployee();
			try {
				JSONObject c = (JSONObject) employee_list.get(i);
				// Employee id, name and picture are all read as required strings; a missing key
				// drops that employee.
				employee.setEmployeeId(c.getString("be_id"));
				employee.setName(c.getString("be_name"));
				employee.setEmployeePic(c.getString("be_pic"));
				employeelist.add(employee);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.employee_list = employeelist;
	}
	public ArrayList<PTService> getService_list() {
		return service_list;
	}
	public void setService_list(JSONArray service_list) {
		ArrayList<PTService> serviceList = new ArrayList<>();
		for (int i = 0; i < service_list.length(); i++) {
			PTService service = new PTService();
			try {
				JSONObject c = (JSONObject) service_list.get(i);
				// bmt_id is read with getInt, so a non-numeric value drops the service, e.g.
				// {"bmt_id":7,"bmt_name":"Cut"} gives a service with id 7.
				service.setBmt_id(c.getInt("bmt_id"));
				service.setBmt_name(c.getString("bmt_name"));
				serviceList.add(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.service_list = serviceList;
	}

	public ArrayList<PTService> getDefault_service_list() {
		return default_service_list;
	}

	/**
	 * Parses the same keys as setService_list into a separate list; filling one leaves the other
	 * unchanged.
	 */
	public void setDefault_service_list(JSONArray default_service_list) {
		ArrayList<PTService> defaultServiceList = new ArrayList<>();
		for (int i = 0; i < default_service_list.length(); i++) {
			PTService service = new PTService();
			try {
				JSONObject c = (JSONObject) default_service_list.get(i);
				service.setBmt_id(c.getInt("bmt_id"));
				service.setBmt_name(c.getString("bmt_name"));
				defaultServiceList.add(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.default_service_list = defaultServiceList;
	}
}
