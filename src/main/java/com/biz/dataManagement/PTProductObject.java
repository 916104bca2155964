/*
 * Holds one product's data as mostly string fields with paired accessors, plus two lists built
 * from JSON arrays. setAttrebutes and setCategories each walk a JSONArray by index and build one
 * element per entry. Each then swaps the finished list into its field in a single assignment, so a
 * reader sees either the old list or the full new one. Entries that raise JSONException are
 * printed and dropped, and the loop carries on with the next index. Prices, weight and counts are
 * kept as strings, so parsing and arithmetic are left to callers.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTProductObject implements Serializable {
    /**
     * Text fields default to the empty string rather than null, so callers can use string methods
     * on them before any setter has run.
     */
    private String productName = "";
    private String quantity = "";
    private String totalPrice = "";
    private String price = "";
    /**
     * originalPrice starts at the string "0" instead of empty, as do discountAmount, weight,
     * variants and categoriesCount, so a caller that parses it as a number gets zero on an
     * untouched object.
     */
    private String originalPrice = "0";
    private String item_id = "";
    private String redeemCode = "";
    private String item_type = "";
    private String recordId = "";
    private String productSKU = "";
    private String variationValues = "";
    private String bizId = "";
    private String cart_id = "";
    private String productImageUrl = "";
    private String needsShipment = "";
    private String shortDescription = "";
    private String fulldescription = "";
    private String date = "";
    private String timeLeft = "";
    private String hours = "";
    private String disclaimer = "";
    private String termsLink = "";
    private String redeemDate = "";
    /**
     * These three flags start false and change only through their setters; no other field is
     * derived from them or feeds into them.
     */
    private boolean isFeatured = false;
    private boolean isVisible = false;
    private boolean hasDiscount = false;
    /**
     * discountType and discountAmount are stored independently of hasDiscount; nothing here checks
     * that they agree.
     */
    private String discountType = "";
    private String discountAmount = "0";
    private String weight = "0";
    private String variants = "0";
    /**
     * Null until setCategories runs, unlike attrebutes, which starts as an empty list, so
     * getCategories can return null.
     */
    private ArrayList<CategoryObject> categories;
    /**
     * Set on its own and not updated by setCategories, so it can differ from the size of the
     * categories list.
     */
    private String categoriesCount="0";
    private String curency= "";
    private String weight_units= "";
    private String currency_symbol= "";
    private String tax_rate= "";

    /**
     * Stored only through its setter; no code here derives it from the categories list.
     */
    private boolean connected_to_cat = false;

    /**
     * Starts empty, so getAttrebutes never returns null unless setAttrebutes fails before its
     * final assignment.
     */
    private ArrayList<AttributeObject> attrebutes = new ArrayList<>();

    public boolean isConnected_to_cat() {
        return connected_to_cat;
    }

    public void setConnected_to_cat(boolean connected_to_cat) {
        this.connected_to_cat = connected_to_cat;
    }

    /**
     * Returns the field's list itself, so changes made through it show up in this object.
     */
    public ArrayList<AttributeObject> getAttrebutes() {
        return attrebutes;
    }

    /**
     * Rebuilds the attribute list from arr. Each element must be an object with an int "id",
     * string "name" and "type", and an array "values". For example, three entries where the second
     * lacks "values" yield a two-element list. A null arr throws NullPointerException at
     * arr.length() and leaves the old list in place.
     */
    public void setAttrebutes(JSONArray arr){
        ArrayList<AttributeObject> tempArray = new ArrayList<>();
        int cnt = 0;
        while (cnt < arr.length()) {
            // A fresh object per index means one half-filled by a failed entry is simply never
            // added.
            AttributeObject tempAttObj = new AttributeObject();
            try {
                JSONObject curItem = arr.getJSONObject(cnt);

                tempAttObj.setId(curItem.getInt("id"));
                // Only the name is passed through appHelpers.apiNullClear; type is stored as read.
                tempAttObj.setName(appHelpers.apiNullClear(curItem.getString("name")));
                tempAttObj.setType(curItem.getString("type"));
                tempAttObj.setValues(curItem.getJSONArray("values"));

                tempArray.add(tempAttObj);

            } catch (JSONException e) {
                // The error is only printed. The entry is skipped and cnt still advances, so one
                // bad element does not stop the rest.
                e.printStackTrace();
            }
            cnt++;
        }
        // Assigned only after the loop, so a partly built list never becomes visible through the
        // field.
        this.attrebutes = tempArray;
    }

    public String getWeight_units() {
        return weight_units;
    }

    public void setWeight_units(String weight_units) {
        this.weight_units = weight_units;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getTax_rate() {
        return tax_rate;
    }

    public void setTax_rate(String tax_rate) {
        this.tax_rate = tax_rate;
    }

    public String getCurency() {
        return curency;
    }

    public void setCurency(String curency) {
        this.curency = curency;
    }

    /**
     * Returns the stored list, or null before any setCategories call.
     */
    public ArrayList<CategoryObject> getCategories() {
        return categories;
    }

    /**
     * Follows the same steps as setAttrebutes. Each element needs an int "id" and string "name"
     * and "active". The result replaces the field once the loop ends, and a null arr throws before
     * anything changes.
     */
    public void setCategories(JSONArray arr){

        ArrayList<CategoryObject> tempArray = new ArrayList<>();
        int cnt = 0;
        while (cnt < arr.length()) {
            CategoryObject tempCatObj = new CategoryObject();
            try {
                JSONObject curItem = arr.getJSONObject(cnt);

                tempCatObj.setId(curItem.getInt("id"));
                tempCatObj.setName(appHelpers.apiNullClear(curItem.getString("name")));

                String isAct = appHelpers.apiNullClear(curItem.getString("active"));
                // Only the exact string "1" marks the category as connected: "1" gives true, while
                // "0", "true" or an empty value give false.
                boolean active = isAct.equals("1");
                tempCatObj.setConnected_to_product(active);

                tempArray.add(tempCatObj);

            } catch (JSONException e) {
                // The failed category is dropped and the loop continues with the next index.
                e.printStackTrace();
            }
            cnt++;
        }
        this.categories = tempArray;
    }

    public String getCategoriesCount() {
        return categoriesCount;
    }

    public void setCategoriesCount(String categoriesCount) {
        this.categoriesCount = categoriesCount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isHasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVariants() {
        return variants;
    }

    public void setVariants(String variants) {
        this.variants = variants;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * Stored as given; it is not computed from price and quantity here.
     */
    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getProductSKU() {
        return productSKU;
    }

    public void setProductSKU(String productSKU) {
        this.productSKU = productSKU;
    }

    public String getVariationValues() {
        return variationValues;
    }

    public void setVariationValues(String variationValues) {
        this.variationValues = variationValues;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public String getNeedsShipment() {
        return needsShipment;
    }

    public void setNeedsShipment(String needsShipment) {
        this.needsShipment = needsShipment;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getTermsLink() {
        return termsLink;
    }

    public void setTermsLink(String termsLink) {
        this.termsLink = termsLink;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }
}
