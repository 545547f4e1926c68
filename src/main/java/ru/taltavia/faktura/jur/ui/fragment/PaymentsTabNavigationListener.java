/*
 * Bottom navigation handler for the payments tab screen: it turns the selected item id into a
 * fragment through AppUtils, using the host activity's shortcut, and hands it to MainActivity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;

public final class PaymentsTabNavigationListener implements BottomNavigationLayout.Listener {

    private final PaymentsTabFragment fragment;

    PaymentsTabNavigationListener(PaymentsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNavigationItemSelected(int itemId) {
        // A detached fragment has no activity, so the tap is ignored instead of casting null.
        if (fragment.getActivity() == null) {
            return;
        }
        MainActivity activity = (MainActivity) fragment.getActivity();
        Fragment selected = AppUtils.getFragmentById(itemId, false, activity.shortcut);
        // A null lookup result leaves the current screen unchanged.
        if (selected != null) {
            activity.onNavigationFragmentSelected(selected);
        }
    }
}
