/*
 * Maps animation time to progress with an exponentially damped cosine, so the value swings past 1
 * and settles back.
 */
package ui.objects;

import android.view.animation.Interpolator;

/**
 * Damped spring: overshoots 1 and settles on it. amplitude sets how slowly the swing dies out,
 * frequency how many swings there are.
 */
public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives 0; the cosine swing shrinks by e^(-time/amplitude) towards 1.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
