/*
 * A picture version of the picker: each choice shows an image loaded by Glide next to its name,
 * with an optional header row that links to infoUrl. When infoUrl is set, a null placeholder is
 * put at index 0 so item indexes match row positions. Only one item is selected at a time. Layout
 * ids serve as view types, and one ViewHolder class serves both layouts, finding whichever views
 * each one contains.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.SelectPictureItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;

public class ComboboxPictureAdapter extends SelectItemFragment.AdapterWithSelectedItems<SelectItem> implements View.OnClickListener {
	public List<SelectPictureItem> items;
	public SelectItem selectedItem;
	public SelectItemFragment<SelectItem> listener;
	public LayoutInflater inflater;
	public String infoUrl;

	/**
	 * Every passed item must be a SelectPictureItem, because each one is cast while being copied
	 * into the list.
	 */
	public ComboboxPictureAdapter(Context context, List<SelectItem> items, SelectItem value, SelectItemFragment<SelectItem> listener, String infoUrl) {
		inflater = LayoutInflater.from(context);
		this.selectedItem = value;
		this.listener = listener;
		this.infoUrl = infoUrl;
		this.items = new ArrayList<>();
		if (infoUrl != null) {
			this.items.add(0, null); //header
		}
		if (items != null) {
			for (SelectItem item : items) {
				this.items.add((SelectPictureItem) item);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// With infoUrl set and 3 items, the count is 4, position 0 is the header and position 1
		// shows the first item. Without infoUrl, every position is an item row.
		return infoUrl != null && position == 0 ? R.layout.header_list_item : R.layout.item_picture_item;
	}

	@Override
	public List<SelectItem> getSelectedItems() {
		// Returns a new one-element list, which holds null when nothing is selected.
		return Collections.singletonList(selectedItem);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int layout = getItemViewType(position);
		if (layout == R.layout.header_list_item) {
			ViewHolder h = (ViewHolder) holder;
			h.text.setText(R.string.account_props_extra_info);
			// The header's text view has no tag_req_key tag, so clicking it leads onClick to the
			// branch that opens infoUrl.
			h.text.setOnClickListener(this);
		} else {
			SelectPictureItem item = items.get(position);
			// Glide shows the default card drawable while the picture loads, then draws it into
			// the icon view.
			Glide.with(inflater.getContext())
					.load(item.pictureUrl)
					.placeholder(R.drawable.ic_card_default)
					.into(((ViewHolder) holder).icon);
			((ViewHolder) holder).text.setText(item.name);
			// onClick reads this tag to learn which item was clicked.
			holder.itemView.setTag(R.id.tag_req_key, item);
			holder.itemView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		SelectItem item = (SelectItem) v.getTag(R.id.tag_req_key);
		if (item != null) {
			selectedItem = item;
			listener.onItemSelected(item);
			notifyDataSetChanged();
		} else {
			// A click with no tagged item comes only from the header, so the link opens through
			// the fragment's activity.
			AppUtils.actionView(listener.getActivity(), infoUrl);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(viewType, parent, false);
		return new ViewHolder(view);
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView text;

		public ViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.icon);
			text = itemView.findViewById(R.id.text);
		}
	}
}
