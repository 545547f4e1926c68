package ru.taltavia.faktura.jur.ui.dialog;

public final class ConfirmFragmentShowKeyboardRunnable implements Runnable {
    public final ConfirmFragment fragment;

    public ConfirmFragmentShowKeyboardRunnable(ConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Opens the keyboard for the code field of the ConfirmFragment held in fragment.
        this.fragment.showKeyboardForCode();
    }
}
