/*
 * Exercises SetupActivity with a Geocoder shadow whose places are fixed. The app only starts
 * GeocoderService, so runStartedLookup takes the started intent, runs the service synchronously,
 * then idles the main looper so the activity handles the result. lookedUp chains typing, the 640
 * ms delay and that step. Tests read results from the autocomplete adapter, the shown texts and
 * the saved preferences.
 */
package pl.m3x.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import pl.m3x.weather.host.ShadowGeocoderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.m3x.weather.Screens.findText;
import static pl.m3x.weather.Screens.idleUntil;

/** Place lookup, locate me, units and submit, with places from the geocoding stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeocoderStandIn.class)
public class SetupActivityTest {

    /**
     * Built fresh on the application context each call, so every read sees what the activity has
     * saved by then.
     */
    private static Preferences preferences() {
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the GeocoderService that the app started, as Android would, and delivers its answer. */
    private static void runStartedLookup() {
        // getNextStartedService removes the intent it returns, so each call handles one lookup. If
        // no service was started it returns null, and building the service then fails.
        Intent lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GeocoderService.class, lookup).create().handleIntent();
        // Runs whatever the result queued on the main looper, such as the adapter update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAdapter dropdown(SetupActivity activity) {
        return ((CustomAutoCompleteTextView) activity.findViewById(R.id.setupAutoCompleteTextView)).getAdapter();
    }

    private static SetupActivity lookedUp(String name) {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.setupAutoCompleteTextView)).setText(name);
        // 640 ms is the typing delay pinned down by the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(640));
        runStartedLookup();
        return activity;
    }

    private static void submit(SetupActivity activity, String name) {
        ((TextView) activity.findViewById(R.id.setupAutoCompleteTextView)).setText(name);
        activity.findViewById(R.id.dialog_location_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingANameLooksItUpAfter640msAndFillsTheDropdown() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.setupAutoCompleteTextView)).setText("spring");
        // At 639 ms no lookup has started yet, and one more millisecond starts it, so the delay is
        // exactly 640 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(639));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        runStartedLookup();

        // The stand-in knows two Springfields in the United States: one name is listed.
        assertEquals(1, dropdown(activity).getCount());
        assertEquals("Springfield (United States)", dropdown(activity).getItem(0));
    }

    @Test
    public void aNameThatIsNotFoundShowsNotFound() {
        SetupActivity activity = lookedUp("Atlantis");

        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.location_not_found_internet_enabled)));
        // After a failed lookup the progress bar is gone, not just invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.setupAutoCompleteProgressBar).getVisibility());
    }

    @Test
    public void locateMeAsksPermissionThenLooksUpTheLastKnownLocation() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.4);
        fix.setLongitude(16.9);
        fix.setTime(System.currentTimeMillis());
        // The last known fix is set before the build, so setup can use it once the permission is
        // granted.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();

        // With nothing saved, setup asks for the location permission at once.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not call back after a permission request, so the grant is applied and
        // then reported by hand with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The fix at 52.4, 16.9 is looked up; the shadow lists Wrocław first and Berlin second.
        runStartedLookup();

        assertEquals("Wrocław (Poland)", dropdown(activity).getItem(0));
        assertEquals("Berlin (Germany)", dropdown(activity).getItem(1));
    }

    @Test
    public void locateMeWithoutAFixOffersTryAgainAndLooksUpTheNextFix() {
        // Granting the permission before the build skips the request, so setup goes straight to
        // locating and finds no last fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.location_not_found_gps_enable)));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Try again"));
        // No lookup is started while there is no fix.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.4);
        fix.setLongitude(16.9);
        // A fix arriving through the location manager starts the lookup without pressing Try
        // again.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedLookup();
        assertEquals("Wrocław (Poland)", dropdown(activity).getItem(0));
    }

    @Test
    public void theUnitsSpinnerStartsAtTheSavedUnitsAndSavesTheServiceValue() {
        preferences().editor.putString("units", "us").apply();
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.setupTemperatureSpinner);
        shadowOf(Looper.getMainLooper()).idle();

        // us sits at position 2 and Canada at 3, so these checks depend on the spinner's order.
        assertEquals(2, spinner.getSelectedItemPosition());
        // Opening setup leaves the saved value unchanged.
        assertEquals("us", preferences().prefs.getString("units", null));
        assertEquals("Canada (°C, km/h)", spinner.getAdapter().getItem(3).toString());
        // Selecting Canada's row saves its service value ca, not its label.
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ca", preferences().prefs.getString("units", null));
    }

    @Test
    public void submittingAListedNameSavesThePlaceAndOpensMain() {
        // Looking up war puts Warsaw (Poland) in the list. The saved coordinates, 52.2297 and
        // 21.0122, come from the shadow's address and are stored as strings.
        SetupActivity activity = lookedUp("war");
        submit(activity, "Warsaw (Poland)");

        assertEquals("Warsaw (Poland)", preferences().prefs.getString(Preferences.LOCATION_NAME, null));
        assertEquals("52.2297", preferences().prefs.getString(Preferences.LOCATION_LATITUDE, null));
        assertEquals("21.0122", preferences().prefs.getString(Preferences.LOCATION_LONGITUDE, null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitRefusesAnEmptyOrUnlistedName() {
        SetupActivity activity = lookedUp("war");
        View decor = activity.getWindow().getDecorView();

        // An empty field and a name that matches no listed entry, such as Warsaw without its
        // country, give different messages.
        submit(activity, "");
        assertNotNull(findText(decor, activity.getString(R.string.enter_location_name)));
        submit(activity, "Warsaw");
        assertNotNull(findText(decor, activity.getString(R.string.select_location_name)));

        // Nothing looked up and nothing saved: the name can't be chosen either.
        SetupActivity fresh = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // With no lookup and nothing saved, even a full name of the listed form is refused and the
        // screen stays open.
        submit(fresh, "Warsaw (Poland)");
        assertNotNull(findText(fresh.getWindow().getDecorView(), activity.getString(R.string.select_location_name)));
        assertFalse(fresh.isFinishing());
    }

    @Test
    public void submitWithASavedPlaceAndNoLookupReopensMain() {
        // Only the name is saved. Setup shows it, and submitting it without any lookup reopens
        // main.
        preferences().editor.putString(Preferences.LOCATION_NAME, "Oslo (Norway)").apply();
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();

        activity.findViewById(R.id.dialog_location_submit).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
