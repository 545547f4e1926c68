package ru.taltavia.faktura.jur.api.network.listener;

import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;

/**
 * {@link FragmentListener} for requests whose errors are shown in a dialog over the content.
 */
public abstract class OverContentRequestListener<Fragment extends DataDroidFragment>
		extends FragmentListener<Fragment> {

	public OverContentRequestListener(Fragment fragment) {
		super(fragment);
	}

	/**
	 * Type 1: errors go to a dialog that offers a retry, and success removes the progress.
	 */
	@Override
	public int getType() {
		return 1;
	}
}
