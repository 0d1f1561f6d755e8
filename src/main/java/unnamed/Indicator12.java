/*
 * Draws one circle from the first animated value, restarting it each second with a value that runs
 * from 0 to 1.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 12: one circle that grows from the centre and fades out.
 */
public class Indicator12 extends ShapeIndicator {

    public Indicator12() {
        super(0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Passes false where Indicator20 passes true for its outlined ring.
        ring(canvas, paint, values[0], false);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 1000, 0, 0, 1);
        return animators;
    }
}
