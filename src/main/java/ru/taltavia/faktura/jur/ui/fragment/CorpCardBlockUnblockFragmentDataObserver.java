/*
 * Observes the resource that loads the reasons for blocking or unblocking a card, and updates the
 * owner's screen. A LOADING status shows the progress indicator. Any other status hides it, and on
 * success the reasons become select items for the reason control. After that, a reason id passed
 * in the fragment arguments, if present, is preselected.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.CorpCardReason;
import ru.taltavia.faktura.jur.model.forms.SelectItem;

public final class CorpCardBlockUnblockFragmentDataObserver implements Observer {
    public final CorpCardBlockUnblockFragment owner;
    public final Bundle args;

    public CorpCardBlockUnblockFragmentDataObserver(CorpCardBlockUnblockFragment owner, Bundle args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void onChanged(Object value) {
        final CorpCardBlockUnblockFragment owner = this.owner;
        final Bundle args = this.args;
        final Resource resp = (Resource) value;
        //Указываем, что начинается загрузка Reasons
        if (resp.status == Resource.Status.LOADING) {
            owner.viewState.progressShow();
        } else {
            // Progress is hidden for every status other than LOADING, including failures, which
            // leave the reason control unchanged.
            owner.viewState.progressHide();
            if (resp.status == Resource.Status.SUCCESS) {
                final List reasons = (List) resp.data;
                final ArrayList<SelectItem> selectItems;
                // A null data list gives the control null values rather than an empty list.
                if (reasons == null) {
                    selectItems = null;
                } else {
                    selectItems = new ArrayList<>();
                    // Each reason becomes one SelectItem from its id and text, in list order; an
                    // element that is not a CorpCardReason makes the cast throw.
                    for (int i = 0; i < reasons.size(); i++) {
                        final CorpCardReason reason = (CorpCardReason) reasons.get(i);
                        selectItems.add(new SelectItem(reason.id, reason.reason));
                    }
                }
                owner.blockUnblockReasonControl.setValues(selectItems);

                final List corpCardReasons = (List) resp.data;
                if (args != null && corpCardReasons != null) {
                    // Despite the variable name, this value is matched against reason ids. If it
                    // equals the second reason's id, that reason is selected.
                    String reasonDescription = args.getString("REASON_KEY");
                    if (reasonDescription != null) {
                        for (CorpCardReason item : (List<CorpCardReason>) corpCardReasons) {
                            if (reasonDescription.equals(item.id)) {
                                owner.blockUnblockReasonControl.onItemSelected(new SelectItem(item.id, item.reason));
                                // The loop stops at the first match, so with duplicate ids only
                                // the first is selected.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
