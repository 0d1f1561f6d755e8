/*
 * Draws five bars side by side whose heights follow five values. Each value dips from 1 to 0.4 and
 * back, and each bar starts 100 ms after the one on its left, so the dip runs across the row.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 13: five bars that shrink and stretch one after another.
 */
public class Indicator13 extends ShapeIndicator {

    public Indicator13() {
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
        for (int i = 0; i < 5; i++) {
            // The delays are 100, 200, 300, 400 and 500 ms for bars 0 to 4.
            loop(animators, i, 1000, 100 * (i + 1), 1, 0.4f, 1);
        }
        return animators;
    }
}
