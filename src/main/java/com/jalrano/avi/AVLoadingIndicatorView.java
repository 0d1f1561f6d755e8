/*
 * Draws an animated loading indicator inside a view. Each constructor calls init, which reads a
 * type index and a color from styled attributes, sets up one shared fill paint and picks one of 28
 * indicator classes by that index. The view then forwards its own events to that object: onDraw
 * draws it with the paint, the first onLayout starts it, setVisibility ends or restarts it, and
 * detaching cancels it. When the parent gives no exact size, the view asks for 45dp on each side.
 */
package com.jalrano.avi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Indicator;
import unnamed.Indicator0;
import unnamed.Indicator1;
import unnamed.Indicator10;
import unnamed.Indicator11;
import unnamed.Indicator12;
import unnamed.Indicator13;
import unnamed.Indicator14;
import unnamed.Indicator15;
import unnamed.Indicator16;
import unnamed.Indicator17;
import unnamed.Indicator18;
import unnamed.Indicator19;
import unnamed.Indicator2;
import unnamed.Indicator20;
import unnamed.Indicator21;
import unnamed.BaseIndicator;
import unnamed.RoundRectRingIndicator;
import unnamed.TriangleFlipIndicator;
import unnamed.CircleArcIndicator;
import unnamed.Indicator26;
import unnamed.ArcSpinIndicator;
import unnamed.Indicator3;
import unnamed.SquareFlipIndicator;
import unnamed.Indicator5;
import unnamed.Indicator6;
import unnamed.Indicator7;
import unnamed.Indicator8;
import unnamed.Indicator9;
import com.jalrano.R;

/**
 * View which renders a Loading Indicator.
 */
public class AVLoadingIndicatorView extends View {

    /**
     * Opaque white; init overwrites it with the styled color, falling back to this same value when
     * the attribute is absent.
     */
    int indicatorColor = 0xFFFFFFFF;

    /**
     * Index into the switch in createIndicator; it is 0 when the attribute is absent.
     */
    int indicatorType = 0;

    /**
     * Set once in createIndicator during construction; drawing, starting, visibility changes and
     * detach all call through it.
     */
    Indicator indicator;

    /**
     * Passed to the indicator on every draw, so its color, fill style and antialiasing apply to
     * the shapes the indicator paints.
     */
    Paint paint;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * View has this constructor only from Lollipop on, hence the annotation; like the others it
     * ends in init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Only attrs and the styleable array are passed, so the defStyle argument has no effect on
        // the values read here.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);

        // Positions 0 and 1 follow the attribute order in the styleable array: the first is read
        // as the indicator type, the second as the color.
        indicatorType = a.getInt(0, 0);

        indicatorColor = a.getColor(1, 0xFFFFFFFF);

        // Returns the array to the system; it must not be read after this.
        a.recycle();

        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Runs last so the indicator is in place before any draw, layout or visibility call can
        // reach it.
        createIndicator();
    }

    /**
     * Maps the type index to an indicator class, e.g. 4 gives SquareFlipIndicator and 22 gives
     * BaseIndicator, then hands this view to it as its target.
     */
    private void createIndicator(){
        switch (indicatorType) {
            case 0:
                indicator = new Indicator0();
                break;
            case 1:
                indicator = new Indicator1();
                break;
            case 2:
                indicator = new Indicator2();
                break;
            case 3:
                indicator = new Indicator3();
                break;
            case 4:
                indicator = new SquareFlipIndicator();
                break;
            case 5:
                indicator = new Indicator5();
                break;
            case 6:
                indicator = new Indicator6();
                break;
            case 7:
                indicator = new Indicator7();
                break;
            case 8:
                indicator = new Indicator8();
                break;
            case 9:
                indicator = new Indicator9();
                break;
            case 10:
                indicator = new Indicator10();
                break;
            case 11:
                indicator = new Indicator11();
                break;
            case 12:
                indicator = new Indicator12();
                break;
            case 13:
                indicator = new Indicator13();
                break;
            case 14:
                indicator = new Indicator14();
                break;
            case 15:
                indicator = new Indicator15();
                break;
            case 16:
                indicator = new Indicator16();
                break;
            case 17:
                indicator = new Indicator17();
                break;
            case 18:
                indicator = new Indicator18();
                break;
            case 19:
                indicator = new Indicator19();
                break;
            case 20:
                indicator = new Indicator20();
                break;
            case 21:
                indicator = new Indicator21();
                break;
            case 22:
                indicator = new BaseIndicator();
                break;
            case 23:
                indicator = new RoundRectRingIndicator();
                break;
            case 24:
                indicator = new TriangleFlipIndicator();
                break;
            case 25:
                indicator = new CircleArcIndicator();
                break;
            case 26:
                indicator = new Indicator26();
                break;
            case 27:
                indicator = new ArcSpinIndicator();
                break;
            default:
                break;
        }
        indicator.setTarget(this);
    }

    /**
     * Called only from onLayout, the first time the view is laid out.
     */
    void startAnimation(){
        indicator.start();
    }

    void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        // Cancels the indicator after the view leaves the window; hasLaidOut stays true, so a
        // later layout does not start it again.
        indicator.setAction(Indicator.Action.CANCEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawIndicator(canvas);
    }

    /**
     * The hasLaidOut flag makes the start happen once, on the first layout, when the view has its
     * size; later layouts skip it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!hasLaidOut) {
            hasLaidOut = true;
            startAnimation();
        }
    }

    private int dpToPx(int dp){
        // The cast applies to the product, so a fractional density counts: at 1.5, dpToPx(45)
        // gives 67.
        return (int)(getContext().getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Both sides default to 45dp, e.g. 90 pixels at density 2, and each is then resolved against
     * the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        int defaultWidth = dpToPx(45);

        int defaultHeight = dpToPx(45);

        width = measureDimension(defaultWidth, widthMeasureSpec);
        height = measureDimension(defaultHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the parent's size; AT_MOST caps the default, so a default of 90 with a limit
     * of 60 gives 60 and with a limit of 200 gives 90; UNSPECIFIED keeps the default.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }

        return result;
    }

    /**
     * Acts only on a real change, so passing the current value neither calls super nor touches the
     * indicator. GONE and INVISIBLE end the animation; any other value, that is VISIBLE, starts it
     * again.
     */
    @Override
    public void setVisibility(int visibility) {
        final int oldVisibility = getVisibility();
        if (oldVisibility != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                indicator.setAction(Indicator.Action.END);
            } else {
                indicator.setAction(Indicator.Action.START);
            }
        }
    }

    /**
     * Set by the first onLayout and never reset in this class.
     */
    private boolean hasLaidOut = false;
}
