/*
 * Shows text in the icon font stored in the app assets at iconify/android-comm.ttf; the shorter
 * constructors chain to the three-argument one, which applies the font except when the view is
 * drawn in the layout editor.
 */
package com.jalrano.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class MaterialDesignMaterialCommunityIcons extends AppCompatTextView {
    /**
     * Static, so the asset is read once on first use and the same font serves all later instances.
     */
    private static Typeface typeface;

    public MaterialDesignMaterialCommunityIcons(Context context) {
        this(context, null);
    }

    public MaterialDesignMaterialCommunityIcons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignMaterialCommunityIcons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyTypeface();
        }
    }

    private void applyTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "iconify/android-comm.ttf");
        }
        setTypeface(typeface);
    }
}
