/*
 * Shows an indeterminate progress dialog with the progress message, which the user cannot cancel.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class ProgressDialogFragment extends DialogFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set on the fragment as well as on the dialog, so neither back nor an outside tap closes
		// it; code has to dismiss it.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
		progressDialog.setMessage(getString(R.string.progress));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		return progressDialog;
	}
}
