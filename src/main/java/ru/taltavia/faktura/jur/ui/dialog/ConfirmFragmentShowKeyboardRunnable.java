package ru.taltavia.faktura.jur.ui.dialog;

public final class ConfirmFragmentShowKeyboardRunnable implements Runnable {
    public final ConfirmFragment f$0;

    public ConfirmFragmentShowKeyboardRunnable(ConfirmFragment confirmFragment) {
        this.f$0 = confirmFragment;
    }

    @Override
    public final void run() {
        // Opens the keyboard for the code field of the ConfirmFragment held in f$0.
        this.f$0.showKeyboardForCode();
    }
}
