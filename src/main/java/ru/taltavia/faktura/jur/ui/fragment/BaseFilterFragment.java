/*
 * Base for filter screens: onFilterApplied asks the subclass to take the input through setFilter.
 * Only on a true result does it run applyFilter and leave with a back press; otherwise it hides
 * the keyboard and the screen stays open.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.activity.ComponentActivity;

import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;

public abstract class BaseFilterFragment extends DataDroidFragment {

    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    public void onFilterApplied() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            if (setFilter()) {
                applyFilter();
                activity.onBackPressed();
            } else {
                UiUtils.hideKeyboard(activity);
            }
        }
    }

    public abstract void applyFilter();

    /**
     * Returns whether the input was accepted; applyFilter runs only after a true result, and never
     * when there is no activity.
     */
    public abstract boolean setFilter();
}
