/*
 * Template list callback that opens a TransferFragment for the tapped template, with the id in its
 * arguments under "template_id_key", and shows it through the owning fragment's innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.ui.adapter.TemplateAdapter;

public final class NewDocumentTemplateClickListener implements TemplateAdapter.Listener {
  public final NewDocumentFragment owner;

  public NewDocumentTemplateClickListener(NewDocumentFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(long templateId) {
    Fragment transferFragment = new TransferFragment();
    Bundle bundle = new Bundle();
    bundle.putLong("template_id_key", templateId);
    transferFragment.setArguments(bundle);
    owner.innerClick(transferFragment);
  }
}
