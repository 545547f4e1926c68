package ru.taltavia.faktura.jur.model.forms;

import android.view.View;

/**
 * Refreshes the container views once it is attached to a window.
 */
public class ContainerControlAttachStateListener implements View.OnAttachStateChangeListener {
	public final ContainerControl control;

	public ContainerControlAttachStateListener(ContainerControl control) {
		this.control = control;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// Runs on attach so the views match isCollapsed, including a flag restored from saved
		// state.
		control.updateViews();
	}

	@Override
	public void onViewDetachedFromWindow(View v) {

	}
}
