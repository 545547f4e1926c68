/*
 * Forwards the adapter position of a clicked free document group to the static
 * NewDocumentFragment.openFreeDoc, together with the held fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.FreeDocCreateAdapter;

/**
 * Free document group listener of NewDocumentFragment: opens the clicked group.
 */
public final class NewDocumentFragmentFreeDocClickListener implements FreeDocCreateAdapter.ClickListener {
    public final NewDocumentFragment fragment;

    public NewDocumentFragmentFreeDocClickListener(NewDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateClick(int position) {
        NewDocumentFragment.openFreeDoc(fragment, position);
    }
}
