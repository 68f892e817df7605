/*
 * Helpers shared by the activity tests. idleUntil polls a condition, each round advancing the main
 * looper by 50 ms and then sleeping 20 ms of real time. findText searches the shown view tree
 * depth-first.
 */
package pl.m3x.weather;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: run the main looper until something holds, and find shown text. */
class Screens {

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A ten-second wall-clock limit; the final assert fails the test if the condition still
        // does not hold.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets other threads, such as the test HTTP server's, make progress
            // between looper rounds.
            Thread.sleep(20);
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    /** The shown TextView under root whose text is text, or null. */
    static TextView findText(View root, String text) {
        // A hidden view hides its whole subtree, so the search stops here and never returns text
        // that is not on screen.
        if (!root.isShown()) {
            return null;
        }
        // An exact, case-sensitive match on the whole text; the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
