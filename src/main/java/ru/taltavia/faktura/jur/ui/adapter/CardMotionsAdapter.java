/*
 * Shows card operations in a RecyclerView. Null entries in list become date header rows and
 * non-null entries become operation rows. The layout resource id is used as the view type, so
 * onCreateViewHolder inflates it directly and picks MotionHolder or DateHolder from it. Each
 * operation row keeps its CardMotion under tag_operation and reports clicks to the Listener passed
 * to the constructor. A header gets its text from AppUtils.getDate for its position, which is
 * parsed and formatted again by TimeUtils.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CardMotionsAdapter extends RecyclerView.Adapter {
	public Listener listener;
	public List<CardMotion> list;

	public CardMotionsAdapter(Listener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry marks a header. When the count is above 0, list is non-null, so get is
		// reached only then.
		return list.get(position) != null ? R.layout.item_motion : R.layout.item_header;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type check reuses getItemViewType, so the casts below always match the holder that
		// onCreateViewHolder built for this position.
		boolean isItem = getItemViewType(position) == R.layout.item_motion;
		if (isItem) {
			final CardMotion motion = list.get(position);
			MotionHolder viewHolder = (MotionHolder) holder;
			// Other code can read the bound operation back from the row view through this tag.
			viewHolder.itemView.setTag(R.id.tag_operation, motion);
			viewHolder.amount.setText(NumberUtils.formatSignedSumCurWithSpan(motion.getAmount(), motion.getCurrencyCode()));
			// UiUtils.getSumColor picks the colour from the amount, so debits and credits can look
			// different.
			viewHolder.amount.setTextColor(UiUtils.getSumColor(motion.getAmount()));
			// The third argument is the right-hand drawable. Passing 0 when the operation is not
			// on hold clears any icon a recycled row still shows.
			viewHolder.number.setCompoundDrawablesWithIntrinsicBounds(0, 0, motion.isHold() ? R.drawable.ic_motion_hold : 0, 0);
			if (motion.motion != null) {
				// When the operation is linked to a document, this row shows the document name and
				// number through a format string.
				viewHolder.number.setText(viewHolder.number.getContext().getString(R.string.operation_type_number, motion.motion != null ? motion.motion.docName : null, motion.motion != null ? motion.motion.number : null));
				viewHolder.purpose.setText(motion.motion != null ? motion.motion.purpose : null);
			} else {
				// Card operations with no linked document show a fixed label, and the free-text
				// details go in the purpose line.
				viewHolder.number.setText(R.string.corp_card_motion);
				viewHolder.purpose.setText(motion.details);
			}
			// The lambda captures this row's motion, so a later click reports the operation bound
			// now. The listener must be non-null.
			viewHolder.itemView.setOnClickListener(v -> listener.onMotionClick(motion));
		} else {
			DateHolder dateHolder = (DateHolder) holder;
			String date = AppUtils.getDate(list, position);
			Date parsedDate = TimeUtils.parseServerDate(date);
			dateHolder.date.setText(TimeUtils.formatServerDate(parsedDate));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return viewType == R.layout.item_motion ? new MotionHolder(view) : new DateHolder(view);
	}

	public static class MotionHolder extends RecyclerView.ViewHolder {
		public TextView purpose;
		public TextView amount;
		public TextView number;

		public MotionHolder(View itemView) {
			super(itemView);
			purpose = itemView.findViewById(R.id.purpose);
			amount = itemView.findViewById(R.id.amount);
			number = itemView.findViewById(R.id.number);
		}
	}

	public static class DateHolder extends RecyclerView.ViewHolder {
		public TextView date;

		public DateHolder(View itemView) {
			super(itemView);
			date = itemView.findViewById(R.id.header_name);
		}
	}

	public interface Listener {
		void onMotionClick(CardMotion motion);
	}
}
