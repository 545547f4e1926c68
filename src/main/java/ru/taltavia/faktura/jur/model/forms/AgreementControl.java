/*
 * Checkbox form field that is valid only when checked: it shows the empty-field error otherwise,
 * and clears that error as soon as the box becomes checked.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class AgreementControl extends CheckboxControl {

	public AgreementControl(Context context) {
		super(context);
	}

	@Override
	public boolean onChangeEvent() {
		boolean retValue = super.onChangeEvent();
		if (compoundButton.isChecked()) {
			hideError(false);
		}
		return retValue;
	}

	@Override
	public boolean validate() {
		boolean invalid = !compoundButton.isChecked();
		if (invalid) {
			showError(getContext().getString(R.string.empty_field));
			return false;
		}
		return true;
	}

	@Override
	public int getLayout() {
		return R.layout.form_agreement;
	}

}
