/*
 * Deferred task that toggles the popup fragment's state list when it runs.
 */
package ru.taltavia.faktura.jur.ui.fragment;

public final class ServicePackageStatementPopupToggleRunnable implements Runnable {
	private final ServicePackageStatementPopupFragment fragment;

	public ServicePackageStatementPopupToggleRunnable(final ServicePackageStatementPopupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// stateList is read at run time, so it must be set before the task executes.
		fragment.stateList.toggle();
	}
}
