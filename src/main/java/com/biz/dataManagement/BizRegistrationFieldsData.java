/*
 * Holds one registration form field definition as six String values with getters and setters and
 * no logic.
 */
package com.biz.dataManagement;

public class BizRegistrationFieldsData {
	
	/**
	 * Fields are package-private and start null; even f_req and f_index are text, so callers parse
	 * them before use as flags or numbers.
	 */
	String f_id ;
	String f_label;
	String f_req;
	String f_index;
	String f_type;
	String f_db_name;
	
	public String getF_db_name() {
		return f_db_name;
	}
	public void setF_db_name(String f_db_name) {
		this.f_db_name = f_db_name;
	}
	public String getF_id() {
		return f_id;
	}
	public void setF_id(String f_id) {
		this.f_id = f_id;
	}
	public String getF_label() {
		return f_label;
	}
	public void setF_label(String f_label) {
		this.f_label = f_label;
	}
	public String getF_req() {
		return f_req;
	}
	public void setF_req(String f_req) {
		this.f_req = f_req;
	}
	public String getF_index() {
		return f_index;
	}
	public void setF_index(String f_index) {
		this.f_index = f_index;
	}
	public String getF_type() {
		return f_type;
	}
	public void setF_type(String f_type) {
		this.f_type = f_type;
	}
	
	
}
