/*
 * Measures the display once, from the context's resources, and serializes density, pixel size,
 * physical size in inches and the layout size class to JSON.
 */
package com.valravik.android.events.dto;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valravik.android.PyzeMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenModel {
    public double dotsPerInch;
    public int heightInPixel;
    public int widthInPixel;
    public double heightInInches;
    public double widthInInches;
    public int layoutSize;

    public ScreenModel(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // densityDpi is the bucketed density, such as 480, not the exact per-axis xdpi and ydpi
        // that the inch values use.
        dotsPerInch = dm.densityDpi;
        heightInPixel = dm.heightPixels;
        widthInPixel = dm.widthPixels;
        // Physical size is pixels divided by the dots per inch on that axis; for example, 1920
        // pixels at 480 ydpi gives 4.0 inches.
        heightInInches = dm.heightPixels / dm.ydpi;
        widthInInches = dm.widthPixels / dm.xdpi;
        layoutSize = PyzeMetrics.getscreenLayoutSize(context);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotsPerInch", dotsPerInch);
            json.put("heightInPixel", heightInPixel);
            json.put("widthInPixel", widthInPixel);
            json.put("heightInInches", heightInInches);
            json.put("widthInInches", widthInInches);
            json.put("layoutSize", layoutSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
