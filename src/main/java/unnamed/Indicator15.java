/*
 * Draws three circles from three values that each run from 0 to 1 over a second. Each circle
 * starts 200 ms after the previous one, so at most moments several circles of different sizes
 * overlap.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 15: three circles growing from the centre one after another and fading out.
 */
public class Indicator15 extends ShapeIndicator {

    public Indicator15() {
        super(0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 3; i++) {
            // All three are drawn every frame in index order, so later circles paint over earlier
            // ones where they meet.
            ring(canvas, paint, values[i], false);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            loop(animators, i, 1000, 200 * i, 0, 1);
        }
        return animators;
    }
}
