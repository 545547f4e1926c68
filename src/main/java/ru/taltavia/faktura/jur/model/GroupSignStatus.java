package ru.taltavia.faktura.jur.model;

/**
 * Stage of the group signing of payments: none, signing screen open, back from it.
 */
public enum GroupSignStatus {
    EMPTY, STARTED, RETURNED
}
