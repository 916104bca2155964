// Stand-in for MPAndroidChart's Legend (MPAndroidChart is not served by a registry): the colour keys of the data sets.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
