package ru.taltavia.faktura.jur.model.forms;

/**
 * A form field that checks its value.
 */
public interface Validate {

    /**
     * Checks the value and shows the error, if any.
     */
    boolean validate();

    /**
     * Check run when the user presses the form's button.
     */
    boolean validateByBtn();
}
