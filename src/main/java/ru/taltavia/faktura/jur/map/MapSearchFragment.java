/*
 * Filters the target GoogleMapFragment's points by the typed query and lists them in a
 * RecyclerView through MapObjectAdapter. Each change of query text splits the text into words and
 * sorts matching points into five buckets by how many words they contain, with the best matches
 * first. checkState then picks the empty, hint or content state. A click on an item or a route
 * sends the choice, along with the current query, to the parent fragment manager as fragment
 * results, then closes the screen through the activity's back handling.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.BeforeLoginDataDroidFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MapSearchFragment extends BeforeLoginDataDroidFragment implements
        SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener,
        MapObjectAdapter.Listener {
    public static final String SEARCH_QUERY_VALUE = "my_search_substring_key";

    public SearchView searchView;
    public View searchHint;
    public ViewState viewState;
    public ArrayList<InputPoint> points;
    /**
     * The list holds five buckets. Bucket k has points that match k fewer query words than the
     * number considered, so concatenating them in order puts fuller matches first.
     */
    public ArrayList<ArrayList<InputPoint>> resultByCount = new ArrayList<>(5);
    public MapObjectAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_search_list, container, false);
        // Without arguments, the bare layout is returned and none of the fields are set up.
        if (getArguments() == null) return view;
        Fragment target = getTargetFragment();
        // Points are taken only from a GoogleMapFragment target. Otherwise points stays null and
        // every search gives an empty list.
        if (target instanceof GoogleMapFragment) {
            GoogleMapFragment orgMapFragment = (GoogleMapFragment) target;
            points = orgMapFragment.points;
        }
        viewState = new ViewState(view, savedInstanceState, false, R.drawable.empty_search);
        searchHint = view.findViewById(R.id.empty).findViewById(R.id.search_hint);
        RecyclerView content = (RecyclerView) viewState.content;
        content.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
        adapter = new MapObjectAdapter(points, this, inflater.getContext());
        content.setAdapter(adapter);
        AppUtils.applyInsets(content, false, true, false);

        // The buckets are rebuilt before the query is set below, because onQueryTextChange indexes
        // into them.
        resultByCount.clear();
        for (int i = 0; i < 5; i++) {
            resultByCount.add(new ArrayList<>());
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> closeFragment());
        AppUtils.applyInsets(toolbar, true, false, false);

        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(this);
        item.expandActionView();
        // The listener is already attached here, so setting a previously saved query filters the
        // list at once.
        searchView.setQuery(getArguments() != null ? getArguments().getString("my_search_substring_key") : "", false);
        item.setOnActionExpandListener(this);
        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        saveSearchSubstring();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query leaves the adapter's list as it was and only switches the view to the
        // hint state.
        if (newText == null || newText.length() < 1) {
            checkState();
            return false;
        }
        requestList.clear();

        ArrayList<InputPoint> res = new ArrayList<>();
        if (points != null) {
            // The query is lowercased and trimmed, then split on runs of whitespace. Each word is
            // matched as a substring of point.searchValue.
            String upperStr = newText.toLowerCase().trim();
            String[] parts = upperStr.split("\\s+");
            int n = 5;
            for (int i = 0; i < n; i++) {
                resultByCount.get(i).clear();
            }
            // At most five words are considered. Extra words are ignored, which keeps m - count
            // within the five buckets.
            int m = Math.min(parts.length, n);
            // Points matching more query words come first.
            for (InputPoint point : points) {
                int count = 0;
                for (int j = 0; j < m; j++) {
                    String part = parts[j];
                    if (point.searchValue.contains(part)) {
                        count += 1;
                    }
                }
                if (count > 0) {
                    // For example, with the query "a b c", m is 3. A point containing two of the
                    // words goes to bucket 1, and a point containing none is left out.
                    resultByCount.get(m - count).add(point);
                }
            }

            for (ArrayList<InputPoint> r : resultByCount) {
                res.addAll(r);
            }
        }
        adapter.points = res;
        adapter.notifyDataSetChanged();
        checkState();
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        closeFragment();
        return true;
    }

    /**
     * An empty query shows the hint. A query with no results and no pending requests shows "no
     * objects". Otherwise the list is shown, with the progress bar visible while requestList is
     * not empty.
     */
    public final void checkState() {
        String query = searchView.getQuery().toString();
        if (query.length() < 1) {
            viewState.setEmptyShow(R.string.empty);
            viewState.setEmptyImage(0);
            searchHint.setVisibility(View.VISIBLE);
        } else if (adapter.getItemCount() == 0 && requestList.isEmpty()) {
            viewState.setEmptyShow(R.string.no_objects);
            viewState.setEmptyImage(R.drawable.empty_search);
            searchHint.setVisibility(View.GONE);
        } else {
            viewState.emptyHide();
            viewState.contentShow();
            if (requestList.isEmpty()) {
                viewState.progressHide();
            } else {
                viewState.progressShow();
            }
            searchHint.setVisibility(View.GONE);
        }
    }

    public final void closeFragment() {
        if (getActivity() != null) {
            // The screen closes through the activity's back handling, which also runs when the
            // search action view collapses.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showMapObject(InputPoint inputPoint) {
    }

    @Override
    public void onMapObjectClick(InputPoint inputPoint) {
        saveSearchSubstring();
        Bundle bundle = new Bundle();
        bundle.putParcelable("map_item_click", inputPoint);
        // The result key and the bundle key are both "map_item_click", the same value as
        // MapPointPopupFragment.MAP_ITEM.
        getParentFragmentManager().setFragmentResult("map_item_click", bundle);
        closeFragment();
    }

    @Override
    public void onRoutePositionClick(double lat, double lng) {
        saveSearchSubstring();
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lng);
        getParentFragmentManager().setFragmentResult("routePositionClick", bundle);
        closeFragment();
    }

    /**
     * Publishes the current query under "search_query", using the same key string as
     * SEARCH_QUERY_VALUE, so the caller can pass it back in the arguments next time.
     */
    public final void saveSearchSubstring() {
        Bundle bundle = new Bundle();
        bundle.putString("my_search_substring_key", searchView.getQuery().toString());
        getParentFragmentManager().setFragmentResult("search_query", bundle);
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }
}
