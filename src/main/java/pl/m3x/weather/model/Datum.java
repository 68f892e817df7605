/*
 * Read-only holder for one day of the daily forecast, filled from the response JSON like Weather's
 * other parts. The three times are boxed Integer Unix seconds, so building a java.util.Date from
 * one means multiplying by 1000, as HelperTest's clock does. Unboxing a field that the response
 * left out throws NullPointerException.
 */
package pl.m3x.weather.model;

/**
 * Datum - one day of the daily forecast; times are Unix seconds
 */
public class Datum {
    private Integer time;
    private String summary;
    private String icon;
    private Integer sunriseTime;
    private Integer sunsetTime;
    private Double precipProbability;
    /**
     * High and low stay in whatever unit system Flags names; nothing is converted here.
     */
    private Double temperatureHigh;
    private Double temperatureLow;
    private Double humidity;
    private Double pressure;
    private Double windSpeed;

    public Integer getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getSunriseTime() {
        return sunriseTime;
    }

    public Integer getSunsetTime() {
        return sunsetTime;
    }

    public Double getPrecipProbability() {
        return precipProbability;
    }

    public Double getTemperatureHigh() {
        return temperatureHigh;
    }

    public Double getTemperatureLow() {
        return temperatureLow;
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
