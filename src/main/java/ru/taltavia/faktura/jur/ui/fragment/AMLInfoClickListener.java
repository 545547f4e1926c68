/*
 * Keeps the given AMLFragment in a public final field so it is available to this AMLAdapter info
 * click listener, which declares no methods of its own.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.AMLAdapter;

public class AMLInfoClickListener implements AMLAdapter.InfoClickListener {
    public final AMLFragment fragment;

    public AMLInfoClickListener(AMLFragment aMLFragment) {
        this.fragment = aMLFragment;
    }
}
