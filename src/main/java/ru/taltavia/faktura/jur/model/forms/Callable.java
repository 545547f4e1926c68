package ru.taltavia.faktura.jur.model.forms;

/**
 * Callback run when the currency spinner of a TransferTextboxControl changes.
 */
public interface Callable {

    void methodToPass();
}
