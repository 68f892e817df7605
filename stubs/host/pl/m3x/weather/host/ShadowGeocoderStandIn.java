// Stand-in for the geocoding service behind android.location.Geocoder, which a device reaches over
// the network and Robolectric does not answer: a Robolectric shadow that answers from the small
// table of places below. A name finds the places whose locality starts with it, ignoring case;
// coordinates find the places nearest first. At most maxResults either way.
package pl.m3x.weather.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the platform Geocoder, whose backend resolves any address, this knows only the fourteen
 * places in PLACES. Each Address gets just its locality, country and coordinates, and the geocoder
 * reports itself present in every case.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderStandIn {
    // locality, country, latitude, longitude
    private static final Object[][] PLACES = {
            {"Warsaw", "Poland", 52.2297, 21.0122},
            {"Wrocław", "Poland", 51.1079, 17.0385},
            {"Kraków", "Poland", 50.0647, 19.9450},
            {"Gdańsk", "Poland", 54.3520, 18.6466},
            {"Berlin", "Germany", 52.5200, 13.4050},
            {"London", "United Kingdom", 51.5072, -0.1276},
            {"Paris", "France", 48.8566, 2.3522},
            {"Paris", "United States", 33.6609, -95.5555},
            {"Springfield", "United States", 39.7817, -89.6501},
            {"Springfield", "United States", 37.2090, -93.2923},
            {"New York", "United States", 40.7128, -74.0060},
            {"Oslo", "Norway", 59.9139, 10.7522},
            {"Sydney", "Australia", -33.8688, 151.2093},
            {"Tokyo", "Japan", 35.6762, 139.6503},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        for (Object[] place : PLACES) {
            String locality = (String) place[0];
            if (addresses.size() < maxResults && locality.toLowerCase(Locale.ROOT).startsWith(locationName.toLowerCase(Locale.ROOT))) {
                addresses.add(address(place));
            }
        }
        return addresses;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        for (Object[] place : PLACES) {
            addresses.add(address(place));
        }
        addresses.sort(Comparator.comparingDouble(address -> distance(latitude, longitude, address)));
        // Any coordinates, even far out at sea, still get the nearest places up to maxResults,
        // whereas a real geocoding service may find none.
        return addresses.subList(0, Math.min(maxResults, addresses.size()));
    }

    /** Great-circle distance in radians. */
    private static double distance(double latitude, double longitude, Address address) {
        double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(address.getLatitude());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(address.getLongitude() - longitude) / 2), 2);
        return 2 * Math.asin(Math.sqrt(h));
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.getDefault());
        address.setLocality((String) place[0]);
        address.setCountryName((String) place[1]);
        address.setLatitude((Double) place[2]);
        address.setLongitude((Double) place[3]);
        return address;
    }
}
