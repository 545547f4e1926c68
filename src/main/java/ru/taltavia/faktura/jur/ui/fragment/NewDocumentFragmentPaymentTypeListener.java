package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.PaymentTypeAdapter;

/**
 * Payment type listener of NewDocumentFragment. The adapter's click handler opens the transfer
 * form through the fragment held here.
 */
public final class NewDocumentFragmentPaymentTypeListener implements PaymentTypeAdapter.Listener {
    public final BaseFragment fragment;

    public NewDocumentFragmentPaymentTypeListener(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
