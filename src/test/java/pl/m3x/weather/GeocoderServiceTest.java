/*
 * Checks how GeocoderService turns geocoder answers into results sent to a ResultReceiver. A
 * Robolectric shadow replaces Geocoder, so each test sets the address list, or a failure, in
 * static fields. lookUp runs the service synchronously on an intent that carries a receiver and a
 * name, and the receiver stores the code and bundle for the assertions. reset clears only the
 * failure flag before each test, so every test sets answer itself before looking anything up.
 */
package pl.m3x.weather;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The rules of GeocoderService's answers, with a geocoder that answers what each test sets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderServiceTest.ShadowAnsweringGeocoder.class)
public class GeocoderServiceTest {

    @Implements(Geocoder.class)
    public static class ShadowAnsweringGeocoder {
        static List<Address> answer;
        static boolean failing;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            if (failing) {
                throw new IOException("no network");
            }
            return answer;
        }
    }

    /**
     * Stays -1 until the receiver is called; it is not reset between two lookUp calls within one
     * test.
     */
    private int resultCode = -1;
    private Bundle resultData;

    @Before
    public void reset() {
        ShadowAnsweringGeocoder.failing = false;
    }

    private void lookUp(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeocoderService.class);
        // With a null handler, ResultReceiver delivers on the sending thread, so both fields are
        // set before handleIntent returns.
        intent.putExtra(GeocoderService.RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                resultCode = code;
                resultData = data;
            }
        });
        intent.putExtra(GeocoderService.EXTRA_LOCATION_NAME, name);
        // create followed by handleIntent runs the service's work on this thread, so no looper
        // idling is needed.
        Robolectric.buildIntentService(GeocoderService.class, intent).create().handleIntent();
    }

    /**
     * Longitude is always 20; only locality, country and latitude differ between test addresses.
     */
    private static Address address(String locality, String country, double latitude) {
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setCountryName(country);
        address.setLatitude(latitude);
        address.setLongitude(20);
        return address;
    }

    @Test
    public void namesDropDuplicatesAndAddressesWithoutLocality() {
        // Four addresses: the second has no locality, and the third repeats Warsaw (Poland) at
        // 52.3. The expected list keeps the first Warsaw at 52.2, and names Paris without a suffix
        // because its country is null.
        ShadowAnsweringGeocoder.answer = Arrays.asList(address("Warsaw", "Poland", 52.2), address(null, "Poland", 50),
                address("Warsaw", "Poland", 52.3), address("Paris", null, 48.8));
        lookUp("wa");

        assertEquals(GeocoderService.RESULT_SUCCESS, resultCode);
        ArrayList<GeocoderService.GeocoderObject> list = resultData.getParcelableArrayList(GeocoderService.RESULT_DATA_LOCATION_LIST);
        assertEquals(2, list.size());
        assertEquals("Warsaw (Poland)", list.get(0).getName());
        assertEquals(52.2, list.get(0).getLocation().getLatitude(), 0);
        assertEquals("Paris", list.get(1).getName());
    }

    @Test
    public void nothingFoundAndLookupFailureAreErrors() {
        ShadowAnsweringGeocoder.answer = Collections.emptyList();
        lookUp("Atlantis");
        assertEquals(GeocoderService.RESULT_ERROR, resultCode);
        assertEquals("No address found!", resultData.getString(GeocoderService.RESULT_DATA_STRING));

        // Makes the shadow throw IOException, which must come back as an error with the
        // Service_not_available! text.
        ShadowAnsweringGeocoder.failing = true;
        lookUp("Warsaw");
        assertEquals(GeocoderService.RESULT_ERROR, resultCode);
        assertEquals("Service_not_available!", resultData.getString(GeocoderService.RESULT_DATA_STRING));
    }
}
