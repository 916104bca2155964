/*
 * Holds general settings and state for one business as plain mutable fields, each with a getter
 * and setter and no logic between them. Callers set values one by one; no field depends on
 * another, no setter checks its input, and nothing is built from JSON here. Unlike AttributeObject
 * and CustomerGroup, the class does not implement Serializable.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

public class BizGeneralInfoData {
	
	/**
	 * No field here has an initializer, so every String starts as null until its setter runs;
	 * callers reading before setting must handle null.
	 */
	private String biz_id;
	private String biz_short_name;
	private String biz_icon;
	private String biz_info;
	private String biz_logo;
	private String biz_office_tele;
	private String biz_email;
	private String biz_addr_street;
	private String biz_addr_no;
	private String biz_addr_town_id;
	private String biz_addr_state_id;
	private String biz_addr_country_id;
	private String biz_mobile_tele;
	private String biz_category_id;
	private String biz_sub_category_id;
	private String biz_name;
	private String biz_postal_code;
	private String biz_website;
	private String biz_contact;
	private String biz_lang;
	/**
	 * itunesId is kept as text like the other ids, so no numeric parsing happens on set or get.
	 */
	private String itunesId;
	/**
	 * The boolean flags start false, so a new object reports no e-commerce, not updating, inactive
	 * and nothing loaded until set.
	 */
	private boolean hasEcommerce;
	private boolean isUpdating;

	/**
	 * Currency and its symbol are stored separately and are not kept in step; setting one leaves
	 * the other unchanged.
	 */
	private String currency;
	private String currencySymbol;

	private boolean isActive;
	private boolean loadedInitial;
	private boolean loadedModulePics;

	private int external;

	/**
	 * tax is a String, not a number, so any arithmetic on it needs parsing by the caller.
	 */
	private String currentNib ;
	private String tax ;
	/**
	 * The current* ints start at zero, so zero is also what a caller sees before any setter has
	 * run; nothing here tells an unset value from a set zero.
	 */
	private int currentMod ;
	private int currentRecId ;
	private int currentLevel ;
	private int currentParent ;
	private int currentCount ;
	private String currentLang;
	private String currentViewType;
	private String currentModuleName;

	/**
	 * The int flags (flag, talnonor, isAdmin, external) are plain ints, not booleans; no range is
	 * enforced by this class.
	 */
	private int flag;
	private int talnonor;
	private int isAdmin;
	/**
	 * mainBizId is an int while biz_id is a String, and the class does not keep the two
	 * consistent.
	 */
	private int mainBizId ;

	/**
	 * biz_mod_count and biz_first_mod are stored as given; no check ties the count to the first
	 * id.
	 */
	private int biz_mod_count;
	private int biz_first_mod;

	/**
	 * Both matrices are created with the object, so their getters return a non-null value until a
	 * setter is given null.
	 */
	private VariationMatrixObject currentMainMatrix = new VariationMatrixObject();
	private VariationMatrixObject currentTempMatrix = new VariationMatrixObject();

	/**
	 * Returns the held instance itself, so changes made through it show up in this object.
	 */
	public VariationMatrixObject getCurrentMainMatrix() {
		return currentMainMatrix;
	}

	/**
	 * Replaces the reference outright; the earlier matrix is not copied or merged.
	 */
	public void setCurrentMainMatrix(
			VariationMatrixObject currentMainMatrix) {
		this.currentMainMatrix = currentMainMatrix;
	}

	public VariationMatrixObject getCurrentTempMatrix() {
		return currentTempMatrix;
	}

	/**
	 * Main and temporary matrices are independent fields; setting one does not touch the other.
	 */
	public void setCurrentTempMatrix(
			VariationMatrixObject currentTempMatrix) {
		this.currentTempMatrix = currentTempMatrix;
	}

	public int getBiz_mod_count() {
		return biz_mod_count;
	}

	public void setBiz_mod_count(int biz_mod_count) {
		this.biz_mod_count = biz_mod_count;
	}

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public String getBiz_short_name() {
		return biz_short_name;
	}

	public void setBiz_short_name(String biz_short_name) {
		this.biz_short_name = biz_short_name;
	}

	public String getBiz_icon() {
		return biz_icon;
	}

	public void setBiz_icon(String biz_icon) {
		this.biz_icon = biz_icon;
	}

	public String getBiz_info() {
		return biz_info;
	}

	public void setBiz_info(String biz_info) {
		this.biz_info = biz_info;
	}

	public String getBiz_logo() {
		return biz_logo;
	}

	public void setBiz_logo(String biz_logo) {
		this.biz_logo = biz_logo;
	}

	public String getBiz_office_tele() {
		return biz_office_tele;
	}

	public void setBiz_office_tele(String biz_office_tele) {
		this.biz_office_tele = biz_office_tele;
	}

	public String getBiz_email() {
		return biz_email;
	}

	public void setBiz_email(String biz_email) {
		this.biz_email = biz_email;
	}

	public String getBiz_addr_street() {
		return biz_addr_street;
	}

	public void setBiz_addr_street(String biz_addr_street) {
		this.biz_addr_street = biz_addr_street;
	}

	public String getBiz_addr_no() {
		return biz_addr_no;
	}

	public void setBiz_addr_no(String biz_addr_no) {
		this.biz_addr_no = biz_addr_no;
	}

	public String getBiz_addr_town_id() {
		return biz_addr_town_id;
	}

	public void setBiz_addr_town_id(String biz_addr_town_id) {
		this.biz_addr_town_id = biz_addr_town_id;
	}

	public String getBiz_addr_state_id() {
		return biz_addr_state_id;
	}

	public void setBiz_addr_state_id(String biz_addr_state_id) {
		this.biz_addr_state_id = biz_addr_state_id;
	}

	public String getBiz_addr_country_id() {
		return biz_addr_country_id;
	}

	public void setBiz_addr_country_id(String biz_addr_country_id) {
		this.biz_addr_country_id = biz_addr_country_id;
	}

	public String getBiz_mobile_tele() {
		return biz_mobile_tele;
	}

	public void setBiz_mobile_tele(String biz_mobile_tele) {
		this.biz_mobile_tele = biz_mobile_tele;
	}

	public String getBiz_category_id() {
		return biz_category_id;
	}

	public void setBiz_category_id(String biz_category_id) {
		this.biz_category_id = biz_category_id;
	}

	public String getBiz_sub_category_id() {
		return biz_sub_category_id;
	}

	public void setBiz_sub_category_id(String biz_sub_category_id) {
		this.biz_sub_category_id = biz_sub_category_id;
	}

	public String getBiz_name() {
		return biz_name;
	}

	public void setBiz_name(String biz_name) {
		this.biz_name = biz_name;
	}

	public String getBiz_postal_code() {
		return biz_postal_code;
	}

	public void setBiz_postal_code(String biz_postal_code) {
		this.biz_postal_code = biz_postal_code;
	}

	public String getBiz_website() {
		return biz_website;
	}

	public void setBiz_website(String biz_website) {
		this.biz_website = biz_website;
	}

	public String getBiz_contact() {
		return biz_contact;
	}

	public void setBiz_contact(String biz_contact) {
		this.biz_contact = biz_contact;
	}

	public String getBiz_lang() {
		return biz_lang;
	}

	public void setBiz_lang(String biz_lang) {
		this.biz_lang = biz_lang;
	}

	/**
	 * These fields are declared mid-class but belong to each instance like the ones above, and
	 * also start null.
	 */
	private String mainMenuViewType;
	private String mainMenuNibName;
	
	private String biz_main_menu;
	
	
	/**
	 * infoImages has no initializer, so getInfoImages returns null until setInfoImages is called.
	 */
	private ArrayList<String> infoImages;
	
	
	public String getMainMenuViewType() {
		return mainMenuViewType;
	}

	public void setMainMenuViewType(String mainMenuViewType) {
		this.mainMenuViewType = mainMenuViewType;
	}

	public String getMainMenuNibName() {
		return mainMenuNibName;
	}

	public void setMainMenuNibName(String mainMenuNibName) {
		this.mainMenuNibName = mainMenuNibName;
	}

	public String getItunesId() {
		return itunesId;
	}

	public void setItunesId(String itunesId) {
		this.itunesId = itunesId;
	}

	public ArrayList<String> getInfoImages() {
		return infoImages;
	}
	
	/**
	 * Stores the caller's list reference, so later edits to that list are seen through
	 * getInfoImages.
	 */
	public void setInfoImages(ArrayList<String> infoImages) {
		this.infoImages = infoImages;
	}

	public String getBiz_main_menu() {
		return biz_main_menu;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in biz_main_menu
	 * unchanged.
	 */
	public void setBiz_main_menu(String bizMainMenu) {
		this.biz_main_menu = bizMainMenu;
	}

	public int getBiz_first_mod() {
		return biz_first_mod;
	}

	public void setBiz_first_mod(int biz_first_mod) {
		this.biz_first_mod = biz_first_mod;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public int getCurrentMod() {
		return currentMod;
	}

	public void setCurrentMod(int currentMod) {
		this.currentMod = currentMod;
	}

	public int getCurrentParent() {
		return currentParent;
	}

	public void setCurrentParent(int currentParent) {
		this.currentParent = currentParent;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public int getCurrentRecId() {
		return currentRecId;
	}

	public void setCurrentRecId(int currentRecId) {
		this.currentRecId = currentRecId;
	}

	public String getCurrentNib() {
		return currentNib;
	}

	public void setCurrentNib(String currentNib) {
		this.currentNib = currentNib;
	}

	public String getCurrentLang() {
		return currentLang;
	}

	public void setCurrentLang(String currentLang) {
		this.currentLang = currentLang;
	}

	public String getCurrentViewType() {
		return currentViewType;
	}

	public void setCurrentViewType(String currentViewType) {
		this.currentViewType = currentViewType;
	}

	public String getCurrentModuleName() {
		return currentModuleName;
	}

	public void setCurrentModuleName(String currentModuleName) {
		this.currentModuleName = currentModuleName;
	}

	/**
	 * flag is returned exactly as stored; this class gives its values no meaning.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Getter and setter follow the JavaBeans boolean pattern, so the property reads as updating
	 * even though the field is named isUpdating.
	 */
	public boolean isUpdating() {
		return isUpdating;
	}

	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}

	public int getExternal() {
		return external;
	}

	public void setExternal(int external) {
		this.external = external;
	}

	public int getTalnonor() {
		return talnonor;
	}

	public void setTalnonor(int talnonor) {
		this.talnonor = talnonor;
	}

	/**
	 * isAdmin is an int, so callers compare it to a number rather than test it as a boolean.
	 */
	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

	public int getMainBizId() {
		return mainBizId;
	}

	public void setMainBizId(int mainBizId) {
		this.mainBizId = mainBizId;
	}

	/**
	 * Same JavaBeans naming as isUpdating: the property is active, backed by the isActive field.
	 */
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * loadedInitial and loadedModulePics are independent; setting one true does not set the other.
	 */
	public boolean isLoadedInitial() {
		return loadedInitial;
	}

	public void setLoadedInitial(boolean loadedInitial) {
		this.loadedInitial = loadedInitial;
	}

	public boolean isLoadedModulePics() {
		return loadedModulePics;
	}

	public void setLoadedModulePics(boolean loadedModulePics) {
		this.loadedModulePics = loadedModulePics;
	}

	/**
	 * The getter keeps the field name, giving the doubled prefix isHasEcommerce.
	 */
	public boolean isHasEcommerce() {
		return hasEcommerce;
	}

	public void setHasEcommerce(boolean hasEcommerce) {
		this.hasEcommerce = hasEcommerce;
	}
}
