/*
 * Drives MainActivity end to end against a loopback HTTP server that serves the forecast.json
 * resource. The server records every request URI and copies the units query value into the
 * fixture's flags, so the app sees the units it asked for. It can instead answer a non-JSON body
 * with a chosen status. Before each test, savePlace points the app at the server, resets the
 * failure flag and the request list, and saves Warsaw with us units. loaded builds the activity
 * and waits until the view model holds data.
 */
package pl.m3x.weather;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.m3x.weather.model.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.m3x.weather.Screens.findText;
import static pl.m3x.weather.Screens.idleUntil;

/** The forecast screen: the forecast comes from forecast.json, served here with the requested units. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static HttpServer server;
    /** 0 serves the fixture; another value is the status of an answer that isn't JSON. */
    private static volatile int failing;
    /**
     * A copy-on-write list because the handler thread appends to it while the test thread reads
     * and clears it.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // Read once for the class; if the resource is missing, getResourceAsStream returns null
        // and this line throws NullPointerException.
        String fixture = new String(MainActivityTest.class.getResourceAsStream("/forecast.json").readAllBytes(), StandardCharsets.UTF_8);
        // Port 0 asks the system for a free port on loopback; savePlace reads the chosen port back
        // from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Keeps the word after units=, so lang=en&units=si gives si. A query with no units= is
            // returned whole, because replaceAll changes nothing when the pattern does not match.
            String units = exchange.getRequestURI().getQuery().replaceAll(".*units=(\\w+).*", "$1");
            // Only the exact text "units":"us" is replaced, so the fixture's flags must be written
            // that way for other units to reach the app.
            byte[] body = (failing != 0 ? "not json" : fixture.replace("\"units\":\"us\"", "\"units\":\"" + units + "\"")).getBytes(StandardCharsets.UTF_8);
            // A nonzero failing value becomes the status. With 200 the body still is not JSON, so
            // both cases reach the app's error path.
            exchange.sendResponseHeaders(failing != 0 ? failing : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void savePlace() {
        // Points forecast requests at this server. Retrofit needs a base URL that ends in a slash,
        // and the expected request paths begin with /forecast/.
        System.setProperty("weather.forecast.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/");
        failing = 0;
        requests.clear();
        // Every test starts with Warsaw and us units saved; a test may overwrite the units before
        // it builds an activity.
        saveUnits("us");
    }

    private static void saveUnits(String units) {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // The coordinates are saved as text and appear unchanged in the request path, as
        // 52.23,21.01.
        preferences.editor.putString(Preferences.LOCATION_NAME, "Warsaw (Poland)")
                .putString(Preferences.LOCATION_LATITUDE, "52.23")
                .putString(Preferences.LOCATION_LONGITUDE, "21.01")
                .putString("units", units)
                .apply();
    }

    private static Model model(MainActivity activity) {
        // Returns the model scoped to that activity, the same instance the activity loads the
        // forecast into.
        return ViewModelProviders.of(activity).get(Model.class);
    }

    private static MainActivity loaded() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleUntil alternates looper time with real sleeps until the server's answer has been
        // parsed into the model, failing after ten seconds.
        idleUntil(() -> model(activity).getData().getValue() != null);
        return activity;
    }

    private static View page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.container);
        // Asks the pager's adapter for the fragment at that position and returns its view for the
        // lookups.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheSavedPlaceInTheDeviceLanguageAndSavedUnits() throws InterruptedException {
        MainActivity activity = loaded();

        assertEquals("Warsaw (Poland)", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // lang follows the device locale, which is English under Robolectric by default; units and
        // coordinates come from the saved preferences.
        assertEquals("/forecast/YOUR_DARKSKY_API_KEY/52.23,21.01?lang=en&units=us", requests.get(0));
        assertEquals(21.01, model(activity).getData().getValue().getLongitude(), 0);
        assertFalse(model(activity).isLoading().getValue());
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.fragment_weather_container).getVisibility());
        assertEquals(View.INVISIBLE, page(activity, 0).findViewById(R.id.fragment_progress_bar).getVisibility());
    }

    @Test
    public void aFailedOrRefusedRequestShowsTryAgainWhichAsksAgain() throws InterruptedException {
        // 200 with a body that can't be read, then a refusal such as a bad key.
        for (int status : new int[]{200, 403}) {
            // Set before the activity is built, so its very first request gets the failing answer.
            failing = status;
            requests.clear();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View decor = activity.getWindow().getDecorView();
            // findText only matches shown views, so this waits until the Try again control is
            // actually visible.
            idleUntil(() -> findText(decor, "Try again") != null);

            assertNotNull(findText(decor, activity.getString(R.string.weather_not_found_internet_enabled)));
            assertEquals(View.INVISIBLE, page(activity, 0).findViewById(R.id.fragment_progress_bar).getVisibility());
            // Cleared before the click so the retry gets the fixture; a count of two requests then
            // means the click sent exactly one more.
            failing = 0;
            findText(decor, "Try again").performClick();
            idleUntil(() -> model(activity).getData().getValue() != null);
            assertEquals(2, requests.size());
        }
    }

    @Test
    public void overviewShowsConditionsDayArcChartAndMaps() throws InterruptedException {
        View overview = page(loaded(), 0);

        assertEquals("38°F", text(overview, R.id.tableTemperatureTextView));
        assertEquals("Clear", text(overview, R.id.tableSummaryTextView));
        assertEquals("50%", text(overview, R.id.tableHumidityTextView));
        assertEquals("1013hPa", text(overview, R.id.tablePressureTextView));
        assertEquals("4mph", text(overview, R.id.tableWindTextView));
        // Long after the fixture's day: the arc runs from its sunset (15:00) to the next sunrise.
        assertEquals("15:00", text(overview, R.id.dayProgressSunriseTextView));
        assertEquals("07:13", text(overview, R.id.dayProgressSunsetTextView));
        // The marker shows the current time, so only its HH:mm shape can be checked.
        assertTrue(text(overview, R.id.dayProgressTimeTextView).matches("\\d\\d:\\d\\d"));

        LineChart chart = overview.findViewById(R.id.chart);
        LineDataSet temperatures = (LineDataSet) chart.getData().getDataSets().get(0);
        LineDataSet icons = (LineDataSet) chart.getData().getDataSets().get(1);
        assertEquals(9, temperatures.getEntries().size());
        assertEquals(38, temperatures.getEntries().get(0).getY(), 0);
        assertEquals(48, temperatures.getEntries().get(8).getY(), 0);
        assertEquals("41°", temperatures.getValueFormatter().getFormattedValue(temperatures.getEntries().get(1).getY()));
        // Icon points sit below the line: the second point's temperature is 41, shown as 41°, and
        // its icon is at 36.
        assertEquals(36, icons.getEntries().get(1).getY(), 0);
        assertNotNull(icons.getEntries().get(1).getIcon());
        // The x-axis formatter turns index 0 into the upper-case short name for today.
        assertEquals("TODAY", chart.getXAxis().getValueFormatter().getFormattedValue(0));

        int[] maps = {R.id.windWebView, R.id.rainWebView, R.id.cloudsWebView, R.id.tempWebView};
        String[] overlays = {"wind", "rain", "clouds", "temp"};
        for (int i = 0; i < maps.length; i++) {
            String html = shadowOf((WebView) overview.findViewById(maps[i])).getLastLoadData().data;
            // In the HTML, & is written as &amp;. The trailing & ends the overlay name, and the
            // HTML is passed as the message so a failure shows it.
            assertTrue(html, html.contains("lat=52.23&amp;lon=21.01&amp;zoom=6&amp;overlay=" + overlays[i] + "&"));
        }
    }

    @Test
    public void dayPagesAreTitledByDayAndShowThatDay() throws InterruptedException {
        MainActivity activity = loaded();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);

        // An Overview tab plus seven day tabs.
        assertEquals(8, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText());
        assertEquals("Tomorrow", tabs.getTabAt(1).getText());
        // From the third tab on, the title is the weekday, formatted here in the default locale
        // just as the expected text is.
        assertEquals(new SimpleDateFormat("EEEE").format(inTwoDays.getTime()), tabs.getTabAt(2).getText());
        // The last tab, seven days out, carries a date in parentheses.
        assertTrue(tabs.getTabAt(7).getText().toString().endsWith(")"));

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3);
        // Runs the queued work so the newly selected page's fragment has its view.
        shadowOf(Looper.getMainLooper()).idle();
        View day = page(activity, 3);
        // The expected header comes from formatting a fixed instant in the default zone and
        // locale.
        assertEquals(new SimpleDateFormat("EEEE, dd MMMM").format(new java.util.Date(1766185200000L)), text(day, R.id.tableDateTextView));
        assertEquals("Day 3", text(day, R.id.tableSummaryTextView));
        assertEquals("44°F", text(day, R.id.tableMaxTextView));
        assertEquals("33°F", text(day, R.id.tableMinTextView));
        assertEquals("80%", text(day, R.id.tableHumidityTextView));
        assertEquals("1004hPa", text(day, R.id.tablePressureTextView));
        assertEquals("11mph", text(day, R.id.tableWindTextView));
    }

    @Test
    public void unitSuffixesFollowTheResponsesUnits() throws InterruptedException {
        // Each row holds the units value, the temperature suffix and the wind suffix; uk2 pairs °C
        // with mph.
        String[][] cases = {{"si", "°C", "m/s"}, {"ca", "°C", "km/h"}, {"uk2", "°C", "mph"}};
        for (String[] units : cases) {
            // Saved before the build, so each new activity requests these units and the server
            // echoes them back in flags.
            saveUnits(units[0]);
            MainActivity activity = loaded();
            // Both the overview and the first day page must follow the response's units.
            for (View page : new View[]{page(activity, 0), page(activity, 1)}) {
                assertTrue(units[0], text(page, R.id.tableTemperatureTextView).endsWith(units[1]));
                assertTrue(units[0], text(page, R.id.tableWindTextView).endsWith(units[2]));
            }
        }
    }

    @Test
    public void backgroundAnimatesWhenTheRainChanceCrossesThreeTenths() throws InterruptedException {
        MainActivity activity = loaded();
        View layout = activity.findViewById(R.id.main_content);
        ViewPager pager = activity.findViewById(R.id.container);
        int dark = activity.getResources().getColor(R.color.primaryDarkColor);

        // A second of looper time lets the background transition finish before the colours are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new int[]{dark, activity.getResources().getColor(R.color.primaryColor)}, ((GradientDrawable) layout.getBackground()).getColors());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Kept so the next step can check that page 3, which is on the same side of the
        // three-tenths threshold, leaves this drawable in place.
        Drawable rainy = layout.getBackground();
        assertArrayEquals(new int[]{dark, activity.getResources().getColor(R.color.primaryDarkColor2)}, ((GradientDrawable) rainy).getColors());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(rainy, layout.getBackground());
    }

    @Test
    public void settingsOpensSetupWithTheSavedName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Choosing settings must finish the main screen and start setup. The started intent is
        // then used to build SetupActivity, which should show the saved name.
        shadowOf(activity).clickMenuItem(R.id.action_settings);

        assertTrue(activity.isFinishing());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Warsaw (Poland)", ((TextView) setup.findViewById(R.id.setupAutoCompleteTextView)).getText().toString());
    }
}
