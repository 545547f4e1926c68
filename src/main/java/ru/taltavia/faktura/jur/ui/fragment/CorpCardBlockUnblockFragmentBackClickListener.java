/*
 * Click handler that forwards a tap to the hosting activity as a back press while the owner
 * fragment is attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorpCardBlockUnblockFragmentBackClickListener implements View.OnClickListener {
    public final CorpCardBlockUnblockFragment owner;

    public CorpCardBlockUnblockFragmentBackClickListener(CorpCardBlockUnblockFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // A null activity means the fragment is detached.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
