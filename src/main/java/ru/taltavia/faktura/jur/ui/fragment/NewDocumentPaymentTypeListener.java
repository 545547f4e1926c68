package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.PaymentTypeAdapter;

public final class NewDocumentPaymentTypeListener implements PaymentTypeAdapter.Listener {
  public final NewDocumentFragment owner;

  public NewDocumentPaymentTypeListener(NewDocumentFragment owner) {
    this.owner = owner;
  }

  public void onSelected(int paramInt, String paramString) {
    // Forwards the selected type's index and string to the static onPaymentTypeSelected.
    NewDocumentFragment.onPaymentTypeSelected(this.owner, paramInt, paramString);
  }
}
