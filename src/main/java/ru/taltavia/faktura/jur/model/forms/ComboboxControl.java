/*
 * Single-choice form field. Tapping the value opens SelectItemFragment, which builds its list
 * through getAdapter and reports the choice through onItemSelected. The chosen SelectItem is
 * stored as a tag on the value TextView under R.id.tag_position, and getValue, getDisplayValue and
 * getAdapter read it from there. Options come from the Field in setField or from setValues.
 * Attaching to a window publishes a fragment result keyed by the field name and carrying this
 * view's id.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ComboboxPictureAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;

public class ComboboxControl extends ValidateControl
		implements View.OnClickListener, SelectItemFragment.Listener<SelectItem> {

	public ImageView icon;
	public View spinner;
	public TextView value;

	public List<SelectItem> valueRows;

	public String infoUrl;
	public boolean isPictureType;

	public ComboboxControl(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	public int getLayout() {
		return R.layout.form_spinner;
	}

	@Override
	public void findViews() {
		value = findViewById(R.id.value);
		icon = findViewById(R.id.icon);
		value.setOnClickListener(this);
		spinner = findViewById(R.id.spinner);
	}

	@Override
	public String getValue() {
		// With no options, null is returned even if an item is still tagged.
		if (valueRows == null || valueRows.isEmpty()) {
			return null;
		}
		SelectItem selectItem = (SelectItem) value.getTag(R.id.tag_position);
		return selectItem != null ? selectItem.id : null;
	}

	@Override
	public void setDefValue(String defValue) {
		// The default is kept even when no option matches; the match ignores case and the first
		// hit wins.
		this.defValue = defValue;

		if (valueRows == null || valueRows.isEmpty() || defValue == null || defValue.isEmpty()) {
			return;
		}

		for (int i = 0; i < valueRows.size(); i++) {
			SelectItem valueRow = valueRows.get(i);
			if (defValue.equalsIgnoreCase(valueRow.id)) {
				onItemSelected(valueRow);
				break;
			}
		}
	}

	@Override
	public String getDisplayValue() {
		SelectItem selectItem = (SelectItem) value.getTag(R.id.tag_position);
		return selectItem != null ? selectItem.name : null;
	}

	@Override
	public boolean isReadOnly() {
		return !value.isEnabled();
	}

	/**
	 * Установка "Только для чтения".
	 *
	 * @param readOnly "Только для чтения".
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		value.setEnabled(!readOnly);
		spinner.setVisibility(readOnly ? GONE : VISIBLE);
		if (divider != null) {
			divider.setVisibility(readOnly ? GONE : VISIBLE);
		}
	}

	@Override
	public View getFocusableView() {
		return value;
	}

	@Override
	public void setField(Field field) {
		valueRows = field.values;
		infoUrl = field.infoUrl;
		isPictureType = field.type == Field.Type.COMBOBOX_WITH_PICTURE;
		super.setField(field); // присваиваем после установки всех Спинеров
	}

	/**
	 * Установка списка значений. Пустой список или {@code null} делает поле доступным только для чтения.
	 *
	 * @param items список значений.
	 */
	public <T extends SelectItem> void setValues(List<T> items) {
		// Null or empty items make the field read-only. Null keeps the old options, while an empty
		// list clears them. When valueRows is still the Field's values list, that same list is
		// cleared and refilled.
		setReadOnly(items == null || items.isEmpty());
		if (items == null) {
			return;
		}
		if (valueRows != null) {
			valueRows.clear();
		} else {
			valueRows = new ArrayList<>();
		}
		valueRows.addAll(items);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Bundle result = new Bundle();
		result.putInt("id", getId());

		if (fragment != null) {
			// The result key joins the prefix and field name directly, so field "city" gives
			// "controlAttachedcity".
			fragment.getParentFragmentManager().setFragmentResult("controlAttached" + fieldName, result);
		}
	}

	@Override
	public void onClick(View v) {
		SelectItemFragment<SelectItem> dialog = new SelectItemFragment<>();
		dialog.setArguments(getSelectItemArguments());
		// The fragment must be set here, or this throws NullPointerException. A detached fragment
		// has no activity, and then no dialog opens.
		BaseActivity activity = (BaseActivity) fragment.getActivity();
		if (activity != null) {
			activity.addToBackStack(dialog, null);
		}
	}

	public Bundle getSelectItemArguments() {
		// The dialog gets single choice, this view's id and the field name as its listen key; the
		// multi-choice subclass builds the same bundle with multiple choice on.
		Bundle arguments = new Bundle();
		arguments.putBoolean("multiple_choice_key", false);
		arguments.putInt("select_control_id", getId());
		arguments.putString("attach_listen_key", fieldName);
		return arguments;
	}

	@Override
	public boolean validate() {
		// When checkValidators is false, the field counts as valid and any error is hidden.
		String validateError = checkValidators() ? Validator.validate(getContext(), validators, getValue(), Field.Type.COMBOBOX, false) : null;
		if (TextUtils.isEmpty(validateError)) {
			hideError(false);
			return true;
		}
		showError(validateError);
		return false;
	}

	@Override
	public int getTitle() {
		return R.string.select_value;
	}

	@Override
	public boolean isEmptyValueAllowed() {
		return false;
	}

	@Override
	public void onItemSelected(SelectItem item) {
		// A null item clears the tag and text. The icon shows only for a SelectPictureItem, loaded
		// by Glide with a placeholder. The error hint is reset only for a non-null item, and
		// onChangeEvent fires in every case.
		value.setTag(R.id.tag_position, item);
		value.setText(item != null ? item.name : null);
		if (icon != null) {
			if (item instanceof SelectPictureItem) {
				SelectPictureItem pictureItem = (SelectPictureItem) item;
				Glide.with(getContext())
						.load(pictureItem.pictureUrl)
						.placeholder(R.drawable.ic_card_default)
						.into(icon);
				icon.setVisibility(VISIBLE);
			} else {
				icon.setVisibility(GONE);
			}
		}
		if (item != null) {
			error.setErrorHint(null);
		}
		onChangeEvent();
	}

	@Override
	public void onItemsSelected(List<SelectItem> items) {
		// do nothing. Override this method for control with multi choice.
	}

	@Override
	public SelectItemFragment.AdapterWithSelectedItems<SelectItem> getAdapter(SelectItemFragment<SelectItem> fragment) {
		SelectItem selectedItem = (SelectItem) value.getTag(R.id.tag_position);
		// A COMBOBOX_WITH_PICTURE field gets the picture adapter, which also receives infoUrl.
		if (isPictureType) {
			return new ComboboxPictureAdapter(getContext(), valueRows, selectedItem, fragment, infoUrl);
		} else {
			return new ComboboxAdapter(getContext(), valueRows, selectedItem, fragment);
		}
	}
}
