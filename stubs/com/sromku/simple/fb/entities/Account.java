// Stand-in for simple-fb's Account entity, a Facebook page the user manages (simple-fb is not served by a registry).
package com.sromku.simple.fb.entities;

public class Account {

    /**
     * Nothing in this stub sets these fields, so every getter returns null; simple-fb fills them
     * from the Graph API response.
     */
    private String id;
    private String name;
    private String category;
    private String accessToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
