/*
 * Pairs a module name with a volume figure, both null-initialized strings with plain accessors and
 * no validation.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTStatsTopPages implements Serializable {
    private String mod_name;
    private String vol;

    public String getMod_name() {
        return mod_name;
    }

    public void setMod_name(String mod_name) {
        this.mod_name = mod_name;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

}
