package ru.taltavia.faktura.jur.model.forms;

/**
 * Shows or hides the form fields with the given request key or request group key when a choice is
 * selected (see FormLayout.setFieldVisibilityAction).
 */
public class SelectAction {
    public String requestKey;
    public String requestGroupKey;
    public boolean visible;
}
