/*
 * Mutable holder for one button's configuration: the ids it belongs to, display strings, a type,
 * selector and size strings, flags for coupon and calendar, an optional selected coupon, an entity
 * type and id, and a list of JSONObject parameters. Only the parameter list has an initial value;
 * all other references start null and the booleans start false. The two setParams overloads behave
 * differently: one replaces the whole list, the other appends one object to it.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

import org.json.JSONObject;

public class OneButtonConfigurationData {
  private String engId;
  private String bizId;
  private String symbol;
  private String title;
  private String text;
  private String type;
  private String regularSelector;
  private String regularText;
  private String regularTitle;
  private String actionSeclector;
  /**
   * Held as a String, not a boolean, and stored exactly as given, so callers compare its text
   * themselves.
   */
  private String isPressed;
  private String size;
  private boolean hasCoupon;
  private boolean hasCalendar;
  /**
   * Null until set. No code here keeps it consistent with hasCoupon, so the two can disagree.
   */
  private PTCouponObject selectedCoupon;

  private String entityType;
  private String entityId;
  /**
   * Starts as an empty list so setParams(JSONObject) can append without any prior setup.
   */
  private ArrayList<JSONObject> params = new ArrayList<>();

  public PTCouponObject getSelectedCoupon() {
    return selectedCoupon;
  }

  public void setSelectedCoupon(PTCouponObject selectedCoupon) {
    this.selectedCoupon = selectedCoupon;
  }

  public boolean isHasCoupon() {
    return hasCoupon;
  }

  public void setHasCoupon(boolean hasCoupon) {
    this.hasCoupon = hasCoupon;
  }

  public boolean isHasCalendar() {
    return hasCalendar;
  }

  public void setHasCalendar(boolean hasCalendar) {
    this.hasCalendar = hasCalendar;
  }

  public String getEngId() {
    return engId;
  }

  public void setEngId(String engId) {
    this.engId = engId;
  }

  public String getBizId() {
    return bizId;
  }

  public void setBizId(String bizId) {
    this.bizId = bizId;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getRegularSelector() {
    return regularSelector;
  }

  public void setRegularSelector(String regularSelector) {
    this.regularSelector = regularSelector;
  }

  public String getEntityId() {
    return entityId;
  }

  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }

  /**
   * Returns the live list, not a copy, so a caller adding to or removing from it changes this
   * object.
   */
  public ArrayList<JSONObject> getParams() {
    return params;
  }

  /**
   * Replaces the list reference with the caller's own list, so later appends land in that shared
   * list. Passing null makes the appending overload throw NullPointerException.
   */
  public void setParams(ArrayList<JSONObject> params) {
    this.params = params;
  }

  /**
   * Appends instead of replacing: calling it with a and then b on an empty list leaves [a, b].
   * Existing entries are never cleared.
   */
  public void setParams(JSONObject json) {
    this.params.add(json);
  }

  public String getRegularText() {
    return regularText;
  }

  public void setRegularText(String regularText) {
    this.regularText = regularText;
  }

  public String getRegularTitle() {
    return regularTitle;
  }

  public void setRegularTitle(String regularTitle) {
    this.regularTitle = regularTitle;
  }

  public String getActionSeclector() {
    return actionSeclector;
  }

  public void setActionSeclector(String actionSeclector) {
    this.actionSeclector = actionSeclector;
  }

  public String getIsPressed() {
    return isPressed;
  }

  public void setIsPressed(String isPressed) {
    this.isPressed = isPressed;
  }

  public String getSize() {
    return size;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public String getEntityType() {
    return entityType;
  }

  public void setEntityType(String entityType) {
    this.entityType = entityType;
  }
}
