/*
 * Draws five dots in a row driven by only two values. Dots 0, 2 and 4 use values[0], which goes 1,
 * 0.4, 1. Dots 1 and 3 use values[1], which goes 0.4, 1, 0.4, the mirror image.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 6: five dots in a row: the odd ones shrink while the even ones grow, and back.
 */
public class Indicator6 extends ShapeIndicator {

    public Indicator6() {
        super(1, 0.4f);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 5; i++) {
            // i % 2 picks the value, so neighbouring dots are always in opposite phase.
            dot(canvas, paint, i, 5, values[i % 2], 0, 1);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 1000, 0, 1, 0.4f, 1);
        loop(animators, 1, 1000, 0, 0.4f, 1, 0.4f);
        return animators;
    }
}
