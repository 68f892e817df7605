/*
 * Routes each launch: with no saved location name (read as empty by default) it opens
 * SetupActivity, otherwise MainActivity, and it finishes itself so Back does not return here.
 */
package pl.m3x.weather;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences prefs = new Preferences(this);
        Intent intent = new Intent();
        if (prefs.prefs.getString(Preferences.LOCATION_NAME, "").isEmpty()) {
            intent.setClass(this, SetupActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
