/*
 * Drives the branch and ATM map end to end on the Huawei map path. The app downloads the
 * bank-objects database at launch, and GoogleMapFragment then loads its points from it on a
 * background thread. The tests cover the map, the list tab, a point's popup, filters, search,
 * location handling, clustering and the database version check. Helpers open the map, wait for
 * pointsThread, switch tabs and press toolbar items, idling the host after each step so that
 * posted UI work runs. FusedLocationProviderClient's location is static shared state and is reset
 * to none before every test.
 */
package ru.taltavia.faktura.jur.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.huawei.hms.location.FusedLocationProviderClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.map.wrapper.HuaweiMapWrapper;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import stub.host.Host;

/** The map of branches and ATMs, on the map's Huawei path with the HMS stand-ins. */
public class MapTest extends AppTest {

    /**
     * Addresses of two points, used to find their rows in the list and to check their order.
     */
    private static final String SADOVAYA = "г. Москва, ул. Садовая, д. 20";
    private static final String TVERSKAYA = "г. Москва, Тверская ул., д. 9";

    @Before
    public void noLocation() {
        // Cleared before each test because setLocation is static: a location set by one test would
        // otherwise stay for the next.
        FusedLocationProviderClient.setLocation(null);
    }

    /** Opens the map from the login screen's bottom panel, before login. */
    private GoogleMapFragment openMap() {
        launch();
        // the bank objects download started with the app
        for (int i = 0; i < 100 && !FakturaApp.getPrefs().contains("LAST_UPDATE_DATE_OF_LOCATION_DB"); i++) Host.idleFor(100);
        click(R.string.map);
        click(R.string.map);
        return loaded(top(GoogleMapFragment.class));
    }

    /** Waits for the points the map loads from its database on a thread of its own. */
    private static GoogleMapFragment loaded(GoogleMapFragment map) {
        // Loops until points are set and no loader thread is pending. Each round joins the current
        // thread for up to 5 s, then idles so that the result posted to the main looper is
        // applied. After 100 rounds it returns anyway, and the caller's assertions report the
        // failure.
        for (int i = 0; i < 100 && (map.points == null || map.pointsThread != null); i++) {
            // The field is read once into a local because the loader can clear it between the
            // check and the join.
            Thread thread = map.pointsThread;
            try {
                if (thread != null) thread.join(5000);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            Host.idleFor(100);
        }
        return map;
    }

    private String list() {
        ((TabLayout) view(R.id.tab_layout)).getTabAt(1).select();
        Host.idleFor(300);
        return screenText();
    }

    private void menu(int item) {
        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        // performIdentifierAction returns false when the toolbar menu has no such item, so a
        // missing action fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        Host.idleFor(700);
    }

    /** Flips the switch with this text on the topmost screen. */
    private void toggle(String text) {
        ArrayList<View> views = new ArrayList<>();
        top().getView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may carry the text; the message names the text when there are none or
        // several.
        assertEquals(text, 1, views.size());
        views.get(0).performClick();
        Host.idleFor(300);
    }

    private static com.huawei.hms.maps.model.CameraPosition camera(GoogleMapFragment map) {
        // Reads the camera of the Huawei map inside the wrapper, so the cast fails if the fragment
        // uses any other wrapper.
        return ((HuaweiMapWrapper) map.map).map.getCameraPosition();
    }

    private static List<String> ids(List<InputPoint> points) {
        List<String> ids = new ArrayList<>();
        for (InputPoint p : points) ids.add(p.id);
        return ids;
    }

    @Test
    public void mapShowsTheBankObjectsDownloadedFromTheBank() {
        GoogleMapFragment map = openMap();
        // The four points come from the downloaded database in this id order.
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), ids(map.points));
        // a turn of the device loads the points again under the kept filter
        recreate();
        // The recreated activity holds a new fragment, so that fragment is fetched and waited for
        // again.
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), ids(loaded(top(GoogleMapFragment.class)).points));
        String text = list();
        assertTrue(text, text.contains(SADOVAYA) && text.contains(TVERSKAYA));
        // the other bank's ATM is not in the default filter (the map's bank only)
        assertFalse(text, text.contains("Новый Арбат"));
        // a marker for each point: "show on map" centres the point, and a tap there opens its popup
        clickText(SADOVAYA);
        // Show-on-map returns to the map centred on the chosen point at latitude 55.7702.
        click(R.id.show_btn);
        GoogleMapFragment shown = top(GoogleMapFragment.class);
        assertEquals(55.7702, camera(shown).target.latitude, 1e-6);
        // A tap at the view's centre hits the marker now under the camera target.
        tap(shown.mapView, shown.mapView.getWidth() / 2f, shown.mapView.getHeight() / 2f);
        assertTrue(screenText(), top() instanceof MapPointPopupFragment && screenText().contains("Офис «Садовый»"));
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same spot make a click rather than a drag; the idle
        // afterwards lets the popup open.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idleFor(700);
    }

    @Test
    public void shortcutAndOtherSectionOpenTheMap() {
        // Launching with the open_map shortcut link puts the map on top before any login.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("faktura://shortcut/open_map"))).setup();
        activity = controller.get();
        Host.idleFor(1000);
        top(GoogleMapFragment.class);
        // After logging in and cancelling the PIN screen, the map is opened again from the Other
        // section and loads the same four points.
        loggedIn();
        click(R.id.pin_code_cancel);
        click(R.id.menu_other);
        click(R.id.menu_map);
        assertEquals(4, loaded(top(GoogleMapFragment.class)).points.size());
    }

    @Test
    public void pointPopupShowsScheduleAndPhoneAndOffersARoute() {
        openMap();
        list();
        clickText(SADOVAYA);
        Host.idleFor(1500);
        String text = screenText();
        // The schedule lists each day's label followed by its times, one per line.
        assertTrue(text, text.contains("Офис «Садовый»") && text.contains("Открытие счетов, кредиты")
                && text.contains("+7 000 000-00-01") && text.contains("Пн\n10:00\n14:00\n15:00\n19:00\nВт\nX"));
        click(R.id.route_btn);
        click(R.id.google_maps);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The Google Maps choice starts an activity whose data is a directions URL with the
        // point's coordinates as daddr.
        assertEquals("https://maps.google.com/maps?daddr=55.7702,37.5965", intent.getDataString());
    }

    @Test
    public void filterByPointTypeAndAtmCurrency() {
        openMap();
        menu(R.id.filter_btn);
        // a single-bank build whose bank has points on the map offers no other bank
        assertEquals(View.GONE, view(R.id.bank).getVisibility());
        // Toggling the branches switch leaves only points 1003 and 1004.
        toggle("Отделения");
        menu(R.id.apply_btn);
        GoogleMapFragment map = loaded(top(GoogleMapFragment.class));
        assertEquals(Arrays.asList("1003", "1004"), ids(map.points));
        menu(R.id.filter_btn);
        // Toggling EUR as well narrows the points to 1003, matching the ATM-currency case in
        // filterCombinations.
        toggle("EUR");
        menu(R.id.apply_btn);
        map = loaded(top(GoogleMapFragment.class));
        assertEquals(Arrays.asList("1003"), ids(map.points));
        assertEquals("Банк-образец", map.toolbar.getSubtitle());
    }

    @Test
    public void searchFindsPointsByTheirWords() {
        openMap();
        menu(R.id.search_btn);
        MapSearchFragment search = top(MapSearchFragment.class);
        // A lower-case query matches the capitalised word in the address, so the search ignores
        // case.
        search.searchView.setQuery("тверская", false);
        Host.idleFor(300);
        String text = screenText();
        assertTrue(text, text.contains(TVERSKAYA));
        assertFalse(text, text.contains(SADOVAYA));
    }

    @Test
    public void myLocationCentresTheMapAndSortsPointsByDistance() {
        // Sets a location nearer point 1004 than 1001; the map centres there at zoom 16 and sorts
        // 1004 first.
        Location here = new Location("test");
        here.setLatitude(55.7626);
        here.setLongitude(37.6071);
        FusedLocationProviderClient.setLocation(here);
        GoogleMapFragment map = openMap();
        Host.idleFor(500);
        assertEquals(55.7626, camera(map).target.latitude, 1e-6);
        assertEquals(16f, camera(map).zoom, 0);
        assertEquals("1004", map.points.get(0).id);
        String text = list();
        // In the list, the nearer address comes first and distances are shown in metres.
        assertTrue(text, text.indexOf(TVERSKAYA) < text.indexOf(SADOVAYA) && text.contains(" м"));
        // elsewhere on the map, the my-location button (top right) brings the camera back
        clickText(SADOVAYA);
        click(R.id.show_btn);
        assertEquals(55.7702, camera(map).target.latitude, 1e-6);
        // The my-location button sits in the top-right corner, so the tap lands 10 px in from both
        // edges.
        tap(map.mapView, map.mapView.getWidth() - 10, 10);
        assertEquals(55.7626, camera(map).target.latitude, 1e-6);
    }

    @Test
    public void refusedLocationPermissionOrSettingsShowTheFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // With the fine-location permission denied, openMap requests it, and the test answers that
        // request with a denial.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Host.idleFor(300);
        assertEquals("Не удалось определить местоположение", latestToast());
        // The denial is stored in preferences under the permission's name; reading it with a
        // default of true means only a stored false passes.
        assertFalse(FakturaApp.getPrefs().getBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true));

        // permission held, device location off: the settings' resolution opens
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but location turned off, the map starts the location
        // settings screen for a result.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        openMap();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void clusteringByZoom() {
        GoogleMapFragment map = openMap();
        // Built apart from the map and fed the map's points, so only the clustering rule is
        // checked.
        ZoomViewBasedAlgorithm<InputPoint> algorithm = new ZoomViewBasedAlgorithm<>(100000, 100000);
        algorithm.addItems(map.points);
        // at 10 all four points in the centre of Moscow are one cluster; at 15 the office and the
        // ATM of the same house (50 m apart) still are; from 18 on every point stands alone
        int[] expected = {1, 3, 4};
        float[] zooms = {10, 15, 18};
        for (int i = 0; i < zooms.length; i++) {
            // Each zoom moves the camera to the points' centre before clusters are requested at
            // that same zoom.
            algorithm.onCameraChange(new CameraPosition(new LatLng(55.76, 37.61), zooms[i], 0, 0));
            assertEquals("zoom " + zooms[i], expected[i], algorithm.getClusters(zooms[i]).size());
        }
    }

    @Test
    public void filterCombinations() {
        GoogleMapFragment map = openMap();
        Object[][] cases = {
                // types, ATM services, ATM currencies, expected points
                {new String[]{"A"}, "u", null, "1003"},
                {new String[]{"A"}, "h", "R", "1003,1004"},
                {new String[]{"A"}, null, "E", "1003"},
                {new String[]{"D", "A"}, "hu", null, "1001,1002,1003"},
                {new String[]{"D", "T"}, "hu", "E", "1001,1002"},
                {new String[]{"T"}, null, null, ""},
        };
        // Each case builds a fresh filter that keeps the map's bank, applies it and waits for the
        // reload. The message names the failing case, and the last case expects no points, which
        // joins to an empty string.
        for (Object[] c : cases) {
            Filter filter = new Filter();
            filter.bic = map.filter.bic;
            filter.types = new ArrayList<>(Arrays.asList((String[]) c[0]));
            filter.atmServices = (String) c[1];
            filter.atmCurrencies = (String) c[2];
            map.setFilter(filter);
            loaded(map);
            assertEquals(Arrays.toString((String[]) c[0]) + " " + c[1] + " " + c[2], c[3], String.join(",", ids(map.points)));
        }
    }

    @Test
    public void databaseVersionIsCheckedAtStart() {
        launch();
        // The first launch stores the download time and the maximum database version, 3.
        long updated = FakturaApp.getPrefs().getLong("LAST_UPDATE_DATE_OF_LOCATION_DB", 0);
        assertTrue(updated > 0);
        assertEquals(3, FakturaApp.getPrefs().getLong("MAX_DB_VERSION_OF_LOCATION_DB", 0));
        // a valid database loaded less than a day ago: no new download at the next start
        FakturaApp.getPrefs().edit().putLong("LAST_UPDATE_DATE_OF_LOCATION_DB", updated - 1000).commit();
        // Backdating the stored time by one second keeps its age under a day, so the next launch
        // must leave it as set.
        launch();
        assertEquals(updated - 1000, FakturaApp.getPrefs().getLong("LAST_UPDATE_DATE_OF_LOCATION_DB", 0));
        // a database of another version: the stored state is dropped and everything loads again
        SQLiteDatabase db = SQLiteDatabase.openDatabase(LocationDbHelper.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        // Writing another version into the database file makes the next launch drop its stored
        // state and download again, which stores a new time and version 3.
        db.setVersion(19);
        db.close();
        launch();
        // The new time is at least the first one, since the download ran again after it.
        assertTrue(FakturaApp.getPrefs().getLong("LAST_UPDATE_DATE_OF_LOCATION_DB", 0) >= updated);
        assertEquals(3, FakturaApp.getPrefs().getLong("MAX_DB_VERSION_OF_LOCATION_DB", 0));
    }
}
