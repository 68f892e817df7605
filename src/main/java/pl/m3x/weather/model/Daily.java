package pl.m3x.weather.model;

import java.util.List;

/**
 * Daily - one entry a day, starting today
 */
public class Daily {
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
