package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class SimpleDialogFragmentNegativeClickListener implements DialogInterface.OnClickListener {
    public final SimpleDialogFragment f$0;

    public SimpleDialogFragmentNegativeClickListener(SimpleDialogFragment simpleDialogFragment) {
        this.f$0 = simpleDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("simpleDialogButtonClicked", SimpleDialogFragment.Button.NEGATIVE.name());
        bundle.putInt("code", this.f$0.mRequestCode);
        // The same answer under the keys that DataDroidFragment and FeedbackFragment read.
        bundle.putInt("request_code", this.f$0.mRequestCode);
        bundle.putBoolean("positive", false);
        // The result is set before dismiss(). The parent compares "code" with the request code it
        // used, to tell several simple dialogs apart.
        this.f$0.getParentFragmentManager().setFragmentResult("simpleDialogButtonClicked", bundle);
        this.f$0.dismiss();
    }
}
