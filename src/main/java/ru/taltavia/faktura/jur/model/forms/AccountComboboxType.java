/*
 * Two combobox kinds, each carrying a one-letter filter string.
 */
package ru.taltavia.faktura.jur.model.forms;

public enum AccountComboboxType {
    RUB_ACCOUNTS("r"),
    OWN_ACCOUNTS("o");

    public String filter;

    AccountComboboxType(String filter) {
        this.filter = filter;
    }
}
