/*
 * Click handler that starts a new load of the card motions view model.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.model.CorpCardMotionsViewModel;

public final class CorpCardMotionsReloadClickListener implements View.OnClickListener {

    public final CorpCardMotionsViewModel model;


    public CorpCardMotionsReloadClickListener(CorpCardMotionsViewModel model) {
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not used; each click triggers another load.
        this.model.load();
    }
}
