/*
 * Click handler that opens a new statement filter fragment through the owner's innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorpCardMotionsFragmentFilterClickListener implements View.OnClickListener {
    public final CorpCardMotionsFragment owner;

    public CorpCardMotionsFragmentFilterClickListener(CorpCardMotionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // A new instance is created on each tap and carries no arguments.
        owner.innerClick(new StatementFilterFragment());
    }
}
