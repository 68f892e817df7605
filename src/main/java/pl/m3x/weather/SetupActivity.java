/*
 * Lets the user pick a forecast location and units, then saves them and opens MainActivity. A
 * location comes from typed text, looked up by name after a 640 ms pause in typing, or from the
 * device position through the fused location client and reverse geocoding. Both paths send a
 * request to GeocoderService, whose reply through AddressResultReceiver fills the suggestions.
 * Submit accepts the text only if it equals a suggestion label, then stores the name and
 * coordinates. The shared itemSelected flag keeps a text change caused by a pick or restore from
 * starting another lookup.
 */
package pl.m3x.weather;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;

public class SetupActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private final static int LOCATION_PERMISSION = 1;
    private String[] permissionTypes = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private FusedLocationProviderClient fusedLocationClient;
    private Preferences preferences;
    private CustomAutoCompleteTextView textView;
    private ImageButton button;
    private Spinner temperatureSpinner;
    /**
     * The last successful GeocoderService reply; it is null until one arrives, which Submit treats
     * as nothing to match against.
     */
    private ArrayList<GeocoderService.GeocoderObject> list;
    private ArrayAdapter<String> adapter;
    private Button btnSubmit;
    private ProgressBar progressBar;

    /**
     * Set when the text is filled in by a suggestion pick or from the saved name; the delayed
     * lookup which that text change schedules sees the flag, clears it and is skipped, so only
     * that one lookup is suppressed.
     */
    private boolean itemSelected = false;
    private AutoLocation autoLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Settings");

        setContentView(R.layout.activity_setup);

        preferences = new Preferences(this);

        // Built before the controls and before any getLocation call, because its constructor is
        // what creates fusedLocationClient, which getLocation and onDestroy use.
        autoLocation = new AutoLocation();
        adapter = new ArrayAdapterNoFilter(this, android.R.layout.simple_list_item_1);

        ImageView imageView = (ImageView) findViewById(R.id.setupBackgroundImageView);
        imageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide));

        ImageView imageView2 = (ImageView) findViewById(R.id.setupBackgroundImageView2);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
        // The second copy of the same slide animation starts half a duration later, so the two
        // background images move out of step.
        slide.setStartOffset(slide.getDuration()/2);
        imageView2.startAnimation(slide);
        
        initControls();

        // With a saved name, the field is pre-filled and submit is enabled; otherwise the device
        // position is looked up at once.
        if (preferences.prefs.getString(Preferences.LOCATION_NAME, null) != null) {
            textView.setText(preferences.prefs.getString(Preferences.LOCATION_NAME, null));
            btnSubmit.setEnabled(true);
            itemSelected = true;
        } else {
            autoLocation.getLocation();
        }
    }

    private void initControls() {
        button = (ImageButton) findViewById(R.id.setupLocationButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLocation.getLocation();
            }
        });

        textView = (CustomAutoCompleteTextView) findViewById(R.id.setupAutoCompleteTextView);
        textView.addTextChangedListener(new AutoComplete());
        textView.setAdapter(adapter);
        textView.setOnItemClickListener(new AutoComplete());

        progressBar = (ProgressBar) findViewById(R.id.setupAutoCompleteProgressBar);

        temperatureSpinner = (Spinner) findViewById(R.id.setupTemperatureSpinner);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.units, R.layout.spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        temperatureSpinner.setAdapter(arrayAdapter);
        // Starts at the saved unit, so the selection reported on the first layout keeps it.
        temperatureSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.units_values)).indexOf(preferences.prefs.getString("units", "auto")));

        temperatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with the units_values array, and the choice is saved
                // immediately, independent of Submit, under the key MainActivity reads.
                String[] units = getResources().getStringArray(R.array.units_values);
                preferences.editor.putString("units", units[position]);
                preferences.editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSubmit = (Button) findViewById(R.id.dialog_location_submit);
        btnSubmit.setOnClickListener(new Submit());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Only a grant of the single requested permission retries the lookup; a denial
                // leaves the screen as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    autoLocation.getLocation();
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any location updates requested by AutoLocation, so no callback arrives after the
        // screen is gone.
        fusedLocationClient.removeLocationUpdates(autoLocation);
    }

    /**
     * Reverse-geocodes a position; unlike the name variant, it ignores itemSelected and shows no
     * progress bar.
     */
    private void startIntentService(Location location) {
        AddressResultReceiver resultReceiver = new AddressResultReceiver(new Handler());
        Intent intent = new Intent(this, GeocoderService.class);
        intent.putExtra(GeocoderService.RECEIVER, resultReceiver);
        intent.putExtra(GeocoderService.EXTRA_LOCATION, location);
        startService(intent);
    }

    /**
     * Called by the debounced text watcher. An empty field sends nothing, and the progress bar
     * shown here is hidden again by AddressResultReceiver when any reply arrives.
     */
    private void startIntentService(String locationName) {
        if (itemSelected) {
            itemSelected = false;
            return;
        }
        if (locationName.isEmpty()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        AddressResultReceiver resultReceiver = new AddressResultReceiver(new Handler());
        Intent intent = new Intent(this, GeocoderService.class);
        intent.putExtra(GeocoderService.RECEIVER, resultReceiver);
        intent.putExtra(GeocoderService.EXTRA_LOCATION_NAME, locationName);
        startService(intent);
    }

    /**
     * apply updates the in-memory preferences at once, and MainActivity's onCreate runs only after
     * this method returns, so the new screen reads the new name and coordinates. They are stored
     * as strings because MainActivity passes them on as strings.
     */
    private void run(GeocoderService.GeocoderObject geocoderObject) {
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        preferences.editor.putString(Preferences.LOCATION_NAME, geocoderObject.getName());
        preferences.editor.putString(Preferences.LOCATION_LATITUDE, String.valueOf(geocoderObject.getLocation().getLatitude()));
        preferences.editor.putString(Preferences.LOCATION_LONGITUDE, String.valueOf(geocoderObject.getLocation().getLongitude()));
        preferences.editor.apply();
        finish();
    }

    /**
     * Reopens MainActivity with the settings already saved.
     */
    private void run() {
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        finish();
    }

    private class Submit implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String name = textView.getText().toString();
            if (name.isEmpty()) {
                Snackbar.make(findViewById(android.R.id.content), R.string.enter_location_name, Snackbar.LENGTH_LONG).show();
            } else if (list == null && preferences.prefs.getString(Preferences.LOCATION_NAME, null) != null) {
                run();
            } else if (list == null) {
                Snackbar.make(findViewById(android.R.id.content), R.string.select_location_name, Snackbar.LENGTH_LONG).show();
            } else {
                boolean found = false;
                // The text must equal a label exactly, such as Springfield (Freedonia); the first
                // matching entry is saved.
                for (GeocoderService.GeocoderObject geocoderObject : list) {
                    if (geocoderObject.getName().equals(name)) {
                        run(geocoderObject);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.select_location_name, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    private class AutoComplete implements TextWatcher, AdapterView.OnItemClickListener {

        /**
         * Runs the delayed lookup on the main thread, where startIntentService and the views it
         * touches must run.
         */
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable workRunnable;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            textView.dismissDropDown();
            btnSubmit.setEnabled(true);
            itemSelected = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke cancels the lookup still pending, and afterTextChanged schedules a
            // new one. Typing quickly therefore sends one lookup 640 ms after the last key, using
            // the text current at that moment.
            handler.removeCallbacks(workRunnable);
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            workRunnable = new Runnable() {
                @Override
                public void run() {
                    startIntentService(textView.getText().toString());
                }
            };
            handler.postDelayed(workRunnable, 640);
        }
    }

    private class AddressResultReceiver extends ResultReceiver {

        /**
         * The Handler is created on the main thread in startIntentService, so onReceiveResult runs
         * there and may touch views.
         */
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Hidden for every reply, including errors and empty bundles.
            progressBar.setVisibility(View.GONE);
            if (resultData == null) {
                return;
            }

            if (resultCode == GeocoderService.RESULT_ERROR) {
                Snackbar.make(findViewById(android.R.id.content), R.string.location_not_found_internet_enabled, Snackbar.LENGTH_LONG).show();
            } else if (resultCode == GeocoderService.RESULT_SUCCESS) {
                // A success replaces both the labels in the adapter and list, which Submit matches
                // against; a reverse-geocode reply fills the same suggestions.
                adapter.clear();
                list = resultData.getParcelableArrayList(GeocoderService.RESULT_DATA_LOCATION_LIST);
                for (GeocoderService.GeocoderObject geocoderObject : list) {
                    adapter.add(geocoderObject.getName());
                }
                adapter.notifyDataSetChanged();
                // Posted so the drop-down opens after the adapter change has been processed.
                findViewById(android.R.id.content).post(new Runnable() {
                    @Override
                    public void run() {
                        textView.showDropDown();
                    }
                });
            }
        }
    }

    protected class AutoLocation extends LocationCallback {

        AutoLocation() {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(SetupActivity.this);
        }

        public void permissionRequest() {
            ActivityCompat.requestPermissions(SetupActivity.this, permissionTypes, LOCATION_PERMISSION);
        }

        /**
         * The permission is requested whether or not a rationale should be shown; the answer comes
         * back through onRequestPermissionsResult, which calls getLocation again on a grant.
         */
        public void permissionCheck() {
            if (ContextCompat.checkSelfPermission(SetupActivity.this, permissionTypes[0]) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(SetupActivity.this, permissionTypes[0])) {
                    permissionRequest();
                } else {
                    permissionRequest();
                }
            } else {
                getLocation();
            }
        }

        public void getLocation() {
            // Without the permission, the request flow starts and this call ends; a grant
            // re-enters here.
            if (ActivityCompat.checkSelfPermission(SetupActivity.this, permissionTypes[0]) != PackageManager.PERMISSION_GRANTED) {
                permissionCheck();
                return;
            }

            // High-accuracy updates every 1000 ms, and no faster than every 100 ms, are requested
            // only when no cached fix exists.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(100);


            // Uses the cached last fix. A null result means no fix is cached: updates are requested,
            // so the next fix is looked up, and the user is offered a retry.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(SetupActivity.this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                startIntentService(location);
                            } else {
                                fusedLocationClient.requestLocationUpdates(locationRequest, AutoLocation.this, Looper.getMainLooper());
                                Snackbar.make(findViewById(android.R.id.content), R.string.location_not_found_gps_enable, Snackbar.LENGTH_INDEFINITE)
                                        .setAction(R.string.try_again, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getLocation();
                                            }
                                        }).show();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Shown when the last-location task fails; unlike the null-fix case,
                            // no retry action is offered.
                            Snackbar.make(findViewById(android.R.id.content), R.string.location_not_found_gps_enable, Snackbar.LENGTH_LONG).show();
                        }
                    });
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // One fix is enough: the updates stop with the first one.
            fusedLocationClient.removeLocationUpdates(this);
            // The newest fix in the batch is reverse-geocoded just as a cached one would be.
            startIntentService(locationResult.getLastLocation());
        }
    }
}
