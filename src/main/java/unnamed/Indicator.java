/*
 * Base for the loading animations. The hosting view calls setTarget, then start once it has a
 * size, then draw for each frame and setAction to start again, end or cancel. Size and redraw
 * requests go through to the target view, so a subclass only supplies draw and createAnimators.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One loading animation drawn by {@link com.jalrano.avi.AVLoadingIndicatorView}: it draws its
 * shape on the view's canvas and animates it through the animators it creates (and starts) once
 * the view has a size.
 */
public abstract class Indicator {

    /**
     * What the view asks of the running animators: start them again, end them, or cancel them.
     */
    public enum Action {
        START, END, CANCEL
    }

    /**
     * Must be set before getWidth, getHeight, postInvalidate or draw run, since each reads the
     * view through this field.
     */
    private View target;

    /**
     * The animators made by {@link #createAnimators()}; empty until {@link #start()}.
     */
    private List<Animator> animators = new ArrayList<>();

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    public int getWidth() {
        return target.getWidth();
    }

    public int getHeight() {
        return target.getHeight();
    }

    public void postInvalidate() {
        target.postInvalidate();
    }

    /**
     * Creates the animators; the view calls it after its first layout, so the size is known.
     */
    public void start() {
        // Replaces the list, so setAction afterwards acts on the new animators only.
        animators = createAnimators();
    }

    /**
     * Starts again (if not running), ends or cancels every animator made by {@link #start()}.
     */
    public void setAction(Action action) {
        // Before start the list is empty and every action does nothing.
        for (Animator animator : animators) {
            switch (action) {
                case START:
                    // START skips animators already running, so they are not restarted from the
                    // beginning.
                    if (!animator.isRunning()) {
                        animator.start();
                    }
                    break;
                case END:
                    // end jumps each animator to its final value, while cancel below stops it
                    // where it is, as android.animation.Animator defines them.
                    animator.end();
                    break;
                case CANCEL:
                    animator.cancel();
                    break;
            }
        }
    }

    /**
     * Draws the shape with the view's paint.
     */
    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * Creates and starts the animators that move the shape.
     */
    public abstract List<Animator> createAnimators();
}
