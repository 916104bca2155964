// Stand-in for MPAndroidChart's XAxis (MPAndroidChart is not served by a registry): the axis of the entries' x positions.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
