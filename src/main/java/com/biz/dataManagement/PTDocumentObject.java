/*
 * Serializable bean for one document, keeping two ids apart and storing its dates as plain
 * strings. No field is linked to another or checked: each setter stores the value given and each
 * getter returns it unchanged.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A customer document, as sent by the server and kept in tbl_documents.
 */
public class PTDocumentObject implements Serializable {
    /**
     * id and serverId are separate fields, both empty until set, so code that matches documents
     * must choose which one it compares.
     */
    private String id = "";
    private String serverId = "";
    /**
     * url and local_path are stored independently, and setting one never fills the other.
     */
    private String url = "";
    private String uploaded_by = "";
    private String form_id = "";
    private String external_id = "";
    /**
     * view and type are free strings, and this class defines no allowed values for them.
     */
    private String view = "";
    private String title = "";
    /**
     * The three dates are strings in whatever format the source supplies, so sorting or comparing
     * them needs parsing first.
     */
    private String create_date = "";
    private String send_date = "";
    private String receive_date = "";
    private String type = "";
    private String local_path = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUploaded_by() {
        return uploaded_by;
    }

    public void setUploaded_by(String uploaded_by) {
        this.uploaded_by = uploaded_by;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getSend_date() {
        return send_date;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public String getReceive_date() {
        return receive_date;
    }

    public void setReceive_date(String receive_date) {
        this.receive_date = receive_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }
}
