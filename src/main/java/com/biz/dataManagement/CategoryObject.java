/*
 * A serializable category that can nest other categories through its sub-category list. Scalar
 * fields default to 0, "" and false. The setters assign without checks or copies, so the object
 * and its caller share any list passed in or handed out.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop or market category. Market categories carry their sub categories; shop categories carry
 * whether they are connected to the product being edited and how many products they hold.
 */
public class CategoryObject implements Serializable {
    /**
     * An id that was never set reads 0.
     */
    private int id = 0;
    private String name = "";
    /**
     * This starts as an empty list, so a category built without sub-categories still iterates
     * cleanly. The getter returns this same list, so adding to it changes the category.
     */
    private ArrayList<CategoryObject> subCategories = new ArrayList<>();
    private boolean connected_to_product = false;
    private int number_connected_products = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CategoryObject> getSubCategories() {
        return subCategories;
    }

    /**
     * This keeps the caller's list itself, not a copy. A null passed here makes getSubCategories
     * return null.
     */
    public void setSubCategories(ArrayList<CategoryObject> subCategories) {
        this.subCategories = subCategories;
    }

    public boolean isConnected_to_product() {
        return connected_to_product;
    }

    public void setConnected_to_product(boolean connected_to_product) {
        this.connected_to_product = connected_to_product;
    }

    public int getNumber_connected_products() {
        return number_connected_products;
    }

    public void setNumber_connected_products(int number_connected_products) {
        this.number_connected_products = number_connected_products;
    }
}
