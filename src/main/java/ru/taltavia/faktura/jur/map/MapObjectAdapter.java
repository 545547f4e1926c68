/*
 * Binds a list of InputPoint objects to rows showing the type icon, address, distance and today's
 * working hours, and routes clicks to a Listener. The adapter is the click listener of each row
 * and of each row's distance view. onBindViewHolder sets tags that let onClick tell the two apart:
 * the row carries the point, the distance view only its coordinates. The meter and kilometer
 * labels are static and are set again by each new adapter.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.map.wrapper.LatLng;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MapObjectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public static Calendar calendar;
    /**
     * Unit labels passed to AppUtils.formatDist, shared by all instances.
     */
    public static String meter;
    public static String kilometer;
    public ArrayList<InputPoint> points;
    public Listener listener;
    public LayoutInflater inflater;

    public MapObjectAdapter(ArrayList<InputPoint> points, Listener listener, Context context) {
        this.points = points;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        calendar = Calendar.getInstance();
        meter = context.getString(R.string.meter);
        kilometer = context.getString(R.string.kilometer);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return points != null ? points.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PointHolder(inflater.inflate(R.layout.item_map_object, parent, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PointHolder item = (PointHolder) holder;
        InputPoint point = points.get(position);

        // onClick uses the row's point tag and the distance view's position tag to tell a row tap
        // from a distance tap.
        item.itemView.setTag(R.id.tag_bank, point);
        item.distanceView.setTag(R.id.tag_position, new LatLng(point.latitude, point.longitude));

        item.iconView.setImageResource(point.type.icon);
        item.iconView.setBackground(null);
        item.addressView.setText(point.address);

        double distance = point.distance;
        // INVISIBLE rather than GONE keeps the row layout unchanged when the distance is unknown
        // (negative, -1 by default).
        item.distanceView.setVisibility(distance >= 0 ? View.VISIBLE : View.INVISIBLE);
        item.distanceTextView.setText(AppUtils.formatDist(meter, kilometer, distance));
        // Parses the schedule JSON only on this point's first bind; later binds reuse the result.
        point.setWorkTime();
        WorkSchedule schedule = point.schedule;
        if (schedule != null) {
            Context context = item.itemView.getContext();
            if (schedule.isWorkAroundTheClock()) {
                item.workTimeView.setText(R.string.around_the_clock);
                item.workTimeView.setTextColor(UiUtils.CREDIT_TEXT);
            } else {
                String todayTime = schedule.getTodayWorkText();
                // A null text for today is shown as the not-working string.
                if (todayTime == null) {
                    todayTime = context.getString(R.string.not_work);
                }
                item.workTimeView.setText(context.getString(R.string.today_work_time, todayTime));
                // The current time is taken on each bind.
                boolean isWork = schedule.isWork(Calendar.getInstance());
                // Credit text color while the point is open at this moment, debit color otherwise.
                item.workTimeView.setTextColor(isWork ? UiUtils.CREDIT_TEXT : UiUtils.DEBIT_TEXT);

            }
            item.workTimeView.setVisibility(View.VISIBLE);
        } else {
            // A point without a parsed schedule hides the work time line.
            item.workTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are ignored.
        if (listener != null) {
            InputPoint point = (InputPoint) v.getTag(R.id.tag_bank);
            LatLng position = (LatLng) v.getTag(R.id.tag_position);
            // A row carries the point tag and is reported as an object click. The distance view
            // has only a position tag and is reported as a route click.
            if (point != null) {
                listener.onMapObjectClick(point);
            } else if (position != null) {
                listener.onRoutePositionClick(position.latitude, position.longitude);
            }
        }
    }

    public interface Listener {
        /**
         * Пользователь кликнул на точку маршрута в списке
         *
         * @param latitude
         * @param longitude
         */
        void onRoutePositionClick(double latitude, double longitude);

        /**
         * Пользователь кликнул на точку объекта в списке
         *
         * @param object
         */
        void onMapObjectClick(InputPoint object);

        /**
         * Фокусировка на выбраном объете
         *
         * @param object
         */
        void showMapObject(InputPoint object);
    }

    public static class PointHolder extends RecyclerView.ViewHolder {
        public View distanceView;
        public TextView distanceTextView;
        public ImageView iconView;
        public TextView addressView;
        public TextView workTimeView;

        /**
         * One listener, the adapter, handles both the whole row and its distance view.
         */
        public PointHolder(View view, View.OnClickListener listener) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            addressView = view.findViewById(R.id.address);
            distanceView = view.findViewById(R.id.distance);
            distanceTextView = view.findViewById(R.id.distance_text);
            workTimeView = view.findViewById(R.id.schedule);

            distanceView.setOnClickListener(listener);
            view.setOnClickListener(listener);
        }
    }
}
