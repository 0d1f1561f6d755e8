/*
 * Draws a 270-degree outlined arc around the box centre. values[0] scales its radius and values[1]
 * rotates it. The two values are animated over the same 750 ms: the scale dips from 1 to 0.6 and
 * back while the angle turns from 0 through 180 to 360 degrees, one full turn per pulse.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading indicator type 2: an open ring (a 270-degree arc) that turns and pulses in size.
 */
public class Indicator2 extends ShapeIndicator {

    public Indicator2() {
        super(1, 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // At scale 1 the radius is half the width less one stroke width, which keeps the outline
        // inside the box.
        float radius = (getWidth() / 2f - STROKE) * values[0];
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE);
        // Translating to the centre lets the arc's rectangle sit around the origin and the
        // rotation turn about the centre. restore at the end stops these transforms affecting
        // later drawing.
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(values[1]);
        // Starting at -45 degrees with a 270-degree sweep leaves a 90-degree gap in the ring.
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), -45, 270, false, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        loop(animators, 0, 750, 0, 1, 0.6f, 1);
        loop(animators, 1, 750, 0, 0, 180, 360);
        return animators;
    }
}
