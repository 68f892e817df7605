package pl.m3x.weather;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import pl.m3x.weather.helper.Date;

/**
 * WeatherFragmentPagerAdapter - pager adapter for weather days, combination of fragments
 */
public class WeatherFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Used only to resolve page titles from string resources and day names.
     */
    private final Context context;

    public WeatherFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the overview; every later position is a day page.
        if(position == 0) {
            //first position -> overview
            return FragmentOverview.newInstance();
        } else {
            //day id is the position shifted by 1 because of the first overview item
            return FragmentDay.newInstance(position + 1);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //title for every fragment based on day name
        if(position == 0) {
            return context.getString(R.string.overview);
        } else {
            // Positions 1 to 7 are titled as that many days after today.
            return Date.getDayName(context, position);
        }
    }

    @Override
    public int getCount() {
        // Eight pages: the overview plus seven day pages.
        return 8;
    }
}
