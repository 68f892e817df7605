/*
 * Root of a forecast response, filled by Gson from JSON with matching field names, as HelperTest
 * does. It joins the current conditions, the daily list and the unit flags, and any part the JSON
 * omits is left null.
 */
package pl.m3x.weather.model;

/**
 * Weather - forecast service response, fields named as its JSON
 */
public class Weather {
    private Double latitude;
    private Double longitude;
    private String timezone;
    private Currently currently;
    private Daily daily;
    private Flags flags;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public Flags getFlags() {
        return flags;
    }
}
