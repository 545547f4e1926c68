/*
 * Click handler that leaves the template search screen by sending a back press to its hosting
 * activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class TemplateSearchBackClickListener implements View.OnClickListener {
	private final TemplateSearchFragment fragment;

	public TemplateSearchBackClickListener(final TemplateSearchFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final View v) {
		// The back press is sent only while the fragment is attached.
		if (fragment.getActivity() != null) {
			fragment.getActivity().onBackPressed();
		}
	}
}
