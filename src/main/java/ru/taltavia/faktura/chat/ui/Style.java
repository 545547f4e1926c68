package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Base of the chat view styles: the context and attributes they are read from.
 */
public class Style {
    public Context context;
    public AttributeSet attrs;

    public Style(Context context, AttributeSet attrs) {
        this.context = context;
        this.attrs = attrs;
    }

    /**
     * The theme's colorAccent, or 0 when the theme has none.
     */
    public final int getSystemAccentColor() {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
