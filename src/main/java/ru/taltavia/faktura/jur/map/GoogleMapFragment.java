/*
 * Shows service points on a map tab and a list tab, picking Google or Huawei map and location
 * services by whether Google Play services report success. Changing the filter starts a background
 * thread that reloads points. updatePoints hands the current points to the map's clustering
 * strategy and fills in each point's distance to the user. Location fixes travel from the static
 * callback through a local broadcast to MapReceiver, which is registered in onResume and
 * unregistered in onPause. Results posted by the filter, search and popup fragments come back
 * through fragment result listeners set in onCreate.
 */
package ru.taltavia.faktura.jur.map;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.Priority;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.map.wrapper.AbstractMap;
import ru.taltavia.faktura.jur.map.wrapper.AbstractMapView;
import ru.taltavia.faktura.jur.map.wrapper.ClusteringStrategy;
import ru.taltavia.faktura.jur.map.wrapper.location.GoogleLocationRequest;
import ru.taltavia.faktura.jur.map.wrapper.location.GoogleLocationServices;
import ru.taltavia.faktura.jur.map.wrapper.location.GoogleLocationSettingsRequest;
import ru.taltavia.faktura.jur.map.wrapper.location.HuaweiLocationRequest;
import ru.taltavia.faktura.jur.map.wrapper.location.HuaweiLocationServices;
import ru.taltavia.faktura.jur.map.wrapper.location.HuaweiLocationSettingsRequest;
import ru.taltavia.faktura.jur.map.wrapper.location.LocationCallbackWrapper;
import ru.taltavia.faktura.jur.map.wrapper.location.LocationClientWrapper;
import ru.taltavia.faktura.jur.map.wrapper.location.LocationRequestWrapper;
import ru.taltavia.faktura.jur.map.wrapper.location.LocationResultWrapper;
import ru.taltavia.faktura.jur.map.wrapper.location.LocationServicesWrapper;
import ru.taltavia.faktura.jur.map.wrapper.location.LocationSettingsRequestWrapper;
import ru.taltavia.faktura.jur.map.wrapper.location.SettingsClientWrapper;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.FileUtils;
import ru.taltavia.faktura.jur.utils.PermissionUtilsHost;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.utils.CoreApp;

public class GoogleMapFragment extends BaseFragment implements AbstractMap.OnCameraIdleListener
		, AbstractMapView.OnMapReadyCallback, MapObjectAdapter.Listener
		, PermissionUtilsHost, AbstractSession.AvailableHost, ClusteringStrategy.OnMapObjectClickListener {

	/**
	 * Static, so it holds no fragment reference; it only rebroadcasts each fix locally, and the
	 * same object is passed to removeLocationUpdates in onPause.
	 */
	public static final LocationCallbackWrapper locationCallback = new LocationCallbackWrapper() {
		@Override
		public void onLocationResult(LocationResultWrapper wrapper) {
			Intent intent = new Intent(MapReceiver.ACTION_LOCATION_UPDATE);
			intent.setClass(FakturaApp.getContext(), GoogleMapFragment.class);
			// The result travels as an extra keyed by the action string, which MapReceiver reads
			// back with the same key.
			intent.putExtra(MapReceiver.ACTION_LOCATION_UPDATE, wrapper);
			LocalBroadcastManager.getInstance(FakturaApp.getContext()).sendBroadcast(intent);
		}
	};
	public TabLayout tabLayout;
	public RecyclerView recyclerView;
	public View emptyView;
	public View progressView;
	public Toolbar toolbar;
	public ViewAnimator viewAnimator;
	public MapReceiver receiver;
	public AbstractMapView mapView;
	public AbstractMap map;
	public Filter filter;
	public String searchQuery;
	public LocationClientWrapper locationClient;
	public SettingsClientWrapper settingsClient;
	public boolean hasLocationPermission;
	public boolean isGmsEnabled;
	public boolean isLocationSettingsFailed;
	public MapAdapterEventsListener mapAdapterEventsListener;
	public Location userLocation;
	public Thread pointsThread;
	public ArrayList<InputPoint> points;

	public static GoogleMapFragment newInstance() {
		GoogleMapFragment fragment = new GoogleMapFragment();
		fragment.setPageNameExtra("office-page", null);
		return fragment;
	}

	@Override
	public void action() {
		startLocationUpdates();
	}

	/**
	 * Zooms in but never out: with the camera at zoom 12 and minZoom 16 the target zoom is 16,
	 * while at zoom 18 it stays 18. Does nothing before the map is ready.
	 */
	public final void animateCamera(double lat, double lng, float minZoom) {
		if (map != null) {
			float zoom = map.getCameraPosition().zoom();
			map.animateCamera(lat, lng, Math.max(minZoom, zoom));
		}
	}

	/**
	 * One Location object is reused for every point; distanceTo gives metres. The list is then
	 * re-sorted by InputPoint's natural ordering, so list order can change on every fix. A null or
	 * empty list is left untouched.
	 */
	public final void calculateDistance(Location location) {
		if (points != null && points.size() != 0) {
			Location locDb = new Location("db");
			for (InputPoint point : points) {
				locDb.setLatitude(point.getPosition().latitude);
				locDb.setLongitude(point.getPosition().longitude);
				point.distance = locDb.distanceTo(location);
			}
			Collections.sort(points);
		}
	}

	/**
	 * -1 marks a point whose distance is unknown, used when there is no user location.
	 */
	public final void clearDistance() {
		if (points != null && points.size() != 0) {
			for (InputPoint point : points) {
				point.distance = -1;
			}
		}
	}

	/**
	 * Needs both a ready map and the permission. Permission is checked again at click time because
	 * onRequestPermissionsResult can change it. A click restarts location updates through action()
	 * and returns false; without permission it returns true.
	 */
	public final void enableMapLocationButton() {
		if (map != null && hasLocationPermission) {
			map.setMyLocationEnabled(true);
			map.setOnMyLocationButtonClickListener(() -> {
				if (hasLocationPermission) {
					action();
					return false;
				} else {
					return true;
				}
			});
		}
	}

	/**
	 * The progress view is shown every time, but a loading thread starts only once the location
	 * database has a stored update date; otherwise nothing starts here, and a later ON_DB_UPDATED
	 * broadcast calls this method again.
	 */
	public final void loadPoints() {
		progressView.setVisibility(View.VISIBLE);
		if (FakturaApp.getPrefs().contains("LAST_UPDATE_DATE_OF_LOCATION_DB")) {
			pointsThread = new Thread(new GoogleMapFragmentUpdatePointsRunnable(this));
			pointsThread.start();
		}
	}

	@Override
	public void onCameraIdle() {
		// The strategy is fetched from the map on each call rather than kept in a field.
		map.getClusteringStrategy(mapView, this).onCameraIdle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each listener is registered on the parent manager with this fragment as lifecycle owner,
		// so results are delivered only while it is active.
		getParentFragmentManager().setFragmentResultListener("filter_applied",
				this, (requestKey, result) -> {
					Filter filter = result.getParcelable(MapFilterFragment.FILTER_VALUE);
					setFilter(filter);
				});
		// One listener object serves the three keys that follow and calls back into this fragment
		// for clicks, map display and routes.
		mapAdapterEventsListener = new MapAdapterEventsListener(getParentFragmentManager(), this, this);
		getParentFragmentManager().setFragmentResultListener("mapObjectClick",
				this, mapAdapterEventsListener);
		getParentFragmentManager().setFragmentResultListener("showMapObject",
				this, mapAdapterEventsListener);
		getParentFragmentManager().setFragmentResultListener("routePositionClick",
				this, mapAdapterEventsListener);
		getParentFragmentManager().setFragmentResultListener("search_query",
				this, (requestKey, result) -> {
					// The query is always stored, but points are reloaded only when
					// onlyOfficesInSearch returns false for the current filter's types.
					searchQuery = result.getString(MapSearchFragment.SEARCH_QUERY_VALUE);
					if (LocationDbHelper.onlyOfficesInSearch(filter.types)) return;
					loadPoints();
				});
		getParentFragmentManager().setFragmentResultListener("map_item_click",
				this, (requestKey, result) -> {
					InputPoint point = result.getParcelable(MapPointPopupFragment.MAP_ITEM);
					// A point that is not in the current list offers to force a location database
					// update; its ON_DB_UPDATED broadcast reloads the points.
					if (points == null || !points.contains(point))
						new MaterialAlertDialogBuilder(getContext())
								.setCancelable(true)
								.setMessage(getString(R.string.no_point_requested,
										LocationDbHelper.DAYS_TO_STORE))
								.setPositiveButton(R.string.update_location_data, (di, i) -> {
									TaskManager.checkLocationUpdate(getContext(), true, false);
								})
								.setNegativeButton(R.string.cancel, (di, i) -> {
								})
								.show();
				});
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout holds both a Google and a Huawei map view; only the one chosen below is made
		// visible and driven.
		View view = inflater.inflate(R.layout.fragment_google_map, container, false);
		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
		viewAnimator = view.findViewById(R.id.view_animator);
		tabLayout = view.findViewById(R.id.tab_layout);
		// Tab order matters: position 0 is the map and 1 the list, matching the ViewAnimator
		// children and the checks in onMapObjectClick and showMapObject.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_map));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_list));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewAnimator.setDisplayedChild(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
		AppUtils.applyTopInset(toolbar);
		AppUtils.applyBottomInset(recyclerView);
		emptyView = view.findViewById(R.id.empty);
		progressView = view.findViewById(R.id.progress);

		// This flag decides both the map view and, further down, the location services and request
		// types, so they always come from the same provider.
		isGmsEnabled = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
		// Map state is kept in its own nested bundle, written by onSaveInstanceState under the
		// same key.
		Bundle savedState = savedInstanceState != null ? savedInstanceState.getBundle("map_state_key") : null;
		mapView = view.findViewById(isGmsEnabled ? R.id.google_map : R.id.huawei_map);
		mapView.setVisibility(View.VISIBLE);
		mapView.onCreate(savedState);
		mapView.getMapAsync(this);
		// Keeps listening until the map exists and the view has a height, then removes itself so
		// clustering is initialised at most once from here; onMapReady also calls init.
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (map == null || mapView == null ||
						mapView.getViewTreeObserver() == null || mapView.getHeight() <= 0)
					return;
				mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				map.getClusteringStrategy(mapView, GoogleMapFragment.this).init();
			}
		});

		// Default filter: the bank's name and BIC when BanksHelper returns one, otherwise a null
		// name and an empty BIC, plus every PointType.BASE type.
		MapBankInfo bankInfo = BanksHelper.getBankForMap();
		Filter bankFilter = new Filter();
		bankFilter.pageName = bankInfo == null ? null : bankInfo.name;
		bankFilter.bic = bankInfo == null ? "" : bankInfo.bic;
		bankFilter.types = new ArrayList<>();
		for (PointType type : PointType.BASE) bankFilter.types.add(type.type);

		Filter savedFilter = savedInstanceState != null ?
				savedInstanceState.getParcelable("filter_key") : null;
		// a restored filter goes through setFilter like the default one, so points are loaded
		filter = null;
		setFilter(savedFilter != null ? savedFilter : bankFilter);
		// Without an attached MainActivity, no location clients are created, so
		// startLocationUpdates and onPause skip all location work.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
			int gmsResult = googleAvailability.isGooglePlayServicesAvailable(mainActivity,
					GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
			// A dialog appears only when neither Google nor Huawei services are available; the
			// Google resolution is offered first, and the Huawei one only when Google's error
			// cannot be resolved by the user. Both use request code 42.
			if (gmsResult != ConnectionResult.SUCCESS) {
				HuaweiApiAvailability hmsAvailability = HuaweiApiAvailability.getInstance();
				int hmsResult = hmsAvailability.isHuaweiMobileNoticeAvailable(mainActivity);
				if (hmsResult != ConnectionResult.SUCCESS) {
					if (googleAvailability.isUserResolvableError(gmsResult)) {
						googleAvailability.showErrorDialogFragment(mainActivity, gmsResult,
								42, null);
					} else {
						if (hmsAvailability.isUserResolvableError(hmsResult))
							hmsAvailability.showErrorDialogFragment(mainActivity, hmsResult,
									42);
					}
				}
			}
			LocationServicesWrapper locationWrapper = isGmsEnabled ?
					new GoogleLocationServices() : new HuaweiLocationServices();
			locationClient = locationWrapper.getFusedLocationProviderClient(mainActivity);
			settingsClient = locationWrapper.getSettingsClient(mainActivity);
		}
		String permission = Manifest.permission.ACCESS_FINE_LOCATION;
		// This flag gates the my-location button, starting updates and removing them in onPause.
		hasLocationPermission = FileUtils.softCheckPermission(this, permission);
		// Created here so it exists before onResume registers it.
		receiver = new MapReceiver();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lifecycle calls are passed on to the map view; onStart, onResume and onPause call it
		// without a null check and rely on onCreateView having run.
		if (mapView != null) mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) mapView.onLowMemory();
	}

	@Override
	public void onMapObjectClick(InputPoint point) {
		// Tab 0 is the map. A click there zooms to at least 16 before the popup opens; the popup
		// gets a one-item list and a flag saying the click came from the list.
		boolean fromMap = tabLayout.getSelectedTabPosition() == 0;
		if (fromMap)
			animateCamera(point.latitude, point.longitude, 16);
		ArrayList<InputPoint> points = new ArrayList<>(1);
		points.add(point);
		popupClick(MapPointPopupFragment.newInstance(points, !fromMap));
	}

	@Override
	public void onMapReady(AbstractMap googleMap) {
		map = googleMap;
		map.setOnCameraIdleListener(this);
		map.setMapToolbarEnabled(false);
		enableMapLocationButton();
		// Posting defers starting location updates until the current message finishes.
		mapView.post(this::action);
		map.getClusteringStrategy(mapView, this).init();
		// Pushes whatever points are loaded so far, which may still be null if the loading thread
		// has not finished.
		updatePoints();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.filter_btn:
				Fragment filterFragment = new MapFilterFragment();
				Bundle filterArgs = new Bundle();
				// The filter fragment starts from the current filter; its choice comes back
				// through the filter_applied listener.
				filterArgs.putParcelable("filter_value", filter);
				filterFragment.setArguments(filterArgs);
				innerClick(filterFragment);
				return true;
			case R.id.search_btn:
				Fragment searchFragment = new MapSearchFragment();
				Bundle searchArgs = new Bundle();
				searchArgs.putString("my_search_substring_key", searchQuery);
				searchFragment.setArguments(searchArgs);
				// The search fragment gets the previous query; request code 42 is the same number
				// used for the availability dialogs.
				searchFragment.setTargetFragment(this, 42);
				innerClick(searchFragment);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// While paused, no broadcasts are handled and location updates stop; onResume reverses
		// both.
		LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
		if (locationClient != null && hasLocationPermission)
			locationClient.removeLocationUpdates(locationCallback);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Denial shows a toast; a grant turns on the map's location button, whose click starts
		// updates.
		hasLocationPermission = FileUtils.onRequestPermissionsResult(this, requestCode, grantResults);
		if (!hasLocationPermission) showLocationFailed();
		else enableMapLocationButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, receiver.filter);
		startLocationUpdates();
	}

	@Override
	public void onRoutePositionClick(double lat, double lng) {
		// Returns null when the fragment is not attached, in which case no route dialog is shown.
		FragmentManager manager = getFragmentManager();
		if (manager == null) return;
		RouteFragment routeDialog = new RouteFragment();
		Bundle args = new Bundle();
		args.putDouble("lat_key", lat);
		args.putDouble("lon_key", lng);
		routeDialog.setArguments(args);
		routeDialog.show(manager, "up");
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reuses a map-state bundle already in outState or adds a new one, then stores the current
		// filter for onCreateView to restore.
		Bundle mapState = outState.getBundle("map_state_key");
		if (mapState == null) {
			mapState = new Bundle();
			outState.putBundle("map_state_key", mapState);
		}
		mapView.onSaveInstanceState(mapState);
		outState.putParcelable("filter_key", filter);
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mapView != null) mapView.onStop();
	}

	/**
	 * Points reload only when the filter differs by equals or none is set yet, so reapplying the
	 * same filter does not reload. The subtitle is updated every time, and a null filter clears
	 * it.
	 */
	public void setFilter(Filter data) {
		if (filter == null || !filter.equals(data)) {
			filter = data;
			loadPoints();
		}
		toolbar.setSubtitle(data != null ? data.pageName : null);
	}

	public final void showLocationFailed() {
		Toast.makeText(getContext(), R.string.my_location_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showMapObject(InputPoint point) {
		// Switches to the map tab first; the camera move is posted so it runs after the tab
		// switch.
		TabLayout.Tab tab = tabLayout.getTabAt(0);
		if (tab != null) tab.select();
		mapView.post(() -> animateCamera(point.latitude, point.longitude, 16));
	}

	@SuppressWarnings("MissingPermission")
	public final void startLocationUpdates() {
		if (locationClient != null && hasLocationPermission) {
			LocationRequestWrapper locationRequest = isGmsEnabled ?
					new GoogleLocationRequest() : new HuaweiLocationRequest();
			// Updates every 30 s, no faster than every 10 s, at balanced power accuracy.
			locationRequest.setInterval(30000L);
			locationRequest.setFastestInterval(10000L);
			locationRequest.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY);
			LocationSettingsRequestWrapper settingsRequest = isGmsEnabled ?
					new GoogleLocationSettingsRequest(locationRequest) : new HuaweiLocationSettingsRequest(locationRequest);
			// Updates are requested only after the settings check succeeds. A failed check sets
			// isLocationSettingsFailed and offers the settings' resolution.
			settingsClient.checkLocationSettings(
					settingsRequest,
					new GoogleMapFragmentLocationRequestHelper(this, locationRequest),
					new GoogleMapFragmentLocationSettingsFailureListener(this));
			// The flag is read as soon as the check has been started, so it holds whatever value
			// it has at that moment, including one set by an earlier check.
			if (isLocationSettingsFailed) showLocationFailed();
		}
	}

	public final void updatePoints() {
		if (map != null) {
			ClusteringStrategy strategy = map.getClusteringStrategy(mapView, this);
			// The clustering strategy receives the current list, which may be null.
			strategy.updatePoints(points);
		}
		// Distances are filled in when a user location is known and reset to -1 otherwise.
		if (userLocation != null) calculateDistance(userLocation);
		else clearDistance();
	}

	@Override
	public boolean availableWithoutSession() {
		// Lets the map open without a session.
		return true;
	}

	@Override
	public int getDeniedText() {
		// Text shown when the location permission is denied.
		return R.string.perm_location;
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public String getPermission() {
		// Must match the permission checked in onCreateView.
		return Manifest.permission.ACCESS_FINE_LOCATION;
	}

	/**
	 * Inner class, so it reads and changes the fragment's fields directly.
	 */
	public class MapReceiver extends BroadcastReceiver {

		static private final String ACTION_LOCATION_UPDATE = "LOCATION_UPDATE";

		public IntentFilter filter;

		public MapReceiver() {
			// Matches both the location relay action and ON_DB_UPDATED, which triggers a reload.
			filter = new IntentFilter();
			filter.addAction(ACTION_LOCATION_UPDATE);
			filter.addAction("ON_DB_UPDATED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isAdded drops broadcasts that arrive after the fragment is detached.
			if (ACTION_LOCATION_UPDATE.equals(action) && isAdded()) {
				LocationResultWrapper wrapper = intent.getParcelableExtra(ACTION_LOCATION_UPDATE);
				if (wrapper == null) return;
				// Only the first fix after userLocation was null moves the camera to the user.
				boolean updateBounds = userLocation == null;
				userLocation = wrapper.getLastLocation();
				if (userLocation != null) calculateDistance(userLocation);
				else clearDistance();
				// Distances and order may have changed, so the whole list is redrawn.
				if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
				// The camera move runs on the map view's queue after the list update.
				if (updateBounds) mapView.post(new GoogleMapFragmentMoveToUserLocationRunnable(GoogleMapFragment.this));
			} else if ("ON_DB_UPDATED".equals(action) && isAdded()) {
				loadPoints();
			}
		}
	}
}
