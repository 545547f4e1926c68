package ru.taltavia.faktura.jur.model;

/**
 * Period of a corporate card limit, for all operations or for cash withdrawals. Parceled by
 * ordinal (see CorpCardLimit), so new constants go at the end.
 */
public enum PeriodType {
    ALL_OPERATIONS_DAY,
    ALL_OPERATIONS_WEEK,
    ALL_OPERATIONS_MONTH,
    ALL_OPERATIONS_QUARTER,
    ALL_OPERATIONS_YEAR,
    CASH_DAY,
    CASH_WEEK,
    CASH_MONTH,
    CASH_QUARTER,
    CASH_YEAR
}
