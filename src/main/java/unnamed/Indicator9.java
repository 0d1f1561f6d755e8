/*
 * Draws two dots. The first sits at the fractions values[0] and values[1] of the box, and the
 * second is its mirror through the centre. Over each second the first dot's x runs 1/6, 5/6, 0.5,
 * 1/6 while its y runs 1/6, 1/6, 0.5, 1/6: it goes along the top edge, cuts in to the centre and
 * returns to its start.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 9: two dots running a zigzag: along the top edge, down to the centre and back, mirrored.
 */
public class Indicator9 extends ShapeIndicator {

    public Indicator9() {
        super(0, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float radius = getWidth() / 10f;
        paint.setAlpha(255);
        // values[0] is the x and values[1] the y of the first dot, as fractions of the box.
        canvas.drawCircle(values[0] * getWidth(), values[1] * getHeight(), radius, paint);
        // Using 1 - x and 1 - y puts the second dot opposite the first through the centre, so it
        // runs the same zigzag along the bottom edge.
        canvas.drawCircle((1 - values[0]) * getWidth(), (1 - values[1]) * getHeight(), radius, paint);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        float a = 1 / 6f;
        float b = 5 / 6f;
        loop(animators, 0, 1000, 0, a, b, 0.5f, a);
        // y holds at 1/6 for the first keyframe step, which is why the first dot stays on the top
        // edge while x sweeps across.
        loop(animators, 1, 1000, 0, a, a, 0.5f, a);
        return animators;
    }
}
