/*
 * Holds one push notification as plain fields: numeric ids, details of the sending business, the
 * header, text and HTML body, open and send times, a few descriptive strings and a server flag.
 * Each getter returns its field unchanged, and each setter stores its argument with no check or
 * conversion. The class is not Serializable, so instances cannot be written with Java
 * serialization as it stands.
 */
package com.biz.dataManagement;

/**
 * Suppresses the unused-declaration inspection and the notice that this suppression itself may be
 * redundant.
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantSuppression"})
public class PTNotificationObject {

    // Both ids are ints and default to 0 when never set, so a stored 0 cannot be told apart from
    // an unset id.
    private int pushId;
    private int pushBizId;
    // These four business fields have no initializer and stay null until set, while every String
    // field from pushBizSubCategory down defaults to the empty string; readers must allow for null
    // here.
    private String pushBizName;
    private String pushBizIcon;
    private String pushBizLayout;
    private String pushBizView;
    private String pushBizSubCategory                       = "";
    private String header                                   = "";
    private String message                                  = "";
    // The HTML body is stored verbatim, exactly as the setter received it.
    private String contentHTML                              = "";
    // Times are kept as text in whatever format the caller supplies; nothing here parses or
    // compares them.
    private String openTime                                 = "";
    private String sendTime                                 = "";
    private String type                                     = "";
    private String mod_id                                   = "";
    private String level                                    = "";
    private String external_id                              = "";
    private String open_view                                = "";

    // Defaults to false until setPushInServer is called.
    private boolean pushInServer;
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMod_id() {
        return mod_id;
    }

    public void setMod_id(String mod_id) {
        this.mod_id = mod_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getOpen_view() {
        return open_view;
    }

    public void setOpen_view(String open_view) {
        this.open_view = open_view;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getPushBizId() {
        return pushBizId;
    }

    public void setPushBizId(int pushBizId) {
        this.pushBizId = pushBizId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContentHTML() {
        return contentHTML;
    }

    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isPushInServer() {
        return pushInServer;
    }

    public void setPushInServer(boolean pushInServer) {
        this.pushInServer = pushInServer;
    }

    public String getPushBizIcon() {
        return pushBizIcon;
    }

    public void setPushBizIcon(String pushBizIcon) {
        this.pushBizIcon = pushBizIcon;
    }

    public String getPushBizName() {
        return pushBizName;
    }

    public void setPushBizName(String pushBizName) {
        this.pushBizName = pushBizName;
    }

    public String getPushBizSubCategory() {
        return pushBizSubCategory;
    }

    public void setPushBizSubCategory(String pushBizSubCategory) {
        this.pushBizSubCategory = pushBizSubCategory;
    }

    public String getPushBizLayout() {
        return pushBizLayout;
    }

    public void setPushBizLayout(String pushBizLayout) {
        this.pushBizLayout = pushBizLayout;
    }

    public String getPushBizView() {
        return pushBizView;
    }

    public void setPushBizView(String pushBizView) {
        this.pushBizView = pushBizView;
    }
}
