/*
 * Holds one instant and one time zone and formats that instant as text in that zone, with a new
 * SimpleDateFormat for each call. Static helpers build labels for a day a given number of days
 * from today. They use string resources for today and tomorrow. Other days get a weekday name
 * computed from the device clock, the default zone and the default locale.
 */
package pl.m3x.weather.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import pl.m3x.weather.R;

/**
 * Date - date helper class
 */
public class Date {

    private final java.util.Date date;
    private final TimeZone timeZone;

    public Date() {
        date = new java.util.Date(System.currentTimeMillis());
        timeZone = TimeZone.getDefault();
    }

    public Date(Integer timestamp) {
        // The timestamp is in Unix seconds. It is cast to long before multiplying by 1000, because
        // a value such as 1600000000 times 1000 would overflow int.
        date = new java.util.Date((long)timestamp * 1000);
        timeZone = TimeZone.getDefault();
    }

    public Date(String zoneIdentifier) {
        date = new java.util.Date(System.currentTimeMillis());
        // TimeZone.getTimeZone returns GMT for an unrecognized ID rather than failing.
        timeZone = TimeZone.getTimeZone(zoneIdentifier);
    }

    public Date(Integer timestamp, String zoneIdentifier) {
        date = new java.util.Date((long)timestamp * 1000);
        timeZone = TimeZone.getTimeZone(zoneIdentifier);
    }

    public String format(String dateFormatString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatString);
        // Setting the zone makes the output show the held zone instead of the device zone.
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * The number is a day offset from today. 0 and 1 come from resources, and 7 also gets the day
     * and month in parentheses, for example "Monday (3 Mar)" in an English locale.
     */
    public static String getDayName(Context context, int number) {
        SimpleDateFormat simpleDateFormatDayName = new SimpleDateFormat("EEEE");
        SimpleDateFormat simpleDateFormatDayDate = new SimpleDateFormat("d MMM");

        switch(number) {
            case 0:
                //today
                return context.getString(R.string.date_today);
            case 1:
                //tomorrow
                return context.getString(R.string.date_tomorrow);
            default:
                //following days are based on increased date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(Calendar.getInstance().getTime());
                // Adding to Calendar.DATE rolls over month and year ends, so 30 December plus 3
                // gives 2 January.
                calendar.add(Calendar.DATE, number);
                java.util.Date dateDay = new java.util.Date(calendar.getTimeInMillis());

                String dateDayString = simpleDateFormatDayName.format(dateDay);

                //extra date in parentheses for the day 7 days ahead
                if (number == 7) {
                    dateDayString = dateDayString + " (" + simpleDateFormatDayDate.format(dateDay) + ")";
                }

                return dateDayString;
        }
    }

    /**
     * Only 0 has a resource label here, so 1 gets an abbreviated weekday like any later day. Both
     * branches are uppercased using the default locale.
     */
    public static String getDayShortName(Context context, int number) {
        SimpleDateFormat simpleDateFormatDayName = new SimpleDateFormat("EEE");

        switch(number) {
            case 0:
                //today
                return context.getString(R.string.date_today).toUpperCase();
            default:
                //following days are based on increased date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(Calendar.getInstance().getTime());
                calendar.add(Calendar.DATE, number);
                java.util.Date dateDay = new java.util.Date(calendar.getTimeInMillis());

                String dateDayString = simpleDateFormatDayName.format(dateDay);

                return dateDayString.toUpperCase();
        }
    }
}
