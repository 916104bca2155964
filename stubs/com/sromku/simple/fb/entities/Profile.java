// Stand-in for simple-fb's Profile entity (simple-fb is not served by a registry).
package com.sromku.simple.fb.entities;

public class Profile {

    /**
     * Nothing in this stub sets these fields, so every getter returns null; simple-fb fills them
     * from the Graph API response.
     */
    private String id;
    private String name;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
