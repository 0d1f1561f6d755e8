/*
 * Draws three dots whose size and alpha both follow one value per dot, dipping from 1 to 0.75 over
 * 700 ms. The middle dot starts at once and the outer two start 350 ms later, half a period
 * behind, so they move opposite to it.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 17: three dots in a row beating: the middle one shrinks and fades while the outer ones grow.
 */
public class Indicator17 extends ShapeIndicator {

    public Indicator17() {
        super(1, 1, 1);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 3; i++) {
            // The same value goes to both numeric slots after the position, so a dot shrinks and
            // fades together.
            dot(canvas, paint, i, 3, values[i], 0, values[i]);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            loop(animators, i, 700, i == 1 ? 0 : 350, 1, 0.75f, 1);
        }
        return animators;
    }
}
