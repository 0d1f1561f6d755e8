package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;

import com.jalrano.R;

/**
 * A linear layout that draws a foreground drawable on top of its children.
 */
public class ForegroundLayout extends LinearLayoutCompat {

    /**
     * Null means nothing is drawn over the children and, via setWillNotDraw, draw may be skipped.
     */
    private Drawable foreground;
    /**
     * {@link Gravity} constants
     */
    private int foregroundGravity = Gravity.FILL;
    /**
     * Defines the Foreground Padding
     */
    protected boolean foregroundInsidePadding = true;
    /**
     * Set by layout, size and foreground changes; draw recomputes the drawable's bounds only when
     * it is true, then clears it.
     */
    boolean boundsChanged = false;
    /**
     * Reused per draw to avoid allocating during drawing.
     */
    private final Rect overlayBounds = new Rect();
    private final Rect resolvedBounds = new Rect();

    public ForegroundLayout(Context context) {
        this(context, null);
    }

    public ForegroundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must be recycled after reading; see the end of this constructor.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyle, 0);

        foregroundGravity = a.getInt(
                R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        final Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }

        // Defaults to true, matching the field's initial value.
        foregroundInsidePadding = a.getBoolean(
                R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        // TypedArray is a shared pool object; using it after recycle is not allowed.
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Drawable foreground = this.foreground;
        if (foreground != null) {
            // Bounds are cached so repeated draws without a layout change skip the gravity math.
            if (boundsChanged) {
                boundsChanged = false;
                final Rect selfBounds = overlayBounds;
                final Rect overlayBounds = resolvedBounds;

                // Size taken from the view's frame, in its own coordinates starting at 0,0.
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                // When true the whole view including padding is used; when false the padding is
                // subtracted.
                if (foregroundInsidePadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }

                // Places the drawable's intrinsic size inside the container by gravity; with FILL
                // it takes the full container.
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    /**
     * Returns the drawable used as the foreground of this layout. The
     * foreground drawable, if non-null, is always drawn on top of the children.
     *
     * @return A Drawable or null if no foreground was set.
     */
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    /**
     * Returns the {@link Gravity} value that defines the position of
     * the foreground drawable in relation to this View.
     *
     * @return the value of the foreground gravity
     * @see #setForegroundGravity(int)
     */
    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Ored in so a change seen in an earlier pass isn't lost if a later pass reports none.
        boundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change always needs new bounds even if onLayout reported none.
        boundsChanged = true;
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child
     * views in the layout.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same drawable again does nothing.
        if (foreground != drawable) {
            if (foreground != null) {
                // The old drawable is detached so it no longer invalidates or animates this view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;

            if (drawable != null) {
                // This layout may otherwise skip draw, which would hide the foreground.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    drawable.getPadding(new Rect());
                }
            } else {
                setWillNotDraw(true);
            }
            boundsChanged = true;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @param foregroundGravity See {@link Gravity}
     * @see #getForegroundGravity()
     */
    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // No horizontal part given: defaults to START. Example: CENTER_VERTICAL becomes
            // CENTER_VERTICAL | START.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            // No vertical part given: defaults to TOP.
            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the foreground drawable schedule animations and invalidate this view.
        return super.verifyDrawable(who) || who == foreground;
    }

}
