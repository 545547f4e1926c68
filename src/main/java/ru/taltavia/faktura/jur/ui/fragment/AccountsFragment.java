package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Argument keys of the account screens.
 */
public final class AccountsFragment {
    /**
     * Key of the Account parcelable passed to an account's motions screen.
     */
    public static final String ACCOUNT = "account_key";

    private AccountsFragment() {
    }
}
