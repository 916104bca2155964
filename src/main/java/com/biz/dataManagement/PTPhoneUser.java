/*
 * Public fields hold one contact's number, name, id and email.
 */
package com.biz.dataManagement;

@SuppressWarnings("UnusedDeclaration")
public class PTPhoneUser {
    public String contactNumber;
    public String name;
    public String id;
    public String email;
}
