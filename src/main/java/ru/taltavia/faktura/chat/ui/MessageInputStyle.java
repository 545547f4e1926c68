/*
 * Style holder for the message input bar. It keeps colors and drawable resource ids for the
 * attachment button and the send button, which the owning view fills in from XML attributes. It
 * then builds state-tinted drawables from them. getSelector wraps and mutates a drawable, then
 * tints it with a ColorStateList keyed on the enabled and pressed states.
 */
package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.DrawableCompat;

public class MessageInputStyle extends Style {

    @ColorInt
    public int attachmentButtonDefaultBgColor;
    @ColorInt
    public int attachmentButtonDefaultBgPressedColor;
    @ColorInt
    public int attachmentButtonDefaultBgDisabledColor;
    @ColorInt
    public int attachmentButtonDefaultIconColor;
    @ColorInt
    public int attachmentButtonDefaultIconPressedColor;
    @ColorInt
    public int attachmentButtonDefaultIconDisabledColor;

    /**
     * A drawable id of -1, set by MessageInputView when the attribute is missing, means a tinted
     * default drawable is used instead.
     */
    @DrawableRes
    public int attachmentButtonBackground;
    @DrawableRes
    public int attachmentButtonIcon;

    @ColorInt
    public int inputButtonDefaultBgColor;
    @ColorInt
    public int inputButtonDefaultBgPressedColor;
    @ColorInt
    public int inputButtonDefaultBgDisabledColor;

    @DrawableRes
    public int inputButtonBackground;

    public MessageInputStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a tinted copy of the given drawable: default when enabled and not pressed, the
     * "pressed" color when enabled and pressed, the disabled color when disabled.
     */
    public final Drawable getSelector(@ColorInt int defaultColor, @ColorInt int pressedColor,
                                      @ColorInt int disabledColor, int btnPrimaryBackground) {
        // mutate gives the wrapped drawable its own state, so tinting it does not change other
        // users of the same resource.
        Drawable drawable = DrawableCompat.wrap(context.getDrawable(btnPrimaryBackground)).mutate();
        // ColorStateList uses the first row that matches, and a negative attribute means the state
        // must be absent. An enabled pressed button matches only the second row and gets
        // pressedColor. Any disabled button gets disabledColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled}
        };
        int[] colors = new int[]{defaultColor, pressedColor, disabledColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        drawable.setTintList(colorStateList);

        return drawable;
    }
}
