/*
 * Admin forms go through three steps that share this class's static fields. First, fillFieldsArray
 * or fillElementFieldsArray rebuild masterFieldsArray for one form. Next, each field's uiElement
 * layout is inflated and passed to fillView, which tags every input with the field's server name
 * or a prefixed form of it. Finally, saveForm finds those inputs again by tag, writes their values
 * back into the fields, checks them and builds the post body. Because masterFieldsArray,
 * dataLayout and hideElements are static, only one form is live at a time, and a fill must come
 * before its views are built and saved. The instance methods send structure and page calls through
 * apiClass, and getJSON hands each reply, keyed by request code, to the OnTaskComplete listener.
 */
package com.models;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.MainLayoutObject;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTAppMenuObject;
import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTBizThemeObject;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTPlan;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTService;
import com.biz.dataManagement.PTStatsEntry;
import com.biz.dataManagement.PTStatsInstall;
import com.biz.dataManagement.PTStatsLocation;
import com.biz.dataManagement.PTStatsTopPages;
import com.biz.dataManagement.PTWorkHours;
import com.global.TalnonorApplication;
import com.global.globalConstants;
import com.lormeDex.extendAdminActivity;
import com.squareup.picasso.Picasso;
import com.talnonor.R;
import com.theartofdev.edmodo.cropper.CropImage;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, shows and reads back every admin form. A form is the list masterFieldsArray; each field
 * names the layout that shows it and carries the server key (serverName) it is filled from and the
 * post key (postName) it is saved under. Also answers the app-level admin calls (structure,
 * pages) and parses the admin lists (plans, bills, themes, charts).
 */
public class appManager implements apiClass.OnJsonComplete {

    /**
     * getJSON treats code 0 as a failed call. The other codes tag each apiClass request so the
     * listener can tell the replies apart.
     */
    private static final int SERVER_ERROR = 0;
    private static final int GET_STRUCTURE = 307;
    private static final int GET_STRUCTURE_DATA = 308;
    private static final int HIDE_APP_PAGE = 310;
    private static final int ORDER_APP_PAGES = 311;

    /**
     * This is the live form. Each fill replaces it, and fillView (for deal and map),
     * getFullAddress, saveForm and updateBizData read it. saveForm checks entries in list order,
     * so the first failing field decides the returned error code.
     */
    public static ArrayList<PTField> masterFieldsArray = new ArrayList<>();
    public static View masterView;
    /**
     * The container of the current form's field views. refreshMap and hideElements search it by
     * tag and do nothing while it is null.
     */
    public static LinearLayout dataLayout;
    public static int layoutWrapperWidth = 0;
    /**
     * Server-name tags of fields to hide. hideElements() hides the whole row of each one it finds
     * and skips tags that are not in the layout.
     */
    public static ArrayList<String> hideElements = new ArrayList<>();
    public static Bundle savedInstanceState;

    private Activity activity;
    private PTAppData appData;
    private OnTaskComplete listener;

    /**
     * Called with the request code and the reply: the raw JSON string for a successful call, or
     * the communication-error text for SERVER_ERROR.
     */
    public interface OnTaskComplete {
        void getResponse(int state, Object object);
    }

    public appManager(Activity act, PTAppData data, OnTaskComplete l) {
        activity = act;
        appData = data;
        listener = l;
    }

    //<editor-fold desc="Form fields">
    private static void addField(String type, String serverName, String postName, boolean required, String value) {
        // The label defaults to the resource name field_<serverName>. For example, server name
        // biz_city gives field_biz_city, and getText shows that string resource when one exists.
        addField(type, serverName, postName, required, value, String.format("field_%s", serverName));
    }

    /**
     * Builds one field and appends it to masterFieldsArray. A null value is stored as an empty
     * string, so later isEmpty and equals calls on getValue() need no null check.
     */
    private static void addField(String type, String serverName, String postName, boolean required, String value, String label) {
        PTField field = new PTField();
        field.setType(type);
        field.setServerName(serverName);
        field.setPostName(postName);
        field.setRequired(required);
        field.setValue(value == null ? "" : value);
        field.setLabel(label);
        // The layout name is derived from the type only; callers may clear it afterwards, as the
        // coupon form does for "buy".
        field.setUiElement(getUiElement(type));
        masterFieldsArray.add(field);
    }

    private static void addField(String type, String serverName, String postName, boolean required, String value, ArrayList<PTComboElement> combo) {
        // The choices are set on the entry that was just added, which is always the last one in
        // masterFieldsArray.
        addField(type, serverName, postName, required, value);
        masterFieldsArray.get(masterFieldsArray.size() - 1).setComboData(combo);
    }

    /**
     * Choices as id, label pairs.
     */
    private static ArrayList<PTComboElement> choices(String... pairs) {
        // Reads the arguments in id, label order. For example, choices("1","a","2","b") gives ids
        // 1 and 2 with labels a and b. An odd trailing argument is dropped, because the loop needs
        // i + 1 to be in range.
        ArrayList<PTComboElement> list = new ArrayList<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            PTComboElement e = new PTComboElement();
            e.setId(pairs[i]);
            e.setValue(pairs[i + 1]);
            list.add(e);
        }
        return list;
    }

    /**
     * Hidden fields (type "value") have no layout: they are only posted.
     */
    private static String getUiElement(String type) {
        // Types not listed here (text, phone, email, url, number) use the plain text layout, and
        // fillView then picks the keyboard from the type.
        switch (type) {
            case "value":
                return "";
            case "switch":
                return "admin_field_switch";
            case "image":
                return "admin_field_image";
            case "pdf":
                return "admin_field_pdf";
            case "combo":
                return "admin_field_spinner";
            case "deal":
                return "admin_field_deal";
            case "radio":
                return "admin_field_radio";
            case "date":
                return "admin_field_date";
            case "dates":
                return "admin_field_dates";
            case "hours":
                return "admin_field_hours";
            case "bigtext":
                return "admin_field_bigtext";
            case "map":
                return "admin_field_map";
            case "bubble":
                return "admin_field_bubble";
            default:
                return "admin_field_text";
        }
    }

    /**
     * Switch values are the strings "1" and "0"; fillView checks a switch only for exactly "1".
     */
    private static String bool(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Adds one hours field per day, keyed day_<n> as both server and post name, with a value of
     * active|start|end, for example "1|09:00|17:00". The label is the day name itself. A null list
     * adds nothing.
     */
    private static void addWorkHours(ArrayList<PTWorkHours> hours) {
        if (hours == null) {
            return;
        }
        for (PTWorkHours day : hours) {
            addField("hours", String.format("day_%s", day.getDay_no()), String.format("day_%s", day.getDay_no()), false,
                    String.format("%s|%s|%s", day.getDay_is_active(), day.getDay_start_hour(), day.getDay_end_hour()), day.getDay_name());
        }
    }

    /**
     * Forms filled from the server (settings, store listing) take their own fields of the reply,
     * given as type, key pairs.
     */
    private static void addServerFields(JSONObject json, String... fields) {
        // Each key is both the server name and the post name, and its value is
        // json.optString(key), which is empty for a missing key. For example, ("text","biz_name")
        // adds a text field biz_name.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            addField(fields[i], fields[i + 1], fields[i + 1], false, json.optString(fields[i + 1]));
        }
    }

    public static void fillFieldsArray(String form, Object obj) {
        // A new list is started, so fields from the previous form never carry over; an unknown
        // form name leaves the list empty.
        masterFieldsArray = new ArrayList<>();
        switch (form) {
            // Every contact field is optional. saveForm checks the email, phone and url formats
            // only when a value is present.
            case "contactInfo": {
                PTAppData a = (PTAppData) obj;
                addField("phone", "biz_phone1", "biz_phone1", false, a.getBiz_phone1());
                addField("phone", "biz_phone2", "biz_phone2", false, a.getBiz_phone2());
                addField("email", "biz_email", "biz_email", false, a.getBiz_email());
                addField("url", "biz_website", "biz_website", false, a.getBiz_website());
                addField("url", "biz_facebook_page", "biz_facebook_page", false, a.getBiz_facebook_page());
                addField("url", "biz_twitter", "biz_twitter", false, a.getBiz_twitter());
                addField("url", "biz_google_plus", "biz_google_plus", false, a.getBiz_google_plus());
                addField("url", "biz_instagram", "biz_instagram", false, a.getBiz_instagram());
                addField("url", "biz_yelp", "biz_yelp", false, a.getBiz_yelp());
                break;
            }
            // biz_map has an empty post name, so saveForm never posts it. Its view only shows the
            // other address fields, joined by getFullAddress.
            case "address": {
                PTAppData a = (PTAppData) obj;
                addField("text", "biz_country", "biz_country", true, a.getBiz_country());
                addField("text", "biz_state", "biz_state", false, a.getBiz_state());
                addField("text", "biz_city", "biz_city", true, a.getBiz_city());
                addField("text", "biz_street", "biz_street", true, a.getBiz_street());
                addField("text", "biz_street_number", "biz_street_number", false, a.getBiz_street_number());
                addField("text", "biz_zip", "biz_zip", false, a.getBiz_zip());
                addField("map", "biz_map", "", false, "");
                break;
            }
            // The image values start as stored names or links. postValue later sends a newly
            // picked local file as base64 data instead.
            case "brand": {
                PTAppData a = (PTAppData) obj;
                addField("image", "biz_icon", "biz_icon", false, a.getIconImageName());
                addField("image", "biz_logo", "biz_logo", false, a.getBiz_logo());
                addField("image", "biz_splash", "biz_splash", false, a.getBiz_splash());
                break;
            }
            case "workingHours": {
                addWorkHours(((PTAppData) obj).getWorking_howrs());
                break;
            }
            // Only a JSONObject reply fills this form; any other object leaves it empty.
            case "getSettings": {
                if (obj instanceof JSONObject) {
                    addServerFields((JSONObject) obj, "text", "biz_name", "text", "biz_copyright");
                }
                break;
            }
            case "storeListing": {
                if (obj instanceof JSONObject) {
                    addServerFields((JSONObject) obj, "image", "biz_icon", "text", "biz_info", "bigtext", "app_description", "text", "store_keywords");
                }
                break;
            }
            case "moduleDetails": {
                PTBizModData m = (PTBizModData) obj;
                addField("text", "mod_name", "mod_name", true, m.getBiz_mod_name());
                addField("text", "mod_mobile_name", "mod_mobile_name", true, m.getBiz_mod_mobile_name());
                addField("image", "mod_icon", "mod_icon", false, m.getBiz_mod_pic());
                // Hidden "value" fields have no layout; readValue returns their stored value, so
                // they are posted unchanged.
                addField("value", "mod_id", "mod_id", false, m.getBiz_mod_id());
                // The value is "1" when the module picture string contains "mod", and "0"
                // otherwise, including for a null picture.
                addField("value", "default_icon", "default_icon", false, bool(m.getBiz_mod_pic() != null && m.getBiz_mod_pic().contains("mod")));
                break;
            }
            // Both element forms share fillLevelFields; the video form replaces the picture and
            // description with a required md_info link.
            case "editElement":
            case "editVideoElement": {
                fillLevelFields((PTBizLevelData) obj, form.equals("editVideoElement"));
                break;
            }
            case "editService": {
                PTService s = (PTService) obj;
                // The hidden id is read from bmt_id but posted under serviceid. Several forms
                // below post their id under a key that differs from the server name in the same
                // way.
                addField("value", "bmt_id", "serviceid", false, String.valueOf(s.getBmt_id()));
                addField("text", "bmt_name", "bmt_name", true, s.getBmt_name());
                addField("bigtext", "bmt_desc", "bmt_desc", false, s.getBmt_desc());
                addField("number", "bmt_duration", "bmt_duration", true, s.getBmt_duration());
                addField("number", "bmt_size", "bmt_size", false, String.valueOf(s.getBmt_size()));
                addField("number", "bmt_capacity", "bmt_capacity", false, String.valueOf(s.getBmt_capacity()));
                addField("switch", "bmt_mobile_active", "bmt_mobile_active", false, bool(s.isBmt_mobile_active()));
                break;
            }
            case "editGroup": {
                CustomerGroup g = (CustomerGroup) obj;
                addField("value", "cg_id", "groupid", false, g.getId());
                addField("text", "cg_name", "cg_name", true, g.getName());
                addField("bigtext", "cg_description", "cg_description", false, g.getDescription());
                break;
            }
            case "editEmployee": {
                PTEmployee e = (PTEmployee) obj;
                addField("value", "be_id", "employeeid", false, e.getEmployeeId());
                addField("text", "be_name", "be_name", true, e.getName());
                addField("image", "be_pic", "be_pic", false, e.getEmployeePic());
                addField("text", "be_job", "be_job", false, e.getPosition());
                addField("email", "be_mail", "be_mail", false, e.getEmail());
                addField("phone", "be_phone", "be_phone", false, e.getPhone());
                addField("switch", "be_active", "be_active", false, bool(e.isActive()));
                addWorkHours(e.getWorkHours());
                break;
            }
            case "editCategory": {
                CategoryObject c = (CategoryObject) obj;
                addField("value", "id", "categoryid", false, String.valueOf(c.getId()));
                addField("text", "name", "name", true, c.getName());
                break;
            }
            case "customerDetails": {
                // The customer's record screen passes the server's details object.
                PTCustomer c = obj instanceof JSONObject ? customerManager.getCustomer((JSONObject) obj) : (PTCustomer) obj;
                addField("value", "cust_id", "custid", false, c.getCust_id());
                addField("text", "cust_first_name", "cust_first_name", true, c.getCust_first_name());
                addField("email", "cust_email", "cust_email", false, c.getCust_email());
                addField("phone", "cust_phone1", "cust_phone1", false, c.getCust_phone1());
                addField("phone", "cust_phone2", "cust_phone2", false, c.getCust_phone2());
                addField("text", "cust_address", "cust_address", false, c.getCust_address());
                addField("text", "cust_city", "cust_city", false, c.getCust_city());
                addField("text", "cust_zip", "cust_zip", false, c.getCust_zip());
                addField("date", "cust_birth_date", "cust_birth_date", false, c.getCust_birth_date());
                addField("date", "cust_wedding_date", "cust_wedding_date", false, c.getCust_wedding_date());
                break;
            }
            case "productDetails": {
                PTProductObject p = (PTProductObject) obj;
                addField("value", "id", "productid", false, p.getRecordId());
                addField("text", "md_head", "md_head", true, p.getProductName());
                addField("image", "md_icon", "md_icon", false, p.getProductImageUrl());
                addField("bigtext", "md_desc", "md_desc", false, p.getFulldescription());
                addField("number", "md_original_price", "md_original_price", false, p.getOriginalPrice());
                addField("number", "md_price", "md_price", true, p.getPrice());
                addField("text", "md_sku", "md_sku", false, p.getProductSKU());
                addField("number", "md_weight", "md_weight", false, p.getWeight());
                addField("switch", "md_visible", "md_visible", false, bool(p.isVisible()));
                break;
            }
            case "classDetails": {
                PTCalendarClass c = (PTCalendarClass) obj;
                addField("value", "class_id", "classid", false, c.getRecordID());
                addField("text", "class_name", "class_name", true, c.getClass_name());
                addField("bigtext", "class_description", "class_description", false, c.getClass_description());
                addField("number", "class_cap", "class_cap", true, String.valueOf(c.getClass_total_positions()));
                addField("number", "class_duration", "class_duration", true, c.getClass_duration());
                break;
            }
            case "editCoupon": {
                PTCouponObject c = (PTCouponObject) obj;
                addField("value", "recordID", "couponid", false, c.getRecordId());
                addField("text", "md_head", "md_head", true, c.getHeader());
                addField("image", "md_icon", "md_icon", false, c.getCouponImageName());
                addField("bigtext", "md_desc", "md_desc", false, c.getShortDescription());
                // A coupon has a single date, so the dates value is "<date>|" with an empty end
                // part.
                addField("dates", "valid_field", "valid_field", false, String.format("%s|", c.getDate()));
                addField("url", "md_info1", "md_info1", false, c.getTermsLink());
                // Selling is on only when the price is not null, not empty and not "0".
                addField("switch", "sell_coupon", "sell_coupon", false, c.getPrice() != null && !c.getPrice().isEmpty() && !c.getPrice().equals("0") ? "1" : "0");
                addField("radio", "coupon_type", "coupon_type", false, String.valueOf(c.getItem_type()),
                        choices("1", "field_coupon_type_store", "2", "field_coupon_type_app"));
                addField("number", "coupon_price", "coupon_price", false, c.getPrice());
                // The discount kind always starts at "0", the first choice, whatever the coupon
                // holds.
                addField("deal", "discount_type", "discount_type", false, "0",
                        choices("0", "field_discount_percent", "1", "field_discount_amount"));
                addField("number", "buy", "buy", false, c.getValue());
                // Clearing the uiElement gives "buy" no layout of its own, as with hidden fields.
                // The deal view shows it in its textBuy box tagged "buy", and readValue reads it
                // there as a plain text field.
                masterFieldsArray.get(masterFieldsArray.size() - 1).setUiElement("");
                addField("switch", "md_bool2", "md_bool2", false, c.isVisible() ? "1" : "0");
                break;
            }
            case "loyaltyDetails": {
                PTLoyaltyObject l = (PTLoyaltyObject) obj;
                addField("value", "card_id", "card_id", false, l.getCard_id());
                addField("text", "header", "header", true, l.getHeader());
                addField("image", "image", "image", false, l.getImage());
                addField("bigtext", "description", "description", false, l.getDescription());
                addField("radio", "program_type", "program_type", true, l.getProgram_type(),
                        choices("plus", "field_program_plus", "discount", "field_program_discount", "gift", "field_program_gift"));
                addField("number", "stamp_number", "stamp_number", true, l.getStamp_number());
                addField("number", "reward_number", "reward_number", false, l.getReward_number());
                // The range is stored as from|to, split again in fillView's dates case.
                addField("dates", "valid_field", "valid_field", false, String.format("%s|%s", l.getValid_from(), l.getValid_to()));
                addField("bigtext", "disclaimer", "disclaimer", false, l.getDisclaimer());
                break;
            }
            case "bublesStructure":
            case "buttonsStructure":
            case "simpleStructure":
            case "bookingStructure": {
                // All four structure forms share the id and title. The booking form carries hidden
                // default employee and service ids instead of a logo.
                MainLayoutObject m = (MainLayoutObject) obj;
                addField("value", "structure_id", "structure_id", false, String.valueOf(m.getId()));
                addField("text", "title", "title", false, m.getTitle());
                if (!form.equals("bookingStructure")) {
                    addField("image", "logo", "logo", false, m.getLogo());
                } else {
                    addField("value", "default_employee", "default_employee", false, String.valueOf(m.getDefault_employee()));
                    addField("value", "default_service", "default_service", false, String.valueOf(m.getDefault_service()));
                }
                // The bubbles' pickers, by size; StructureFragment fills them and posts their choices itself.
                if (form.equals("bublesStructure")) {
                    // These fields have server names bubble_L to bubble_XS and empty post names,
                    // so saveForm posts nothing for them. The size is the value, and fillView uses
                    // it to tag the bubble's controls.
                    for (String size : new String[]{"L", "M", "S", "XS"}) addField("bubble", "bubble_" + size, "", false, size);
                }
                break;
            }
        }
    }

    /**
     * The six hidden fields carry the element's place in the page tree back with the save,
     * followed by the visible fields of the element form.
     */
    private static void fillLevelFields(PTBizLevelData level, boolean video) {
        addField("value", "md_row_id", "md_row_id", false, String.valueOf(level.getLd_row_id()));
        addField("value", "md_mod_id", "md_mod_id", false, String.valueOf(level.getLd_mod_id()));
        addField("value", "md_level_no", "md_level_no", false, String.valueOf(level.getLd_level_no()));
        addField("value", "md_parent", "md_parent", false, String.valueOf(level.getLd_parent()));
        addField("value", "md_element", "md_element", false, String.valueOf(level.getLd_element_id()));
        addField("value", "md_content", "md_content", false, String.valueOf(level.getMd_content()));
        addField("text", "md_head", "md_head", true, level.getLd_header());
        if (video) {
            addField("url", "md_info", "md_info", true, level.getLd_big_info());
        } else {
            addField("image", "md_icon", "md_icon", false, level.getLd_icon());
            addField("bigtext", "md_desc", "md_desc", false, level.getLd_desc());
        }
    }

    /**
     * The element forms of the page composer, by element type.
     */
    public static void fillElementFieldsArray(PTBizLevelData level) {
        // A new list is started; an element type that is not listed leaves the form empty.
        masterFieldsArray = new ArrayList<>();
        switch (level.getLd_type()) {
            case "Paragraph":
                addField("text", "md_head", "md_head", false, level.getLd_header());
                addField("bigtext", "md_desc", "md_desc", true, level.getLd_desc());
                break;
            case "large_text":
            case "quote":
                addField("bigtext", "md_desc", "md_desc", true, level.getLd_desc());
                break;
            case "Image":
            case "Image_Free":
                // Image and PDF elements read slot "1" of the sub-images object.
                addField("image", "md_pic", "md_pic", true, subImage(level, "1"));
                addField("text", "md_desc", "md_desc", false, level.getLd_desc());
                break;
            case "PDF":
                addField("text", "md_head", "md_head", true, level.getLd_header());
                addField("pdf", "md_pdf", "md_pdf", true, subImage(level, "1"));
                break;
            case "Web_Link":
                addField("text", "md_head", "md_head", true, level.getLd_header());
                addField("url", "md_info", "md_info", true, level.getLd_big_info());
                break;
            case "Phone":
                addField("text", "md_head", "md_head", true, level.getLd_header());
                addField("phone", "md_info", "md_info", true, level.getLd_big_info());
                break;
            case "Audio":
            case "Video":
                addField("text", "md_head", "md_head", false, level.getLd_header());
                addField("url", "md_info", "md_info", true, level.getLd_big_info());
                break;
            case "Map":
                addField("text", "md_head", "md_head", false, level.getLd_header());
                addField("text", "md_country", "md_country", true, level.getLd_country());
                addField("text", "md_info1", "md_info1", false, level.getLd_big_info1());
                addField("text", "md_info2", "md_info2", true, level.getLd_big_info2());
                addField("text", "md_info3", "md_info3", false, level.getLd_big_info3());
                addField("text", "md_info4", "md_info4", false, level.getLd_big_info4());
                addField("text", "md_info5", "md_info5", false, level.getLd_big_info5());
                break;
            case "Slider":
                for (int i = 1; i <= 8; i++) {
                    // Slider pictures md_pic1 to md_pic8 read slots "2" to "9", one above the
                    // picture number, and only the first picture is required.
                    addField("image", String.format("md_pic%s", i), String.format("md_pic%s", i), i == 1, subImage(level, String.valueOf(i + 1)));
                }
                break;
        }
    }

    private static String subImage(PTBizLevelData level, String slot) {
        JSONObject images = level.getLd_sub_images();
        // A missing sub-images object or a missing slot gives an empty value.
        return images != null ? images.optString(slot, "") : "";
    }
    //</editor-fold>

    //<editor-fold desc="Form views">
    private static String getLabel(PTField field, Activity act) {
        return getText(field.getLabel(), act);
    }

    /**
     * A label is a string resource name; a name with no resource (a day name from the server) is
     * shown as it is.
     */
    private static String getText(String name, Activity act) {
        // The lookup runs in the app's own package; getIdentifier returns 0 when no string has
        // that name.
        int id = act.getResources().getIdentifier(name, "string", act.getPackageName());
        return id > 0 ? act.getResources().getString(id) : name;
    }

    /**
     * Fills one inflated field layout: its label, and its input tagged with the field's server name.
     */
    public static View fillView(View view, final PTField field, final Activity act) {
        // A layout may lack the label or the required marker; either is then skipped.
        TextView label = (TextView) view.findViewById(R.id.textLabel);
        if (label != null) {
            label.setText(getLabel(field, act));
        }
        TextView req = (TextView) view.findViewById(R.id.textReq);
        if (req != null) {
            req.setVisibility(field.isRequired() ? View.VISIBLE : View.GONE);
        }

        // Each case tags its input the way readValue and markField later look it up, so a tag
        // change has to be made in all of these places.
        switch (field.getType()) {
            case "switch": {
                SwitchCompat sw = (SwitchCompat) view.findViewById(R.id.isActive);
                sw.setTag(field.getServerName());
                sw.setChecked(field.getValue().equals("1"));
                break;
            }
            case "pdf": {
                final View pdfView = view;
                TextView fileName = (TextView) view.findViewById(R.id.pdfFileName);
                // The file name view's tag holds the file link; readValue returns this tag
                // whenever it is non-empty.
                fileName.setTag(field.getValue());
                // The whole row is tagged with the server name, so readValue can find it and then
                // its file name child.
                view.setTag(field.getServerName());
                if (!field.getValue().isEmpty()) {
                    // Only the part after the last slash is shown, so a link ending in
                    // /docs/menu.pdf shows menu.pdf; a value with no slash is shown whole, because
                    // lastIndexOf gives -1.
                    fileName.setText(field.getValue().substring(field.getValue().lastIndexOf('/') + 1));
                    view.findViewById(R.id.addNewLayout).setVisibility(View.GONE);
                    view.findViewById(R.id.fileLayout).setVisibility(View.VISIBLE);
                }
                view.findViewById(R.id.addNewLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked file (request 61) is shown and uploaded by the activity on this view.
                        if (act instanceof extendAdminActivity) {
                            ((extendAdminActivity) act).view = pdfView;
                        }
                        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                        pick.setType("application/pdf");
                        // The result comes back to the activity under globalConstants.SELECT_FILE,
                        // and the view stored above tells it which row to update.
                        act.startActivityForResult(Intent.createChooser(pick, getLabel(field, act)), globalConstants.SELECT_FILE);
                    }
                });
                break;
            }
            case "image": {
                final ImageView img = (ImageView) view.findViewById(R.id.imageElement);
                img.setTag(field.getServerName());
                // The field keeps its ImageView, so code holding the field can reach the picture.
                field.setImage(img);
                if (!field.getValue().isEmpty()) {
                    try {
                        Picasso.with(act).load(field.getValue()).into(img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The crop result lands on the image and its parent's tag (the file path).
                        if (act instanceof extendAdminActivity) {
                            ((extendAdminActivity) act).mEditedImageView = img;
                            ((extendAdminActivity) act).cropWidth = 512;
                            ((extendAdminActivity) act).cropHeight = 512;
                        }
                        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                        pick.setType("image/*");
                        // The picked image returns to the activity under
                        // CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, with a 512 by 512 crop size
                        // set above.
                        act.startActivityForResult(Intent.createChooser(pick, getLabel(field, act)), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
                    }
                });
                break;
            }
            case "combo": {
                Spinner spinner = (Spinner) view.findViewById(R.id.spinnerElement);
                spinner.setTag(field.getServerName());
                ArrayList<String> labels = new ArrayList<>();
                // The selection is the last choice whose id equals the value; with no match, or
                // with no choices, it stays at position 0.
                int selected = 0;
                if (field.getComboData() != null) {
                    for (int i = 0; i < field.getComboData().size(); i++) {
                        PTComboElement e = field.getComboData().get(i);
                        labels.add(getText(e.getValue(), act));
                        if (e.getId().equals(field.getValue())) selected = i;
                    }
                }
                spinner.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_spinner_dropdown_item, labels));
                spinner.setSelection(selected);
                break;
            }
            case "radio": {
                // One button per choice, tagged "<choice id>_<server name>".
                RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroupBox);
                // Old buttons are removed first, so refilling the same view does not duplicate the
                // choices.
                group.removeAllViews();
                // Radio fields must carry choices, because getComboData() is iterated here without
                // a null check.
                for (PTComboElement choice : field.getComboData()) {
                    RadioButton rb = new RadioButton(act);
                    // Each button needs its own id for the RadioGroup to keep only one of them
                    // checked.
                    rb.setId(View.generateViewId());
                    rb.setText(getText(choice.getValue(), act));
                    rb.setTag(String.format("%s_%s", choice.getId(), field.getServerName()));
                    group.addView(rb);
                    // Checking after the button is added lets the group uncheck any other button.
                    rb.setChecked(field.getValue().equals(choice.getId()));
                }
                break;
            }
            case "deal": {
                // The discount kind and, beside it, the buy amount (its own field, "buy").
                Spinner spinner = (Spinner) view.findViewById(R.id.discountType);
                spinner.setTag(field.getServerName());
                ArrayList<String> labels = new ArrayList<>();
                int selected = 0;
                for (int i = 0; i < field.getComboData().size(); i++) {
                    labels.add(getText(field.getComboData().get(i).getValue(), act));
                    if (field.getComboData().get(i).getId().equals(field.getValue())) selected = i;
                }
                spinner.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_spinner_dropdown_item, labels));
                spinner.setSelection(selected);
                TextView buy = (TextView) view.findViewById(R.id.textBuy);
                buy.setTag("buy");
                // The amount comes from the separate "buy" field of the same form; if several
                // fields had that name, the last one would win.
                for (PTField f : masterFieldsArray) {
                    if (f.getServerName().equals("buy")) buy.setText(f.getValue());
                }
                break;
            }
            case "dates": {
                // Splitting with limit -1 keeps empty parts, so "<from>|" gives two parts with an
                // empty second one. String.format turns a null date into the text "null" in the
                // fills, which is why that text is shown as empty.
                String[] parts = field.getValue().split("\\|", -1);
                TextView from = (TextView) view.findViewById(R.id.txtDateFrom);
                TextView to = (TextView) view.findViewById(R.id.txtDateTo);
                // The from and to boxes are tagged 1_ and 2_ before the server name, matching
                // readValue's loop over parts 1 and 2.
                from.setTag(String.format("1_%s", field.getServerName()));
                to.setTag(String.format("2_%s", field.getServerName()));
                from.setText(parts.length > 0 && !parts[0].equals("null") ? displayDate(parts[0]) : "");
                to.setText(parts.length > 1 && !parts[1].equals("null") ? displayDate(parts[1]) : "");
                setDatePicker(from, act);
                setDatePicker(to, act);
                break;
            }
            case "hours": {
                String[] parts = field.getValue().split("\\|", -1);
                SwitchCompat sw = (SwitchCompat) view.findViewById(R.id.isActive);
                TextView from = (TextView) view.findViewById(R.id.startTime);
                TextView to = (TextView) view.findViewById(R.id.endTime);
                // Hours use the tags 0_ for the switch, 1_ for the start and 2_ for the end. For
                // example, day_1 gives 0_day_1, 1_day_1 and 2_day_1.
                sw.setTag(String.format("0_%s", field.getServerName()));
                from.setTag(String.format("1_%s", field.getServerName()));
                to.setTag(String.format("2_%s", field.getServerName()));
                // Missing parts leave the switch off and the times empty, for example with an
                // empty value.
                sw.setChecked(parts.length > 0 && parts[0].equals("1"));
                from.setText(parts.length > 1 ? parts[1] : "");
                to.setText(parts.length > 2 ? parts[2] : "");
                setTimePicker(from, act);
                setTimePicker(to, act);
                break;
            }
            case "bubble": {
                // The tags use the size held in the value, so size M gives button_icon_M,
                // button_req_M and button_spinner_M. Bubble layouts must contain the required
                // marker, because req is used here without the null check above.
                view.findViewById(R.id.imageElement).setTag(String.format("button_icon_%s", field.getValue()));
                req.setTag(String.format("button_req_%s", field.getValue()));
                req.setVisibility(View.VISIBLE);
                view.findViewById(R.id.spinnerElement).setTag(String.format("button_spinner_%s", field.getValue()));
                break;
            }
            case "map": {
                TextView address = (TextView) view.findViewById(R.id.textBox);
                address.setTag(field.getServerName());
                // This shows the joined business address from the current fields; readValue
                // returns an empty value for this field.
                address.setText(getFullAddress());
                break;
            }
            default: {
                TextView box = (TextView) view.findViewById(R.id.textBox);
                box.setTag(field.getServerName());
                // Date fields show the server date converted to the display form; every other type
                // shows the value as stored.
                box.setText(field.getType().equals("date") ? displayDate(field.getValue()) : field.getValue());
                if (field.getType().equals("date")) {
                    // Not focusable, so the box cannot be typed into, and a tap opens the date
                    // picker.
                    box.setFocusable(false);
                    setDatePicker(box, act);
                }
                // Keyboard types apply only when the layout's box is an EditText.
                if (box instanceof EditText) {
                    switch (field.getType()) {
                        case "number":
                            // Number fields accept a decimal point, for example 12.5.
                            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            break;
                        case "email":
                            box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        case "phone":
                            box.setInputType(InputType.TYPE_CLASS_PHONE);
                            break;
                        case "url":
                            box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                            break;
                    }
                }
                break;
            }
        }
        return view;
    }

    /**
     * A server date (yyyy-MM-dd) as the display date the screens check (appHelpers' pattern).
     */
    private static String displayDate(String server) {
        try {
            // Parses yyyy-MM-dd in the English locale and the device time zone, then passes
            // seconds since the epoch to appHelpers. An unparseable value such as "" or "null"
            // throws and is returned unchanged.
            return appHelpers.getDateFromTimestamp(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(server).getTime() / 1000L);
        } catch (Exception e) {
            return server;
        }
    }

    /**
     * A display date back as the server's yyyy-MM-dd (a value that is no display date is sent as it is).
     */
    private static String serverDate(String display) {
        String server = appHelpers.dateViewToServerSQL(display);
        // For example, an empty box gives an empty result here, and the empty text is sent.
        return server.isEmpty() ? display : server;
    }

    /**
     * Dates are picked, never typed, and shown as display dates.
     */
    private static void setDatePicker(final TextView box, final Activity act) {
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The dialog opens on the date in the box when appHelpers can read it as a
                // positive timestamp, and on today otherwise.
                if (appHelpers.getTimestampFromDate(box.getText().toString()) > 0) {
                    now.setTimeInMillis(appHelpers.getTimestampFromDate(box.getText().toString()) * 1000L);
                }
                new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // Sets midnight of the picked day in local time. The month is zero-based
                        // both as DatePickerDialog delivers it and as Calendar.set expects it.
                        picked.set(year, month, day, 0, 0, 0);
                        box.setText(appHelpers.getDateFromTimestamp(picked.getTimeInMillis() / 1000L));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Hours are picked and kept as HH:mm.
     */
    private static void setTimePicker(final TextView box, final Activity act) {
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at 09:00 when the box is empty or unreadable. The minute takes
                // the first two characters after the colon, so "9:30 AM" opens at 9:30, while
                // "14:5" keeps hour 14 and minute 0, because the minute parse throws after the
                // hour is set.
                int hour = 9;
                int minute = 0;
                try {
                    String[] parts = box.getText().toString().split(":");
                    hour = Integer.parseInt(parts[0].trim());
                    minute = Integer.parseInt(parts[1].trim().substring(0, 2));
                } catch (Exception e) {
                }
                new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int h, int m) {
                        // Uses the 24-hour view and always stores two-digit HH:mm, so 9:05 becomes
                        // "09:05".
                        box.setText(String.format(Locale.ENGLISH, "%02d:%02d", h, m));
                    }
                }, hour, minute, true).show();
            }
        });
    }

    private static String getFullAddress() {
        // Joins, in form order and separated by ", ", every non-empty field whose server name
        // starts with biz_, except biz_map. For example, values A, B and an empty C give "A, B". A
        // form with no such fields gives an empty string.
        StringBuilder full = new StringBuilder();
        for (PTField f : masterFieldsArray) {
            if (f.getServerName().startsWith("biz_") && !f.getServerName().equals("biz_map") && !f.getValue().isEmpty()) {
                if (full.length() > 0) full.append(", ");
                full.append(f.getValue());
            }
        }
        return full.toString();
    }

    /**
     * Shows the saved address on the address form.
     */
    public static void refreshMap() {
        if (dataLayout == null) {
            return;
        }
        // The text comes from the field values, not from the views, so it reflects the last fill
        // or save.
        View map = dataLayout.findViewWithTag("biz_map");
        if (map instanceof TextView) {
            ((TextView) map).setText(getFullAddress());
        }
    }

    /**
     * Hides the field views listed in hideElements (by server name tag).
     */
    public static void hideElements() {
        if (dataLayout == null) {
            return;
        }
        for (String tag : hideElements) {
            View v = dataLayout.findViewWithTag(tag);
            if (v != null) {
                // Climbs from the tagged input to the view that is a direct child of dataLayout,
                // so the whole field row, label included, is hidden.
                while (v.getParent() != null && v.getParent() != dataLayout) {
                    v = (View) v.getParent();
                }
                v.setVisibility(View.GONE);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Form save">
    /**
     * Reads every field back from the form and checks it. Returns -1 for a missing required
     * field, -2 for a bad mail, -3 for a bad phone, -4 for a bad link; else the post body.
     */
    public static String saveForm(View form, String formName) {
        JSONObject post = new JSONObject();
        for (PTField field : masterFieldsArray) {
            // Each field's value is overwritten with what its view shows before it is checked.
            // When a check fails, the fields after it keep their old values.
            String value = readValue(form, field);
            field.setValue(value);

            // Required values are trimmed before the check, so "  " counts as missing.
            if (field.isRequired() && value.trim().isEmpty()) {
                markField(form, field);
                return "-1";
            }
            // The format checks run only on non-empty values and match the trimmed text, while the
            // untrimmed value is what gets posted.
            if (!value.isEmpty()) {
                if (field.getType().equals("email") && !Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()) {
                    markField(form, field);
                    return "-2";
                }
                if (field.getType().equals("phone") && !Patterns.PHONE.matcher(value.trim()).matches()) {
                    markField(form, field);
                    return "-3";
                }
                if (field.getType().equals("url") && !Patterns.WEB_URL.matcher(value.trim()).matches()) {
                    markField(form, field);
                    return "-4";
                }
            }
            try {
                // Fields with an empty post name (map, bubbles) are read and checked but never
                // posted.
                if (!field.getPostName().isEmpty()) {
                    post.put(field.getPostName(), postValue(field, value));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty form name returns "1" after validation and value write-back, without building a
        // post body.
        if (formName.isEmpty()) {
            return "1";
        }
        // The checked form is returned as the text that user.userData.getPostStringJson builds
        // from the post object.
        return user.userData.getPostStringJson(post, true);
    }

    private static String readValue(View form, PTField field) {
        // Each case looks the input up by the tag that fillView gave it. Whenever a view is
        // missing, the stored value is returned, so fields without a layout keep what the fill
        // gave them.
        String tag = field.getServerName();
        switch (field.getType()) {
            case "value":
                return field.getValue();
            case "switch": {
                View v = form.findViewWithTag(tag);
                // A missing switch keeps the stored "1" or "0".
                return v instanceof SwitchCompat ? bool(((SwitchCompat) v).isChecked()) : field.getValue();
            }
            case "pdf": {
                View v = form.findViewWithTag(tag);
                TextView fileName = v != null ? (TextView) v.findViewById(R.id.pdfFileName) : null;
                // A non-empty link tag becomes the value. The file name is kept as the field's
                // single choice, with the link as its id.
                if (fileName != null && fileName.getTag() != null && !fileName.getTag().toString().isEmpty()) {
                    // The uploaded file's link is the value; its name is kept as the only choice.
                    ArrayList<PTComboElement> combo = new ArrayList<>();
                    PTComboElement file = new PTComboElement();
                    file.setId(fileName.getTag().toString());
                    file.setValue(fileName.getText().toString());
                    combo.add(file);
                    field.setComboData(combo);
                    return fileName.getTag().toString();
                }
                return field.getValue();
            }
            case "image": {
                View v = form.findViewWithTag(tag);
                // Any non-null tag on the image's parent takes precedence over the stored value.
                if (v != null && v.getParent() instanceof View && ((View) v.getParent()).getTag() != null) {
                    return ((View) v.getParent()).getTag().toString();
                }
                return field.getValue();
            }
            case "combo":
            case "deal": {
                View v = form.findViewWithTag(tag);
                if (v instanceof Spinner && field.getComboData() != null && field.getComboData().size() > 0) {
                    int pos = ((Spinner) v).getSelectedItemPosition();
                    // The spinner position is mapped back to the choice id. A position of -1,
                    // meaning nothing is selected, is clamped to the first choice.
                    return field.getComboData().get(Math.max(pos, 0)).getId();
                }
                return field.getValue();
            }
            case "radio": {
                // The first checked button gives its choice id; with none checked, the stored
                // value stays.
                for (PTComboElement choice : field.getComboData()) {
                    View v = form.findViewWithTag(String.format("%s_%s", choice.getId(), tag));
                    if (v instanceof RadioButton && ((RadioButton) v).isChecked()) return choice.getId();
                }
                return field.getValue();
            }
            case "dates":
            case "hours": {
                StringBuilder value = new StringBuilder();
                // Hours read parts 0 to 2 (switch, start, end) and dates read parts 1 and 2, with
                // a bar before every part after the first. For example, an active day from 09:00
                // to 17:00 gives "1|09:00|17:00", and dates with an empty end give "<from>|".
                for (int i = field.getType().equals("hours") ? 0 : 1; i <= 2; i++) {
                    View v = form.findViewWithTag(String.format("%s_%s", i, tag));
                    String part = v instanceof SwitchCompat ? bool(((SwitchCompat) v).isChecked()) : v instanceof TextView ? ((TextView) v).getText().toString() : "";
                    // Each date part is converted back to the server form, and an empty part stays
                    // empty.
                    if (field.getType().equals("dates")) part = serverDate(part);
                    if (value.length() > 0 || i > (field.getType().equals("hours") ? 0 : 1)) value.append("|");
                    value.append(part);
                }
                return value.toString();
            }
            case "map":
            case "bubble":
                // Map and bubble fields have no post name, so their empty value is never sent.
                return "";
            default: {
                View v = form.findViewWithTag(tag);
                // A single date is converted back to yyyy-MM-dd; other text fields return the box
                // text as shown.
                if (field.getType().equals("date") && v instanceof TextView) return serverDate(((TextView) v).getText().toString());
                return v instanceof TextView ? ((TextView) v).getText().toString() : field.getValue();
            }
        }
    }

    /**
     * A picked image is a local file: it is sent as base64 PNG data; a link is sent as it is.
     */
    private static String postValue(PTField field, String value) {
        if (field.getType().equals("image") && !value.startsWith("http") && !value.isEmpty()) {
            try {
                String path = value.startsWith("file:") ? Uri.parse(value).getPath() : value;
                // A path that does not exist is sent as the value text itself.
                if (new File(path).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // Encodes the image as PNG, whose quality argument is ignored as a lossless
                    // format, then as base64 on one line. Like every other value it is
                    // URI-encoded, so +, / and = are percent-encoded.
                    return Uri.encode(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Uri.encode(value);
    }

    private static void markField(View form, PTField field) {
        // Looks for the plain tag first, then the 1_ tag used by the first part of dates and
        // hours, and gives the row holding that input the red background.
        View v = form.findViewWithTag(field.getServerName());
        if (v == null) {
            v = form.findViewWithTag(String.format("1_%s", field.getServerName()));
        }
        if (v != null && v.getParent() instanceof LinearLayout) {
            ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
        }
    }

    /**
     * Copies the saved business fields back into the app data, so other screens show them.
     */
    public static void updateBizData(String form, PTAppData appData) {
        // Copies the values saveForm wrote into the fields, so it shows saved data only after a
        // save. Fields whose names match no case here are skipped.
        for (PTField f : masterFieldsArray) {
            String v = f.getValue();
            switch (f.getServerName()) {
                case "biz_phone1": appData.setBiz_phone1(v); break;
                case "biz_phone2": appData.setBiz_phone2(v); break;
                case "biz_email": appData.setBiz_email(v); break;
                case "biz_website": appData.setBiz_website(v); break;
                case "biz_facebook_page": appData.setBiz_facebook_page(v); break;
                case "biz_twitter": appData.setBiz_twitter(v); break;
                case "biz_google_plus": appData.setBiz_google_plus(v); break;
                case "biz_instagram": appData.setBiz_instagram(v); break;
                case "biz_yelp": appData.setBiz_yelp(v); break;
                case "biz_country": appData.setBiz_country(v); break;
                case "biz_state": appData.setBiz_state(v); break;
                case "biz_city": appData.setBiz_city(v); break;
                case "biz_street": appData.setBiz_street(v); break;
                case "biz_street_number": appData.setBiz_street_number(v); break;
                case "biz_zip": appData.setBiz_zip(v); break;
                case "biz_name": appData.setName(v); break;
            }
            // A saved day of the working hours form (day_<n>) replaces that day in the app data.
            if (f.getType().equals("hours") && appData.getWorking_howrs() != null) {
                for (PTWorkHours day : appData.getWorking_howrs()) {
                    if (f.getServerName().equals(String.format("day_%s", day.getDay_no()))) {
                        // Two bars are appended before splitting, so a short value still gives
                        // three parts; for example, "1" gives "1", "" and "".
                        String[] parts = (v + "||").split("\\|", -1);
                        day.setDay_is_active(parts[0]);
                        day.setDay_start_hour(parts[1]);
                        day.setDay_end_hour(parts[2]);
                    }
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Lists">
    public static PTBizModData getModuleById(ArrayList<PTBizModData> modules, int id) {
        // The id's decimal text is compared with the module id string, so 12 matches "12" but not
        // "012". A null list or no match gives null.
        if (modules == null) {
            return null;
        }
        for (PTBizModData m : modules) {
            if (String.valueOf(id).equals(m.getBiz_mod_id())) {
                return m;
            }
        }
        return null;
    }

    public static String getInstallsChartData(ArrayList<PTStatsInstall> stats) {
        StringBuilder data = new StringBuilder();
        if (stats != null) {
            for (PTStatsInstall s : stats) {
                // Each entry becomes one JavaScript array row followed by a comma. For example,
                // label d with 3 Android and 5 iOS installs gives "['d',3.0,5.0],". An empty or
                // null list gives an empty string.
                data.append(String.format("['%s',%s,%s],", jsText(s.getdDate()), jsNumber(s.getAndroid()), jsNumber(s.getiOS())));
            }
        }
        return data.toString();
    }

    public static String getEntriesChartData(ArrayList<PTStatsEntry> stats) {
        StringBuilder data = new StringBuilder();
        if (stats != null) {
            for (PTStatsEntry s : stats) {
                // The rows have the same shape as the installs chart, labeled by the x-axis value.
                data.append(String.format("['%s',%s,%s],", jsText(s.getxAxis()), jsNumber(s.getAndroid()), jsNumber(s.getiOS())));
            }
        }
        return data.toString();
    }

    public static String getLocationChartData(ArrayList<PTStatsLocation> stats) {
        StringBuilder data = new StringBuilder();
        if (stats != null) {
            for (PTStatsLocation s : stats) {
                // The location chart has two columns: the city label and its volume.
                data.append(String.format("['%s',%s],", jsText(s.getCity_name()), jsNumber(s.getVol())));
            }
        }
        return data.toString();
    }

    public static String getTopScreenChartData(ArrayList<PTStatsTopPages> stats) {
        StringBuilder data = new StringBuilder();
        if (stats != null) {
            for (PTStatsTopPages s : stats) {
                // Each screen label is paired with its volume in a two-column row.
                data.append(String.format("['%s',%s],", jsText(s.getMod_name()), jsNumber(s.getVol())));
            }
        }
        return data.toString();
    }

    private static String jsText(String s) {
        // Backslashes are escaped first and quotes second, so the backslashes added for quotes are
        // not doubled; O'Neil becomes O\'Neil inside the quoted label, and null gives an empty
        // label.
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String jsNumber(String s) {
        try {
            // A count is printed as a double, so "7" becomes 7.0. A null or unparseable count
            // becomes 0, so one bad entry cannot break the array.
            return String.valueOf(Double.parseDouble(s));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * @param selected marks the plans as the app's current ones (billing overview)
     */
    public static ArrayList<PTPlan> getPlans(JSONArray ja, boolean selected) {
        ArrayList<PTPlan> plans = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject o = ja.getJSONObject(i);
                PTPlan plan = new PTPlan();
                // The four plan keys read with getString are required. An entry missing any of
                // them throws, is logged and is skipped.
                plan.setPlan_id(o.getString("plan_id"));
                plan.setPlan_group(o.getString("plan_group"));
                plan.setPlan_name(o.getString("plan_name"));
                plan.setPlan_price(o.getString("plan_price"));
                plan.setPlan_color(o.optString("plan_color", ""));
                // Only the exact text "1" marks a plan as annual, and a missing key counts as not
                // annual.
                plan.setIs_annual(o.optString("is_annual", "0").equals("1"));
                plan.setIs_selected(selected);
                plans.add(plan);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return plans;
    }

    public static ArrayList<PTBill> getBillingHistory(JSONArray ja) {
        ArrayList<PTBill> bills = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject o = ja.getJSONObject(i);
                PTBill bill = new PTBill();
                // All five bill keys are required, so an entry missing any of them is logged and
                // left out of the list.
                bill.setInvoice_ref(o.getString("invoice_ref"));
                bill.setCharge_date(o.getString("charge_date"));
                bill.setTotal_price(o.getString("total_price"));
                bill.setPayment_method(o.getString("payment_method"));
                bill.setPayment_status(o.getString("payment_status"));
                bills.add(bill);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bills;
    }

    public static ArrayList<PTBizThemeObject> getThemeData(JSONArray ja) {
        ArrayList<PTBizThemeObject> themes = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject o = ja.getJSONObject(i);
                PTBizThemeObject theme = new PTBizThemeObject();
                // The theme id and name are required. The seven colors default to empty, and a
                // missing preview array gives an empty list.
                theme.setBiz_theme_id(o.getString("biz_theme_id"));
                theme.setBiz_theme_name(o.getString("biz_theme_name"));
                theme.setBiz_theme_color1(o.optString("biz_theme_color1", ""));
                theme.setBiz_theme_color2(o.optString("biz_theme_color2", ""));
                theme.setBiz_theme_color3(o.optString("biz_theme_color3", ""));
                theme.setBiz_theme_color4(o.optString("biz_theme_color4", ""));
                theme.setBiz_theme_color5(o.optString("biz_theme_color5", ""));
                theme.setBiz_theme_color6(o.optString("biz_theme_color6", ""));
                theme.setBiz_theme_color7(o.optString("biz_theme_color7", ""));
                ArrayList<String> previews = new ArrayList<>();
                JSONArray images = o.optJSONArray("preview_images");
                if (images != null) {
                    for (int p = 0; p < images.length(); p++) {
                        previews.add(images.getString(p));
                    }
                }
                theme.setPreviewImages(previews);
                themes.add(theme);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return themes;
    }

    public static ArrayList<PTComboElement> getStylesFromJson(JSONArray ja) {
        ArrayList<PTComboElement> list = new ArrayList<>();
        // A null array gives an empty list; entries without id or name are logged and skipped.
        if (ja == null) {
            return list;
        }
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject o = ja.getJSONObject(i);
                PTComboElement e = new PTComboElement();
                e.setId(o.getString("id"));
                e.setValue(o.getString("name"));
                list.add(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Categories saved at login (tbl_sub_categories), in English.
     */
    public static ArrayList<PTComboElement> getCategoryDataFromDB() {
        ArrayList<PTComboElement> list = new ArrayList<>();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        // Rows are sorted by English name; each choice's id is sub_sub_id and its label is
        // sub_name_eng.
        Cursor cursor = db.dbGetRows("SELECT sub_sub_id, sub_name_eng FROM tbl_sub_categories ORDER BY sub_name_eng");
        // The cursor comes back already on its first row.
        if (cursor != null && cursor.getCount() > 0) {
            do {
                PTComboElement e = new PTComboElement();
                e.setId(cursor.getString(0));
                e.setValue(cursor.getString(1));
                list.add(e);
            } while (cursor.moveToNext());
        }
        // The cursor is closed on every path, including an empty result.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * True when the signed-in admin manages this business (recorded at login in tbl_Biz_Admin).
     */
    public static boolean isAdmin(String bizId) {
        if (bizId == null || bizId.isEmpty()) {
            return false;
        }
        boolean admin = false;
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Cursor cursor = db.dbGetRows("SELECT ba_biz_id FROM tbl_Biz_Admin");
        if (cursor != null && cursor.getCount() > 0) {
            do {
                // The given id is trimmed before comparing it with each stored ba_biz_id, and the
                // loop stops at the first match.
                if (bizId.trim().equals(cursor.getString(0))) {
                    admin = true;
                }
            } while (!admin && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return admin;
    }
    //</editor-fold>

    //<editor-fold desc="Structure and pages">
    private String adminUrl(String action) {
        // For example, action getAppStructure gives
        // "<talnonorUrl>/api/app_admin.php?action=getAppStructure&bizid=<app id>". The values are
        // inserted as given, without URL encoding.
        return String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", activity), action, appData.getAppId());
    }

    private boolean online() {
        // When offline, the no-internet toast is shown and false is returned, so the caller sends
        // nothing and the listener is never called.
        if (appHelpers.isOnline(activity)) {
            return true;
        }
        appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        return false;
    }

    public void getAppStructure() {
        if (online()) {
            // The reply reaches getJSON under GET_STRUCTURE and is passed to the listener as raw
            // JSON.
            new apiClass(GET_STRUCTURE, this, activity).execute(adminUrl("getAppStructure"), appData.getAppId());
        }
    }

    public void getStructureData() {
        if (online()) {
            new apiClass(GET_STRUCTURE_DATA, this, activity).execute(adminUrl("getStructureData"), appData.getAppId());
        }
    }

    public void hideAppPage(String modId, String state) {
        if (online()) {
            // The progress bar opens before the call. getJSON itself closes it only on
            // SERVER_ERROR.
            if (activity instanceof extendAdminActivity) {
                ((extendAdminActivity) activity).showPB("");
            }
            // The module id and the target state are appended to the admin URL as the modid and
            // tostate parameters.
            new apiClass(HIDE_APP_PAGE, this, activity).execute(String.format("%s&modid=%s&tostate=%s", adminUrl("hideAppPage"), modId, state), appData.getAppId());
        }
    }

    public void orderAppPages(ArrayList<PTBizModData> pages) {
        // Each page's position in the list becomes its index, so pages with ids 5 and 8 give
        // [{"mod_id":"5","index":0},{"mod_id":"8","index":1}], sent as the post parameter data=.
        JSONArray order = new JSONArray();
        try {
            for (int i = 0; i < pages.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("mod_id", pages.get(i).getBiz_mod_id());
                o.put("index", i);
                order.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (online()) {
            new apiClass(ORDER_APP_PAGES, this, activity).execute(adminUrl("orderAppPages"), appData.getAppId(), String.format("data=%s", order.toString()));
        }
    }

    public ArrayList<PTAppMenuObject> getStructureFromJson(JSONArray ja) {
        ArrayList<PTAppMenuObject> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject o = ja.getJSONObject(i);
                PTAppMenuObject menu = new PTAppMenuObject();
                // id must be an int and name and view_name must be present, or the entry is
                // skipped. Missing enabled counts as on, and missing selected as off.
                menu.setId(o.getInt("id"));
                menu.setName(o.getString("name"));
                menu.setViewName(o.getString("view_name"));
                menu.setEnabled(o.optString("enabled", "1").equals("1"));
                menu.setSelected(o.optString("selected", "0").equals("1"));
                list.add(menu);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public MainLayoutObject getStructureDataFromJson(JSONObject json) {
        MainLayoutObject layout = new MainLayoutObject();
        try {
            // Missing scalars default to empty or 0, and missing lists to empty arrays. A list key
            // holding a non-array value throws, which stops the remaining lists from being set.
            layout.setTitle(json.optString("title", ""));
            layout.setLogo(json.optString("logo", ""));
            layout.setDefault_employee(json.optInt("default_employee", 0));
            layout.setDefault_service(json.optInt("default_service", 0));
            layout.setFunctions_list(json.has("functions_list") ? json.getJSONArray("functions_list") : new JSONArray());
            layout.setModules_list(json.has("modules_list") ? json.getJSONArray("modules_list") : new JSONArray());
            layout.setEngagement_data(json.has("engagement_data") ? json.getJSONArray("engagement_data") : new JSONArray());
            layout.setEmployee_list(json.has("employee_list") ? json.getJSONArray("employee_list") : new JSONArray());
            layout.setService_list(json.has("service_list") ? json.getJSONArray("service_list") : new JSONArray());
            layout.setDefault_service_list(json.has("default_service_list") ? json.getJSONArray("default_service_list") : new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return layout;
    }

    public OneButtonConfigurationData getOneButtonBySize(ArrayList<OneButtonConfigurationData> buttons, String size) {
        if (buttons != null) {
            for (OneButtonConfigurationData button : buttons) {
                // Returns the first button whose size equals the given one; a null list or no
                // match gives null.
                if (size.equals(button.getSize())) {
                    return button;
                }
            }
        }
        return null;
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // Without a listener the reply is dropped. A SERVER_ERROR closes any progress bar and
        // reports the communication-error text instead of JSON, and every other code passes the
        // raw reply through.
        if (listener == null) {
            return;
        }
        if (requestCode == SERVER_ERROR) {
            if (activity instanceof extendAdminActivity) {
                ((extendAdminActivity) activity).closePB();
            }
            listener.getResponse(SERVER_ERROR, activity.getResources().getString(R.string.comunication_error));
            return;
        }
        listener.getResponse(requestCode, json);
    }
    //</editor-fold>
}
