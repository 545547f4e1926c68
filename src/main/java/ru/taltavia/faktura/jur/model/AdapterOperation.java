package ru.taltavia.faktura.jur.model;

import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Operation row of a statement (account motion, payment, card motion), grouped by day.
 */
public interface AdapterOperation extends Parcelable, AdapterElementWithDate {

    BigDecimal getAmount();
}
