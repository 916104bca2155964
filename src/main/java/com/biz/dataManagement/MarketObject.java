/*
 * Holds a market's display settings as a Serializable bean so the whole object can travel as an
 * Intent extra. Every field starts with a usable value, so a freshly built object works before any
 * setter is called.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * The market's own settings (title, colours, whether it is active). SplashScreen passes it to the
 * market in an Intent. Every market screen parses the accent colour, so it starts with a default
 * and an empty market (used when offline) stays usable.
 */
public class MarketObject implements Serializable {
    /**
     * Kept as a colour string; setAccentColor stores whatever it is given, and the screens parse
     * it with Color.parseColor.
     */
    private static final String DEFAULT_ACCENT_COLOR = "#F28C28";

    private String title = "";
    private String textColor = "#ffffff";
    private String accentColor = DEFAULT_ACCENT_COLOR;
    /**
     * New markets start active until setActive(false) is called.
     */
    private boolean active = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
