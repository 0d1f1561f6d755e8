/*
 * Shows text in the icon font stored in the app assets at iconify/android-awesome.ttf; the one-
 * and two-argument constructors chain to the three-argument one, which applies the font except in
 * the layout editor.
 */
package com.jalrano.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class MaterialDesignFontawesome extends AppCompatTextView {
    /**
     * Static, so the font is read from assets for the first instance and reused by all later ones.
     */
    private static Typeface typeface;

    public MaterialDesignFontawesome(Context context) {
        this(context, null);
    }

    public MaterialDesignFontawesome(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignFontawesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    private void applyTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "iconify/android-awesome.ttf");
        }
        setTypeface(typeface);
    }
}
