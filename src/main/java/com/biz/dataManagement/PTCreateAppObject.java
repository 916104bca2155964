/*
 * Holds twenty-one string values covering page and app identity, subcategory, login email and
 * password, Facebook profile values, owner, website, registration type, source and six values
 * prefixed response. Every field is a bare String with a getter and setter, so nothing is
 * validated, trimmed or converted on the way in or out. A fresh instance returns null from every
 * getter, while cleanData turns every field into an empty string. Callers that reuse one instance
 * should call cleanData before refilling it, and must still handle null on a new one.
 */
package com.biz.dataManagement;

public class PTCreateAppObject {
    /**
     * The fields carry no initializer, so each starts as null. Values with a numeric meaning, such
     * as responseBizModCount, are still kept as text and must be parsed by whoever reads them.
     */
    private String pageId, appName, subcategoryId, emailString, passwordString, facebookId, facebookEmail, facebookUserName, facebookEUserPic
            , subcategoryName, ownerId, facebookToken,websiteUrl,regType,source,responseBizID,responseBiz_first_mod
    ,responseBizModCount,responseBizViewType,responseBizModuleName,responseBizLayout;

    public String getFacebookUserName() {
        return facebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public String getFacebookEUserPic() {
        return facebookEUserPic;
    }

    public void setFacebookEUserPic(String facebookEUserPic) {
        this.facebookEUserPic = facebookEUserPic;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String getEmailString() {
        return emailString;
    }

    public void setEmailString(String emailString) {
        this.emailString = emailString;
    }

    /**
     * Returns the password exactly as stored; this class keeps no other form of it, and cleanData
     * replaces it with an empty string.
     */
    public String getPasswordString() {
        return passwordString;
    }

    public void setPasswordString(String passwordString) {
        this.passwordString = passwordString;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookEmail() {
        return facebookEmail;
    }

    public void setFacebookEmail(String facebookEmail) {
        this.facebookEmail = facebookEmail;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getResponseBizID() {
        return responseBizID;
    }

    public void setResponseBizID(String responseBizID) {
        this.responseBizID = responseBizID;
    }

    public String getResponseBiz_first_mod() {
        return responseBiz_first_mod;
    }

    public void setResponseBiz_first_mod(String responseBiz_first_mod) {
        this.responseBiz_first_mod = responseBiz_first_mod;
    }

    public String getResponseBizModCount() {
        return responseBizModCount;
    }

    public void setResponseBizModCount(String responseBizModCount) {
        this.responseBizModCount = responseBizModCount;
    }

    public String getResponseBizViewType() {
        return responseBizViewType;
    }

    public void setResponseBizViewType(String responseBizViewType) {
        this.responseBizViewType = responseBizViewType;
    }

    public String getResponseBizModuleName() {
        return responseBizModuleName;
    }

    public void setResponseBizModuleName(String responseBizModuleName) {
        this.responseBizModuleName = responseBizModuleName;
    }

    public String getResponseBizLayout() {
        return responseBizLayout;
    }

    public void setResponseBizLayout(String responseBizLayout) {
        this.responseBizLayout = responseBizLayout;
    }

    /**
     * Sets all twenty-one fields to empty strings, not null, so every getter returns a non-null
     * value afterwards. This list must match the field declaration: a field added to the class but
     * not here would keep its old value across a reset.
     */
    public void cleanData() {
        pageId = "";
        appName = "";
        subcategoryId = "";
        emailString = "";
        passwordString = "";
        facebookId = "";
        facebookEmail = "";
        facebookUserName = "";
        facebookEUserPic = "";
        subcategoryName = "";
        ownerId = "";
        facebookToken = "";
        websiteUrl = "";
        regType = "";
        source = "";
        responseBizID = "";
        responseBiz_first_mod = "";
        responseBizModCount = "";
        responseBizViewType = "";
        responseBizModuleName = "";
        responseBizLayout = "";
    }
}
