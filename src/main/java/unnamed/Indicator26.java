/*
 * Draws nine dots from nine values, one per grid cell. Each value dips from 1 to 0.66 and back
 * with its own duration and delay, so the grid flickers without a visible order.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 26: a 3x3 grid of dots, each fading and coming back at its own pace.
 */
public class Indicator26 extends ShapeIndicator {

    public Indicator26() {
        super(1, 1, 1, 1, 1, 1, 1, 1, 1);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 9; i++) {
            // The dot index 0 to 8 picks the cell. The fourth argument is fixed at 1 and values[i]
            // is passed last.
            gridDot(canvas, paint, i, 1, values[i]);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // The durations and delays line up by index, so entry i of each array drives dot i.
        long[] durations = {960, 930, 1190, 1130, 1340, 940, 1200, 820, 1190};
        long[] delays = {360, 400, 680, 410, 710, 150, 120, 10, 320};
        for (int i = 0; i < 9; i++) {
            loop(animators, i, durations[i], delays[i], 1, 0.66f, 1);
        }
        return animators;
    }
}
