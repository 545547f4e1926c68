package ru.taltavia.faktura.jur.ui;

/**
 * A page that handles the Back key itself. BaseActivity asks the current page first.
 */
public interface BackInterface {

    /**
     * @return true when the page has handled Back, false to let the activity pop it
     */
    boolean customBackBehaviour();
}
