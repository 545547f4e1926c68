/*
 * Turns a dialog's fragment result bundle into a callback on the target listener. The name of the
 * clicked button and an integer code are read from the bundle, and the code goes to either the
 * positive or the cancel callback.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;

public final class BaseFragmentDialogResultListener implements FragmentResultListener {
    public final ISimpleDialogListener target;

    public BaseFragmentDialogResultListener(ISimpleDialogListener target) {
        this.target = target;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        final ISimpleDialogListener target = this.target;
        // valueOf throws if the string is missing or is not a Button constant name, so every
        // result must carry this key.
        final SimpleDialogFragment.Button button = SimpleDialogFragment.Button.valueOf(result.getString("simpleDialogButtonClicked"));
        // An absent code reads as 0.
        final int code = result.getInt("code");
        if (button == SimpleDialogFragment.Button.POSITIVE) {
            target.onPositiveButtonClicked(code);
        } else {
            target.onCancelButtonClicked(code);
        }
    }
}
