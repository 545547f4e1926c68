/*
 * Click handler that collapses the search item by calling its fragment's menu-item collapse
 * callback.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class SearchItemCollapseClickListener implements View.OnClickListener {
	private final SearchItemFragment fragment;

	public SearchItemCollapseClickListener(final SearchItemFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// No MenuItem exists for a plain view click, so null is passed and the collapse handling
		// has to accept it.
		fragment.onMenuItemActionCollapse(null);
	}
}
