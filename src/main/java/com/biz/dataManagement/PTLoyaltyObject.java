/*
 * Carries one loyalty card program and, optionally, one customer's progress on it as strings,
 * flags and four lists of id/name pairs, with defaults filled in so a fresh instance can be read
 * before any setter runs. Most members are direct getters and setters. The four list setters
 * instead take parallel comma-separated id and name strings and rebuild their list from scratch on
 * each call. getStamps is the one reader that alters what it returns, turning an empty stamp count
 * into "0". The class is Serializable, so the ValueObject elements must be serializable too for
 * the lists to be written.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Silences the IDE's unused-declaration inspection for this class and its members.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class PTLoyaltyObject implements Serializable {

    // Numeric values such as the card id, stamp_number and reward_number are kept as strings, and
    // defaults like "0", "10" and "1" are text, so callers must parse them before doing
    // arithmetic.
    private String card_id						= "0";
    private String image						    = "";
    private String header						    = "";
    private String description                      = "";
    // program_type and stamp_type start as "plus" and "other"; nothing checks them against a fixed
    // set, so any string given to a setter is stored as is.
    private String program_type				        = "plus";
    private String stamp_type					    = "other";
    private String stamp_number					    = "10";

    private String stamp_entry					    = "Gift";
    private String reward_entry				        = "Gift";
    private String reward_type				        = "";
    private String reward_number				    = "1";

    private String valid_from					    = "";
    private String valid_to					        = "";
    private String disclaimer					    = "";
    private String customer_card_id				    = "";
    // Raw stamp count text; read it through getStamps, which reports the empty default as "0".
    private String stamps						    = "";
    private String benefit_id                       = "";
    private String customer_card_redeemed			= "";
    private String customer_card_code               = "";
    private String benefit_date			            = "";
    private String benefit_type                     = "";

    // Both flags default to false and change only through their setters.
    private boolean visible;
    private boolean expired;

    private int active_customers						= 0;

    // Each list starts empty and every list setter assigns a freshly built list, so these four
    // fields are never null.
    private ArrayList<ValueObject> arrayStampsProducts  = new ArrayList<>();
    private ArrayList<ValueObject> arrayStampsService  = new ArrayList<>();
    private ArrayList<ValueObject> arrayRewardProduct  = new ArrayList<>();
    private ArrayList<ValueObject> arrayRewardService  = new ArrayList<>();

    public String getReward_entry() {
        return reward_entry;
    }

    public void setReward_entry(String reward_entry) {
        this.reward_entry = reward_entry;
    }

    // Returns the stored list itself, not a copy, so changes the caller makes to it show up in
    // this object.
    public ArrayList<ValueObject> getArrayStampsService() {
        return arrayStampsService;
    }

    // Builds the list from two parallel comma-separated strings: the id at position i is trimmed
    // and parsed as an int, then paired with the trimmed name at position i. For ids "3, 7" and
    // names "Cut , Wash" the list holds (3, "Cut") and (7, "Wash"); extra names are ignored.
    public void setArrayStampsService(String ids, String names) {
        ArrayList<ValueObject> tmpList = new ArrayList<>();
        // An empty ids string gives an empty list, while a null ids string throws
        // NullPointerException here, outside the try block.
        if(!ids.isEmpty()){
            try {
                String[] arr1 = ids.split(",");
                String[] arr2 = names.split(",");
                int index = 0;
                for (String item:arr1){
                    ValueObject val = new ValueObject();
                    // A non-numeric id throws NumberFormatException, and a names string with fewer
                    // entries than ids throws ArrayIndexOutOfBoundsException; both are caught
                    // below, as is a null names string.
                    val.setValId(Integer.parseInt(item.trim()));
                    val.setValName(arr2[index].trim());
                    tmpList.add(val);
                    index++;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // Assigned on every path, including after a caught error, which discards whatever list was
        // stored before.
        this.arrayStampsService = tmpList;
    }

    public ArrayList<ValueObject> getArrayStampsProducts() {
        return arrayStampsProducts;
    }

    // Same parsing and failure rules as setArrayStampsService, applied to the stamp products list.
    public void setArrayStampsProducts(String ids, String names) {
        ArrayList<ValueObject> tmpList = new ArrayList<>();
        if(!ids.isEmpty()){
            try {
                String[] arr1 = ids.split(",");
                String[] arr2 = names.split(",");
                int index = 0;
                for (String item:arr1){
                    ValueObject val = new ValueObject();
                    val.setValId(Integer.parseInt(item.trim()));
                    val.setValName(arr2[index].trim());
                    tmpList.add(val);
                    index++;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        this.arrayStampsProducts = tmpList;
    }

    public ArrayList<ValueObject> getArrayRewardProduct() {
        return arrayRewardProduct;
    }

    // Same parsing and failure rules as setArrayStampsService, applied to the reward products
    // list.
    public void setArrayRewardProduct(String ids, String names) {
        ArrayList<ValueObject> tmpList = new ArrayList<>();
        if(!ids.isEmpty()){
            try {
                String[] arr1 = ids.split(",");
                String[] arr2 = names.split(",");
                int index = 0;
                for (String item:arr1){
                    ValueObject val = new ValueObject();
                    val.setValId(Integer.parseInt(item.trim()));
                    val.setValName(arr2[index].trim());
                    tmpList.add(val);
                    index++;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        this.arrayRewardProduct = tmpList;
    }

    public ArrayList<ValueObject> getArrayRewardService() {
        return arrayRewardService;
    }

    // Same parsing and failure rules as setArrayStampsService, applied to the reward services
    // list.
    public void setArrayRewardService(String ids, String names) {
        ArrayList<ValueObject> tmpList = new ArrayList<>();
        if(!ids.isEmpty()){
            try {
                String[] arr1 = ids.split(",");
                String[] arr2 = names.split(",");
                int index = 0;
                for (String item:arr1){
                    ValueObject val = new ValueObject();
                    val.setValId(Integer.parseInt(item.trim()));
                    val.setValName(arr2[index].trim());
                    tmpList.add(val);
                    index++;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        this.arrayRewardService = tmpList;
    }

    public String getStamp_entry() {
        return stamp_entry;
    }

    public void setStamp_entry(String stamp_entry) {
        this.stamp_entry = stamp_entry;
    }

    public int getActive_customers() {
        return active_customers;
    }

    public void setActive_customers(int active_customers) {
        this.active_customers = active_customers;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getBenefit_type() {
        return benefit_type;
    }

    public void setBenefit_type(String benefit_type) {
        this.benefit_type = benefit_type;
    }

    public String getBenefit_date() {
        return benefit_date;
    }

    public void setBenefit_date(String benefit_date) {
        this.benefit_date = benefit_date;
    }

    public String getBenefit_id() {
        return benefit_id;
    }

    public void setBenefit_id(String benefit_id) {
        this.benefit_id = benefit_id;
    }

    public String getCustomer_card_redeemed() {
        return customer_card_redeemed;
    }

    public void setCustomer_card_redeemed(String customer_card_redeemed) {
        this.customer_card_redeemed = customer_card_redeemed;
    }

    public String getCustomer_card_code() {
        return customer_card_code;
    }

    public void setCustomer_card_code(String customer_card_code) {
        this.customer_card_code = customer_card_code;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProgram_type() {
        return program_type;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    public String getStamp_type() {
        return stamp_type;
    }

    public void setStamp_type(String stamp_type) {
        this.stamp_type = stamp_type;
    }

    public String getStamp_number() {
        return stamp_number;
    }

    public void setStamp_number(String stamp_number) {
        this.stamp_number = stamp_number;
    }

    public String getReward_type() {
        return reward_type;
    }

    public void setReward_type(String reward_type) {
        this.reward_type = reward_type;
    }

    public String getReward_number() {
        return reward_number;
    }

    public void setReward_number(String reward_number) {
        this.reward_number = reward_number;
    }

    public String getValid_from() {
        return valid_from;
    }

    public void setValid_from(String valid_from) {
        this.valid_from = valid_from;
    }

    public String getValid_to() {
        return valid_to;
    }

    public void setValid_to(String valid_to) {
        this.valid_to = valid_to;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getCustomer_card_id() {
        return customer_card_id;
    }

    public void setCustomer_card_id(String customer_card_id) {
        this.customer_card_id = customer_card_id;
    }

    public String getStamps() {
        // An empty count reads as "0" and any other value passes through unchanged; because equals
        // is called on the field, a null stored through setStamps makes this throw
        // NullPointerException.
        return stamps.equals("")?"0":stamps;
    }

    public void setStamps(String stamps) {
        this.stamps = stamps;
    }

}
