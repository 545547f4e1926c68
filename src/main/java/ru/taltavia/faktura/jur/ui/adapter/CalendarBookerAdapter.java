/*
 * Binds booker events to a RecyclerView, with date header rows placed among the event rows of the
 * same list. Callers fill the public events field. Each header takes its date from
 * AppUtils.getDate, parses it with TimeUtils and shows it as a two-digit day, full month name and
 * four-digit year in the default locale. The top padding of the first inflated header is stored in
 * a static field shared by every instance. Later headers use that value minus 10dp, so only the
 * row at position 0 keeps the full gap.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.BookerEvent;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Lists booker events with date header rows between them. AppUtils.isElement decides each row's kind
 * the same way in getItemViewType and onBindViewHolder, so the holder casts below match: type 1 is
 * an event row, type 0 a date header.
 */
public class CalendarBookerAdapter extends RecyclerView.Adapter {
	public List<BookerEvent> events;
	/**
	 * Zero means no value has been read yet. Because the field is static, once one adapter reads
	 * it, every adapter instance reuses that value.
	 */
	public static int dateTopPadding;

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the framework asks for no rows.
		return events != null ? events.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return AppUtils.isElement(events, position) ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		boolean isItem = AppUtils.isElement(events, position);
		if (isItem) {
			CalendarBookerItemHolder h = (CalendarBookerItemHolder) holder;
			BookerEvent event = events.get(position);

			h.description.setText(event.description);
			h.whoDescription.setText(event.payer);
			// Event rows need a non-null controlOrganization, because fullName is read from it
			// directly.
			h.controlDescription.setText(event.controlOrganization.fullName);
		} else {
			DateHolder h = (DateHolder) holder;

			String date = AppUtils.getDate(events, position);
			// Padding is set again on every bind because holders are recycled, so a header first
			// bound at position 0 loses its extra space when reused lower down. With a stored
			// value of 30px and 10dp equal to 20px, the header at position 0 gets 30px and every
			// other header gets 10px.
			h.dateView.setPadding(h.dateView.getPaddingLeft(),
					position != 0 ? dateTopPadding - Metrics.dpToPx(10) : dateTopPadding, h.dateView.getPaddingRight(), h.dateView.getPaddingBottom());
			Date parsedDate = TimeUtils.parseServerDate(date);

			h.dateView.setText(h.dateView.getContext()
					.getString(R.string.date_format, new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(parsedDate)));
		}
	}

	public CalendarBookerAdapter() {

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			return new CalendarBookerItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_booker, parent, false));
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_booker_date, parent, false);
			// Only the first date view inflated while the field is still 0 sets the value. If a
			// layout has zero top padding, the value is read again on each inflate.
			if (dateTopPadding == 0) {
				dateTopPadding = view.getPaddingTop();
			}
			return new DateHolder(view);
		}

	}

	public static class DateHolder extends RecyclerView.ViewHolder {
		public TextView dateView;

		public DateHolder(View itemView) {
			super(itemView);
			dateView = itemView.findViewById(R.id.date);

		}
	}

	public static class CalendarBookerItemHolder extends RecyclerView.ViewHolder {

		public TextView description;
		public TextView whoDescription;
		public TextView controlDescription;

		public CalendarBookerItemHolder(View itemView) {
			super(itemView);
			description = itemView.findViewById(R.id.description);
			whoDescription = itemView.findViewById(R.id.who_description);
			controlDescription = itemView.findViewById(R.id.control_description);
		}
	}

}
