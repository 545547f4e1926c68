package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class MapBankFilterDialogBackClickListener implements View.OnClickListener {
    public final MapBankFilterDialog f$0;

    public MapBankFilterDialogBackClickListener(MapBankFilterDialog mapBankFilterDialog) {
        this.f$0 = mapBankFilterDialog;
    }

    @Override
    public final void onClick(View view) {
        // getActivity() returns null once the fragment is detached; the check keeps a late click
        // from throwing.
        if (this.f$0.getActivity() != null) {
            this.f$0.getActivity().onBackPressed();
        }
    }
}
