/*
 * Draws a filled centre dot and two arcs around it. values[0] scales the dot, values[1] scales the
 * arcs' radius and values[2] turns them. All three run on the same one-second cycle, so the dot
 * and the arcs pulse together while the arcs make one turn.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 3: a pulsing centre dot inside two turning arcs.
 */
public class Indicator3 extends ShapeIndicator {

    public Indicator3() {
        super(1, 1, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The paint is shared and other draws may leave a lower alpha on it, so it is reset to
        // fully opaque before the dot is drawn.
        paint.setAlpha(255);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 10f * values[0], paint);
        // The arc radius is at most half the width less one stroke width, shrunk down to 0.6 of
        // that by values[1].
        arcs(canvas, paint, (getWidth() / 2f - STROKE) * values[1], values[2], 90);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 1000, 0, 1, 0.3f, 1);
        loop(animators, 1, 1000, 0, 1, 0.6f, 1);
        loop(animators, 2, 1000, 0, 0, 180, 360);
        return animators;
    }
}
