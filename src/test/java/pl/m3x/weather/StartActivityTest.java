/*
 * Checks that StartActivity opens setup when no location name is saved and main when one is,
 * finishing itself either way. Robolectric gives each test a fresh application, so the first test
 * starts with nothing saved.
 */
package pl.m3x.weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes by the saved location name. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static void assertRoutesTo(Class<?> screen) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // getNextStartedActivity returns null if nothing was started, which would fail here with
        // NullPointerException.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutASavedNameSetupOpens() {
        assertRoutesTo(SetupActivity.class);
    }

    @Test
    public void withASavedNameMainOpens() {
        new Preferences(RuntimeEnvironment.getApplication()).editor.putString(Preferences.LOCATION_NAME, "Oslo (Norway)").apply();
        assertRoutesTo(MainActivity.class);
    }
}
