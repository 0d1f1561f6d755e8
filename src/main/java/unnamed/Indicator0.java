/*
 * Three dots in a row, dot i drawn from values[i] and given its own animation through loop.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 0: three dots in a row that shrink and grow one after another.
 */
public class Indicator0 extends ShapeIndicator {

    public Indicator0() {
        super(1, 1, 1);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 3; i++) {
            dot(canvas, paint, i, 3, values[i], 0, 1);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Every dot runs 750 ms through 1, 0.3 and 1, but the delays of 120, 240 and 360 ms
            // start dot 0 first and dot 2 last, so they shrink and grow in turn.
            loop(animators, i, 750, 120 * (i + 1), 1, 0.3f, 1);
        }
        return animators;
    }
}
