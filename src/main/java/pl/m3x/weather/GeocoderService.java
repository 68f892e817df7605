/*
 * Resolves either a position or a place name into a short list of labelled places on the
 * IntentService worker thread, one Intent at a time, and sends the outcome back through the
 * ResultReceiver carried in the starting Intent. onHandleIntent takes the receiver and asks the
 * platform Geocoder for up to ten addresses. It turns those with a locality into GeocoderObject
 * entries labelled "locality (country)", drops duplicates, and replies with either an error string
 * under RESULT_ERROR or the list under RESULT_SUCCESS. GeocoderObject is Parcelable so the list
 * can travel inside a Bundle.
 */
package pl.m3x.weather;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderService extends IntentService {
    public static final String PACKAGE_NAME = "pl.m3x.weather";
    /**
     * Extra and result keys are plain strings matched by equality, so senders and receivers must
     * use these constants rather than retyped literals.
     */
    public static final String RECEIVER = PACKAGE_NAME + "MainActivity.AddressResultReceiver";

    public static final String EXTRA_LOCATION = PACKAGE_NAME + "GeocoderService.EXTRA_LOCATION";
    public static final String EXTRA_LOCATION_NAME = PACKAGE_NAME + "GeocoderService.EXTRA_LOCATION_NAME";

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 0;
    public static final String RESULT_DATA_STRING = PACKAGE_NAME + "GeocoderService.RESULT_DATA_STRING";
    public static final String RESULT_DATA_LOCATION = PACKAGE_NAME + "GeocoderService.RESULT_DATA_LOCATION";
    public static final String RESULT_DATA_LOCATION_LIST = PACKAGE_NAME + "GeocoderService.RESULT_DATA_LOCATION_LIST";

    /**
     * Set anew from each handled Intent and read by the deliver methods, so it must be assigned
     * before any of them runs.
     */
    private ResultReceiver mReceiver;

    public GeocoderService() {
        super("GeocoderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mReceiver = intent.getParcelableExtra(RECEIVER);
        // Devices without a geocoding backend get an error reply at once instead of a lookup.
        if (!Geocoder.isPresent()) {
            String errorMessage = "Geocoder not found!";
            deliverErrorToReceiver(errorMessage);
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        String errorMessage = null;

        try {
            if (intent.hasExtra(EXTRA_LOCATION)) {
                Location location = intent.getParcelableExtra(EXTRA_LOCATION);
                // At most 10 results per lookup. When both extras are present, the name lookup
                // below runs second and its result replaces this one.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
            }
            if (intent.hasExtra(EXTRA_LOCATION_NAME)) {
                String locationName = intent.getStringExtra(EXTRA_LOCATION_NAME);
                addresses = geocoder.getFromLocationName(locationName, 10);
            }
        } catch (IOException ioException) {
            // Geocoder signals network or backend failure with IOException and out-of-range
            // latitude or longitude with IllegalArgumentException; either one leaves addresses as
            // it was and leads to an error reply below.
            errorMessage = "Service_not_available!";
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "Invalid coordinates!";
        }

        // A null list (after an exception, or with neither extra present) and an empty list both
        // end here; the generic message is used only when no exception message was set.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage == null) {
                errorMessage = "No address found!";
            }
            deliverErrorToReceiver(errorMessage);
        } else {
            ArrayList<GeocoderObject> geocoderObjectList = new ArrayList<>();

            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                // Only the coordinates are copied, into a fresh Location with an empty provider
                // name.
                Location location = new Location("");
                location.setLatitude(address.getLatitude());
                location.setLongitude(address.getLongitude());
                // Addresses without a locality are dropped, so a non-empty geocoder answer can
                // still yield an empty list, which is then sent as a success.
                if (address.getLocality() != null) {
                    String locality = address.getLocality();
                    if (address.getCountryName() != null) {
                        locality += " (" + address.getCountryName() + ")";
                    }

                    // Deduplicates by the full label and keeps the first entry: two results
                    // labelled Springfield (Freedonia) become one entry with the first result's
                    // coordinates.
                    boolean localityExists = false;
                    for (int j = 0; j < geocoderObjectList.size(); j++) {
                        if (geocoderObjectList.get(j).getName().equals(locality)) {
                            localityExists = true;
                        }
                    }

                    if (!localityExists) {
                        geocoderObjectList.add(new GeocoderObject(location, locality));
                    }
                }
            }


            // Both branches send the same list; one of the two extras is always present here,
            // because without either the addresses stay null and the error path is taken.
            if (intent.hasExtra(EXTRA_LOCATION)) {
                deliverLocationListToReceiver(geocoderObjectList);
            } else if (intent.hasExtra(EXTRA_LOCATION_NAME)) {
                deliverLocationListToReceiver(geocoderObjectList);
            }
        }
    }


    private void deliverErrorToReceiver(String error) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_STRING, error);
        mReceiver.send(RESULT_ERROR, bundle);
    }

    private void deliverLocationToReceiver(GeocoderObject location) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(RESULT_DATA_LOCATION, location);
        mReceiver.send(RESULT_SUCCESS, bundle);
    }

    private void deliverLocationListToReceiver(ArrayList<GeocoderObject> list) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(RESULT_DATA_LOCATION_LIST, list);
        mReceiver.send(RESULT_SUCCESS, bundle);
    }

    /**
     * Pairs a position with its display label; SetupActivity shows the labels as suggestions and
     * saves both when one is chosen.
     */
    public static class GeocoderObject implements Parcelable {

        protected Location location;
        protected String name;


        public Location getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        public GeocoderObject(Location l, String name) {
            this.location = l;
            this.name = name;
        }

        /**
         * Reads fields in the order writeToParcel writes them, location then name, so the two must
         * stay in step.
         */
        protected GeocoderObject(Parcel in) {
            location = in.readParcelable(Location.class.getClassLoader());
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(location, flags);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Required by Parcelable so that getParcelableArrayList on the receiving side can rebuild
         * the entries.
         */
        public static final Creator<GeocoderObject> CREATOR = new Creator<GeocoderObject>() {
            @Override
            public GeocoderObject createFromParcel(Parcel in) {
                return new GeocoderObject(in);
            }

            @Override
            public GeocoderObject[] newArray(int size) {
                return new GeocoderObject[size];
            }
        };
    }
}
