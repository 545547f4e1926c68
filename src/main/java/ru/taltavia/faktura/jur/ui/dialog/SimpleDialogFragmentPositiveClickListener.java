package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class SimpleDialogFragmentPositiveClickListener implements DialogInterface.OnClickListener {
    public final SimpleDialogFragment f$0;

    public SimpleDialogFragmentPositiveClickListener(SimpleDialogFragment simpleDialogFragment) {
        this.f$0 = simpleDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("simpleDialogButtonClicked", SimpleDialogFragment.Button.POSITIVE.name());
        bundle.putInt("code", this.f$0.mRequestCode);
        // The same answer under the keys that DataDroidFragment and FeedbackFragment read.
        bundle.putInt("request_code", this.f$0.mRequestCode);
        bundle.putBoolean("positive", true);
        // The POSITIVE name goes under the same key that names the result, and mRequestCode
        // identifies which dialog was answered.
        this.f$0.getParentFragmentManager().setFragmentResult("simpleDialogButtonClicked", bundle);
        this.f$0.dismiss();
    }
}
