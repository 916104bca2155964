/*
 * Resources wrapper that replaces a single color, the one whose entry name is adminBlueDark, with
 * a color string held in the session whenever the reseller_id string resource is not "0". Every
 * other color resolves normally. Both getColor overloads go through the themed one, which calls
 * the theme-less super method below API 23.
 */
package com.global;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import com.talnonor.R;

import devTools.appHelpers;

public class Res  extends Resources {

    public Res(Resources original) {
        // The wrapper uses the original's assets, metrics and configuration, so every non-color
        // lookup returns what the original would.
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        return getColor(id, null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int getColor(int id, Theme theme) throws NotFoundException {

        // Matching is done on the entry name, not the numeric id, so a color is found by its name
        // in the resource file.
        String entry = getResourceEntryName(id);
        switch (entry) {
            case "adminBlueDark":
                if (!getString(R.string.reseller_id).equals("0")) {
                    // The session value must be a color string that Color.parseColor accepts, such
                    // as "#1A2B3C"; otherwise parseColor throws IllegalArgumentException.
                    return Color.parseColor(appHelpers.getSession("appManagerColor"));
                } else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return super.getColor(id, theme);
                else
                    return super.getColor(id);
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return super.getColor(id, theme);
                else
                    return super.getColor(id);
        }
    }
}
