/*
 * Shows a popup card for one or more map points and fills each card with a description fetched
 * from the server. onCreateView reads the points from the arguments. It then either draws each
 * point from saved descriptions or sends one GetPOIDescription request per point and draws a
 * loading placeholder. Each DescriptionListener reports its point's index to setPointDescription.
 * Failures are stored in errors and count as a null description. Once every index has reported,
 * rebuildViews redraws all cards through inflatePoint. The show and route buttons hand the first
 * point's data to the parent fragment manager as fragment results.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetPOIDescription;
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.jur.model.PoiDescription;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.fragment.PopupFragment;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Cards in pointsGroup follow the order of points, and errors and descriptions are keyed by the
 * same index, so inflatePoint can recover a card's index from pointsGroup's child count.
 */
public class MapPointPopupFragment extends PopupFragment {
    public static final String MAP_ITEM = "map_item_click";
    private static final String POINTS_KEY = "points_key";
    private static final String SHOW_MAP_KEY = "show_map_key";
    protected static final String SAVED_BUNDLE_DATA = "saved_bundle_data";

    /**
     * Keyed by point index. A failed request stores null, which still counts toward the size
     * compared with points.size().
     */
    public SparseArray<PoiDescription> descriptions;
    public LinearLayout pointsGroup;
    public ArrayList<InputPoint> points;
    /**
     * Created lazily on the first failure. Holds the error text to show in place of a description,
     * keyed by point index.
     */
    public SparseArray<String> errors;

    /**
     * The points are copied into a new ArrayList so they can be stored as a parcelable list in the
     * arguments.
     */
    public static MapPointPopupFragment newInstance(@NonNull Collection<InputPoint> inputPoints, boolean showMap) {
        MapPointPopupFragment fragment = new MapPointPopupFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(POINTS_KEY, new ArrayList<>(inputPoints));
        args.putBoolean(SHOW_MAP_KEY, showMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isBlurredBackground() {
        // The blurred background is tied to the same argument flag as the show-on-map button.
        return isShowMapButton();
    }

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_point, content);
        // With no points, the method returns before pointsGroup is assigned, so the request and
        // inflate paths below never run.
        points = getArguments() != null ? getArguments().getParcelableArrayList(POINTS_KEY) : null;
        if (points == null || points.isEmpty()) return view;
        if (savedInstanceState != null) {
            // This is non-null only when every description had arrived before saving, so a
            // restored popup either has the full set or sends all the requests again.
            descriptions = savedInstanceState.getSparseParcelableArray(SAVED_BUNDLE_DATA);
        }
        view.findViewById(R.id.route_btn).setOnClickListener(this);
        view.findViewById(R.id.show_btn).setOnClickListener(this);
        view.findViewById(R.id.show_btn).setVisibility(isShowMapButton() ? View.VISIBLE : View.GONE);
        pointsGroup = view.findViewById(R.id.info);
        RequestManager requestManager = RequestManager.getInstance();
        // The loop index becomes the listener's position, and the listener later uses it as the
        // key in descriptions and errors.
        for (int i = 0; i < points.size(); i++) {
            if (descriptions == null) {
                Request request = new GetPOIDescription(points.get(i).id, false);
                request.listener = new DescriptionListener(i);
                requestManager.execute(request);
                // A card is added at once with its spinner shown. rebuildViews replaces it after
                // all the answers are in.
                inflatePoint(points.get(i), null, true);
            } else { // has cached descriptions.
                inflatePoint(points.get(i), descriptions.get(i), false);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons act only on the first point in the arguments, even when the popup lists
        // several.
        Bundle args = getArguments();
        InputPoint inputPoint = null;
        if (args != null) {
            ArrayList<InputPoint> inputPoints = args.getParcelableArrayList(POINTS_KEY);
            inputPoint = inputPoints == null || inputPoints.isEmpty() ? null : inputPoints.get(0);
        }
        switch (v.getId()) {
            case R.id.show_btn:
                if (inputPoint != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("inputPoint", inputPoint);
                    getParentFragmentManager().setFragmentResult("showMapObject", bundle);
                    // The popup closes after asking the map to show the object. The route action
                    // below leaves it open.
                    customBackBehaviour();
                }
                break;
            case R.id.route_btn:
                if (inputPoint != null) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", inputPoint.latitude);
                    bundle.putDouble("longitude", inputPoint.longitude);
                    getParentFragmentManager().setFragmentResult("routePositionClick", bundle);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving descriptions lets a recreated popup skip the requests. The value is null until
        // every answer has arrived.
        outState.putSparseParcelableArray(SAVED_BUNDLE_DATA,
                descriptions != null && descriptions.size() == points.size() ? descriptions : null);
    }

    /**
     * Builds one card and appends it to pointsGroup, so it must be called in point order for the
     * index lookup in the error branch to match. With loading true, only the header, schedule and
     * ATM blocks are filled and the spinner is shown. Otherwise the description or error is added,
     * the spinner is hidden and expansion is set up.
     */
    public final void inflatePoint(@NonNull InputPoint point, @Nullable PoiDescription description, boolean loading) {
        ViewGroup pointDetails = (ViewGroup) LayoutInflater.from(pointsGroup.getContext()).inflate(R.layout.map_point_details, pointsGroup, false);
        pointsGroup.addView(pointDetails);

        View header = pointDetails.findViewById(R.id.header);
        ((ImageView) header.findViewById(R.id.icon)).setImageResource(point.type.icon);
        ((TextView) header.findViewById(R.id.name)).setText(point.name);
        ((TextView) header.findViewById(R.id.address)).setText(point.address);
        TextView distText = header.findViewById(R.id.distance_text);
        // A negative distance means none is known. INVISIBLE hides the text but keeps its space in
        // the header.
        boolean hasDistance = point.distance >= 0.0;
        distText.setVisibility(hasDistance ? View.VISIBLE : View.INVISIBLE);
        Context ctx = pointsGroup.getContext();
        distText.setText(ctx != null ? AppUtils.formatDist(ctx.getString(R.string.meter),
                ctx.getString(R.string.kilometer), point.distance) : "");
        // Runs before point.schedule is read below.
        point.setWorkTime();
        if (point.schedule != null) {
            WorkSchedule workSchedule = point.schedule;
            Context context = pointDetails.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.item_work_time, pointDetails);
            View workDesc = pointDetails.findViewById(R.id.work_description);
            TextView today = workDesc.findViewById(R.id.value);
            if (workSchedule.isWorkAroundTheClock()) {// круглосуточно
                today.setText(R.string.around_the_clock);
                View week = workDesc.findViewById(R.id.week);
                week.setVisibility(View.GONE);
            } else {
                final Calendar currentTime = Calendar.getInstance();
                // isWorkNow is checked with a calendar in the default time zone. The highlighted
                // weekday below comes from a calendar set to the schedule's own zone when it has
                // one.
                boolean isWorkNow = workSchedule.isWork(currentTime);

                Calendar c = Calendar.getInstance();
                if (workSchedule.timeZone != null) {
                    c.setTimeZone(workSchedule.timeZone);
                }
                int currentDayOfWeek = WorkSchedule.getCalendarDay(c.get(Calendar.DAY_OF_WEEK));
                String todayWorkText = workSchedule.getTodayWorkText();
                String timePeriodToday = todayWorkText == null ? context.getString(R.string.not_work) : todayWorkText;
                // A day with hours that is closed right now reads "not working now". A day with no
                // hours falls through and shows the today text filled with the not-working string.
                if (todayWorkText != null && !isWorkNow) {
                    today.setText(R.string.not_work_now);
                } else {
                    today.setText(context.getString(R.string.today_work_time, timePeriodToday));
                }
                ViewGroup week = workDesc.findViewById(R.id.week);
                // The week layout is read as seven child rows, each with the period text at child
                // 1. Day i reads daySchedule[i], and the bounds check gives a shorter array "X"
                // for the missing days.
                for (int i = 0; i < 7; ++i) {
                    ViewGroup day = (ViewGroup) week.getChildAt(i);
                    TextView timesText = (TextView) day.getChildAt(1);
                    int[] timeRanges = i >= 0 && i < workSchedule.daySchedule.length ? workSchedule
                            .daySchedule[i] : null;
                    String[] periods = null;
                    if (timeRanges != null && timeRanges.length != 0) {
                        // Ranges come as start/end pairs. For example, [a, b, c, d] gives two
                        // periods, from a to b and from c to d. The first goes into the row's own
                        // text view, and each further one gets a new work_period view added to the
                        // row.
                        if (timeRanges.length == 2) {
                            periods = new String[]{WorkSchedule.toPeriod(timeRanges[0], timeRanges[1], "\n")};
                        } else {
                            periods = new String[timeRanges.length / 2];
                            for (int j = 0; j < timeRanges.length / 2; ++j) {
                                periods[j] = WorkSchedule.toPeriod(timeRanges[j * 2], timeRanges[j * 2 + 1], "\n");
                            }
                        }
                    }

                    if (periods != null && periods.length != 0) {
                        for (int j = 0; j < periods.length; ++j) {
                            if (j == 0) {
                                timesText.setText(periods[j]);
                            } else {
                                TextView time = (TextView) inflater.inflate(R.layout.work_period, day, false);
                                time.setText(periods[j]);
                                day.addView(time);
                                if (i == currentDayOfWeek) {
                                    time.setTextColor(Color.WHITE);
                                }
                            }
                        }
                    } else {
                        timesText.setText("X");
                    }

                    // Only the current weekday is highlighted: white text, plus a background that
                    // shows whether the point is open right now.
                    if (i == currentDayOfWeek) {
                        TextView name = day.findViewById(R.id.name);
                        name.setTextColor(Color.WHITE);
                        timesText.setTextColor(Color.WHITE);
                        UiUtils.setBackgroundResource(day, isWorkNow ? R.drawable.work_day_now_bg : R.drawable.work_day_closed_bg);
                    }
                }
            }
        }
        // ATM details go in a separate container that is attached only if at least one row was
        // added.
        if (point.type == PointType.ATM || point.type == PointType.ATM_PARTNER) {
            Context context = pointDetails.getContext();
            int color = UiUtils.ACCENT_COLOR;
            LinearLayout atmInfoContainer = new LinearLayout(context);
            atmInfoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            atmInfoContainer.setOrientation(LinearLayout.VERTICAL);
            boolean needSpace = false;

            String info = point.info;
            if (!TextUtils.isEmpty(info)) {
                // point.info is read as a set of letter flags: "h" and "u" each add one service
                // label.
                String service = AppUtils.joinWith(", ",
                    info.contains("h") ? context.getString(R.string.atm_services_h) : "",
                    info.contains("u") ? context.getString(R.string.atm_services_u) : ""
                );
                needSpace = PropsHelper.addPropsView(atmInfoContainer.getContext().getString(R.string.atm_services), service, atmInfoContainer);
            }

            String currs = point.discount;
            if (!TextUtils.isEmpty(currs)) {
                // point.discount is read as currency flags: R, U and E give RUB, USD and EUR. The
                // flags are joined with commas in that order.
                currs = AppUtils.joinWith(", ",
                    currs.contains("R") ? "RUB" : "",
                    currs.contains("U") ? "USD" : "",
                    currs.contains("E") ? "EUR" : ""
                );
                // The |= keeps needSpace true if either the services row or the currency row was
                // added.
                needSpace |= PropsHelper.addPropsView(atmInfoContainer.getContext().getString(R.string.atm_curr), currs, atmInfoContainer);
            }

            // если добавлена хоть одна информация, то в конце добавляем место
            if (needSpace) {
                int spaceSize = Metrics.getDimensionPixelSize(R.dimen.horizontal_margin);
                atmInfoContainer.addView(new Space(atmInfoContainer.getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spaceSize));
            }

            if (atmInfoContainer.getChildCount() > 0) {
                pointDetails.addView(atmInfoContainer);
            }
        }
        if (loading) {
            // The placeholder stops here. The description, error and expansion wiring are added
            // only on the non-loading pass.
            pointDetails.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {
            if (description != null) {
                Context context = pointDetails.getContext();
                int color = UiUtils.ACCENT_COLOR;
                LinearLayout infoContainer = new LinearLayout(context);
                infoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
                infoContainer.setOrientation(LinearLayout.VERTICAL);
                // The description text is trimmed before it is shown.
                if (description.description != null) {
                    PropsHelper.addPropsView(infoContainer.getContext().getString(R.string.description), description.description.trim(), infoContainer);
                }
                // Entries with empty values are dropped, so a contacts section appears only when
                // at least one phone or URL has a value.
                ArrayList<String> phones = new ArrayList<>();
                if (description.phones != null) {
                    for (FieldToServer field : description.phones) {
                        if (!TextUtils.isEmpty(field.value)) {
                            phones.add(field.value);
                        }
                    }
                }
                ArrayList<String> urls = new ArrayList<>();
                if (description.urls != null) {
                    for (FieldToServer field : description.urls) {
                        if (!TextUtils.isEmpty(field.value)) {
                            urls.add(field.value);
                        }
                    }
                }
                if (!phones.isEmpty() || !urls.isEmpty()) {
                    String name = infoContainer.getContext().getString(R.string.discount_contacts);
                    if (!TextUtils.isEmpty(name)) {
                        View v = View.inflate(infoContainer.getContext(), R.layout.props_name, infoContainer);
                        // View.inflate with a root returns that root, so v is infoContainer, and
                        // its last child is the name view just added.
                        TextView propsNameView = (TextView) ((ViewGroup) v).getChildAt(infoContainer.getChildCount() - 1);
                        propsNameView.setText(name);
                    }
                    final String DIAL = "tel:";
                    for (String phone : phones) {
                        View.inflate(context, R.layout.poi_contact, infoContainer);
                        // Each poi_contact layout is attached to infoContainer, so the newly added
                        // contact is its last child.
                        TextView phoneText = infoContainer.getChildAt(infoContainer.getChildCount() - 1).findViewById(R.id.text);
                        phoneText.setText(phone);
                        phoneText.setOnClickListener(v1 -> {
                            // Any "&nbsp;" is stripped before the number goes into the tel: URI.
                            String uri = DIAL + phone.replace("&nbsp;", "");
                            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
                        });
                    }
                    final String STARTS_WITH_HTTPHTTPS = "^(?:(?:(?:http)|(?:https))://)(.*)";
                    for (String url : urls) {
                        View.inflate(context, R.layout.poi_contact, infoContainer);
                        View v = infoContainer.getChildAt(infoContainer.getChildCount() - 1);
                        TextView urlText = v.findViewById(R.id.text);
                        urlText.setText(url);
                        urlText.setOnClickListener(v1 -> {
                                try {
                                    String u = url;
                                    if (!u.matches(STARTS_WITH_HTTPHTTPS)) {
                                        u = "http://" + u;
                                    }
                                    u = u.replace("&nbsp;", "");
                                    v1.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
                                } catch (Exception ignored) { }
                            }
                        );
                        // The tag keeps the URL as it came from the server, without the added
                        // scheme or the stripped "&nbsp;".
                        urlText.setTag(url);
                        ((ImageView) v.findViewById(R.id.contact_img)).setImageResource(R.drawable.ic_contact_web);
                    }
                }
                if (infoContainer.getChildCount() > 0) {
                    // A bottom gap of Metrics.EDGE_MARGIN is added, and the container is attached
                    // only when it has at least one row.
                    infoContainer.addView(new Space(infoContainer.getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Metrics.EDGE_MARGIN));
                    pointDetails.addView(infoContainer);
                }
            } else {
                // The card was just appended, so child count minus one is this point's index.
                // Without any recorded errors, the generic no-information string is used.
                String error = errors != null ? errors.get(pointsGroup.getChildCount() - 1) : getString(R.string.no_info_from_bank); 
                LayoutInflater.from(pointDetails.getContext()).inflate(R.layout.item_empty_text, pointDetails);
                TextView emptyText = pointDetails.findViewById(R.id.empty_text);
                emptyText.setText(error);
            }
            pointDetails.findViewById(R.id.progress).setVisibility(View.GONE);
            ExpandableLayout exp = (ExpandableLayout) pointDetails;
            // Expansion applies only when the card has more children than it shows collapsed. With
            // several points, the header toggles each card and shows an arrow. A single card is
            // expanded automatically once it has been laid out.
            if (exp.getChildCount() > exp.collapsedCount) {
                if (points.size() != 1) {
                    header.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                    header.setOnClickListener(v -> exp.toggle());
                } else {
                    pointDetails.post(exp::toggle);
                }
            }
        }
    }

    public final boolean isShowMapButton() {
        return getArguments() != null && getArguments().getBoolean(SHOW_MAP_KEY);
    }

    /**
     * Receives the answer to one point's description request. position is that point's index in
     * points.
     */
    public class DescriptionListener extends NotVisibleRequestListener {
        public int position;

        public DescriptionListener(int position) {
            this.position = position;
        }

        @Override
        public void onRequestConnectionError(Request request, String statusCode) {
            AppUtils.logLastNetworkException(request, statusCode);
            // The array is created on first use, sized to the number of points.
            if (errors == null) {
                errors = new SparseArray<>(points.size());
            }
            errors.put(position, statusCode);
            // A failed request still counts as answered, so the redraw happens even when some
            // points have no description.
            setPointDescription(position, null);
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException e) {
            AppUtils.logLastCustomException(request, e);
            if (errors == null) {
                errors = new SparseArray<>(points.size());
            }
            errors.put(position, e.getMessage());
            setPointDescription(position, null);
            // For error code 7, the stored LAST_UPDATE_DATE_OF_LOCATION_DB preference is removed
            // before ObjectsLocationUpdate.checkNeedRequest runs, so that check sees no saved
            // update date.
            if (e.errorCode == 7) {
                RequestManager requestManager = RequestManager.getInstance();
                SharedPreferences prefs = FakturaApp.getPrefs();
                prefs.edit().remove("LAST_UPDATE_DATE_OF_LOCATION_DB").apply();
                ObjectsLocationUpdate.checkNeedRequest(prefs, requestManager);
            }
        }

        @Override
        public void setBundle(Bundle bundle) {
            // A successful response carries the description in its bundle under the same
            // SAVED_BUNDLE_DATA key used for instance state.
            PoiDescription description = bundle.getParcelable(SAVED_BUNDLE_DATA);
            setPointDescription(position, description);
        }
    }

    /**
     * Records one answer, which may be null for a failure. Storing the same position again
     * replaces the value without increasing the size. When the size reaches points.size(), a
     * single redraw is posted after a 1000 ms delay on pointsGroup.
     */
    public final void setPointDescription(int position, PoiDescription description) {
        if (descriptions == null) {
            descriptions = new SparseArray<>(points.size());
        }
        descriptions.put(position, description);
        if (descriptions.size() == points.size()) {
            pointsGroup.postDelayed(this::rebuildViews, 1000L);
        }
    }

    // Replaces the loading placeholders with the loaded descriptions, in point order.
    private void rebuildViews() {
        // All cards are removed first, so the index-from-child-count lookup in inflatePoint
        // matches each point again.
        pointsGroup.removeAllViews();
        for (int i = 0; i < points.size(); ++i) {
            inflatePoint(points.get(i), descriptions.get(i), false);
        }
    }
}
