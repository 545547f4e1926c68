/*
 * Template list listener that opens a transfer screen for the tapped template and passes the
 * template id in the arguments bundle.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.ui.adapter.TemplateAdapter;

public final class TemplateSearchListener implements TemplateAdapter.Listener {
	private final TemplateSearchFragment fragment;

	public TemplateSearchListener(final TemplateSearchFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final long id) {
		final Fragment transferFragment = new TransferFragment();
		final Bundle args = new Bundle();
		// TransferFragment receives the id under the key template_id_key.
		args.putLong("template_id_key", id);
		transferFragment.setArguments(args);
		// Showing the new screen is left to the search fragment's innerClick.
		fragment.innerClick(transferFragment);
	}
}
