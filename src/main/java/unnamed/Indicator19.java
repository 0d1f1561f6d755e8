/*
 * Draws five bars whose heights run through 1, 0.8, 0.4 and 1 each second. The delays are mirrored
 * so that the pulse starts at the middle bar and moves outwards in 200 ms steps.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 19: five bars pulsing out from the middle in quick steps.
 */
public class Indicator19 extends ShapeIndicator {

    public Indicator19() {
        super(1, 1, 1, 1, 1);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 5; i++) {
            bar(canvas, paint, i, 5, values[i]);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        long[] delays = {400, 200, 0, 200, 400};
        for (int i = 0; i < 5; i++) {
            // Four keyframes: the bar eases down to 0.8, falls further to 0.4, then comes back to
            // full height within the same second.
            loop(animators, i, 1000, delays[i], 1, 0.8f, 0.4f, 1);
        }
        return animators;
    }
}
