/*
 * Turns a tap on the dialog's back control into the activity's back press. If the dialog has no
 * activity, the tap does nothing.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class MapBankFilterDialogBackClickListener implements View.OnClickListener {
    public final MapBankFilterDialog dialog;

    public MapBankFilterDialogBackClickListener(MapBankFilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.getActivity() != null) {
            this.dialog.getActivity().onBackPressed();
        }
    }
}
