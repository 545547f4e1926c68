package ru.taltavia.faktura.jur.ui.dialog;

/**
 * Receives the button clicked in a SimpleDialogFragment or WarningDialogFragment.
 */
public interface ClickListener {

    /**
     * @param button      SimpleDialogFragment.Button or WarningDialogFragment.Button
     * @param requestCode code of the dialog that was answered
     */
    void onDialogClicked(Enum<?> button, int requestCode);
}
