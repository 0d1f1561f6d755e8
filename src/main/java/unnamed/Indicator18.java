/*
 * Draws five bars whose heights dip from 1 to 0.3 and back over 900 ms. The delays are mirrored
 * about the middle bar, so it moves first and each outer pair moves together after it.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 18: five bars that shrink and stretch from the middle bar outwards.
 */
public class Indicator18 extends ShapeIndicator {

    public Indicator18() {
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
        // Mirrored delays: the middle bar starts at 0, then its neighbours at 250 ms and the end
        // bars at 500 ms.
        long[] delays = {500, 250, 0, 250, 500};
        for (int i = 0; i < 5; i++) {
            loop(animators, i, 900, delays[i], 1, 0.3f, 1);
        }
        return animators;
    }
}
