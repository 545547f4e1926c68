/*
 * Multi-choice combobox. The same value tag now holds a List of SelectItem, and the dialog is
 * opened with multiple choice on. Clicks on the multi-items container also open the dialog. No
 * item or one item is shown in the text view; two or more hide it and show a count summary in
 * MultipleItemsViewHolder.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.jur.ui.adapter.MultipleItemsViewHolder;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;

/**
 * Control для выбора несколько значений из Combobox.
 */
public class ComboboxMultiChoiceControl extends ComboboxControl {

	public MultipleItemsViewHolder viewHolder;

	public ComboboxMultiChoiceControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayout() {
		return R.layout.form_multi_spinner;
	}

	@Override
	public void findViews() {
		super.findViews();
		View business = findViewById(R.id.multi_items_container);
		viewHolder = new MultipleItemsViewHolder(business);
		business.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getValue() {
		List<SelectItem> items = (List<SelectItem>) value.getTag(R.id.tag_position);
		// The value is List.toString, each item's toString in brackets separated by commas.
		return items == null ? null : items.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getDisplayValue() {
		List<SelectItem> items = (List<SelectItem>) value.getTag(R.id.tag_position);
		if (items == null) {
			return null;
		}
		// An empty list is not returned early; it reaches the plural string with a count of 0.
		if (items.size() == 1) {
			return items.get(0).name;
		}
		return getContext().getResources().getQuantityString(R.plurals.filter_statuses_selected, items.size(), items.size());
	}

	@Override
	public SelectItemFragment.AdapterWithSelectedItems<SelectItem> getAdapter(SelectItemFragment<SelectItem> fragment) {
		@SuppressWarnings("unchecked")
		List<SelectItem> items = (List<SelectItem>) value.getTag(R.id.tag_position);
		if (items == null) {
			// The adapter always gets a list, empty when nothing is chosen yet.
			items = new ArrayList<>();
		}
		return new ComboboxAdapter(getContext(), valueRows, items, fragment);
	}

	@SuppressWarnings("unchecked")
	public List<SelectItem> getItems() {
		return (List<SelectItem>) value.getTag(R.id.tag_position);
	}

	@Override
	public Bundle getSelectItemArguments() {
		Bundle arguments = new Bundle();
		arguments.putBoolean("multiple_choice_key", true);
		arguments.putInt("select_control_id", getId());
		arguments.putString("attach_listen_key", fieldName);
		return arguments;
	}

	@Override
	public void onItemsSelected(List<SelectItem> items) {
		value.setTag(R.id.tag_position, items);
		// An empty or null list clears the text, shows the text view and hides the summary.
		if (items == null || items.isEmpty()) {
			value.setVisibility(VISIBLE);
			value.setText(null);
			viewHolder.hideData();
		} else if (items.size() == 1) {
			value.setVisibility(VISIBLE);
			value.setText(items.get(0).name);
			viewHolder.hideData();
		} else {
			value.setVisibility(GONE);
			viewHolder.setData(
					R.string.card_status_title,
					R.plurals.filter_statuses_selected,
					items.size()
			);
		}

		// An empty list also clears the error hint; only null keeps it.
		if (items != null) {
			error.setErrorHint(null);
		}
		onChangeEvent();
	}

	@Override
	public void onItemSelected(SelectItem item) {
		// The parent shows the single item and fires onChangeEvent. The tag is then reset to null,
		// so getValue, getDisplayValue and getItems return null until onItemsSelected runs.
		super.onItemSelected(item);
		viewHolder.hideData();
		value.setVisibility(VISIBLE);
		value.setTag(R.id.tag_position, null);
	}
}
