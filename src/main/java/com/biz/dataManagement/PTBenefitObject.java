/*
 * Serializable bean for one benefit record, in which the type string decides where the rest of the
 * benefit is stored.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One customer benefit kept in tbl_benefits (bn_id, bn_type, bn_date); the type says which
 * store holds its details, e.g. "loyalty" for tbl_loyalty.
 */
public class PTBenefitObject implements Serializable {
    /**
     * Zero until setBenefitID runs.
     */
    private int benefitID = 0;
    private String type = "";
    /**
     * Kept as the raw string given, with no parsing.
     */
    private String date = "";

    public int getBenefitID() {
        return benefitID;
    }

    public void setBenefitID(int benefitID) {
        this.benefitID = benefitID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
