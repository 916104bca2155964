/*
 * Serializable holder of a member's loyalty status: total and current points, current level,
 * membership name and colours, a benefits list, the next tier's name, the points still needed to
 * reach it, and notes. The benefits JSONArray is transient, so default serialization skips it. The
 * private writeObject and readObject hooks carry it instead as its JSON text. The two hooks must
 * stay in step: readObject reads exactly one extra object after the default fields, in the same
 * position where writeObject wrote it.
 */
package com.biz.dataManagement;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class MembershipObject implements Serializable {

    private int total_points = 0;
    private int current_points = 0;
    private int current_level = 0;
    private String membership_name = "";
    private String membership_color = "";
    private String membership_text_color = "";
    /**
     * The empty-array initializer runs only for objects built with a constructor. A deserialized
     * instance gets this field solely from readObject, so that hook must always assign it.
     */
    private transient JSONArray membership_benefits = new JSONArray();
    private String next_membership_name = "";
    private int next_membership_point_left = 0;
    private String membership_notes = "";



    public int getTotal_points() {
        return total_points;
    }

    public void setTotal_points(int total_points) {
        this.total_points = total_points;
    }

    public int getCurrent_points() {
        return current_points;
    }

    public void setCurrent_points(int current_points) {
        this.current_points = current_points;
    }

    public int getCurrent_level() {
        return current_level;
    }

    public void setCurrent_level(int current_level) {
        this.current_level = current_level;
    }

    public String getMembership_name() {
        return membership_name;
    }

    public void setMembership_name(String membership_name) {
        this.membership_name = membership_name;
    }

    public String getMembership_color() {
        return membership_color;
    }

    public void setMembership_color(String membership_color) {
        this.membership_color = membership_color;
    }

    public String getMembership_text_color() {
        return membership_text_color;
    }

    public void setMembership_text_color(String membership_text_color) {
        this.membership_text_color = membership_text_color;
    }

    /**
     * Returns the live array rather than a copy, so edits made through it change what writeObject
     * later serializes.
     */
    public JSONArray getMembership_benefits() {
        return membership_benefits;
    }

    public void setMembership_benefits(JSONArray membership_benefits) {
        this.membership_benefits = membership_benefits;
    }

    public String getNext_membership_name() {
        return next_membership_name;
    }

    public void setNext_membership_name(String next_membership_name) {
        this.next_membership_name = next_membership_name;
    }

    public int getNext_membership_point_left() {
        return next_membership_point_left;
    }

    public void setNext_membership_point_left(int next_membership_point_left) {
        this.next_membership_point_left = next_membership_point_left;
    }

    public String getMembership_notes() {
        return membership_notes;
    }

    public void setMembership_notes(String membership_notes) {
        this.membership_notes = membership_notes;
    }

    /**
     * Default fields go first, then the benefits as JSON text. A null array is still written as a
     * null object, so the reader always finds exactly one extra object to read.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(membership_benefits == null ? null : membership_benefits.toString());
    }

    /**
     * Reads in the same order writeObject wrote. Null text restores a null array. Text the
     * JSONArray parser rejects becomes an InvalidObjectException with the parser's message, so
     * callers see an ordinary deserialization failure. An extra object that is not a String fails
     * the cast with ClassCastException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String benefits = (String) in.readObject();
        try {
            membership_benefits = benefits == null ? null : new JSONArray(benefits);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

}
