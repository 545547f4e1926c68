/*
 * Asks the user to confirm deleting a recent search item passed under "recent" and, on OK,
 * refreshes the parent form.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.EditFormFragment;

public class DeleteRecentDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle args = getArguments();
		// Missing arguments leave recent null, which turns the OK action into a no-op.
		final SelectItem recent = args != null ? (SelectItem) args.getParcelable("recent") : null;
		return new AlertDialog.Builder(getActivity()).setMessage(R.string.recent_search_delete)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> deleteRecent(recent))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	private void deleteRecent(SelectItem recent)
	{
		if (recent == null)
		{
			return;
		}
		// Only an EditFormFragment parent is refreshed; with any other parent, OK just closes the
		// dialog.
		if (getParentFragment() instanceof EditFormFragment)
		{
			((EditFormFragment) getParentFragment()).refresh();
		}
	}
}
