package ru.taltavia.faktura.jur.utils;

import android.widget.EditText;

/**
 * Opens the soft keyboard for an input (the runnable TestUrlCheckedListener posts).
 */
public final class _$$Lambda$UiUtils$lsw0iuN4UImTmS0WgbMZNJJQnHE extends UiUtilsShowKeyboardRunnable {

    public _$$Lambda$UiUtils$lsw0iuN4UImTmS0WgbMZNJJQnHE(EditText editText) {
        super(editText);
    }
}
