/*
 * Shared Interpolator instances and linear interpolation helpers for animation code.
 */
package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Shared utilities to get the correct animation helper classes.
 */

public class AnimationUtils2 {

    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public static final Interpolator overshootInterpolator = new FastOutSlowInInterpolator();
    public static final Interpolator anticipateInterpolator = new FastOutLinearInInterpolator();
    public static final Interpolator bounceInterpolator = new LinearOutSlowInInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Gives a at t = 0 and b at t = 1, and extrapolates outside that range; lerp(10, 20, 0.25f) is
     * 10 + 0.25 * 10 = 12.5.
     */
    static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Rounds only the offset before adding it to a: lerpInt(2, 7, 0.5f) is 2 + round(2.5) = 5.
     */
    public static int lerpInt(int a, int b, float t) {
        return a + Math.round(t * (b - a));
    }
}
