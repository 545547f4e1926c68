/*
 * Chooses a Roboto typeface for a text view from a font name given in XML or in code. When the
 * class loads, it reads four font names from the app's string resources and tests once whether the
 * system font draws the ruble sign. If it does, fonts are created from the system by name.
 * Otherwise the matching font file is loaded from assets and cached in a shared SparseArray.
 * setFontIfNeeded changes the font only in the assets case, while setFontFamily also changes it in
 * the system case.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatTextView;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * TextView that have methods that allow to define TextView's fontFamily.
 */
public class RobotoTextView extends AppCompatTextView {
    public static final String ROBOTO_LIGHT;
    public static final String ROBOTO_THIN;
    public static final String ROBOTO_MEDIUM;
    public static final String ROBOTO_REGULAR;
    // cache keys: 0 - regular, 1 - light, 2 - thin, 3 - medium
    public final static SparseArray<Typeface> mTypefaces = new SparseArray<>(6);
    public static final boolean isSupportedRuble;

    static {
        // CoreApp.instance must be set, and must be a FakturaApp, before this class loads. When it
        // is null, all four names stay null and the ruble check reports false.
        Application app = (FakturaApp) CoreApp.instance;
        // The ruble check reads only resources, so it does not depend on the names assigned below.
        isSupportedRuble = checkRubleSupport();
        ROBOTO_REGULAR = app == null ? null : app.getString(R.string.roboto);
        ROBOTO_LIGHT = app == null ? null : app.getString(R.string.roboto_light);
        ROBOTO_THIN = app == null ? null : app.getString(R.string.roboto_thin);
        ROBOTO_MEDIUM = app == null ? null : app.getString(R.string.roboto_medium);
    }

    public String typefaceValue;

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor font handling is skipped and typefaceValue stays null.
        if (isInEditMode()) {
            return;
        }
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            if (attr.hasValue(R.styleable.RobotoTextView_robotoFont)) {
                typefaceValue = attr.getString(R.styleable.RobotoTextView_robotoFont);
                // Only the assets fallback is applied here. When the ruble sign is supported, the
                // default typeface is kept.
                setFontIfNeeded(typefaceValue);
            }
            attr.recycle();
        }

        // Records the regular name as the default even though no typeface was set.
        if (typefaceValue == null) {
            typefaceValue = ROBOTO_REGULAR;
        }
    }

    public static Typeface obtainTypeface(Context context, String typefaceVal, boolean forced) {
        if (typefaceVal == null) {
            typefaceVal = ROBOTO_REGULAR;
        }

        // When the ruble sign is supported, a forced call creates the family by name in NORMAL
        // style. An unforced call returns null so the caller keeps its current typeface.
        if (isSupportedRuble) {
            return forced ? Typeface.create(typefaceVal, Typeface.NORMAL) : null;
        } else if (ROBOTO_LIGHT.equals(typefaceVal)) {
            if (mTypefaces.get(1) == null) {
                mTypefaces.put(1, Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
            }
            return mTypefaces.get(1);
        } else if (ROBOTO_THIN.equals(typefaceVal)) {
            if (mTypefaces.get(2) == null) {
                mTypefaces.put(2, Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"));
            }
            return mTypefaces.get(2);
        } else if (ROBOTO_MEDIUM.equals(typefaceVal)) {
            if (mTypefaces.get(3) == null) {
                mTypefaces.put(3, Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
            }
            return mTypefaces.get(3);
        } else {
            if (mTypefaces.get(0) == null) {
                mTypefaces.put(0, Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
            }
            return mTypefaces.get(0);
        }
    }

    // Draws the ruble sign on a blank bitmap; if the bitmap changed, the system font can render it.
    private static boolean checkRubleSupport() {
        Application app = (FakturaApp) CoreApp.instance;
        if (app == null) {
            return false;
        }
        final Resources resources = app.getResources();
        final String letter = resources.getString(R.string.ruble);
        final float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The copy is taken before drawing, so it stays blank for comparison.
        Bitmap blank = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((int) (scale * 14));
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), bounds);
        // Centres the glyph in the 10×10 bitmap using integer division. For example, bounds 8 wide
        // and 10 high give x = 1 and y = 10.
        canvas.drawText(letter, (bitmap.getWidth() - bounds.width()) / 2, (bounds.height() + bitmap.getHeight()) / 2, paint);
        // Any pixel that was drawn makes the bitmaps differ, which counts as support.
        boolean unicodeSupported = !blank.sameAs(bitmap);
        blank.recycle();
        bitmap.recycle();
        return unicodeSupported;
    }

    public void setFontFamily(String typefaceVal) {
        Typeface typeface = obtainTypeface(getContext(), typefaceVal, true);
        if (typeface != null) {
            // The name is stored only when a typeface was obtained.
            typefaceValue = typefaceVal;
            setTypeface(typeface);
        }
    }

    public void setFontIfNeeded(String typefaceVal) {
        Typeface typeface = obtainTypeface(getContext(), typefaceVal, false);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
