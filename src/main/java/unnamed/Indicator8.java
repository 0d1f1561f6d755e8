/*
 * Moves two filled squares round the four corners of the box, two corners apart, from one lap
 * position in values[0]. draw finds each square's edge and the fraction along it, then turns it a
 * quarter turn per edge and scales it by values[1]. Over each 1.6 s lap the scale dips to 0.5
 * twice.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 8: two squares chasing each other round the corners, turning and shrinking on the way.
 */
public class Indicator8 extends ShapeIndicator {

    public Indicator8() {
        super(0, 1);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The side is a fifth of the width, and the same side is used for the y offset even in a
        // box that is not square.
        float side = getWidth() / 5f;
        // values[0] runs 0..4 round the four corners; the second square is two corners ahead.
        float[] corners = {0, 0, 1, 0, 1, 1, 0, 1, 0, 0};
        // k = 1 adds 2 to the lap position, so the second square is always at the diagonally
        // opposite point.
        for (int k = 0; k < 2; k++) {
            float t = (values[0] + 2 * k) % 4;
            int c = (int) t;
            float f = t - c;
            // For example, t = 1.5 gives c = 1 and f = 0.5, halfway from (1, 0) to (1, 1), so x =
            // 1 and y = 0.5. The first pair is repeated at the end of corners so that index 2 * c
            // + 3 stays in range when c is 3.
            float x = corners[2 * c] + (corners[2 * c + 2] - corners[2 * c]) * f;
            float y = corners[2 * c + 1] + (corners[2 * c + 3] - corners[2 * c + 1]) * f;
            canvas.save();
            // Corner fractions are mapped onto width minus side, so a square centred there always
            // stays fully inside the box.
            canvas.translate(side / 2 + x * (getWidth() - side), side / 2 + y * (getHeight() - side));
            // At t = 1.5 the square has turned -135 degrees, a quarter turn for each edge it has
            // run.
            canvas.rotate(-90 * t);
            canvas.scale(values[1], values[1]);
            paint.setAlpha(255);
            canvas.drawRect(new RectF(-side / 2, -side / 2, side / 2, side / 2), paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 1600, 0, 0, 4);
        loop(animators, 1, 1600, 0, 1, 0.5f, 1, 0.5f, 1);
        return animators;
    }
}
