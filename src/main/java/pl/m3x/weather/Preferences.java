/*
 * Opens one private SharedPreferences file and keeps a single Editor that callers fill and then
 * apply; the static strings are the keys for the saved location.
 */
package pl.m3x.weather;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    static String FILE_NAME = "mobi.freeapps.weather.shared_preferences";
    static String LOCATION_NAME = "location_name";
    static String LOCATION_LATITUDE = "location_latitude";
    static String LOCATION_LONGITUDE = "location_longitude";

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    Preferences(Context ctx) {
        prefs = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
}
