// Stand-in for MPAndroidChart's Description (MPAndroidChart is not served by a registry): the text in the chart's corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    /**
     * There is no setter here, unlike the library's setText.
     */
    private String text = "Description Label";

    public String getText() {
        return text;
    }
}
