/*
 * Draws three dots in a row whose vertical offsets come from three values. Each value goes 0, -1,
 * 0 over 600 ms, and each dot starts 70 ms after the one before it, giving a wave from left to
 * right.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 16: three dots in a row that hop up one after another.
 */
public class Indicator16 extends ShapeIndicator {

    public Indicator16() {
        super(0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 3; i++) {
            // values[i] goes in the sixth argument, while size and alpha are held at 1.
            dot(canvas, paint, i, 3, 1, values[i], 1);
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The delays are 70, 140 and 210 ms, and the keyframes dip to -1 and return to 0.
            loop(animators, i, 600, 70 * (i + 1), 0, -1, 0);
        }
        return animators;
    }
}
