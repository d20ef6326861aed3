/*
 * Tests the launcher's location behaviour: the permission flow, offering a detected city, near
 * search with a radius, ending updates when the launcher closes, and showing a location error.
 * Locations are fed through Robolectric's shadow location manager. The app's location service runs
 * only when Host.runStartedServices builds it for each start request the app sent, so the tests
 * pump it between simulated fixes. The settings' location is the point the service has delivered,
 * and moveTo waits for it.
 */
package com.obtevex.citygid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;

import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.ui.activity.SearchActivity;
import com.obtevex.citygid.ui.fragment.SearchFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.Callable;

import static com.obtevex.citygid.LauncherTest.list;
import static com.obtevex.citygid.LauncherTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location, city detection and near search, from the launcher, with a location the test sets. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * A single-element array, used both to grant the permission and as the permissions argument of
     * onRequestPermissionsResult.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    private static ShadowLocationManager device() {
        return shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The fix is stamped with the current time, so it counts as a fresh GPS reading.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * The permission is granted before the launch, so the launcher starts its location work
     * without asking. The services it requested are then run once.
     */
    private static SearchActivity launchWithLocation(String city) {
        Host.app().settings().setCity(city);
        shadowOf(Host.app()).grantPermissions(FINE);
        SearchActivity launcher = Host.launch(SearchActivity.class);
        Host.runStartedServices();
        return launcher;
    }

    /** The device reports a location until the app's location service has handed it on. */
    private static void moveTo(final double lat, final double lon) {
        // Each poll simulates the fix again and runs any newly requested service, because the
        // service only acts when built here. The wait ends when the settings hold exactly this
        // point, and it fails after 20 s.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                device().simulateLocation(at(lat, lon));
                Host.runStartedServices();
                return new LatLng(lat, lon).equals(Host.app().settings().getLocation());
            }
        });
    }

    @Test
    public void permissionIsAskedForNearSearchDeniedThenGranted() {
        Host.app().settings().setCity("Новосибирск");
        SearchActivity launcher = Host.launch(SearchActivity.class);
        // The near-search item turns near search on and asks for the fine-location permission. A
        // denial must mark location as forbidden in the settings.
        shadowOf(launcher).clickMenuItem(R.id.action_near_search);
        assertTrue(Host.app().settings().isNearSearch());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        launcher.onRequestPermissionsResult(App.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Host.app().settings().isLocationForbidden());

        // Denied once: the rationale comes first, and its button asks again.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Host.submitQuery(launcher, "кафе");
        AlertDialog rationale = (AlertDialog) Host.latestDialog();
        assertTrue(Host.texts(rationale.getWindow().getDecorView()).contains("Чтобы искать рядом, разрешите"));
        rationale.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();
        shadowOf(Host.app()).grantPermissions(FINE);
        launcher.onRequestPermissionsResult(App.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(Host.app().settings().isLocationForbidden());
        Host.runStartedServices();
        moveTo(55.0320, 82.9170);
    }

    @Test
    public void aLocationInAnotherCityOffersItAndOkSearchesThere() {
        SearchActivity launcher = launchWithLocation("Новосибирск");
        Host.submitQuery(launcher, "аптека");
        Host.await(launcher);
        // The point lies outside the chosen city, and the dialog must name the city the app found
        // there. Its positive button switches the city and searches again, and the first row then
        // shows a distance of 0 m.
        moveTo(54.9800, 73.3800);
        AlertDialog dialog = (AlertDialog) Host.latestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Похоже, вы в городе Омск"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(launcher);
        assertEquals("Омск", Host.app().settings().getCity());
        assertEquals("0 м\nАптека Омская, аптека\nМаркса, 10\n", row(list(launcher, "companies"), 0));

        // The same city again, or the project of the chosen settlement, raises nothing.
        moveTo(54.9850, 73.3720);
        assertFalse(dialog.isShowing());
        Host.app().settings().setCity("Бердск");
        moveTo(55.0300, 82.9120);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nearSearchSendsThePointAndTheRadiusAndShowsDistances() {
        SearchActivity launcher = launchWithLocation("Новосибирск");
        moveTo(55.0320, 82.9170);
        // Radius index 0 is 250 m, as the empty-result text shows.
        Host.app().settings().setNearSearch(true);
        Host.app().settings().setRadiusIndex(0);
        Host.submitQuery(launcher, "Улыбка");
        Host.await(launcher);
        assertTrue(Host.texts(launcher.findViewById(R.id.container)).contains("В радиусе 250 м ничего не найдено"));

        shadowOf(launcher).clickMenuItem(R.id.action_radius);
        AlertDialog radius = (AlertDialog) Host.latestDialog();
        // Picking the fourth radius item and confirming gives 2000 m. The idle lets the dialog's
        // click run before the wait for the new search.
        radius.getListView().performItemClick(null, 3, 3);
        radius.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Host.await(launcher);
        assertEquals(2000, Host.app().settings().getRadiusValue());
        assertEquals("384 м\nСтоматология Улыбка, стоматологическая клиника\nСоветская, 3\n", row(list(launcher, "companies"), 0));

        // Places: the point and the radius capped at 250 m.
        String places = "";
        for (SearchResult place : ((SearchFragment) launcher.getSupportFragmentManager().findFragmentByTag("places")).getSearchResults()) {
            places += place.getTitle() + "\n";
        }
        assertTrue(places, places.contains("БЦ Сибирь\n") && !places.contains("Ленина, 12"));
    }

    @Test
    public void closingTheLauncherEndsTheLocationUpdates() {
        // The fixes from launchWithLocation and moveTo have already drained the queue of start
        // requests, so a request after back could only come from the new fix.
        launchWithLocation("Новосибирск");
        moveTo(55.0320, 82.9170);
        Host.back();
        device().simulateLocation(at(54.9800, 73.3800));
        Host.idle();
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void aGoogleApiClientErrorReachesTheListeners() {
        Host.app().settings().setCity("Новосибирск");
        shadowOf(Host.app()).grantPermissions(FINE);
        // Location is off on the device before the launch, so the error text must appear in the
        // launcher; idleUntil fails if it is still missing after 20 s.
        device().setLocationEnabled(false);
        final SearchActivity launcher = Host.launch(SearchActivity.class);
        Host.runStartedServices();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(launcher.getWindow().getDecorView()).contains("Местоположение не определено");
            }
        });
    }
}
