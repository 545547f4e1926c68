/*
 * Fixes the listener type at 2, so FragmentListener shows connection errors in place of the
 * content. It also stops an optional SwipeRefreshLayout's spinner after every tracked finish or
 * error.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;

/**
 * Надстройка над {@link FragmentListener} только для запросов,
 * получающих данные для отображения.
 */
public abstract class InsteadOfContentRequestListener<Fragment extends DataDroidFragment>
		extends FragmentListener<Fragment> {

	public SwipeRefreshLayout swipeRefreshLayout;

	public InsteadOfContentRequestListener(Fragment fragment,
										   SwipeRefreshLayout swipeRefreshLayout) {
		super(fragment);
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	@Override
	public void removeSwipeRefreshing() {
		// A null layout is allowed for screens without pull-to-refresh.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public int getType() {
		return 2;
	}
}
