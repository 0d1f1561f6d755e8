/*
 * Subclasses pass rest values in and call loop once per slot, so keyframe animators write into
 * values and request redraws; they then draw from values through the helpers. Every helper sizes
 * its shape from the current view width and height and sets alpha on the shared Paint on each
 * call. ring and arcs switch the paint's style and always restore fill afterwards.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Base of the simple indicators: a few animated numbers ({@link #values}) looped through
 * keyframes, and helpers that draw dots in a row or a 3x3 grid, bars and rings from them.
 */
public abstract class ShapeIndicator extends Indicator {

    /** Stroke width of the outlined shapes, in px. */
    static final float STROKE = 3;

    /** The animated numbers the subclass draws from; they hold their rest values until started. */
    protected final float[] values;

    protected ShapeIndicator(float... restValues) {
        // The varargs array is kept, not copied, so its length fixes which indexes loop may drive.
        values = restValues;
    }

    /**
     * Creates, starts and adds to animators a forever-repeating animator that moves values[index]
     * through the keyframes in duration ms, after a start delay of delay ms, redrawing each frame.
     */
    protected void loop(List<Animator> animators, final int index, long duration, long delay, float... keyframes) {
        ValueAnimator animator = ValueAnimator.ofFloat(keyframes);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        // -1 is ValueAnimator.INFINITE, so only cancelling the animator stops it.
        animator.setRepeatCount(-1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                values[index] = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
        animators.add(animator);
    }

    /**
     * Dot i of count dots spread over the width on the middle line, scaled by scale, moved down by
     * dy (a fraction of the dot's radius) and drawn with the given alpha (0..1).
     */
    protected void dot(Canvas canvas, Paint paint, int i, int count, float scale, float dy, float alpha) {
        float spacing = 4;
        // The radius makes count dots with count-1 gaps of 4 px fill the width exactly: width 100
        // and count 3 give a radius of about 15.3 and centres at 15.3, 50 and 84.7.
        float radius = (getWidth() - spacing * (count - 1)) / (2f * count);
        paint.setAlpha((int) (255 * alpha));
        canvas.drawCircle(radius + i * (2 * radius + spacing), getHeight() / 2f + dy * radius, radius * scale, paint);
    }

    /**
     * Dot i (row by row) of a 3x3 grid, scaled by scale and drawn with the given alpha (0..1).
     */
    protected void gridDot(Canvas canvas, Paint paint, int i, float scale, float alpha) {
        float spacing = 4;
        // Three dots and two 4 px gaps fill the width, and rows reuse that step, so the grid
        // assumes a square view: width 68 gives radius 10 and centres 10, 34 and 58; i 5 lands in
        // row 1, column 2.
        float radius = (getWidth() - spacing * 2) / 6f;
        paint.setAlpha((int) (255 * alpha));
        canvas.drawCircle(radius + (i % 3) * (2 * radius + spacing), radius + (i / 3) * (2 * radius + spacing),
                radius * scale, paint);
    }

    /**
     * Bar i of count upright rounded bars, its height scaled by scaleY about the middle line.
     */
    protected void bar(Canvas canvas, Paint paint, int i, int count, float scaleY) {
        // Bars and gaps share one width, with count bars and count-1 gaps: width 90 with 5 bars
        // gives 10 px, so bar i spans 20i to 20i+10.
        float width = getWidth() / (2f * count - 1);
        float half = getHeight() / 4f * scaleY;
        paint.setAlpha(255);
        RectF rect = new RectF(2 * i * width, getHeight() / 2f - half, (2 * i + 1) * width, getHeight() / 2f + half);
        canvas.drawRoundRect(rect, width / 2, width / 2, paint);
    }

    /**
     * A centred circle that grows with progress (0..1) and fades out as it grows; outlined when
     * stroke is true.
     */
    protected void ring(Canvas canvas, Paint paint, float progress, boolean stroke) {
        paint.setAlpha((int) (255 * (1 - progress)));
        if (stroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(STROKE);
        }
        // The radius stops STROKE short of the half width so that a full outline stays inside the
        // view.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() / 2f - STROKE) * progress, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Two opposite outlined arcs of sweep degrees on a centred circle of the given radius, turned
     * by rotation degrees.
     */
    protected void arcs(Canvas canvas, Paint paint, float radius, float rotation, float sweep) {
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(rotation);
        RectF oval = new RectF(-radius, -radius, radius, radius);
        // The arcs centre on 135 and -45 degrees, 180 apart; translate puts the oval's centre at
        // the view centre, and restore undoes both the translation and the rotation.
        canvas.drawArc(oval, 135 - sweep / 2, sweep, false, paint);
        canvas.drawArc(oval, -45 - sweep / 2, sweep, false, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
    }
}
