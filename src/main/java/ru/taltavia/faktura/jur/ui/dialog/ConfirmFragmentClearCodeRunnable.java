/*
 * Empties the code field of the given ConfirmFragment when run, by setting its text to null.
 */
package ru.taltavia.faktura.jur.ui.dialog;

public final class ConfirmFragmentClearCodeRunnable implements Runnable {
    public final ConfirmFragment fragment;

    public ConfirmFragmentClearCodeRunnable(ConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.otpCodeView.editText.setText(null);
    }
}
