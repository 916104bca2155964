/*
 * Serializable carrier for a coupon's full record, so a coupon can be handed between screens
 * whole. Nearly every value, including counts, prices, coordinates and dates, is stored as a
 * string and returned exactly as set. Only item_type is an int, and four booleans hold the
 * coupon's state. No method derives one field from another or checks any value, so keeping the
 * fields consistent is up to whoever fills the object.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A coupon (deal) of a business, as read from the server or tbl_coupons. Strings start empty, so
 * callers may trim and compare them without a null check.
 */
public class PTCouponObject implements Serializable {
    /**
     * recordId and bizId are independent strings, both empty until set.
     */
    private String recordId = "";
    private String bizId = "";
    private String type = "";
    private String couponTypeId = "";
    /**
     * The claims count is text, so compare or sum it only after parsing, and the empty default
     * will not parse as a number.
     */
    private String numberOfClaims = "";
    private String header = "";
    /**
     * Only names are stored; this class loads no image.
     */
    private String couponImageName = "";
    private String iconImageName = "";
    private String shortDescription = "";
    /**
     * timeLeft and hours are free text kept as given, and nothing here computes them from date or
     * startDate.
     */
    private String timeLeft = "";
    private String hours = "";
    private String disclaimer = "";
    private String fulldescription = "";
    private String termsLink = "";
    /**
     * date and startDate are separate strings, and nothing here orders or validates them against
     * each other.
     */
    private String date = "";
    private String startDate = "";
    private String categoryName = "";
    /**
     * price and vat are separate strings, so a total with tax has to parse both, and an empty vat
     * will not parse.
     */
    private String price = "";
    private String vat = "";
    private String item_id = "";
    /**
     * The coordinates are text too, so any distance work must parse longi and lati first; both
     * stay empty when no location was set.
     */
    private String longi = "";
    private String lati = "";
    /**
     * Each contact channel stays empty when it is not provided.
     */
    private String sms = "";
    private String phone = "";
    private String email = "";
    /**
     * The redeem code and its date are filled independently of the coupon's own dates.
     */
    private String redeem_code = "";
    private String redeemDate = "";
    /**
     * buy, get, value, symbol and symbolId hold the deal's terms as raw strings, and none is
     * interpreted here.
     */
    private String buy = "";
    private String get = "";
    private String value = "";
    private String symbol = "";
    private String symbolId = "";
    private String discountId = "";
    private String fromTime = "";
    private String toTime = "";
    /**
     * A number starting at 0, unlike the string item_id beside it.
     */
    private int item_type = 0;
    /**
     * A new coupon starts active, visible, not expired and with heveOrders false. Each setter
     * changes one flag on its own, so a coupon can, for example, be both expired and active.
     */
    private boolean active = true;
    private boolean expired = false;
    private boolean visible = true;
    private boolean heveOrders = false;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCouponTypeId(String couponTypeId) {
        this.couponTypeId = couponTypeId;
    }

    public String getNumberOfClaims() {
        return numberOfClaims;
    }

    public void setNumberOfClaims(String numberOfClaims) {
        this.numberOfClaims = numberOfClaims;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCouponImageName() {
        return couponImageName;
    }

    public void setCouponImageName(String couponImageName) {
        this.couponImageName = couponImageName;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public String getTermsLink() {
        return termsLink;
    }

    public void setTermsLink(String termsLink) {
        this.termsLink = termsLink;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRedeem_code() {
        return redeem_code;
    }

    public void setRedeem_code(String redeem_code) {
        this.redeem_code = redeem_code;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHeveOrders() {
        return heveOrders;
    }

    public void setHeveOrders(boolean heveOrders) {
        this.heveOrders = heveOrders;
    }
}
