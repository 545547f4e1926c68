/*
 * A masked text form field for phone or digit input, with validation. findViews swaps the
 * container's default input layout for a masked one, and setField, which uses the views found
 * there, sets keyboard type, hint, placeholder character and mask. On focus gain, a blank field
 * shows its mask template, the cursor moves to the first empty slot and the raw value is stored in
 * oldValue. On focus loss, a blank mask is cleared, and a change event fires only if the raw value
 * differs from that stored value. setValue normalizes phone-like input before writing it, and
 * validate checks the raw value against the field's validators.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.MaskedEditText;

public class MaskControl extends ValidateControl implements View.OnFocusChangeListener {
	public MaskedEditText value;
	/**
	 * Raw text saved when focus is gained; null means no focus session is pending, which
	 * changeEventOnFocusLosing treats as unchanged.
	 */
	public String oldValue;
	public TextInputLayout inputLayout;

	public MaskControl(Context context) {
		super(context, null, 0);
	}

	@Override
	public boolean changeEventOnFocusLosing() {
		// A null snapshot or an unchanged value only drops the accent and skips the change event;
		// the snapshot is reset to null so a repeated focus loss also does nothing.
		if (oldValue == null || oldValue.equals(getValue())) {
			hideAccent();
			oldValue = null;
			return false;
		}

		return onChangeEvent();
	}

	@Override
	public void findViews() {
		ViewGroup container = findViewById(R.id.container);
		// The default input layout is removed before inflating, so findViewById then finds the new
		// masked layout, which uses the same value_input_layout id.
		container.removeView(findViewById(R.id.value_input_layout));
		LayoutInflater.from(getContext()).inflate(R.layout.form_masked_input_layout, container);
		inputLayout = findViewById(R.id.value_input_layout);
		value = findViewById(R.id.value);

		ConstraintLayout.LayoutParams layoutParams =
				(ConstraintLayout.LayoutParams) inputLayout.getLayoutParams();
		// After inflation, the new layout's top and left are pinned to the parent and its right
		// edge to the postfix view's left.
		layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
		layoutParams.rightToLeft = R.id.postfix;
	}

	@Override
	public String getDisplayValue() {
		return value.getRawText();
	}

	@Override
	public View getFocusableView() {
		return value;
	}

	@Override
	public String getValue() {
		return value.getRawText();
	}

	@Override
	public boolean isChildrenFocusable() {
		return value.isFocusable() && value.isEnabled();
	}

	@Override
	public boolean isChildrenFocused() {
		return value.isFocused();
	}

	@Override
	public boolean isReadOnly() {
		return !value.isEnabled();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		MaskedEditText value = this.value;
		// true when nothing has been typed into the mask yet
		boolean isBlank = true;
		// Blank means every slot in rawText still holds the placeholder character; an empty
		// rawText array also counts as blank.
		for (char c : value.rawText) {
			if (c != value.charRepresentation) {
				isBlank = false;
				break;
			}
		}
		if (isBlank) {
			// The three editing flags are raised before setText and lowered right after, so the
			// text is replaced while they are set.
			value.editingBefore = true;
			value.editingOnChanged = true;
			value.editingAfter = true;

			if (hasFocus) {
				// Focus shows the full mask template; losing focus while still blank empties the
				// field.
				value.setText(value.makeMaskedText());
			} else {
				value.setText(null);
			}
			value.editingBefore = false;
			value.editingOnChanged = false;
			value.editingAfter = false;
		}

		if (hasFocus) {
			value.selection = value.findFirstEmptyMaskPosition();
		}

		if (hasFocus) {
			setImeOptions(this.value);
			setAccent();
			// Snapshot compared with getValue in changeEventOnFocusLosing when focus is lost.
			oldValue = getValue();
			if (TextUtils.isEmpty(oldValue)) {
				// An empty raw value makes the field transparent and then passes it to
				// AnimUtils.fade with a 300 ms duration.
				MaskControl.this.value.setAlpha(0.f);
				AnimUtils.fade(MaskControl.this.value, false, false, 300L);
			}
		} else {
			changeEventOnFocusLosing();
		}
	}

	@Override
	public void setDefValue(String defValue) {
		this.defValue = defValue;

		// defValue is stored even when null or empty, but only a non-empty default reaches
		// setValue, so an empty default leaves the current text as it is.
		if (defValue == null || defValue.isEmpty()) {
			return;
		}

		setValue(defValue);
	}

	@Override
	public void setField(Field field) {
		// Only PHONE and DIGIT change the keyboard class; other input types keep the one from the
		// inflated layout.
		if (field.inputType == Field.InputType.PHONE) {
			value.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (field.inputType == Field.InputType.DIGIT) {
			value.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		inputLayout.setHint(field.name);
		super.setField(field);
		// The '_' placeholder is set before setMask applies the field's mask.
		value.setCharRepresentation('_');
		value.setMask(field.mask);
	}

	@Override
	public void setReadOnly(boolean readonly) {
		if (readonly) {
			if (divider != null) {
				divider.setVisibility(View.GONE);
			}
			value.setEnabled(false);
		} else {
			if (divider != null) {
				divider.setVisibility(View.VISIBLE);
			}
			value.setEnabled(true);
			// The focus listener is attached only when the field becomes editable;
			// setReadOnly(true) does not remove it.
			value.setOnFocusChangeListener(this);
		}
	}

	public void setValue(String value) {
		// rawText is reset to all placeholders first, so empty input leaves a blank mask and
		// returns.
		Arrays.fill(this.value.rawText, this.value.charRepresentation);
		if (TextUtils.isEmpty(value)) {
			return;
		}
		// Only digits and '+' are kept. For example, "+7 (912) 345-67-89" becomes "+79123456789"
		// and then "9123456789" after the +7 is dropped. "89123456789" (11 characters) loses its
		// leading 8, while a 10-character string starting with 8 is kept whole.
		String formattedValue = value.replaceAll("[^\\d+]", "");
		if (formattedValue.startsWith("+7")) {
			formattedValue = formattedValue.substring(2);
		} else if (formattedValue.startsWith("8") && formattedValue.length() > 10) {
			formattedValue = formattedValue.substring(1);
		}
		this.value.setText(formattedValue);
		// While the view is focused, no event fires here; the focus-loss comparison against
		// oldValue covers that case.
		if (!this.value.isFocused()) {
			onChangeEvent();
		}
	}

	@Override
	public boolean validate() {
		if (checkValidators()) {
			// Runs only when checkValidators allows it, and passes Field.Type.MOBILEBOX as the
			// type.
			String error = Validator.validate(getContext(), validators, getValue(),
											  Field.Type.MOBILEBOX, false);
			if (!TextUtils.isEmpty(error)) {
				showError(error);
				return false;
			}
		}

		// On success, hideError receives whether the input currently has focus.
		hideError(value.hasFocus());
		return true;
	}

	@Override
	public int getLayout() {
		return R.layout.form_edit_text;
	}
}
