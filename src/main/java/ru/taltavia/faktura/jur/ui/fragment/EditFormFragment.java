package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Base of form screens that host DeleteRecentDialog as a child fragment: after a recent entry is
 * deleted the dialog asks its parent to reload.
 */
public abstract class EditFormFragment extends BaseFragment {

    /**
     * Reloads the screen's data.
     */
    public abstract void refresh();
}
