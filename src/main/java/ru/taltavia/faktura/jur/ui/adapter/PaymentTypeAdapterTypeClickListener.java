/*
 * Opens a TransferFragment for the payment type at this listener's position when the row is
 * tapped. The value of the type's name() goes into the arguments under "type_key", and the new
 * fragment is handed to the hosting fragment's innerClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;
import ru.taltavia.faktura.jur.ui.fragment.NewDocumentFragmentPaymentTypeListener;

public final class PaymentTypeAdapterTypeClickListener implements View.OnClickListener {
    public final PaymentTypeAdapter adapter;
    public final int position;

    public PaymentTypeAdapterTypeClickListener(PaymentTypeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        PaymentTypeAdapter.Listener listener = this.adapter.listener;
        // position must be a valid index into paymentTypes when the click happens.
        PaymentType paymentType = this.adapter.paymentTypes[this.position];
        // The adapter's listener must be a NewDocumentFragmentPaymentTypeListener; any other type
        // throws ClassCastException.
        BaseFragment baseFragment = ((NewDocumentFragmentPaymentTypeListener) listener).fragment;
        Fragment transferFragment = new TransferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_key", paymentType.name());
        transferFragment.setArguments(bundle);
        baseFragment.innerClick(transferFragment);
    }
}
