package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import ru.taltavia.faktura.jur.model.forms.SelectItem;

public final class DeleteRecentDialogDeleteClickListener implements DialogInterface.OnClickListener {
    public final DeleteRecentDialog f$0;
    public final SelectItem f$1;

    public DeleteRecentDialogDeleteClickListener(DeleteRecentDialog deleteRecentDialog, SelectItem selectItem) {
        this.f$0 = deleteRecentDialog;
        this.f$1 = selectItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Hand the item to delete back to the parent fragment
        Bundle bundle = new Bundle();
        bundle.putParcelable("recent", this.f$1);
        // The parent's listener must be registered under "deleteFromDialog" and must read the item
        // back under "recent"; renaming either key on one side only breaks delivery.
        this.f$0.getParentFragmentManager().setFragmentResult("deleteFromDialog", bundle);
    }
}
