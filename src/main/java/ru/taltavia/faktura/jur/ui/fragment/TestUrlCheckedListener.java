/*
 * Checked-change handler for the test screen's custom URL option. When it is checked, it selects
 * the typed URL, clears the preset radio group and brings the input forward with focus and
 * keyboard. When it is unchecked, it brings the radio button forward and hides the keyboard.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsShowEditTextKeyboardRunnable;

public final class TestUrlCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final TestFragment fragment;
	private final EditText urlInput;
	private final RadioGroup radioGroup;
	private final RadioButton radioButton;

	public TestUrlCheckedListener(final TestFragment fragment,
	                       final EditText urlInput,
	                       final RadioGroup radioGroup,
	                       final RadioButton radioButton) {
		this.fragment = fragment;
		this.urlInput = urlInput;
		this.radioGroup = radioGroup;
		this.radioButton = radioButton;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			// The URL is taken from the input's text at the moment the option is checked.
			fragment.selectUrl(urlInput.getText().toString(), true);
			// Clearing the group leaves the custom option as the only selection.
			radioGroup.clearCheck();
			// The input and the radio button share a parent, and whichever is brought to front is
			// drawn on top.
			urlInput.getParent().bringChildToFront(urlInput);
			// Moves the cursor to the end of the existing text.
			urlInput.setSelection(urlInput.length());
			urlInput.requestFocus();
			// The keyboard is shown in a posted task, so the focus request above is handled first.
			urlInput.post(new UiUtilsShowEditTextKeyboardRunnable(urlInput));
		} else {
			// Unchecking swaps the stacking back so the radio button is drawn over the input.
			urlInput.getParent().bringChildToFront(radioButton);
			UiUtils.hideKeyboard(fragment.getActivity());
		}
	}
}
