/*
 * Builds the dashboard list from a DashboardInfo and opens the matching screen when an event row
 * is tapped. setDashboardInfo fills the events list. getItemViewType sorts each position into a
 * title, a plain event or the booker calendar event, and onCreateViewHolder and onBindViewHolder
 * inflate and fill the matching holder. Every event holder uses the adapter as its click listener.
 * Binding stores the event under tag_position so that onClick can read it back and hand a new
 * fragment to the owning DashboardFragment.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.AdapterTitledElement;
import ru.taltavia.faktura.jur.model.DashboardEvent;
import ru.taltavia.faktura.jur.model.DashboardInfo;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.CalendarBookerFragment;
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocListFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsFragment;

/**
 * Адаптер главной (Dashboard).
 */
public class DashboardAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Rows in display order, replaced as a whole by setDashboardInfo; while it is null,
     * getItemCount reports zero rows.
     */
    public List<DashboardEvent> events;
    public LayoutInflater inflater;
    /**
     * Typed as the empty Listener interface, but onClick casts it to DashboardFragment, so the
     * adapter must be given a DashboardFragment.
     */
    public Listener listener;

    public DashboardAdapter(Listener listener, LayoutInflater inflater) {
        this.listener = listener;
        this.inflater = inflater;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any value other than the two event types falls to
        // the title layout.
        switch (viewType) {
            case ViewType.EVENT:
                return new DashboardEventHolder(inflater.inflate(R.layout.item_dashboard, parent, false), this);

            case ViewType.EVENT_BOOKER_CALENDAR:
                return new BookerCalendarEventHolder(inflater.inflate(R.layout.item_calendar_booker_events, parent, false), this);

            default:
                return new TitleHolder(inflater.inflate(R.layout.item_dashboard_title, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ViewType.EVENT:
                DashboardEventHolder eventHolder = (DashboardEventHolder) holder;
                DashboardEvent event = events.get(position);
                // The badge takes its background from the event type and is hidden when getCount
                // is empty; visibility is set on every bind, so a reused holder never keeps an old
                // number showing.
                eventHolder.count.setBackgroundResource(event.type.bg);
                eventHolder.count.setText(event.getCount());
                eventHolder.count.setVisibility(TextUtils.isEmpty(event.getCount()) ? View.GONE : View.VISIBLE);
                eventHolder.text.setText(event.type.text);
                // Stores the event itself, not the position, under tag_position; onClick reads it
                // back from the clicked item view.
                eventHolder.itemView.setTag(R.id.tag_position, event);
                break;

            case ViewType.EVENT_BOOKER_CALENDAR:
                BookerCalendarEventHolder calendarHolder = (BookerCalendarEventHolder) holder;
                DashboardEvent bookerEvent = events.get(position);
                calendarHolder.bind(bookerEvent);
                calendarHolder.itemView.setTag(R.id.tag_position, bookerEvent);
                break;

            case ViewType.TITLE:
                // Заголовок относится к следующим за ним событиям.
                TitleHolder titleHolder = (TitleHolder) holder;
                // The title text comes from the row after this position, cast to
                // AdapterTitledElement, so every title position must be followed by such an
                // element.
                AdapterTitledElement element = (AdapterTitledElement) events.get(position + 1);
                titleHolder.title.setText(element.getTitle());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return events != null ? events.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions where AppUtils.isElement is false are drawn as titles. The booker calendar event
        // gets its own layout.
        if (AppUtils.isElement(events, position)) {
            return events.get(position).type == EventType.BOOKER_CALENDAR ? ViewType.EVENT_BOOKER_CALENDAR : ViewType.EVENT;
        } else {
            return ViewType.TITLE;
        }
    }

    public void setDashboardInfo(DashboardInfo dashboardInfo) {
        // Replaces the rows with what AppUtils.addAll builds from dashboardInfo.events and redraws
        // the whole list; dashboardInfo itself must not be null.
        events = AppUtils.addAll(null, dashboardInfo.events, null);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no listener is set, when the view carries no event, or when the
        // fragment is detached and getActivity returns null.
        if (listener == null) return;

        DashboardEvent event = (DashboardEvent) v.getTag(R.id.tag_position);
        if (event == null) return;

        DashboardFragment fragment = (DashboardFragment) this.listener;
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (activity == null) return;

        // Each event type opens its own screen through innerClick: payments to sign or returned,
        // the accountant calendar page, or the free document list. Returned payments and returned
        // documents also show tips when their count text is not empty, and any other type does
        // nothing.
        if (event.type == EventType.PAYMENT_TO_SIGN) {
            fragment.innerClick(PaymentsFragment.newInstance(event.type, Filter.State.TO_SIGN));
        } else if (event.type == EventType.PAYMENT_RETURNED) {
            fragment.innerClick(PaymentsFragment.newInstance(event.type, Filter.State.RETURNED));
            if (!TextUtils.isEmpty(event.getCount())) {
                fragment.showTips(event.type);
            }
        } else if (event.type == EventType.BOOKER_CALENDAR) {
            BaseFragment baseFragment = new CalendarBookerFragment();
            baseFragment.setPageNameExtra("accountant-calendar-page", null);
            fragment.innerClick(baseFragment);
        } else if (event.type == EventType.URGENT_DOCUMENTS) {
            fragment.innerClick(FreeDocListFragment.newInstance(event.type));
        } else if (event.type == EventType.RETURNED_DOCUMENTS) {
            fragment.innerClick(FreeDocListFragment.newInstance(event.type));
            if (!TextUtils.isEmpty(event.getCount())) {
                fragment.showTips(event.type);
            }
        }
    }

    public interface Listener {
    }

    // Типы view holder, используется в getItemViewType() и onCreateViewHolder().
    private static final class ViewType {
        /**
         * The values only need to differ from one another, since they are used solely between
         * getItemViewType and onCreateViewHolder.
         */
        private static final int EVENT_BOOKER_CALENDAR = 1018;
        private static final int EVENT = 1017;
        private static final int TITLE = 1019;
    }

    public static class DashboardEventHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView count;

        public DashboardEventHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            count = itemView.findViewById(R.id.count);
            itemView.setOnClickListener(clickListener);
        }
    }

    public static class BookerCalendarEventHolder extends RecyclerView.ViewHolder {
        public TextView countView;

        public BookerCalendarEventHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            countView = itemView.findViewById(R.id.count);
            itemView.setOnClickListener(clickListener);
        }

        /**
         * getQuantityString picks the plural form for countInt and also inserts it as the format
         * argument, so a count of 3 yields the events_count form for 3 with 3 substituted.
         */
        private void bind(DashboardEvent event) {
            int count = event.countInt;
            countView.setText(countView.getResources().getQuantityString(R.plurals.events_count, count, count));
        }
    }

}
