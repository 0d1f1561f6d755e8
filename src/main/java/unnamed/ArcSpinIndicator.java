/*
 * Draws one fixed 120-degree arc and spins the object from getTarget through a full turn every 600
 * ms, endlessly, by animating its rotation property.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ArcSpinIndicator extends Indicator {

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators=new ArrayList<>();
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0f, 180f, 360f);
        rotationAnim.setDuration(600);
        rotationAnim.setRepeatCount(-1);
        rotationAnim.start();
        animators.add(rotationAnim);
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Sweeping 120 degrees from -60 centres the arc on the right side of the bounds; with
        // useCenter false only the curve is drawn, not a wedge.
        canvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), -60, 120, false, paint);
    }
}
