/*
 * Adapter callback that passes the position of the tapped free-document entry, together with the
 * owning NewDocumentFragment, to that class's static openFreeDoc.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.FreeDocCreateAdapter;

public final class NewDocumentFreeDocClickListener implements FreeDocCreateAdapter.ClickListener {
  public final NewDocumentFragment owner;

  public NewDocumentFreeDocClickListener(NewDocumentFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onCreateClick(int position) {
    NewDocumentFragment.openFreeDoc(this.owner, position);
  }
}
