package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

/**
 * Filter chip listener of CorpCardStatementsFragment: applies the filter left after a chip is
 * closed.
 */
public final class _$$Lambda$CorpCardStatementsFragment$YccrU0w5UwmCdaSH0ss_3jvuAeE implements CorpCardStatementsAdapter.OnFilterChangedListener {
    public final CorpCardStatementsFragment f$0;

    public _$$Lambda$CorpCardStatementsFragment$YccrU0w5UwmCdaSH0ss_3jvuAeE(CorpCardStatementsFragment fragment) {
        this.f$0 = fragment;
    }

    @Override
    public void onFilterChanged(CorpCardStatementsFilter filter) {
        f$0.onFilter(filter);
    }
}
