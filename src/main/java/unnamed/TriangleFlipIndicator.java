/*
 * Draws a triangle with its base on the lower fifth line and its apex at the top centre, and flips
 * it by the same four-step X and Y rotation cycle of 2500 ms as SquareFlipIndicator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TriangleFlipIndicator extends Indicator {

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators=new ArrayList<>();
        PropertyValuesHolder propertyValuesHolderRotationX = PropertyValuesHolder.ofFloat("rotationX", 0f, 180f, 180f, 0f, 0f);
        PropertyValuesHolder propertyValuesHolderRotationY = PropertyValuesHolder.ofFloat("rotationY", 0f, 0f, 180f, 180f, 0f);
        // Y is listed before X, but each holder animates its own property, so the order does not
        // change the motion.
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
        Path path = new Path();
        // Vertices for width and height 100 are (20, 80), (80, 80) and (50, 20); close joins the
        // apex back to the first corner.
        path.moveTo(getWidth() / 5, getHeight() * 4 / 5);
        path.lineTo(getWidth() * 4 / 5, getHeight() * 4 / 5);
        path.lineTo(getWidth() / 2, getHeight() / 5);
        path.close();
        canvas.drawPath(path, paint);
    }
}
