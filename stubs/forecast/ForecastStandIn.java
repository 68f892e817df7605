// Stand-in for the forecast service behind Model's base URL, which can't be reached here.
// Run: java stubs/forecast/ForecastStandIn.java [port]   (port 8099 unless given; 127.0.0.1 only)
// GET <any prefix>/<key>/<latitude>,<longitude>?lang=..&units=.. answers the service's JSON,
// worked out from the request: the coordinates echoed, a whole-hour time zone from the longitude,
// "currently" and 8 "daily" entries from today (Unix seconds), sunrise and sunset from latitude,
// longitude and date, values in the requested units (us: F, mph; ca: C, km/h; uk2: C, mph;
// si and auto: C, m/s) with flags.units naming them. The key and lang are not checked.
// A malformed coordinate pair answers 400.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Locale;

/**
 * Every value is a fixed function of the coordinates, the units and the current instant, not
 * observed weather. Two requests in the same second for the same place therefore give identical
 * JSON, and among the query parameters only units changes the numbers, through temperature and
 * wind.
 */
public class ForecastStandIn {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            int status = 200;
            try {
                body = forecast(path.substring(path.lastIndexOf('/') + 1), query(exchange.getRequestURI().getQuery(), "units"), Instant.now());
            } catch (IllegalArgumentException e) {
                status = 400;
                body = "{\"code\":400,\"error\":\"The given location is invalid.\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Forecast stand-in at http://127.0.0.1:" + port + "/");
    }

    static String query(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    static String forecast(String coordinates, String requestedUnits, Instant now) {
        String[] parts = coordinates.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException(coordinates);
        }
        double latitude = Double.parseDouble(parts[0]);
        double longitude = Double.parseDouble(parts[1]);
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException(coordinates);
        }
        String units = requestedUnits == null || requestedUnits.equals("auto") ? "si" : requestedUnits;
        int offset = (int) Math.round(longitude / 15);
        // A real service reports the place's own zone; here longitude 21 gives round(1.4) = 1 and
        // the name Etc/GMT-1. Names in the Etc area invert the sign, so this means UTC+1 and
        // matches ZoneOffset.ofHours(offset) below.
        String timezone = offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
        LocalDate today = now.atZone(ZoneId.of(timezone)).toLocalDate();

        StringBuilder daily = new StringBuilder();
        String currently = null;
        for (int i = 0; i < 8; i++) {
            Day day = new Day(latitude, longitude, today.plusDays(i), ZoneOffset.ofHours(offset));
            if (i == 0) {
                long seconds = now.getEpochSecond();
                boolean night = seconds < day.sunrise || seconds > day.sunset;
                double hour = (seconds - day.time) / 3600.0;
                // Unlike a measured reading, the current temperature follows a sine over the hours
                // since the day's start in the whole-hour zone. At hour 15 the sine is 1 and the
                // result equals high; at hour 3 it is -1 and the result equals low.
                double temperature = day.low + (day.high - day.low) * (1 + Math.sin(2 * Math.PI * (hour - 9) / 24)) / 2;
                String icon = night ? day.icon.replace("-day", "-night") : day.icon;
                currently = String.format(Locale.ROOT, "{\"time\":%d,\"summary\":\"%s\",\"icon\":\"%s\",\"temperature\":%.2f,\"humidity\":%.2f,\"pressure\":%.1f,\"windSpeed\":%.2f,\"precipProbability\":%.2f}",
                        seconds, summary(icon), icon, temperature(temperature, units), day.humidity, day.pressure, wind(day.wind, units), day.precipProbability);
            }
            daily.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"time\":%d,\"summary\":\"%s\",\"icon\":\"%s\",\"sunriseTime\":%d,\"sunsetTime\":%d,\"precipProbability\":%.2f,\"temperatureHigh\":%.2f,\"temperatureLow\":%.2f,\"humidity\":%.2f,\"pressure\":%.1f,\"windSpeed\":%.2f}",
                    day.time, summary(day.icon), day.icon, day.sunrise, day.sunset, day.precipProbability, temperature(day.high, units), temperature(day.low, units), day.humidity, day.pressure, wind(day.wind, units)));
        }
        return String.format(Locale.ROOT, "{\"latitude\":%s,\"longitude\":%s,\"timezone\":\"%s\",\"currently\":%s,\"daily\":{\"data\":[%s]},\"flags\":{\"units\":\"%s\"}}",
                latitude, longitude, timezone, currently, daily, units);
    }

    static double temperature(double celsius, String units) {
        return units.equals("us") ? celsius * 9 / 5 + 32 : celsius;
    }

    static double wind(double metresPerSecond, String units) {
        switch (units) {
            case "us":
            case "uk2":
                return metresPerSecond * 2.23694;
            case "ca":
                return metresPerSecond * 3.6;
            default:
                return metresPerSecond;
        }
    }

    static String summary(String icon) {
        switch (icon) {
            case "rain": return "Rain";
            case "snow": return "Snow";
            case "sleet": return "Sleet";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    /** One day's values in °C and m/s; the weather varies smoothly with date and place. */
    static class Day {
        final long time;
        final long sunrise;
        final long sunset;
        final double high;
        final double low;
        final double precipProbability;
        final double humidity;
        final double pressure;
        final double wind;
        final String icon;

        Day(double latitude, double longitude, LocalDate date, ZoneOffset zone) {
            time = date.atStartOfDay(zone).toEpochSecond();

            // NOAA's approximate solar equations: declination and equation of time for the date,
            // then the hour angle at which the sun's centre is 0.833 degrees below the horizon.
            double gamma = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
            double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                    - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
            double declination = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                    - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                    - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
            double lat = Math.toRadians(latitude);
            double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(declination)) - Math.tan(lat) * Math.tan(declination);
            // Polar night gives sunrise and sunset together at noon; polar day spans the whole day.
            double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
            long midnightUtc = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            sunrise = midnightUtc + Math.round((720 - 4 * (longitude + hourAngle) - equationOfTime) * 60);
            sunset = midnightUtc + Math.round((720 - 4 * (longitude - hourAngle) - equationOfTime) * 60);

            // Warm at the equator, cold at the poles, summer in July north and January south.
            long epochDay = date.toEpochDay();
            double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365) * Math.signum(latitude);
            double mean = 27 - 0.5 * Math.abs(latitude) + 0.25 * Math.abs(latitude) * season
                    + 3 * Math.sin(epochDay * 1.7 + latitude + longitude);
            high = mean + 4;
            low = mean - 4;
            precipProbability = Math.round(50 + 50 * Math.sin(epochDay * 2.3 + latitude * 0.7 + longitude * 0.3)) / 100.0;
            humidity = 0.4 + 0.5 * precipProbability;
            pressure = 1013 + 15 * Math.cos(epochDay * 0.9 + longitude) - 10 * precipProbability;
            wind = 5 + 4 * Math.sin(epochDay * 1.3 + latitude);

            if (precipProbability > 0.6) {
                icon = high < 0 ? "snow" : high < 3 ? "sleet" : "rain";
            } else if (precipProbability > 0.4) {
                icon = low < 5 ? "fog" : "cloudy";
            } else if (wind > 8) {
                icon = "wind";
            } else if (precipProbability > 0.2) {
                icon = "partly-cloudy-day";
            } else {
                icon = "clear-day";
            }
        }
    }
}
