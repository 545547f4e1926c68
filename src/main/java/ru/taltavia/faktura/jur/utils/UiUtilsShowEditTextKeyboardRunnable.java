package ru.taltavia.faktura.jur.utils;

import android.widget.EditText;

/**
 * Opens the soft keyboard for an input (the runnable TestUrlCheckedListener posts).
 */
public final class UiUtilsShowEditTextKeyboardRunnable extends UiUtilsShowKeyboardRunnable {

    public UiUtilsShowEditTextKeyboardRunnable(EditText editText) {
        super(editText);
    }
}
