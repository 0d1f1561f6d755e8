/*
 * Draws a square inset by a fifth of the size on each side, and flips the target object through a
 * 2500 ms loop of four 625 ms steps.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SquareFlipIndicator extends Indicator {

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators=new ArrayList<>();
        // Keyframes fall at quarters of the cycle: X turns 0 to 180, then Y turns 0 to 180, then X
        // returns to 0, then Y returns to 0, so only one axis moves in each quarter. The linear
        // interpolator keeps each step at an even speed.
        PropertyValuesHolder propertyValuesHolderRotationX = PropertyValuesHolder.ofFloat("rotationX", 0f, 180f, 180f, 0f, 0f);
        PropertyValuesHolder propertyValuesHolderRotationY = PropertyValuesHolder.ofFloat("rotationY", 0f, 0f, 180f, 180f, 0f);
        ObjectAnimator rotationAnim = ObjectAnimator.ofPropertyValuesHolder(getTarget(), propertyValuesHolderRotationY, propertyValuesHolderRotationX);
        rotationAnim.setInterpolator(new LinearInterpolator());
        rotationAnim.setRepeatCount(-1);
        rotationAnim.setDuration(2500);
        rotationAnim.start();
        animators.add(rotationAnim);
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // For width and height 100, the square runs from 20 to 80 on both axes.
        canvas.drawRect(new RectF(getWidth() / 5, getHeight() / 5, getWidth() * 4 / 5, getHeight() * 4 / 5), paint);
    }
}
