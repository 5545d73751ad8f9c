package com.fenvivia.android.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the small icons (share, favourite, select, remove) shown as text. No icon font
 * is bundled: the fa_* strings it shows are plain Unicode symbols, which the system font draws.
 */
public class IconFontTextview extends TextView {

    /**
     * These constructors add nothing. The class only gives the icon texts a type of their own for
     * layouts.
     */
    public IconFontTextview(Context context) {
        super(context);
    }

    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
