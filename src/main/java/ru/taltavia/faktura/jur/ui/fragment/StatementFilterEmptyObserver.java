/*
 * Observer of a Boolean emptiness flag that hides the apply button and the clear menu item when
 * the filter is empty and shows both otherwise.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class StatementFilterEmptyObserver implements Observer {
	private final View view;
	private final Toolbar toolbar;

	public StatementFilterEmptyObserver(final View view, final Toolbar toolbar) {
		this.view = view;
		this.toolbar = toolbar;
	}

	@Override
	public void onChanged(final Object value) {
		// The value is unboxed from Boolean, so the observed data must hold a non-null Boolean.
		final boolean empty = (Boolean) value;
		view.findViewById(R.id.apply_btn).setVisibility(empty ? View.GONE : View.VISIBLE);
		toolbar.getMenu().findItem(R.id.action_clear).setVisible(!empty);
	}
}
