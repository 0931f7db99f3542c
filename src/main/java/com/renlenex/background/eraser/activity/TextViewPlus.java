/*
 * Applies a font from the app's assets to a TextView, using the asset path given in the customFont
 * XML attribute when the view is inflated from a layout.
 */
package com.renlenex.background.eraser.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renlenex.background.eraser.R;

public class TextViewPlus extends TextView {
    public TextViewPlus(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadFontFromAttributes(context, attributeSet);
    }

    /**
     * Reads customFont from the inflated attributes and recycles the TypedArray once the font has
     * been applied; the path is passed on as read, which may be null when the attribute is absent.
     */
    public final void loadFontFromAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributeArray = context.obtainStyledAttributes(attributeSet, R.styleable.TextViewPlus);
        String fontName = attributeArray.getString(R.styleable.TextViewPlus_customFont);
        setFontFromAsset(context, fontName);
        attributeArray.recycle();
    }

    /**
     * Returns false and keeps the current typeface whenever loading the asset throws, for example
     * for a path that does not exist.
     */
    public boolean setFontFromAsset(Context context, String fontPath) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
