// Stand-in for MPAndroidChart's YAxis (MPAndroidChart is not served by a registry): a value axis, on the left or the right.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
