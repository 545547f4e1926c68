package ru.taltavia.faktura.jur.datamanager;

/**
 * A form needs an account that can pay and the client has none; the message is shown to the user.
 */
public class NoPayAccountsException extends Exception {
    public NoPayAccountsException(String message) {
        super(message);
    }
}
