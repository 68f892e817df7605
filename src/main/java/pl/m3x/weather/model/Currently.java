/*
 * Read-only holder for the present conditions of a forecast response. Its fields are only set by
 * deserialization, and because the numbers are boxed, any value the response omits stays null.
 */
package pl.m3x.weather.model;

/**
 * Currently - conditions at the time of the request
 */
public class Currently {
    private String summary;
    private String icon;
    private Double temperature;
    private Double humidity;
    private Double pressure;
    private Double windSpeed;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getHumidity() {
        return humidity;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }
}
