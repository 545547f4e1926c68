/*
 * Deferred task that pushes a list of states into the popup fragment's state view, together with
 * the fragment's statement and activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import java.util.ArrayList;

public final class ServicePackageStatementPopupSetStatesRunnable implements Runnable {
	private final ServicePackageStatementPopupFragment fragment;
	private final ArrayList list;

	public ServicePackageStatementPopupSetStatesRunnable(final ServicePackageStatementPopupFragment fragment,
	                                              final ArrayList list) {
		this.fragment = fragment;
		this.list = list;
	}

	@Override
	public void run() {
		// The fragment's fields are read only when run() executes, not when the task is built, so
		// stateView and statement must be set by then.
		fragment.stateView.setStates(fragment.statement, list, fragment.getActivity());
	}
}
