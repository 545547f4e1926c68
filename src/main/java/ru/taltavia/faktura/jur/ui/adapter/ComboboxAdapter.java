/*
 * Lists SelectItem choices for a SelectItemFragment, in single-choice or multiple-choice mode
 * depending on the constructor used. The selection lives in selectedItems, and getSelectedItems
 * returns that same list. The list-taking constructor keeps the caller's list, so clicks change it
 * in place. Each row is tagged with its item, and the adapter itself handles clicks on every row.
 * A click updates the selection, tells the fragment, then rebinds all rows.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ComboboxAdapter extends SelectItemFragment.AdapterWithSelectedItems<SelectItem> implements View.OnClickListener {
	public List<SelectItem> items;
	public List<SelectItem> selectedItems;
	public boolean isMultipleChoiceEnabled;
	public SelectItemFragment<SelectItem> listener;
	public LayoutInflater inflater;

	/**
	 * Single-choice mode puts the one value into a new list, so later clears do not touch caller
	 * data.
	 */
	public ComboboxAdapter(Context context, List<SelectItem> items, SelectItem value, SelectItemFragment<SelectItem> listener) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selectedItems = new ArrayList<>();
		selectedItems.add(value);
		this.listener = listener;
		isMultipleChoiceEnabled = false;
	}

	/**
	 * Multiple-choice mode keeps the passed list itself rather than copying it.
	 */
	public ComboboxAdapter(Context context, List<SelectItem> items, List<SelectItem> value, SelectItemFragment<SelectItem> listener) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selectedItems = value;
		this.listener = listener;
		isMultipleChoiceEnabled = true;
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public List<SelectItem> getSelectedItems() {
		return selectedItems;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SelectItem item = items.get(position);
		boolean selected = selectedItems != null && selectedItems.contains(item);
		ViewHolder h = (ViewHolder) holder;
		String key = item.id;
		String name = item.name;
		h.name.setText(name);
		h.checked.setVisibility(selected ? View.VISIBLE : View.GONE);
		// Items with an empty id use the secondary text colour, so an entry with no key looks
		// muted next to real choices.
		h.name.setTextColor(TextUtils.isEmpty(key) ? UiUtils.SECONDARY_TEXT : UiUtils.PRIMARY_TEXT);

		holder.itemView.setTag(R.id.tag_req_key, item);
	}

	@Override
	public void onClick(View v) {
		SelectItem item = (SelectItem) v.getTag(R.id.tag_req_key);
		if (item != null) {
			// In single mode the list is cleared first, so the check below always adds. Clicking
			// the selected item keeps it selected. In multiple mode the same click toggles the
			// item, for example from [A, B] to [B] when A is clicked.
			if (!isMultipleChoiceEnabled) {
				selectedItems.clear();
			}
			if (selectedItems.contains(item)) {
				selectedItems.remove(item);
			} else {
				selectedItems.add(item);
			}
			listener.onItemSelected(item);
			// Everything is rebound because one click can move check marks across several rows.
			notifyDataSetChanged();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.simple_list_item, parent, false);
		view.setOnClickListener(this);
		return new ViewHolder(view);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public View checked;

		public ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.text1);
			checked = itemView.findViewById(R.id.check);
		}
	}
}
