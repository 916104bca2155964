/*
 * Carries one customer's identity, contact, date, photo and message-summary values, plus four
 * flags, as a Serializable bean with a getter and setter for each field. Two static comparators
 * sort lists of customers in descending plain string order, one by new_messages and one by
 * cust_last_seen. Neither comparator reads any other field.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.Comparator;

public class PTCustomer implements Serializable {
    /**
     * Every String field starts as an empty string, so the getters and comparators see non-null
     * values unless a setter is handed null.
     */
    private String cust_id = "";
    private String cust_number = "";
    private String biz_id = "";
    private String cust_first_name = "";
    private String cust_email = "";
    private String cust_phone1 = "";
    private String cust_phone2 = "";
    private String cust_address = "";
    private String cust_city = "";
    private String cust_zip = "";
    private String cust_state = "";
    private String cust_country = "";
    private String cust_gender = "";
    private String cust_birth_date = "";
    private String cust_reg_date = "";
    private String cust_wedding_date = "";
    /**
     * The four booleans start false, so a new customer counts as not needing a photo update, not
     * group-connected, not from chat and without a valid phone until a setter says otherwise.
     */
    private boolean cust_need_photo_update;
    private String cust_pic = "";
    private String cust_last_seen = "";
    private String new_messages = "";
    private String last_message_date = "";
    private String last_message_text = "";
    private boolean group_connected;
    private boolean from_chat;
    private boolean valid_phone;

    public boolean isValid_phone() {
        return valid_phone;
    }

    public void setValid_phone(boolean valid_phone) {
        this.valid_phone = valid_phone;
    }

    public String getCust_reg_date() {
        return cust_reg_date;
    }

    public void setCust_reg_date(String cust_reg_date) {
        this.cust_reg_date = cust_reg_date;
    }

    public boolean isFrom_chat() {
        return from_chat;
    }

    public void setFrom_chat(boolean from_chat) {
        this.from_chat = from_chat;
    }

    public String getCust_number() {
        return cust_number;
    }

    public void setCust_number(String cust_number) {
        this.cust_number = cust_number;
    }

    public boolean isGroup_connected() {
        return group_connected;
    }

    public void setGroup_connected(boolean group_connected) {
        this.group_connected = group_connected;
    }

    public String getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getLast_message_date() {
        return last_message_date;
    }

    public void setLast_message_date(String last_message_date) {
        this.last_message_date = last_message_date;
    }

    public String getLast_message_text() {
        return last_message_text;
    }

    public void setLast_message_text(String last_message_text) {
        this.last_message_text = last_message_text;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getCust_first_name() {
        return cust_first_name;
    }

    public void setCust_first_name(String cust_first_name) {
        this.cust_first_name = cust_first_name;
    }

    public String getCust_email() {
        return cust_email;
    }

    public void setCust_email(String cust_email) {
        this.cust_email = cust_email;
    }

    public String getCust_phone1() {
        return cust_phone1;
    }

    public void setCust_phone1(String cust_phone1) {
        this.cust_phone1 = cust_phone1;
    }

    public String getCust_phone2() {
        return cust_phone2;
    }

    public void setCust_phone2(String cust_phone2) {
        this.cust_phone2 = cust_phone2;
    }

    public String getCust_address() {
        return cust_address;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
    }

    public String getCust_city() {
        return cust_city;
    }

    public void setCust_city(String cust_city) {
        this.cust_city = cust_city;
    }

    public String getCust_zip() {
        return cust_zip;
    }

    public void setCust_zip(String cust_zip) {
        this.cust_zip = cust_zip;
    }

    public String getCust_state() {
        return cust_state;
    }

    public void setCust_state(String cust_state) {
        this.cust_state = cust_state;
    }

    public String getCust_country() {
        return cust_country;
    }

    public void setCust_country(String cust_country) {
        this.cust_country = cust_country;
    }

    public String getCust_gender() {
        return cust_gender;
    }

    public void setCust_gender(String cust_gender) {
        this.cust_gender = cust_gender;
    }

    public String getCust_birth_date() {
        return cust_birth_date;
    }

    public void setCust_birth_date(String cust_birth_date) {
        this.cust_birth_date = cust_birth_date;
    }

    public String getCust_wedding_date() {
        return cust_wedding_date;
    }

    public void setCust_wedding_date(String cust_wedding_date) {
        this.cust_wedding_date = cust_wedding_date;
    }

    public String getCust_pic() {
        return cust_pic;
    }

    public void setCust_pic(String cust_pic) {
        this.cust_pic = cust_pic;
    }

    public boolean isCust_need_photo_update() {
        return cust_need_photo_update;
    }

    public void setCust_need_photo_update(boolean cust_need_photo_update) {
        this.cust_need_photo_update = cust_need_photo_update;
    }

    public String getCust_last_seen() {
        return cust_last_seen;
    }

    public void setCust_last_seen(String cust_last_seen) {
        this.cust_last_seen = cust_last_seen;
    }

    public String getNew_messages() {
        return new_messages;
    }

    public void setNew_messages(String new_messages) {
        this.new_messages = new_messages;
    }

    /**
     * Sorts by new_messages in descending order of plain string comparison, after uppercasing both
     * sides. The order is by characters, not by number, so "9" sorts ahead of "10":
     * "9".compareTo("10") is '9' - '1' = 8, and that positive result puts the "10" customer after
     * the "9" one. A null new_messages makes compare throw NullPointerException.
     */
    public static Comparator<PTCustomer> custNewMessageComparator = new Comparator<PTCustomer>() {
        @Override
        public int compare(PTCustomer o1, PTCustomer o2) {
            // Uppercasing makes letter case irrelevant, so "a" and "A" compare equal and keep
            // their relative order under a stable sort such as Collections.sort.
            String s1 = o1.getNew_messages().toUpperCase();
            String s2 = o2.getNew_messages().toUpperCase();

            // descending order
            return s2.compareTo(s1);
        }
    };

    /**
     * Sorts by cust_last_seen in descending string order, with no case folding. This gives
     * newest-first only when all values share one layout whose character order follows time, such
     * as zero-padded year, month, day and hour. The empty default sorts after any non-empty value,
     * so customers never seen fall to the end.
     */
    public static Comparator<PTCustomer> custLastSeenComparator = new Comparator<PTCustomer>() {
        @Override
        public int compare(PTCustomer o1, PTCustomer o2) {
            // A null on either side throws NullPointerException, because compareTo is called on s2
            // and is given s1.
            String s1 = o1.getCust_last_seen();

            String s2 = o2.getCust_last_seen();

            // descending order
            return s2.compareTo(s1);
        }
    };
}
