package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;
import ru.taltavia.faktura.jur.ui.fragment.NewDocumentFragmentPaymentTypeListener;

/**
 * Opens a transfer form for the payment type at the captured position.
 */
public final class PaymentTypeAdapterTypeClickListener implements View.OnClickListener {
    public final PaymentTypeAdapter f$0;
    public final int f$1;

    public PaymentTypeAdapterTypeClickListener(PaymentTypeAdapter paymentTypeAdapter, int i) {
        this.f$0 = paymentTypeAdapter;
        this.f$1 = i;
    }

    @Override
    public final void onClick(View view) {
        PaymentTypeAdapter paymentTypeAdapter = this.f$0;
        PaymentTypeAdapter.Listener listener = paymentTypeAdapter.listener;
        // f$1 must be a valid index into paymentTypes when the click happens.
        PaymentType paymentType = paymentTypeAdapter.paymentTypes[this.f$1];
        BaseFragment baseFragment = ((NewDocumentFragmentPaymentTypeListener) listener).f$0;
        Fragment transferFragment = new TransferFragment();
        Bundle bundle = new Bundle();
        // The enum constant's name is stored, so renaming a constant changes the value in the
        // bundle.
        bundle.putString("type_key", paymentType.name());
        transferFragment.setArguments(bundle);
        baseFragment.innerClick(transferFragment);
    }
}
