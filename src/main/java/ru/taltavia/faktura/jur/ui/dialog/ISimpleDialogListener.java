package ru.taltavia.faktura.jur.ui.dialog;

/**
 * Receives the answer of a SimpleDialogFragment together with its request code.
 */
public interface ISimpleDialogListener {

    boolean onPositiveButtonClicked(int requestCode);

    boolean onCancelButtonClicked(int requestCode);
}
