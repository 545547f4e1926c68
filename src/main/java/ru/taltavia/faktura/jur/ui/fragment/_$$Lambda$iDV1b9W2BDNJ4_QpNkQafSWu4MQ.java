package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Info click listener AMLFragment hands to its adapter; the adapter's help row reads the fragment
 * from f$0.
 */
public final class _$$Lambda$iDV1b9W2BDNJ4_QpNkQafSWu4MQ extends AMLInfoClickListener {

    public _$$Lambda$iDV1b9W2BDNJ4_QpNkQafSWu4MQ(AMLFragment fragment) {
        super(fragment);
    }
}
