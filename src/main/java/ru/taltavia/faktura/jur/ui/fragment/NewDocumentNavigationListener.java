/*
 * Bottom navigation listener for the new-document screen: the item id is turned into a fragment by
 * AppUtils.getFragmentById, using false and the host MainActivity's shortcut, and a non-null
 * fragment is passed to onNavigationFragmentSelected; a detached fragment or an unknown id does
 * nothing.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;

public final class NewDocumentNavigationListener implements BottomNavigationLayout.Listener {
  public final NewDocumentFragment owner;

  public NewDocumentNavigationListener(NewDocumentFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onNavigationItemSelected(int itemId) {
    if (owner.getActivity() != null) {
      MainActivity activity = (MainActivity) owner.getActivity();
      Fragment selected = AppUtils.getFragmentById(itemId, false, activity.shortcut);
      if (selected != null) {
        activity.onNavigationFragmentSelected(selected);
      }
    }
  }
}
