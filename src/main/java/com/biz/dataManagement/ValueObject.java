/*
 * Holds one value option: id, name, data string, position and active flag. valData defaults to
 * "#f0f0f0", valId and valPos to 0, valActive to false and valName to null.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Every field is a primitive or an immutable String, so a field-by-field clone shares no mutable
 * state with the original.
 */
public class ValueObject implements Serializable, Cloneable {
    
    private int valId = 0;
    private String valName;
    private String valData = "#f0f0f0";
    private int valPos;
    private boolean valActive;

    public int getValId() {
        return valId;
    }

    public void setValId(int valId) {
        this.valId = valId;
    }

    public String getValName() {
        return valName;
    }

    public void setValName(String valName) {
        this.valName = valName;
    }

    public String getValData() {
        return valData;
    }

    public void setValData(String valData) {
        this.valData = valData;
    }

    public int getValPos() {
        return valPos;
    }

    public void setValPos(int valPos) {
        this.valPos = valPos;
    }

    public boolean isValActive() {
        return valActive;
    }

    public void setValActive(boolean valActive) {
        this.valActive = valActive;
    }
}
