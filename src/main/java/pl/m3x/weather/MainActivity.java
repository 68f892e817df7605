/*
 * Shows the forecast for the saved location. onCreate reads the saved name, coordinates and units,
 * starts the Model search, wires the ViewPager to the tabs and then creates a BackgroundAnimate.
 * BackgroundAnimate listens both to the Model's weather data and to page changes. When the chosen
 * day's rain probability crosses 0.3, it animates the root layout's gradient between two colour
 * pairs. The settings menu item hands over to SetupActivity and closes this screen.
 */
package pl.m3x.weather;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import pl.m3x.weather.model.Model;
import pl.m3x.weather.model.Weather;

public class MainActivity extends AppCompatActivity {

    public static final boolean DEBUG = false;

    private Preferences preferences;
    private TextView title;
    private WeatherFragmentPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Model model;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        preferences = new Preferences(this);

        model = ViewModelProviders.of(this).get(Model.class);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        String language = Locale.getDefault().getLanguage();
        // Same key and default as the units spinner in SetupActivity, which stores values from the
        // units_values array.
        String units = preferences.prefs.getString("units", "auto");
        title.setText(preferences.prefs.getString(Preferences.LOCATION_NAME, "-"));

        // Coordinates are passed on as the strings SetupActivity saved; "-" is the default when
        // nothing was saved.
        model.search(preferences.prefs.getString(Preferences.LOCATION_LATITUDE, "-"), preferences.prefs.getString(Preferences.LOCATION_LONGITUDE, "-"), language, units);

        mSectionsPagerAdapter = new WeatherFragmentPagerAdapter(this, getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Must come after mViewPager is set, because the constructor registers a page listener on
        // it; no field is needed, since the listeners it registers keep the instance reachable.
        new BackgroundAnimate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent setup = new Intent(this, SetupActivity.class);
            startActivity(setup);
            // Closing this screen means a new MainActivity, started by SetupActivity, rebuilds
            // everything with the new settings.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class BackgroundAnimate {

        /**
         * stateNow is the low-rain state of the day just shown and stateLater the one from the
         * previous call; update animates only when they differ.
         */
        boolean stateNow = false;
        boolean stateLater = false;

        BackgroundAnimate() {

            model.getData().observe(MainActivity.this, new Observer<Weather>() {
                @Override
                public void onChanged(Weather weather) {
                    calculate(weather, 0);
                }
            });
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Weather weather = model.getData().getValue();
                    calculate(weather, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });
        }

        /**
         * The page position doubles as the index into the daily forecast, and fresh data is judged
         * by day 0. stateLater is copied only after update, so update compares against the
         * previous state. For example, first data with day 0 at 0.1 gives true against false and
         * animates; selecting a day at 0.5 then gives false against true and animates back.
         */
        public void calculate(Weather weather, int index) {
            if (weather == null) {
                return;
            }
            stateNow = weather.getDaily().getData().get(index).getPrecipProbability() < 0.3;
            update();
            stateLater = weather.getDaily().getData().get(index).getPrecipProbability() < 0.3;
        }

        public void update() {
            if (stateNow == stateLater) {
                return;
            }
            // Index 0 is the same colour in both pairs, so only the lower gradient colour really
            // changes; colors is the very array colorsSomeClouds and is overwritten frame by
            // frame.
            final int[] colorsClearSky = {getResources().getColor(R.color.primaryDarkColor), getResources().getColor(R.color.primaryDarkColor2)};
            final int[] colorsSomeClouds = {getResources().getColor(R.color.primaryDarkColor), getResources().getColor(R.color.primaryColor)};
            final int[] colors = colorsSomeClouds;
            ValueAnimator animator;
            for (int i = 0; i < colors.length; i++) {
                final int j = i;
                // A true state maps to the colors pair and false to the clear-sky pair; each
                // animator runs from the previous state's colour to the current one's over 640 ms.
                animator = ValueAnimator.ofObject(new ArgbEvaluator(), stateLater ? colors[i] : colorsClearSky[i], stateNow ? colors[i] : colorsClearSky[i]);
                animator.setDuration(640);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Each frame writes one slot of the shared array and rebuilds the whole
                        // gradient from both slots, so the frames of the two animators combine.
                        colors[j] = (int) animator.getAnimatedValue();
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gradient.setCornerRadius(0f);
                        // setBackground exists only from API 16; older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            coordinatorLayout.setBackground(gradient);
                        } else {
                            coordinatorLayout.setBackgroundDrawable(gradient);
                        }
                    }
                });
                animator.start();
            }
        }
    }
}
