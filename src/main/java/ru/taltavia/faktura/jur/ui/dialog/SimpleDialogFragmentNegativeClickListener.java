/*
 * Reports the negative button of a SimpleDialogFragment to its parent fragment manager as the
 * "simpleDialogButtonClicked" result, then dismisses the dialog.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class SimpleDialogFragmentNegativeClickListener implements DialogInterface.OnClickListener {
    public final SimpleDialogFragment fragment;

    public SimpleDialogFragmentNegativeClickListener(SimpleDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Bundle bundle = new Bundle();
        bundle.putString("simpleDialogButtonClicked", SimpleDialogFragment.Button.NEGATIVE.name());
        bundle.putInt("code", this.fragment.mRequestCode);
        // The same answer under the keys that DataDroidFragment and FeedbackFragment read.
        bundle.putInt("request_code", this.fragment.mRequestCode);
        // false marks the negative answer for readers that check the boolean rather than the
        // button name.
        bundle.putBoolean("positive", false);
        this.fragment.getParentFragmentManager().setFragmentResult("simpleDialogButtonClicked", bundle);
        // Dismisses only after the result is set, so the parent already has the answer.
        this.fragment.dismiss();
    }
}
