package pl.m3x.weather.model;

/**
 * Flags - response metadata; units names the unit system the values are in
 */
public class Flags {
    private String units;

    public String getUnits() {
        return units;
    }
}
