/*
 * Draws four bars whose heights each dip from 1 to 0.5 and back. Every bar has its own duration
 * and delay, so the bars drift in and out of step instead of repeating a fixed pattern.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 14: four bars that shrink and stretch, each at its own pace.
 */
public class Indicator14 extends ShapeIndicator {

    public Indicator14() {
        super(1, 1, 1, 1);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 4; i++) {
            bar(canvas, paint, i, 4, values[i]);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // The four periods differ and share no small common multiple, so the combined picture
        // takes a long time to repeat.
        long[] durations = {1260, 430, 1010, 730};
        long[] delays = {770, 290, 280, 740};
        for (int i = 0; i < 4; i++) {
            loop(animators, i, durations[i], delays[i], 1, 0.5f, 1);
        }
        return animators;
    }
}
