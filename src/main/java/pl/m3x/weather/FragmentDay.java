/*
 * Shows one day of the daily forecast as a table: temperature, min and max, summary with icon,
 * date, humidity, pressure and wind. It reads the activity-scoped Model, so it shares the Weather
 * data and the loading flag with the other fragments of that activity. onCreate reads the section
 * number and registers the observers, onCreateView binds the views, and each Weather change or
 * resume redraws the table through update. The loading flag swaps a progress bar for the table.
 */
package pl.m3x.weather;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import pl.m3x.weather.helper.Date;
import pl.m3x.weather.helper.Helper;
import pl.m3x.weather.model.Datum;
import pl.m3x.weather.model.Model;
import pl.m3x.weather.model.Weather;

public class FragmentDay extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private Helper helper;
    private int sectionNumber;
    private Model model;

    private ScrollView weatherContainer;
    private TextView tableTemperatureTextView;
    private TextView tableHumidityTextView;
    private TextView tablePressureTextView;
    private TextView tableWindTextView;
    private TextView tableSummaryTextView;
    private TextView tableDateTextView;
    private TextView tableMinTextView;
    private TextView tableMaxTextView;
    private ProgressBar progressBar;
    private ImageView imageView;

    /**
     * Stores the section number in the argument bundle, which survives fragment recreation;
     * onCreate reads it back. Numbers are 1-based, so section 1 shows element 0 of the daily data.
     */
    public static FragmentDay newInstance(int sectionNumber) {
        FragmentDay fragment = new FragmentDay();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper(this);
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        initModel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the latest value on resume; the null checks skip the redraw when nothing has
        // been fetched yet.
        if (model.getData() != null && model.getData().getValue() != null) {
            update(model.getData().getValue());
        }
    }

    private void initModel() {
        // Scoping the ViewModel to the activity, not the fragment, gives every fragment that does
        // the same the one Model instance and its data.
        model = ViewModelProviders.of(getActivity()).get(Model.class);
        // Observers are bound to this fragment's lifecycle, so they fire only while it is started,
        // after onCreateView has bound the views that update and loading write to.
        model.getData().observe(this, new Observer<Weather>() {
            @Override
            public void onChanged(Weather weather) {
                update(weather);
            }
        });
        model.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                loading(isLoading);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_day, container, false);
        weatherContainer = rootView.findViewById(R.id.fragment_weather_container);
        tableTemperatureTextView = rootView.findViewById(R.id.tableTemperatureTextView);
        tableHumidityTextView = rootView.findViewById(R.id.tableHumidityTextView);
        tablePressureTextView = rootView.findViewById(R.id.tablePressureTextView);
        tableWindTextView = rootView.findViewById(R.id.tableWindTextView);
        tableSummaryTextView = rootView.findViewById(R.id.tableSummaryTextView);
        tableDateTextView = rootView.findViewById(R.id.tableDateTextView);
        tableMinTextView = rootView.findViewById(R.id.tableMinTextView);
        tableMaxTextView = rootView.findViewById(R.id.tableMaxTextView);
        progressBar = rootView.findViewById(R.id.fragment_progress_bar);
        imageView = rootView.findViewById(R.id.fragment_image_view);

        // The pulse animation is started once on the weather image, which updateDay later fills
        // with the day's icon.
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        imageView.startAnimation(myFadeInAnimation);
        
        return rootView;
    }

    /**
     * INVISIBLE rather than GONE keeps both views in the layout, so the swap does not shift the
     * surrounding content.
     */
    private void loading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            weatherContainer.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            weatherContainer.setVisibility(View.VISIBLE);
        }
    }

    private void update(Weather weather) {
        updateDay(weather);
    }

    private void updateDay(Weather weather) {
        // Any missing level of the response leaves the previously shown values in place. Section
        // 3, for example, reads index 2 of the daily list.
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null || weather.getDaily().getData().get(sectionNumber - 1) == null) {
            return;
        }

        Datum day = weather.getDaily().getData().get(sectionNumber - 1);
        Date date = new Date(day.getTime());
        // The icon drawable is looked up twice: once for the large image and once for the
        // summary's left compound drawable.
        imageView.setImageDrawable(helper.getDrawableByIconName(day.getIcon()));
        Drawable icon = helper.getDrawableByIconName(day.getIcon());
        String symbol = "°C";
        String wind = "m/s";
        // Maps the response's units flag to display suffixes: "us" gives °F and mph, "ca" °C and
        // km/h, "uk2" °C and mph; "si", "auto" and any other value fall back to °C and m/s.
        switch (weather.getFlags().getUnits()) {
            case "us":
                symbol = "°F";
                wind = "mph";
                break;
            case "ca":
                symbol = "°C";
                wind = "km/h";
                break;
            case "uk2":
                symbol = "°C";
                wind = "mph";
                break;
            case "auto":
            case "si":
            default:
                symbol = "°C";
                wind = "m/s";
                break;
        }

        // The main temperature is the day's high, so it matches the max cell; Math.round on a
        // double yields a long, so 21.6 becomes 22 and prints as "22°C".
        long temperature = Math.round(day.getTemperatureHigh());
        tableTemperatureTextView.setText(temperature + symbol);
        tableMinTextView.setText(Math.round(day.getTemperatureLow()) + symbol);
        tableMaxTextView.setText(Math.round(day.getTemperatureHigh()) + symbol);
        tableSummaryTextView.setText(day.getSummary());
        tableSummaryTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        tableDateTextView.setText(date.format("EEEE, dd MMMM"));

        // Humidity arrives as a fraction, so 0.63 times 100 rounds to 63 and shows as "63%".
        long humidity = Math.round(day.getHumidity() * 100);
        tableHumidityTextView.setText(humidity + "%");

        long pressure = Math.round(day.getPressure());
        tablePressureTextView.setText(pressure + "hPa");

        // Wind speed is rounded like the other values and takes the unit chosen from the units
        // flag; 4.4 with "ca" shows "4km/h".
        long windSpeed = Math.round(day.getWindSpeed());
        tableWindTextView.setText(windSpeed + wind);
    }
}
