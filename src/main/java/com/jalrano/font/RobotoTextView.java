/*
 * Text view that sets a Roboto typeface chosen by an integer style. The constructors read that
 * style from the view's styled attributes (skipped in the layout editor), and setRobotoTypeface
 * changes it later; both go through getTypeface, which maps 0 to Roboto Black and any other value
 * to Roboto Regular, loading each font from assets once and keeping it in TypefaceCache.
 */
package com.jalrano.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;
import com.jalrano.R;

public class RobotoTextView extends AppCompatTextView {
	
	public RobotoTextView(final Context context) {
        super(context);
        if (!isInEditMode()) {
            applyAttributes(null);
        }
    }

    public RobotoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyAttributes(attrs);
        }
    }

    public RobotoTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyAttributes(attrs);
        }
    }
    public void setText(RobotoTextView robotoTextView) {
    }
    private Typeface getTypefaceForStyle(final int style) {
        return getTypeface(getContext(), style);
    }

    /**
     * Static so callers without a view get the same cached fonts; style 0 is the only value that
     * selects Black.
     */
    public static Typeface getTypeface(final Context context, final int style) {
        Typeface typeface;

        switch (style) {
        case 0:
            if (TypefaceCache.blackTypeface == null) {
                TypefaceCache.blackTypeface =
                        Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
            }
            typeface = TypefaceCache.blackTypeface;
            break;
      
        default:
            if (TypefaceCache.regularTypeface == null) {
                TypefaceCache.regularTypeface =
                        Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            }
            typeface = TypefaceCache.regularTypeface;
            break;
        }

        return typeface;
    }

    /**
     * Holds each loaded font for the life of the process so every view and caller reuses it
     * instead of reading the asset again.
     */
    public static class TypefaceCache {
        private static Typeface blackTypeface;
        private static Typeface regularTypeface;
    }

    private void applyAttributes(final AttributeSet attrs) {
        // 13 is the fallback both with no attributes and when the attribute is unset; it is not 0,
        // so it leads to Roboto Regular.
        int style = 13;
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            style = a.getInt(0, 13);
            a.recycle();
        }
        final Typeface robotoTypeface = getTypefaceForStyle(style);
        setTypeface(robotoTypeface);
    }

    public void setRobotoTypeface(final int style) {
        setTypeface(getTypefaceForStyle(style));
    }
}
