package ru.taltavia.faktura.jur.ui.inner;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of recent entries holding at most maxSize of them. add puts the entry first (moving an
 * equal one up) and drops the oldest beyond the limit; addAll appends in the given order.
 */
public class FixedArrayList<E> extends ArrayList<E> {
    public final int maxSize;

    public FixedArrayList(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        remove(e);
        add(0, e);
        trim();
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = super.addAll(c);
        trim();
        return changed;
    }

    private void trim() {
        while (size() > maxSize) {
            remove(size() - 1);
        }
    }
}
