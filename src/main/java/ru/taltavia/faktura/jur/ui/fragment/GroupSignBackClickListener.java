/*
 * Click handler that forwards a tap on the group signing screen to the activity's back handling,
 * if one is attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class GroupSignBackClickListener implements View.OnClickListener {
    public final GroupSignFragment fragment;

    public GroupSignBackClickListener(GroupSignFragment groupSignFragment) {
        this.fragment = groupSignFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
