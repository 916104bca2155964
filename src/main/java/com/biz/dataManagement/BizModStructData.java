/*
 * Holds one module-structure record as ten String fields with getters and setters, every value
 * kept as text, including level numbers, colors and font sizes, with no parsing or checks.
 */
package com.biz.dataManagement;

public class BizModStructData {
	
	/**
	 * Fields are package-private, so code in com.biz.dataManagement can read or write them without
	 * the setters; all start null.
	 */
	String ms_biz_id;
	String ms_mod_id;
	String ms_level_no;
	String ms_view_type;
	String ms_nib_name;
	String ms_font;
	String ms_font_color;
	String ms_header_font_size;
	String ms_desc_font_size;
	String ms_btn_image;
	

	public String getMs_biz_id() {
		return ms_biz_id;
	}
	public void setMs_biz_id(String ms_biz_id) {
		this.ms_biz_id = ms_biz_id;
	}
	public String getMs_mod_id() {
		return ms_mod_id;
	}
	public void setMs_mod_id(String ms_mod_id) {
		this.ms_mod_id = ms_mod_id;
	}
	/**
	 * The level number is returned as text; comparing levels needs parsing first, since string
	 * order puts "10" before "9".
	 */
	public String getMs_level_no() {
		return ms_level_no;
	}
	public void setMs_level_no(String ms_level_no) {
		this.ms_level_no = ms_level_no;
	}
	public String getMs_view_type() {
		return ms_view_type;
	}
	public void setMs_view_type(String ms_view_type) {
		this.ms_view_type = ms_view_type;
	}
	public String getMs_nib_name() {
		return ms_nib_name;
	}
	public void setMs_nib_name(String ms_nib_name) {
		this.ms_nib_name = ms_nib_name;
	}
	public String getMs_font() {
		return ms_font;
	}
	public void setMs_font(String ms_font) {
		this.ms_font = ms_font;
	}
	public String getMs_font_color() {
		return ms_font_color;
	}
	public void setMs_font_color(String ms_font_color) {
		this.ms_font_color = ms_font_color;
	}
	/**
	 * Header and description sizes are separate fields; setting one leaves the other unchanged.
	 */
	public String getMs_header_font_size() {
		return ms_header_font_size;
	}
	public void setMs_header_font_size(String ms_header_font_size) {
		this.ms_header_font_size = ms_header_font_size;
	}
	public String getMs_desc_font_size() {
		return ms_desc_font_size;
	}
	public void setMs_desc_font_size(String ms_desc_font_size) {
		this.ms_desc_font_size = ms_desc_font_size;
	}
	public String getMs_btn_image() {
		return ms_btn_image;
	}
	public void setMs_btn_image(String ms_btn_image) {
		this.ms_btn_image = ms_btn_image;
	}
	


}
