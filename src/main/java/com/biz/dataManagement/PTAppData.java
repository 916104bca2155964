/*
 * Holds one business app's account, billing, theme, contact, module and statistics data as a
 * mutable bean that can be cloned and serialized. Most members are plain accessors, but three
 * setters derive values: setClient_id keeps the client flag in step with the id, setBiz_theme_name
 * also fills the full theme name with an "/android" suffix, and setViewType stores "Add_Event" as
 * "Calendar". Each setter that takes a JSONArray builds a new list from the server rows, reads
 * string fields through appHelpers.apiNullClear (except in setModules), drops rows whose parsing
 * throws the caught exception, and then replaces the whole list. Working hours are also
 * reformatted to 12-hour English time when userData.country is "1". getModuleById searches
 * whatever list setModules last installed, so one of the two setModules overloads must run before
 * it.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Cloning goes through Object.clone, so a copy shares the same ArrayList instances for modules,
 * hours and statistics with the original, and a change to one list shows in both; the String and
 * primitive fields need no deep copy because strings are immutable.
 */
public class PTAppData implements Cloneable, Serializable {

    private String chat_id;
    private String chat_cust_id;
    private String name;
    private String viewType;
    private String firstModuleId;
    private String appLayout;
    /**
     * Each list field stays null until its setter runs, and its getter returns null before that;
     * after a JSONArray setter it is a non-null list, which is empty when the array is empty.
     */
    private ArrayList<PTWorkHours> working_howrs;
    private ArrayList<PTBizModData> modules;
    private ArrayList<PTStatsInstall> stats_install;
    private ArrayList<PTStatsEntry> stats_entry;
    private ArrayList<PTStatsTopPages> stats_top_pages;
    private ArrayList<PTStatsLocation> stats_location;
    /**
     * Starts as "0" rather than null, so callers that compare the plan group get a string even
     * before the server value is set.
     */
    private String current_plan_group = "0";
    private boolean isOwner = false;
    private boolean isClient = false;
    /**
     * Zero is the "no client" value: setClient_id derives isClient from whether this is non-zero.
     */
    private int client_id = 0;
    /**
     * Starts as an empty string rather than null, so permission checks on a fresh object read an
     * empty value.
     */
    private String permissions = "";
    private String symbol;
    private String symbolId;
    private String currency;
    private boolean openPush;
    private boolean openChat;
    private String pushMessage;
    private String biz_theme_name;
    private String biz_theme_name_full;
    private String current_plan_name;
    private String current_plan_price;
    private String current_plan_id;
    private String biz_logo;
    private String biz_splash;
    private String iconImageName;
    private String biz_copyright;
    private String biz_theme;
    private String biz_trial_days;
    private String biz_status;
    private String biz_phone1;
    private String biz_phone2;
    private String biz_email;
    private String biz_website;
    private String biz_facebook_page;
    private String biz_twitter;
    private String biz_google_plus;
    private String biz_instagram;
    private String biz_yelp;
    private String biz_country;
    private String biz_state;
    private String biz_city;
    private String biz_street;
    private String biz_street_number;
    private String biz_zip;
    private String biz_cc_last_digits;
    private String biz_payment_name;
    private String biz_payment_email;
    private String biz_paymentMethodToken;
    private String biz_paymentMethodType;
    private String biz_cvv;
    private String appl_status;
    private String google_status;
    private String amazon_status;
    private String appId;
    private String numberOfModules;
    private String pushLeft;
    private String couponsLeft;
    private String totalRevenue;
    private String installs;
    private int accountId = 0;
    private int reseller_id = 0;
    private int biz_on_sale = 0;
    /**
     * These five hex colours hold until the matching setters overwrite them, so a freshly built
     * object always has a full palette.
     */
    private String theme_color_1 = "#f9f9f9";
    private String theme_color_2 = "#4d4d4d";
    private String theme_color_3 = "#2196f3";
    private String theme_color_4 = "#ffffff";
    private String theme_color_5 = "#fad317";
    private String billing_symbol;
    private String billing_currency;

    public String getBilling_currency() {
        return billing_currency;
    }

    public void setBilling_currency(String billing_currency) {
        this.billing_currency = billing_currency;
    }

    public String getBilling_symbol() {
        return billing_symbol;
    }

    public void setBilling_symbol(String billing_symbol) {
        this.billing_symbol = billing_symbol;
    }

    public int getReseller_id() {
        return reseller_id;
    }

    public void setReseller_id(int reseller_id) {
        this.reseller_id = reseller_id;
    }

    public String getTheme_color_1() {
        return theme_color_1;
    }

    public void setTheme_color_1(String theme_color_1) {
        this.theme_color_1 = theme_color_1;
    }

    public String getTheme_color_2() {
        return theme_color_2;
    }

    public void setTheme_color_2(String theme_color_2) {
        this.theme_color_2 = theme_color_2;
    }

    public String getTheme_color_3() {
        return theme_color_3;
    }

    public void setTheme_color_3(String theme_color_3) {
        this.theme_color_3 = theme_color_3;
    }

    public String getTheme_color_4() {
        return theme_color_4;
    }

    public void setTheme_color_4(String theme_color_4) {
        this.theme_color_4 = theme_color_4;
    }

    public String getTheme_color_5() {
        return theme_color_5;
    }

    public void setTheme_color_5(String theme_color_5) {
        this.theme_color_5 = theme_color_5;
    }

    public int getBiz_on_sale() {
        return biz_on_sale;
    }

    public void setBiz_on_sale(int biz_on_sale) {
        this.biz_on_sale = biz_on_sale;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public boolean isClient() {
        return isClient;
    }

    /**
     * Sets the flag on its own; a later setClient_id call overwrites it from the id, so the two
     * can disagree only if this is called after setClient_id.
     */
    public void setClient(boolean client) {
        isClient = client;
    }

    public String getBiz_status() {
        return biz_status;
    }

    public void setBiz_status(String biz_status) {
        this.biz_status = biz_status;
    }

    public String getBiz_trial_days() {
        return biz_trial_days;
    }

    public void setBiz_trial_days(String biz_trial_days) {
        this.biz_trial_days = biz_trial_days;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        // The id is stored before the flag is derived from it: setClient_id(42) leaves isClient
        // true, and setClient_id(0) sets it back to false.
        this.client_id = client_id;
        this.setClient(client_id != 0);
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Protected, so it can be called only from this package or a subclass; the copy is shallow, as
     * noted on the class.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCurrent_plan_group() {
        return current_plan_group;
    }

    public void setCurrent_plan_group(String current_plan_group) {
        this.current_plan_group = current_plan_group;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public boolean isOpenPush() {
        return openPush;
    }

    public void setOpenPush(boolean openPush) {
        this.openPush = openPush;
    }

    public String getChat_cust_id() {
        return chat_cust_id;
    }

    public void setChat_cust_id(String chat_cust_id) {
        this.chat_cust_id = chat_cust_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public boolean isOpenChat() {
        return openChat;
    }

    public void setOpenChat(boolean openChat) {
        this.openChat = openChat;
    }

    public String getBiz_theme_name() {
        return biz_theme_name;
    }

    public void setBiz_theme_name(String biz_theme_name) {
        // The raw name is passed to the full-name setter before it is stored, so
        // setBiz_theme_name("dark") leaves biz_theme_name "dark" and biz_theme_name_full
        // "dark/android".
        this.setBiz_theme_name_full(biz_theme_name);
        this.biz_theme_name = biz_theme_name;
    }

    public String getBiz_theme_name_full() {
        return biz_theme_name_full;
    }

    public void setBiz_theme_name_full(String biz_theme_name_full) {
        //biz_theme_name_full base biz_theme_name
        this.biz_theme_name_full = String.format("%s/android", biz_theme_name_full);
    }

    public String getCurrent_plan_name() {
        return current_plan_name;
    }

    public void setCurrent_plan_name(String current_plan_name) {
        this.current_plan_name = current_plan_name;
    }

    public String getCurrent_plan_price() {
        return current_plan_price;
    }

    public void setCurrent_plan_price(String current_plan_price) {
        this.current_plan_price = current_plan_price;
    }

    public String getCurrent_plan_id() {
        return current_plan_id;
    }

    public void setCurrent_plan_id(String current_plan_id) {
        this.current_plan_id = current_plan_id;
    }

    public String getBiz_logo() {
        return biz_logo;
    }

    public void setBiz_logo(String biz_logo) {
        this.biz_logo = biz_logo;
    }

    public String getBiz_splash() {
        return biz_splash;
    }

    public void setBiz_splash(String biz_splash) {
        this.biz_splash = biz_splash;
    }

    public String getBiz_copyright() {
        return biz_copyright;
    }

    public void setBiz_copyright(String biz_copyright) {
        this.biz_copyright = biz_copyright;
    }

    public String getBiz_theme() {
        return biz_theme;
    }

    public void setBiz_theme(String biz_theme) {
        this.biz_theme = biz_theme;
    }

    public String getBiz_phone1() {
        return biz_phone1;
    }

    public void setBiz_phone1(String biz_phone1) {
        this.biz_phone1 = biz_phone1;
    }

    public String getBiz_phone2() {
        return biz_phone2;
    }

    public void setBiz_phone2(String biz_phone2) {
        this.biz_phone2 = biz_phone2;
    }

    public String getBiz_email() {
        return biz_email;
    }

    public void setBiz_email(String biz_email) {
        this.biz_email = biz_email;
    }

    public String getBiz_website() {
        return biz_website;
    }

    public void setBiz_website(String biz_website) {
        this.biz_website = biz_website;
    }

    public String getBiz_facebook_page() {
        return biz_facebook_page;
    }

    public void setBiz_facebook_page(String biz_facebook_page) {
        this.biz_facebook_page = biz_facebook_page;
    }

    public String getBiz_twitter() {
        return biz_twitter;
    }

    public void setBiz_twitter(String biz_twitter) {
        this.biz_twitter = biz_twitter;
    }

    public String getBiz_google_plus() {
        return biz_google_plus;
    }

    public void setBiz_google_plus(String biz_google_plus) {
        this.biz_google_plus = biz_google_plus;
    }

    public String getBiz_instagram() {
        return biz_instagram;
    }

    public void setBiz_instagram(String biz_instagram) {
        this.biz_instagram = biz_instagram;
    }

    public String getBiz_yelp() {
        return biz_yelp;
    }

    public void setBiz_yelp(String biz_yelp) {
        this.biz_yelp = biz_yelp;
    }

    public String getBiz_country() {
        return biz_country;
    }

    public void setBiz_country(String biz_country) {
        this.biz_country = biz_country;
    }

    public String getBiz_state() {
        return biz_state;
    }

    public void setBiz_state(String biz_state) {
        this.biz_state = biz_state;
    }

    public String getBiz_city() {
        return biz_city;
    }

    public void setBiz_city(String biz_city) {
        this.biz_city = biz_city;
    }

    public String getBiz_street() {
        return biz_street;
    }

    public void setBiz_street(String biz_street) {
        this.biz_street = biz_street;
    }

    public String getBiz_street_number() {
        return biz_street_number;
    }

    public void setBiz_street_number(String biz_street_number) {
        this.biz_street_number = biz_street_number;
    }

    public String getBiz_zip() {
        return biz_zip;
    }

    public void setBiz_zip(String biz_zip) {
        this.biz_zip = biz_zip;
    }

    public String getBiz_paymentMethodToken() {
        return biz_paymentMethodToken;
    }

    public void setBiz_paymentMethodToken(String biz_paymentMethodToken) {
        this.biz_paymentMethodToken = biz_paymentMethodToken;
    }

    public String getBiz_paymentMethodType() {
        return biz_paymentMethodType;
    }

    public void setBiz_paymentMethodType(String biz_paymentMethodType) {
        this.biz_paymentMethodType = biz_paymentMethodType;
    }

    public String getBiz_cvv() {
        return biz_cvv;
    }

    public void setBiz_cvv(String biz_cvv) {
        this.biz_cvv = biz_cvv;
    }

    public String getBiz_cc_last_digits() {
        return biz_cc_last_digits;
    }

    public void setBiz_cc_last_digits(String biz_cc_last_digits) {
        this.biz_cc_last_digits = biz_cc_last_digits;
    }

    public String getBiz_payment_name() {
        return biz_payment_name;
    }

    public void setBiz_payment_name(String biz_payment_name) {
        this.biz_payment_name = biz_payment_name;
    }

    public String getBiz_payment_email() {
        return biz_payment_email;
    }

    public void setBiz_payment_email(String biz_payment_email) {
        this.biz_payment_email = biz_payment_email;
    }

    public String getAppl_status() {
        return appl_status;
    }

    public void setAppl_status(String appl_status) {
        this.appl_status = appl_status;
    }

    public String getGoogle_status() {
        return google_status;
    }

    public void setGoogle_status(String google_status) {
        this.google_status = google_status;
    }

    public String getAmazon_status() {
        return amazon_status;
    }

    public void setAmazon_status(String amazon_status) {
        this.amazon_status = amazon_status;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstModuleId() {
        return firstModuleId;
    }

    public void setFirstModuleId(String firstModuleId) {
        this.firstModuleId = firstModuleId;
    }

    public String getNumberOfModules() {
        return numberOfModules;
    }

    public void setNumberOfModules(String numberOfModules) {
        this.numberOfModules = numberOfModules;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        // "Add_Event" is stored as the "Calendar" view
        viewType = (viewType.equals("Add_Event")) ? "Calendar" : viewType;
        this.viewType = viewType;
    }

    public String getAppLayout() {
        return appLayout;
    }

    public void setAppLayout(String appLayout) {
        this.appLayout = appLayout;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public String getPushLeft() {
        return pushLeft;
    }

    public void setPushLeft(String pushLeft) {
        this.pushLeft = pushLeft;
    }

    public String getCouponsLeft() {
        return couponsLeft;
    }

    public void setCouponsLeft(String couponsLeft) {
        this.couponsLeft = couponsLeft;
    }

    public String getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public ArrayList<PTWorkHours> getWorking_howrs() {
        return working_howrs;
    }

    /**
     * Each array element must be a JSON object with day_start_hour, day_end_hour, day_name, day_no
     * and day_is_active. A null array throws before any row is read.
     */
    public void setWorking_howrs(JSONArray key) {
        ArrayList<PTWorkHours> dataObjects = new ArrayList<PTWorkHours>();
        for(int i=0; i < key.length(); i++){
            // A new holder is made for every row but added only after all of its fields have been
            // read, so a failing row leaves nothing partial in the list.
            PTWorkHours dataObject = new PTWorkHours();
            try {
                JSONObject temp = (JSONObject)key.get(i);
                String dayStartHour = appHelpers.apiNullClear(temp.getString("day_start_hour"));
                String dayEndHour = appHelpers.apiNullClear(temp.getString("day_end_hour"));
                // Only when this global equals "1" are the hours converted. Otherwise the strings
                // from the server are stored exactly as apiNullClear returns them.
                if (userData.country.equals("1")) {
                    // The output format pins Locale.ENGLISH so the AM/PM marker is always in
                    // English; the input format uses the default locale and only parses digits.
                    // Worked example: "14:30" parses and then formats as "02:30 PM", and "09:05"
                    // becomes "09:05 AM".
                    SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
                    // A start or end value that is not in HH:mm form makes parse throw
                    // ParseException, which the broad catch below handles by dropping the whole
                    // day.
                    Date dateOne = inFormat.parse(dayStartHour);
                    Date dateTwo = inFormat.parse(dayEndHour);

                    dayStartHour = outFormat.format(dateOne);
                    dayEndHour = outFormat.format(dateTwo);
                }
                dataObject.setDay_start_hour(dayStartHour);
                dataObject.setDay_end_hour(dayEndHour);
                dataObject.setDay_name(appHelpers.apiNullClear(temp.getString("day_name")));
                dataObject.setDay_no(appHelpers.apiNullClear(temp.getString("day_no")));
                dataObject.setDay_is_active(appHelpers.apiNullClear(temp.getString("day_is_active")));
                dataObjects.add(dataObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The old list is replaced, not merged, so each call fully defines the working hours even
        // when every row failed and the list is empty.
        this.working_howrs = dataObjects;
    }

    public ArrayList<PTStatsInstall> getStats_install() {
        return stats_install;
    }

    /**
     * Each row must have dDate, Android, iOS, monthNo and yearNo, each read as a string. A missing
     * key raises JSONException and skips the row. A non-object element is not covered by this
     * catch and escapes the method, leaving the previous list in place.
     */
    public void setStats_install(JSONArray key) {

        ArrayList<PTStatsInstall> dataObjects = new ArrayList<PTStatsInstall>();

        for(int i=0; i < key.length(); i++){
            PTStatsInstall dataObject = new PTStatsInstall();
            try {
                JSONObject temp = (JSONObject)key.get(i);
                dataObject.setdDate(appHelpers.apiNullClear(temp.getString("dDate")));
                dataObject.setAndroid(appHelpers.apiNullClear(temp.getString("Android")));
                dataObject.setiOS(appHelpers.apiNullClear(temp.getString("iOS")));
                dataObject.setMonthNo(appHelpers.apiNullClear(temp.getString("monthNo")));
                dataObject.setYearNo(appHelpers.apiNullClear(temp.getString("yearNo")));
                dataObjects.add(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Assigned only after the loop, so a partially built list is never visible through the
        // getter during parsing.
        this.stats_install = dataObjects;
    }

    public ArrayList<PTStatsEntry> getStats_entry() {
        return stats_entry;
    }

    /**
     * Each row pairs an xAxis label with Android and iOS values, all kept as strings. Rows follow
     * the array order, and rows missing a key are skipped.
     */
    public void setStats_entry(JSONArray key) {
        ArrayList<PTStatsEntry> dataObjects = new ArrayList<PTStatsEntry>();

        for(int i=0; i < key.length(); i++){
            PTStatsEntry dataObject = new PTStatsEntry();
            try {
                JSONObject temp = (JSONObject)key.get(i);
                // Stored through apiNullClear like the other fields, so the chart label goes
                // through the same handling as the platform values.
                dataObject.setxAxis(appHelpers.apiNullClear(temp.getString("xAxis")));
                dataObject.setAndroid(appHelpers.apiNullClear(temp.getString("Android")));
                dataObject.setiOS(appHelpers.apiNullClear(temp.getString("iOS")));
                dataObjects.add(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.stats_entry = dataObjects;
    }

    public ArrayList<PTStatsTopPages> getStats_top_pages() {
        return stats_top_pages;
    }

    /**
     * Each row keeps a mod_name and its vol value as strings, in the order the server sent them;
     * nothing here sorts or ranks them.
     */
    public void setStats_top_pages(JSONArray key) {
        ArrayList<PTStatsTopPages> dataObjects = new ArrayList<PTStatsTopPages>();

        for(int i=0; i < key.length(); i++){
            PTStatsTopPages dataObject = new PTStatsTopPages();
            try {
                JSONObject temp = (JSONObject)key.get(i);
                dataObject.setMod_name(appHelpers.apiNullClear(temp.getString("mod_name")));
                dataObject.setVol(appHelpers.apiNullClear(temp.getString("vol")));
                dataObjects.add(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.stats_top_pages = dataObjects;
    }

    public ArrayList<PTStatsLocation> getStats_location() {
        return stats_location;
    }

    /**
     * Same shape as the top-pages parser, with city_name in place of mod_name. A row missing
     * either key is skipped, and the list is replaced even when it ends up empty.
     */
    public void setStats_location(JSONArray key) {
        ArrayList<PTStatsLocation> dataObjects = new ArrayList<PTStatsLocation>();

        for(int i=0; i < key.length(); i++){
            PTStatsLocation dataObject = new PTStatsLocation();
            try {
                JSONObject temp = (JSONObject)key.get(i);
                dataObject.setCity_name(appHelpers.apiNullClear(temp.getString("city_name")));
                dataObject.setVol(appHelpers.apiNullClear(temp.getString("vol")));
                dataObjects.add(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.stats_location = dataObjects;
    }

    public ArrayList<PTBizModData> getModules() {
        return modules;
    }

    /**
     * Never returns null: when no module id matches, or the key is null, the caller gets a new
     * blank PTBizModData. Callers therefore tell "not found" apart only by inspecting that
     * object's fields.
     */
    public PTBizModData getModuleById(String key){

        PTBizModData object = new PTBizModData();
        // The loop does not stop at the first match, so with duplicate ids the last one wins.
        // Example: ids "5", "7", "5" searched with key "5" return the third module. A module whose
        // id is null makes equals throw.
        for (PTBizModData app: getModules()){
            if(app.getBiz_mod_id().equals(key)){
                object = app;
            }
        }
        return object;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up here
     * and in getModuleById.
     */
    public void setModules(ArrayList<PTBizModData> modules) {
        this.modules = modules;
    }

    /**
     * Unlike the other JSON setters, these fields are read directly without apiNullClear. A row
     * lacking any key, or with a non-numeric row_id or biz_mod_active, is skipped.
     */
    public void setModules(JSONArray key) {
        ArrayList<PTBizModData> dataObjects = new ArrayList<PTBizModData>();
        for(int i=0; i < key.length(); i++){
            PTBizModData dataObject = new PTBizModData();
            try {
                JSONObject temp = (JSONObject)key.get(i);
                dataObject.setRow_id(temp.getInt("row_id"));
                // The JSON key is biz_mod_mod_id while the setter is setBiz_mod_id; getModuleById
                // matches on this value.
                dataObject.setBiz_mod_id(temp.getString("biz_mod_mod_id"));
                // The pattern is a regex matching a literal backslash followed by an apostrophe,
                // and both characters are removed. For example, the text Joe\'s becomes Joes,
                // while a bare apostrophe is left untouched.
                dataObject.setBiz_mod_name(temp.getString("biz_mod_mod_name").replaceAll("\\\\'",""));
                // The mobile name gets the same removal as the module name, so both labels drop
                // each backslash-apostrophe pair the same way.
                dataObject.setBiz_mod_mobile_name(temp.getString("biz_mod_mobile_name").replaceAll("\\\\'",""));
                dataObject.setBiz_mod_pic(temp.getString("biz_mod_mod_pic"));
                // Only the integer 1 counts as active; 0, 2 or any other number stores false.
                dataObject.setActive((temp.getInt("biz_mod_active") == 1));
                dataObjects.add(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Replaces the whole module list, so modules that were in the old list but not in this
        // array are gone, and getModuleById no longer finds them.
        this.modules = dataObjects;
    }




}
