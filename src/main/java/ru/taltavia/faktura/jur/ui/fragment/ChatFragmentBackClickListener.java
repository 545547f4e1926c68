/*
 * Click handler that turns a tap into a back press on the hosting activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ChatFragmentBackClickListener implements View.OnClickListener {
    public final ChatFragment owner;

    public ChatFragmentBackClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // No activity means the fragment is detached, so the tap is ignored.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
