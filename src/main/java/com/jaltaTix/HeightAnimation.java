/*
 * Animates a view's layout height from a start value to a target and lays the view out again on
 * each frame.
 */
package com.jaltaTix;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    protected final View view;
    protected final int originalHeight;
    protected float perValue;


    public HeightAnimation( View view, int originalHeight, int y2) {
        this.view = view;
        this.originalHeight = originalHeight;
        // Total change in height, negative when shrinking. Example: going from 100 to 300 gives
        // 200, so at interpolated time 0.5 the height is 200.
        this.perValue =  y2 - originalHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        view.getLayoutParams().height = (int) (originalHeight+ (perValue * interpolatedTime));
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
