/*
 * Tests helper classes under Robolectric: DayProgressView's sunrise-to-sunset window and progress,
 * Date's day names counted from today, and WebView_16_9's measured height. assertWindow uses Gson
 * to build a Weather with one day whose sunrise and sunset lie at offsets from now. It then checks
 * the two labels, formatted in the response's Asia/Tokyo zone, and the private progress field,
 * read by reflection.
 */
package pl.m3x.weather.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import pl.m3x.weather.model.Weather;

import static org.junit.Assert.assertEquals;

/** The rules of the helper package: the day arc's windows, day names, the 16:9 web view. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String clock(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // The labels are expected in the response's time zone, not the device's.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new java.util.Date(seconds * 1000));
    }

    /** Sets a day whose sunrise and sunset lie the given seconds from now; checks the window. */
    private void assertWindow(long sunriseFromNow, long sunsetFromNow, long startFromNow, long endFromNow) throws Exception {
        // Whole seconds; this one value of now feeds both the JSON and the expected labels.
        long now = System.currentTimeMillis() / 1000;
        Weather weather = new Gson().fromJson("{\"timezone\":\"Asia/Tokyo\",\"daily\":{\"data\":[{\"sunriseTime\":" + (now + sunriseFromNow)
                + ",\"sunsetTime\":" + (now + sunsetFromNow) + "}]}}", Weather.class);
        DayProgressView view = new DayProgressView(context);
        TextView start = new TextView(context);
        TextView end = new TextView(context);
        view.setSunriseAndSunsetTextView(start, end);
        view.setWeather(weather);

        assertEquals(clock(now + startFromNow), start.getText().toString());
        assertEquals(clock(now + endFromNow), end.getText().toString());
        // progress is private, so it is read by reflection, and renaming the field breaks this
        // test.
        Field progress = DayProgressView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // Progress is the elapsed share of the window. A start an hour ago and an end in three
        // hours give 3600 / 14400 = 0.25.
        float expected = (float) -startFromNow / (endFromNow - startFromNow);
        // The 0.01 tolerance covers the time that passes between this now and the view's own clock
        // reading.
        assertEquals(expected, progress.getFloat(view), 0.01);
    }

    @Test
    public void dayArcRunsFromSunriseToSunsetOrAcrossTheNight() throws Exception {
        // day: sunrise an hour ago, sunset in three hours
        assertWindow(-3600, 3 * 3600, -3600, 3 * 3600);
        // before sunrise: from the previous sunset (a day before today's) to sunrise
        assertWindow(3600, 10 * 3600, 10 * 3600 - 24 * 3600, 3600);
        // after sunset: from sunset to the next sunrise (a day after today's)
        assertWindow(-10 * 3600, -3600, -3600, -10 * 3600 + 24 * 3600);
    }

    @Test
    public void dayNamesCountDaysFromToday() {
        Calendar inThreeDays = Calendar.getInstance();
        inThreeDays.add(Calendar.DATE, 3);
        Calendar inAWeek = Calendar.getInstance();
        inAWeek.add(Calendar.DATE, 7);

        // Offsets 0 and 1 give fixed words. Later days give the weekday in the default locale, and
        // seven days out the date is added in parentheses.
        assertEquals("Today", Date.getDayName(context, 0));
        assertEquals("Tomorrow", Date.getDayName(context, 1));
        assertEquals(new SimpleDateFormat("EEEE").format(inThreeDays.getTime()), Date.getDayName(context, 3));
        assertEquals(new SimpleDateFormat("EEEE (d MMM)").format(inAWeek.getTime()), Date.getDayName(context, 7));
        // Short names are upper case, so offset 0 gives TODAY.
        assertEquals("TODAY", Date.getDayShortName(context, 0));
        assertEquals(new SimpleDateFormat("EEE").format(inThreeDays.getTime()).toUpperCase(), Date.getDayShortName(context, 3));
    }

    @Test
    public void mapViewIsSixteenByNine() {
        WebView_16_9 view = new WebView_16_9(context);
        // Width is fixed at 1600 and height is unbounded, so the view sets the height itself: 1600
        // × 9 / 16 = 900.
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(900, view.getMeasuredHeight());
    }
}
