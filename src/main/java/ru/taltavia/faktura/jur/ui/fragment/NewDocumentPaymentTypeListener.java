package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.ui.adapter.PaymentTypeAdapter;

public final class NewDocumentPaymentTypeListener implements PaymentTypeAdapter.Listener {
  public final NewDocumentFragment owner;

  public NewDocumentPaymentTypeListener(NewDocumentFragment owner) {
    this.owner = owner;
  }

  public void onSelected(int position, String type) {
    // Opens a transfer form for the selected type, passed by its name under "type_key".
    Fragment fragment = new TransferFragment();
    Bundle args = new Bundle();
    args.putString("type_key", type);
    fragment.setArguments(args);
    this.owner.innerClick(fragment);
  }
}
