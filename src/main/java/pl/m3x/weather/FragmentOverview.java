/*
 * Shows the current conditions and a forecast overview: a day-progress strip with sunrise, sunset
 * and local time, a table of current values, a line chart of the current temperature followed by
 * each day's high, and four embedded map widgets for wind, rain, clouds and temperature. Like the
 * day view, it observes the activity-scoped Model for Weather data and a loading flag. It also
 * observes errors, which raise a retry snackbar. Every Weather change or resume runs update, which
 * returns on null and otherwise redraws all four parts from the same object.
 */
package pl.m3x.weather;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import pl.m3x.weather.helper.Date;
import pl.m3x.weather.helper.DayProgressView;
import pl.m3x.weather.helper.Helper;
import pl.m3x.weather.model.Datum;
import pl.m3x.weather.model.Model;
import pl.m3x.weather.model.Weather;

public class FragmentOverview extends Fragment {
    private Helper helper;
    private Model model;

    private NestedScrollView weatherContainer;
    private TextView tableTemperatureTextView;
    private TextView tableHumidityTextView;
    private TextView tablePressureTextView;
    private TextView tableWindTextView;
    private TextView tableSummaryTextView;
    private ProgressBar progressBar;
    private LineChart chart;
    private DayProgressView dayProgress;
    private TextView dayProgressSunriseTextView;
    private TextView dayProgressSunsetTextView;
    private TextView dayProgressTimeTextView;
    private WebView windWebView;
    private WebView rainWebView;
    private WebView cloudsWebView;
    private WebView tempWebView;

    float progress = 0;
    float progressStep = 0.01f;

    public static FragmentOverview newInstance() {
        return new FragmentOverview();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper(this);
        initModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the day view, a null current value is passed on here; update returns early for
        // it.
        if (model.getData() != null) {
            update(model.getData().getValue());
        }
    }

    private void initModel() {
        // This is the same activity-scoped Model the day fragments use, so one fetch feeds all of
        // them.
        model = ViewModelProviders.of(getActivity()).get(Model.class);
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
        model.onError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                // An indefinite snackbar stays until dismissed or acted on, and its action asks
                // the Model to refresh. The error string itself is not shown, only a fixed
                // resource text.
                Snackbar.make(getView(), R.string.weather_not_found_internet_enabled, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                model.refresh();
                            }
                        })
                        .show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_overview, container, false);
        weatherContainer = rootView.findViewById(R.id.fragment_weather_container);
        progressBar = rootView.findViewById(R.id.fragment_progress_bar);
        chart = rootView.findViewById(R.id.chart);
        dayProgress = rootView.findViewById(R.id.fragmentOverviewDayProgress);
        dayProgressSunriseTextView = rootView.findViewById(R.id.dayProgressSunriseTextView);
        dayProgressSunsetTextView = rootView.findViewById(R.id.dayProgressSunsetTextView);
        dayProgressTimeTextView = rootView.findViewById(R.id.dayProgressTimeTextView);
        tableTemperatureTextView = rootView.findViewById(R.id.tableTemperatureTextView);
        tableHumidityTextView = rootView.findViewById(R.id.tableHumidityTextView);
        tablePressureTextView = rootView.findViewById(R.id.tablePressureTextView);
        tableWindTextView = rootView.findViewById(R.id.tableWindTextView);
        tableSummaryTextView = rootView.findViewById(R.id.tableSummaryTextView);
        windWebView = rootView.findViewById(R.id.windWebView);
        rainWebView = rootView.findViewById(R.id.rainWebView);
        cloudsWebView = rootView.findViewById(R.id.cloudsWebView);
        tempWebView = rootView.findViewById(R.id.tempWebView);

        return rootView;
    }

    /**
     * Same swap as in the day view; INVISIBLE keeps the container's space reserved while loading.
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
        if (weather == null) {
            return;
        }

        // Each of the four parts reads its own pieces of the same Weather object, and all of them
        // redraw on every change.
        updateDayProgress(weather);
        updateTable(weather);
        updateChart(weather);
        updateRadar(weather);
    }

    /**
     * Fills one HTML template four times, once per WebView. The copies differ only in the overlay
     * name (wind, rain, clouds, temp); the coordinates come from the response and the zoom is
     * fixed at 6.
     */
    private void updateRadar(Weather weather) {
        String latitude = "{latitude}";
        String longitude = "{longitude}";
        String zoom = "{zoom}";
        String overlay = "{overlay}";
        // The template is read once and kept unchanged, because String.replace returns a new
        // string. Each widget starts its own chain of replacements from this original.
        String rawFileContent = helper.getRawFileContent(R.raw.windy_widget);
        String windWidgetHtml = rawFileContent.replace(latitude, weather.getLatitude().toString());
        windWidgetHtml = windWidgetHtml.replace(longitude, weather.getLongitude().toString());
        windWidgetHtml = windWidgetHtml.replace(zoom, "6");
        windWidgetHtml = windWidgetHtml.replace(overlay, "wind");

        // JavaScript must be enabled for the widget's scripts to run. These settings are repeated
        // for each WebView because every view has its own settings.
        windWebView.getSettings().setUserAgentString("Native app");
        windWebView.getSettings().setJavaScriptEnabled(true);
        windWebView.loadData(windWidgetHtml, "text/html", null);

        String rainWidgetHtml = rawFileContent.replace(latitude, weather.getLatitude().toString());
        rainWidgetHtml = rainWidgetHtml.replace(longitude, weather.getLongitude().toString());
        rainWidgetHtml = rainWidgetHtml.replace(zoom, "6");
        rainWidgetHtml = rainWidgetHtml.replace(overlay, "rain");

        rainWebView.getSettings().setUserAgentString("Native app");
        rainWebView.getSettings().setJavaScriptEnabled(true);
        rainWebView.loadData(rainWidgetHtml, "text/html", null);

        String cloudsWidgetHtml = rawFileContent.replace(latitude, weather.getLatitude().toString());
        cloudsWidgetHtml = cloudsWidgetHtml.replace(longitude, weather.getLongitude().toString());
        cloudsWidgetHtml = cloudsWidgetHtml.replace(zoom, "6");
        cloudsWidgetHtml = cloudsWidgetHtml.replace(overlay, "clouds");

        cloudsWebView.getSettings().setUserAgentString("Native app");
        cloudsWebView.getSettings().setJavaScriptEnabled(true);
        cloudsWebView.loadData(cloudsWidgetHtml, "text/html", null);


        String tempWidgetHtml = rawFileContent.replace(latitude, weather.getLatitude().toString());
        tempWidgetHtml = tempWidgetHtml.replace(longitude, weather.getLongitude().toString());
        tempWidgetHtml = tempWidgetHtml.replace(zoom, "6");
        tempWidgetHtml = tempWidgetHtml.replace(overlay, "temp");
        tempWebView.getSettings().setUserAgentString("Native app");
        tempWebView.getSettings().setJavaScriptEnabled(true);
        tempWebView.loadData(tempWidgetHtml, "text/html", null);
    }

    private void updateDayProgress(Weather weather) {
        // The clock text comes from a helper Date built from the response's timezone and formatted
        // with the pattern HH:mm.
        Date currentTime = new Date(weather.getTimezone());
        dayProgressTimeTextView.setText(currentTime.format("HH:mm"));

        // The progress view receives the sunrise and sunset text views and the current icon as a
        // bitmap before it gets the Weather object.
        dayProgress.setSunriseAndSunsetTextView(dayProgressSunriseTextView, dayProgressSunsetTextView);
        dayProgress.setIcon(helper.getBitmapByIconName(weather.getCurrently().getIcon()));
        dayProgress.setWeather(weather);
    }

    private void updateTable(Weather weather) {

        // The table shows the response's current block, not a daily entry, and uses the same units
        // mapping as the day view.
        Drawable icon = helper.getDrawableByIconName(weather.getCurrently().getIcon());
        long temperature = Math.round(weather.getCurrently().getTemperature());
        String wind = "m/s";
        String symbol = "°C";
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
        tableTemperatureTextView.setText(temperature + symbol);
        tableSummaryTextView.setText(weather.getCurrently().getSummary());
        tableSummaryTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        // Converts the fraction to a percent, so 0.81 becomes "81%"; pressure and wind below are
        // rounded to whole numbers the same way.
        long humidity = Math.round(weather.getCurrently().getHumidity() * 100);
        tableHumidityTextView.setText(humidity + "%");

        long pressure = Math.round(weather.getCurrently().getPressure());
        tablePressureTextView.setText(pressure + "hPa");

        long windSpeed = Math.round(weather.getCurrently().getWindSpeed());
        tableWindTextView.setText(windSpeed + wind);
    }

    /**
     * Builds two data sets over the same x positions: x 0 holds the current temperature and x 1 to
     * n hold the daily highs in list order. A current 18.4 with highs 20.7 and 17.2 gives the
     * points (0,18), (1,21) and (2,17).
     */
    private void updateChart(Weather weather) {
        List<Entry> entries = new ArrayList<>();
        List<Entry> iconEntries = new ArrayList<>();
        int color = getResources().getColor(R.color.graphPrimaryColor);
        int circleColor = getResources().getColor(R.color.graphSecondaryColor);
        int axisTextColor = getResources().getColor(R.color.primaryTextColor);
        int valueTextColor = getResources().getColor(R.color.primaryLightColor);

        long temperature = Math.round(weather.getCurrently().getTemperature());
        entries.add(new Entry(0, temperature));
        // Each icon entry sits 5 degrees below its temperature point, so the weather drawable
        // appears under the curve; for 18 it is placed at y 13.
        iconEntries.add(new Entry(0, temperature - 5, helper.getDrawableByIconName(weather.getCurrently().getIcon())));

        int iterator = 0;
        for (Datum day : weather.getDaily().getData()) {
            // Incrementing before use keeps x 0 for the current reading and gives the first day x
            // 1.
            ++iterator;
            long temperatureHigh = Math.round(day.getTemperatureHigh());
            entries.add(new Entry(iterator, temperatureHigh));
            iconEntries.add(new Entry(iterator, temperatureHigh - 5, helper.getDrawableByIconName(day.getIcon())));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        float textSize = 12;
        // A null label is enough because the legend is turned off below.
        LineDataSet lineDataSet = new LineDataSet(entries, null);
        // Cubic Bezier mode smooths the curve between points. The value formatter drops decimals
        // and appends a degree sign, so 20.7 shows as "21°".
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(circleColor);
        lineDataSet.setValueTextColor(valueTextColor);
        lineDataSet.setValueTextSize(textSize);
        lineDataSet.setLineWidth(3);
        lineDataSet.setCircleRadius(3);
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Math.round(value) + "°";
            }
        });

        // The icon set hides its values and draws a near-zero-width line, so it adds little beyond
        // what is drawn at each point, such as the entry drawables.
        LineDataSet iconLineDataSet = new LineDataSet(iconEntries, null);
        iconLineDataSet.setDrawValues(false);
        iconLineDataSet.setLineWidth(0.01f);


        dataSets.add(lineDataSet);
        dataSets.add(iconLineDataSet);

        // An empty description and a disabled legend leave only the curve, icons and x labels;
        // both y axes are hidden entirely below.
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setDrawGridLines(true);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setGridColor(circleColor);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(axisTextColor);
        chart.getXAxis().setTextSize(textSize);
        // Grid lines are dashed: 10 units drawn, 20 skipped, starting at phase 0.
        chart.getXAxis().setGridDashedLine(new DashPathEffect(new float[]{10, 20}, 0));
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);
        // Adds 24 units of extra padding to the left and right of the plot area.
        chart.setExtraOffsets(24, 0, 24, 0);
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The x position is truncated to an int and passed with the context to
                // Date.getDayShortName, so the labels follow the same 0 to n indices as the
                // entries.
                return Date.getDayShortName(getContext(), (int) value);
            }
        });
        // With touch disabled the chart cannot be dragged or zoomed and stays a static picture.
        chart.setTouchEnabled(false);
        // setData replaces the previous data on each update, and invalidate forces a redraw with
        // it.
        chart.setData(new LineData(dataSets));
        chart.invalidate();
    }
}
