/*
 * Reports the recent item chosen for deletion to the parent fragment manager as the
 * "deleteFromDialog" fragment result, with the item stored under "recent".
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import ru.taltavia.faktura.jur.model.forms.SelectItem;

public final class DeleteRecentDialogDeleteClickListener implements DialogInterface.OnClickListener {
    public final DeleteRecentDialog dialog;
    public final SelectItem recent;

    public DeleteRecentDialogDeleteClickListener(DeleteRecentDialog dialog, SelectItem recent) {
        this.dialog = dialog;
        this.recent = recent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Hand the item to delete back to the parent fragment
        Bundle bundle = new Bundle();
        bundle.putParcelable("recent", this.recent);
        // Only a listener registered on the parent fragment manager for "deleteFromDialog"
        // receives the item.
        this.dialog.getParentFragmentManager().setFragmentResult("deleteFromDialog", bundle);
    }
}
