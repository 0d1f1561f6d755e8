/*
 * Draws three dots in a row that all share one size, values[0], which dips from 1 to 0.5 and back.
 * The whole row is turned about the box centre by values[1], which goes once round in the same
 * second.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 7: three dots in a row that turn around the centre while they shrink and grow.
 */
public class Indicator7 extends ShapeIndicator {

    public Indicator7() {
        super(1, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        // Rotating the canvas about the centre, instead of moving each dot, turns the whole row as
        // one piece. restore undoes the rotation for later drawing.
        canvas.rotate(values[1], getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            dot(canvas, paint, i, 3, values[0], 0, 1);
        }
        canvas.restore();
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 1000, 0, 1, 0.5f, 1);
        loop(animators, 1, 1000, 0, 0, 180, 360);
        return animators;
    }
}
