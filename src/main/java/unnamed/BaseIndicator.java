/*
 * draw places eight circles of one radius on a ring inside the view, each scaled and faded by its
 * own entry in two arrays. createAnimators starts two endless animators per circle that write
 * those entries and request a redraw. The arrays are the only state draw and the animators share.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Eight dots on a ring that shrink and fade one after another, so the fade seems to spin.
 * Subclasses may draw other shapes at the same eight places with the same scale and alpha.
 */
public class BaseIndicator extends Indicator {

    /** Scale of each of the eight shapes, 1 at rest. */
    protected final float[] scaleFactors = {1, 1, 1, 1, 1, 1, 1, 1};

    /** Alpha of each of the eight shapes, 255 at rest. */
    protected final int[] alphas = {255, 255, 255, 255, 255, 255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // For a width of 100 the dot radius is 10 and the ring radius is 50 - 10 = 40, so each dot
        // just reaches the view's edge.
        float radius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            // The angle steps by 2π/8, that is 45 degrees; i = 0 sits right of the centre, and
            // since screen y grows downward, i rises clockwise.
            PointF point = calculatePoint(getWidth(), getHeight(), getWidth() / 2 - radius, Math.PI * 2 / 8 * i);
            canvas.translate(point.x, point.y);
            // Translating first makes the scale act around the dot's centre, so it shrinks in
            // place; restore undoes both before the next dot.
            canvas.scale(scaleFactors[i], scaleFactors[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    /**
     * The point at the given angle (radians) on a circle of the given radius around the centre of
     * a width x height box.
     */
    protected PointF calculatePoint(int width, int height, float radius, double angle) {
        // For a 100 x 100 box, radius 40 and angle 0, the point is (90, 50).
        return new PointF((float) (width / 2 + radius * Math.cos(angle)),
                (float) (height / 2 + radius * Math.sin(angle)));
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // Each shape starts 120 ms after the one before it.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            // The last shape waits 840 ms, so all eight start within the first 1000 ms cycle.
            scaleAnim.setStartDelay(i * 120);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFactors[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.start();

            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(i * 120);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            alphaAnim.start();
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
