/*
 * Opens the bank filter dialog from the map filter screen, giving it the user's banks, the other
 * banks and the currently selected bank id. The fragment's innerClick decides how the dialog is
 * shown.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.ui.dialog.MapBankFilterDialog;

public final class MapFilterFragmentBankFilterClickListener implements View.OnClickListener {
    public final MapFilterFragment fragment;

    public MapFilterFragmentBankFilterClickListener(MapFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<MapBankInfo> userBanks = fragment.userBanks;
        ArrayList<MapBankInfo> otherBanks = fragment.otherBanks;
        // The selected id is kept in the bank name view's tag; with no tag, String.valueOf yields
        // the text null.
        String lastSelectedId = String.valueOf(fragment.bankName.getTag());
        Fragment dialog = new MapBankFilterDialog();
        Bundle bundle = new Bundle();
        bundle.putString("last_selected_id_key", lastSelectedId);
        bundle.putParcelableArrayList("user_filtered_items_key", userBanks);
        bundle.putParcelableArrayList("all_filtered_items_key", otherBanks);
        dialog.setArguments(bundle);
        fragment.innerClick(dialog);
    }
}
