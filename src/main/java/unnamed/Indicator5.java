/*
 * Draws two sets of arcs, one at the full radius and one at half of it. Both are scaled by
 * values[0], which dips from 1 to 0.6 and back, and both are turned by values[1], which goes once
 * round each second.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 5: two pairs of arcs, the outer turning one way and the inner the other, both pulsing.
 */
public class Indicator5 extends ShapeIndicator {

    public Indicator5() {
        super(1, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float radius = getWidth() / 2f - STROKE;
        arcs(canvas, paint, radius * values[0], values[1], 90);
        // Negating the angle turns the inner arcs the other way at the same speed.
        arcs(canvas, paint, radius / 2 * values[0], -values[1], 90);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 1000, 0, 1, 0.6f, 1);
        loop(animators, 1, 1000, 0, 0, 180, 360);
        return animators;
    }
}
