/*
 * Two dots, the first placed from values[0] and values[1], the second mirrored through the box's
 * centre.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 10: two dots running round the box in a Z, one from each corner.
 */
public class Indicator10 extends ShapeIndicator {

    public Indicator10() {
        super(0, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // A tenth of the width; at the 1/6 keyframe a centre sits at about 0.17 of the width, so
        // in a square box the dot stays inside the edge.
        float radius = getWidth() / 10f;
        paint.setAlpha(255);
        // values[0] is the x and values[1] the y of the first dot, as fractions of the box.
        canvas.drawCircle(values[0] * getWidth(), values[1] * getHeight(), radius, paint);
        canvas.drawCircle((1 - values[0]) * getWidth(), (1 - values[1]) * getHeight(), radius, paint);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        float a = 1 / 6f;
        float b = 5 / 6f;
        // Read pairwise, the keyframes of values[0] (a, b, a, b, a) and values[1] (a, a, b, b, a)
        // take the first dot from (1/6, 1/6) to (5/6, 1/6) to (1/6, 5/6) to (5/6, 5/6) and back, a
        // Z.
        loop(animators, 0, 2000, 0, a, b, a, b, a);
        loop(animators, 1, 2000, 0, a, a, b, b, a);
        return animators;
    }
}
