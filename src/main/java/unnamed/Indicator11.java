/*
 * Draws three outlined rings that slide along the edges of a triangle, each one corner apart, from
 * a single animated position in values[0]. draw turns that position into an edge and a fraction
 * along it. createAnimators sweeps the position over 0 to 3, one full lap of the three edges.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 11: three rings moving round the corners of a triangle.
 */
public class Indicator11 extends ShapeIndicator {

    public Indicator11() {
        super(0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The ring radius is a tenth of the box width. The triangle corners are fractions of the
        // box, so a wide or tall box stretches the path while the rings stay round.
        float radius = getWidth() / 10f;
        // The triangle's corners (top, bottom right, bottom left) as fractions of the box.
        float[] xs = {0.5f, 0.85f, 0.15f, 0.5f};
        // The first corner is repeated at the end of both arrays so that c + 1 stays in range when
        // c is 2, the edge back to the top.
        float[] ys = {0.2f, 0.8f, 0.8f, 0.2f};
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE);
        for (int k = 0; k < 3; k++) {
            // Each ring starts one edge further on. For example, values[0] = 1.25 and k = 2 give t
            // = 0.25, so c = 0, f = 0.25 and x = 0.5 + 0.35 * 0.25 = 0.5875 of the width.
            float t = (values[0] + k) % 3;
            int c = (int) t;
            float f = t - c;
            canvas.drawCircle((xs[c] + (xs[c + 1] - xs[c]) * f) * getWidth(),
                    (ys[c] + (ys[c + 1] - ys[c]) * f) * getHeight(), radius, paint);
        }
        // Puts the shared paint back to FILL so that later fills are not drawn as outlines.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 2000, 0, 0, 3);
        return animators;
    }
}
