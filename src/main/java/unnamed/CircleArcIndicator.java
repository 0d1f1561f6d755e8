/*
 * Draws two three-quarter wedges that swing open and shut, and a dot that slides from the right
 * edge to the centre while fading, all driven by four endless 650 ms animators. Each animator
 * writes one field and requests a redraw, and draw paints from those fields.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CircleArcIndicator extends Indicator {

    /**
     * Written by the update listeners and read in draw. Until createAnimators runs, each is 0, so
     * the wedges sit unturned and the dot is drawn at x 0 with alpha 0, which is invisible.
     */
    private float firstArcRotation;
    private float secondArcRotation;
    private float circleX;
    private int circleAlpha;

    private void drawArcs(Canvas canvas, Paint paint) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(firstArcRotation);
        // drawCenterDot leaves the shared paint at the dot's alpha, so each wedge resets it to
        // opaque first.
        paint.setAlpha(0xff);
        // The oval is centred on the translated origin with half-extents of centerX/1.7, about
        // 29.4 for a 100-pixel view. The first wedge sweeps 0 to 270 degrees and the second 90 to
        // 360.
        canvas.drawArc(new RectF(-centerX / 1.7f, -centerY / 1.7f, centerX / 1.7f, centerY / 1.7f), 0, 270, true, paint);
        canvas.restore();
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(secondArcRotation);
        paint.setAlpha(0xff);
        canvas.drawArc(new RectF(-centerX / 1.7f, -centerY / 1.7f, centerX / 1.7f, centerY / 1.7f), 90, 270, true, paint);
        canvas.restore();
    }

    private void drawCenterDot(Canvas canvas, Paint paint) {
        float radius = getWidth() / 11;
        paint.setAlpha(circleAlpha);
        canvas.drawCircle(circleX, getHeight() / 2, radius, paint);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators=new ArrayList<>();
        float radius = getWidth() / 11;
        // Start and end are fixed from the size when this runs: width 110 gives radius 10 and a
        // path from x 100 to 55, while a width of 0 here keeps the dot at 0.
        ValueAnimator circleXAnimator = ValueAnimator.ofFloat(getWidth()-radius, getWidth() / 2);
        circleXAnimator.setDuration(650);
        circleXAnimator.setInterpolator(new LinearInterpolator());
        circleXAnimator.setRepeatCount(-1);
        circleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                circleX = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        circleXAnimator.start();

        ValueAnimator circleAlphaAnimator = ValueAnimator.ofInt(255, 122);
        circleAlphaAnimator.setDuration(650);
        circleAlphaAnimator.setRepeatCount(-1);
        circleAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                circleAlpha = (int) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        circleAlphaAnimator.start();

        // The two wedges turn up to 45 degrees in opposite directions and back within each cycle,
        // which opens and closes the gap between them.
        ValueAnimator firstArcAnimator = ValueAnimator.ofFloat(0, 45, 0);
        firstArcAnimator.setDuration(650);
        firstArcAnimator.setRepeatCount(-1);
        firstArcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                firstArcRotation = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        firstArcAnimator.start();

        ValueAnimator secondArcAnimator = ValueAnimator.ofFloat(0, -45, 0);
        secondArcAnimator.setDuration(650);
        secondArcAnimator.setRepeatCount(-1);
        secondArcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                secondArcRotation = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        secondArcAnimator.start();
        animators.add(circleXAnimator);
        animators.add(circleAlphaAnimator);
        animators.add(firstArcAnimator);
        animators.add(secondArcAnimator);
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        drawArcs(canvas, paint);
        drawCenterDot(canvas, paint);
    }
}
