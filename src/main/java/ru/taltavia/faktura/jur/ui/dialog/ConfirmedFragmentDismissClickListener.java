package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class ConfirmedFragmentDismissClickListener implements View.OnClickListener {
    public final ConfirmedFragment f$0;

    public ConfirmedFragmentDismissClickListener(ConfirmedFragment confirmedFragment) {
        this.f$0 = confirmedFragment;
    }

    @Override
    public final void onClick(View view) {
        // Dismisses with the flag from info.isHasMoreInfo(), so what dismiss receives always
        // follows the info that was shown.
        this.f$0.dismiss(this.f$0.info.isHasMoreInfo());
    }
}
