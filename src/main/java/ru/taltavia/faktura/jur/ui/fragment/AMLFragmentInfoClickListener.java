package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Info click listener AMLFragment hands to its adapter; the adapter's help row reads the fragment
 * from its fragment field.
 */
public final class AMLFragmentInfoClickListener extends AMLInfoClickListener {

    public AMLFragmentInfoClickListener(AMLFragment fragment) {
        super(fragment);
    }
}
