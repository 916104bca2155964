/*
 * A plain holder for one page's id, name and category strings, each starting as "". Unlike the
 * other holders here, it does not implement Serializable.
 */
package com.biz.dataManagement;

/**
 * One Facebook page the signed-in owner manages, offered as the source of a new app.
 */
public class FacebookPageData {
    /**
     * The id is kept as a string and never parsed.
     */
    private String pageId = "";
    private String pageName = "";
    private String category = "";

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
