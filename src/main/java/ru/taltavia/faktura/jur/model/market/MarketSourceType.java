package ru.taltavia.faktura.jur.model.market;

/**
 * What a market item leads to. MarketItemFragment.action switches on the ordinal: DEPOSIT is not
 * supported, URL opens sourceUrl, INFO opens the free document form sourceRef.
 */
public enum MarketSourceType {
    DEPOSIT, URL, INFO
}
