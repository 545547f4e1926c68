/*
 * Asks for a revocation reason and, on confirm, posts it to the parent fragment manager under
 * "revoke" with the key "reason".
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class RevokeDialog extends DialogFragment
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final View view = View.inflate(getContext(), R.layout.dialog_revoke, null);
		final EditText reason = view.findViewById(R.id.reason);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.revoke_document);
		builder.setPositiveButton(R.string.action_revoke, (dialog, which) -> {
			Bundle result = new Bundle();
			// The text is read when the button is pressed, so an empty field gives an empty
			// reason.
			result.putString("reason", reason.getText().toString());
			// If the parent manager has already saved its state, the result is dropped and nothing
			// is posted.
			if (getParentFragmentManager().isStateSaved())
			{
				return;
			}
			getParentFragmentManager().setFragmentResult("revoke", result);
		});
		builder.setNegativeButton(R.string.negative, (dialog, which) -> dialog.dismiss());
		builder.setView(view);
		return builder.create();
	}
}
