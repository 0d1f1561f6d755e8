/*
 * Shows text in the font stored in the app assets at fonts/MD.ttf; every constructor chains to the
 * three-argument one, which applies it unless the view is shown in the layout editor.
 */
package com.jalrano.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class MaterialDesignIconsTextView extends AppCompatTextView {

   /**
    * Loaded on first use and then shared by every instance of this class.
    */
   private static Typeface typeface;

   public MaterialDesignIconsTextView(Context context) {
      this(context, null);
   }

   public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public MaterialDesignIconsTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      if (!isInEditMode()) {
         applyTypeface();
      }
   }

   private void applyTypeface() {
      if (typeface == null) {
         typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MD.ttf");
      }
      setTypeface(typeface);
   }
}
