package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Loading fragment for screens reachable before login (entry screens, map search): unlike
 * DataDroidFragment it does not need a session.
 */
public abstract class BeforeLoginDataDroidFragment extends DataDroidFragment {

    @Override
    public boolean availableWithoutSession() {
        return true;
    }
}
