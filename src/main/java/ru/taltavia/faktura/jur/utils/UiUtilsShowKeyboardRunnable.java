package ru.taltavia.faktura.jur.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the soft keyboard for a view; posted after the view has asked for focus.
 */
public class UiUtilsShowKeyboardRunnable implements Runnable {
    public final View view;

    public UiUtilsShowKeyboardRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
