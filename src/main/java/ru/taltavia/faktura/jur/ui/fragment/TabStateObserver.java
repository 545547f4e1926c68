/*
 * Observer that takes a state name, finds that state's index in PaymentsTabFragment.tabOrder, and
 * asks the pager adapter to prepare the options menu for that index only when that tab is the one
 * currently shown.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.Arrays;

import ru.taltavia.faktura.jur.model.Filter;

public final class TabStateObserver implements Observer<String> {
    private final PaymentsTabFragment fragment;

    TabStateObserver(PaymentsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String stateName) {
        Filter.State state = Filter.State.getByName(stateName);
        // A null lookup result for the name is ignored.
        if (state != null) {
            // indexOf gives -1 when the state is not in tabOrder, and the menu is then prepared
            // only if the current item also equals -1.
            final int position = Arrays.asList(PaymentsTabFragment.tabOrder).indexOf(state);
            final PaymentsTabFragment.StateGroupAdapter adapter = (PaymentsTabFragment.StateGroupAdapter)fragment.viewPager.getAdapter();
            if (adapter != null) {
                final boolean isCurrent =
                        fragment.viewPager != null
                        && fragment.viewPager.getCurrentItem() == position;
                if (isCurrent) {
                    adapter.prepareOptionsMenu(position);
                }
            }
        }
    }
}
