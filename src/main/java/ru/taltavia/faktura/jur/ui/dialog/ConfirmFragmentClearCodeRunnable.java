package ru.taltavia.faktura.jur.ui.dialog;

public final class ConfirmFragmentClearCodeRunnable implements Runnable {
    public final ConfirmFragment f$0;

    public ConfirmFragmentClearCodeRunnable(ConfirmFragment confirmFragment) {
        this.f$0 = confirmFragment;
    }

    @Override
    public final void run() {
        // Clears the code field; setText(null) leaves it empty rather than holding any text.
        this.f$0.otpCodeView.editText.setText(null);
    }
}
