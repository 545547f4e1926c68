/*
 * Turns a bottom navigation selection into a fragment switch. AppUtils.getFragmentById builds the
 * fragment for the item id, given false and the activity's current shortcut, and MainActivity
 * shows it.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;

public final class DashboardFragmentBottomNavigationListener implements BottomNavigationLayout.Listener {

    public final DashboardFragment fragment;

    public DashboardFragmentBottomNavigationListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNavigationItemSelected(int id) {
        if (fragment.getActivity() != null) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            Fragment selected = AppUtils.getFragmentById(id, false, activity.shortcut);
            // A null result or a detached fragment leaves the screen unchanged.
            if (selected != null) {
                activity.onNavigationFragmentSelected(selected);
            }
        }
    }
}
