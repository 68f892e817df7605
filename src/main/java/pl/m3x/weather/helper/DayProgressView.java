/*
 * Draws the upper half of an ellipse as a progress track for the current light or dark period: a
 * solid arc for the elapsed part, a dashed arc for the rest, and an optional icon at the current
 * point. setWeather records the current time and the first daily entry's sunrise and sunset, then
 * calls calculateSunriseAndSunset. That method derives the progress fraction onDraw uses and fills
 * the two time labels if they were set. The labels are filled only if setSunriseAndSunsetTextView
 * runs before setWeather.
 */
package pl.m3x.weather.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import pl.m3x.weather.R;
import pl.m3x.weather.model.Weather;

/**
 * Custom view with day progress implementation, between sunrise and sunset
 */
public class DayProgressView extends View {

    private final int colorPrimary;
    private final int colorSecondary;

    /**
     * Fraction of the active interval already elapsed, normally 0 to 1, mapped to 180 degrees of
     * arc.
     */
    private float progress;

    private TextView dayProgressSunriseTextView;
    private TextView dayProgressSunsetTextView;

    private Weather weather;
    /**
     * Unix seconds, the same unit as the sunrise and sunset times.
     */
    private long currentTime;
    private Integer sunriseTime;
    private Integer sunsetTime;
    private Bitmap icon;

    public DayProgressView(Context context) {
        super(context);

        colorPrimary = context.getResources().getColor(R.color.graphPrimaryColor);
        colorSecondary = context.getResources().getColor(R.color.graphSecondaryColor);
    }

    public DayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        colorPrimary = context.getResources().getColor(R.color.graphPrimaryColor);
        colorSecondary = context.getResources().getColor(R.color.graphSecondaryColor);
    }

    public DayProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        colorPrimary = context.getResources().getColor(R.color.graphPrimaryColor);
        colorSecondary = context.getResources().getColor(R.color.graphSecondaryColor);
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
        this.currentTime = System.currentTimeMillis() / 1000L;
        // Requires at least one daily entry, and takes only the first.
        this.sunriseTime = weather.getDaily().getData().get(0).getSunriseTime();
        this.sunsetTime = weather.getDaily().getData().get(0).getSunsetTime();

        calculateSunriseAndSunset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        // The 75 px margin is also half the side of the square box the icon is drawn into.
        int gapX = 75;
        int gapY = 75;
        int circleWidth = width - gapX;
        int circleHeight = height - gapY;
        int radiusX = circleWidth - gapX;
        int radiusY = circleHeight - gapY;

        RectF oval = new RectF();
        float left = gapX;
        float top = gapX;
        float right = circleWidth;
        // With this bottom, the oval's vertical center is at circleHeight. For a height of 400,
        // top 75 and bottom 575 give a center of 325, so the upper half spans from circleHeight up
        // to 75.
        float bottom = radiusY * 2 + gapY;
        oval.set(left, top, right, bottom);

        Paint paint = new Paint();
        paint.setColor(this.colorPrimary);
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);

        paint.setAntiAlias(true);

        // Android measures angles clockwise from 3 o'clock, so 180 is the left end of the arc. A
        // progress of 0.5 sweeps 90 degrees and ends at the top center.
        canvas.drawArc(oval, 180, 180 * this.progress, false, paint);

        paint.setColor(this.colorSecondary);
        paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
        // The dashed arc starts where the solid one ends, so together they always cover 180
        // degrees.
        canvas.drawArc(oval, 180 + 180 * this.progress, 180 - 180 * this.progress, false, paint);

        if(icon != null) {
            //icon position on the arc for the current progress
            double angle = Math.toRadians(this.progress * 180 + 270);
            // width / 2 and radiusX / 2 are integer divisions, done before multiplying by the
            // sine.
            int iconX = (int) Math.floor(width / 2 + radiusX / 2 * Math.sin(angle));
            int iconY = (int) Math.floor(circleHeight - radiusY * Math.cos(angle));

            Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());

            // The bitmap is scaled into a 150 by 150 box centered on the arc point.
            int destLeft = iconX - gapX;
            int destTop = iconY - gapY;
            int destRight = iconX + gapX;
            int destBottom = iconY + gapY;

            Rect dest = new Rect(destLeft, destTop, destRight, destBottom);

            Paint iconPaint = new Paint();
            canvas.drawBitmap(icon, src, dest, iconPaint);
        }
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setSunriseAndSunsetTextView(TextView sunriseTextView, TextView sunsetTextView) {
        this.dayProgressSunriseTextView = sunriseTextView;
        this.dayProgressSunsetTextView = sunsetTextView;
    }

    /**
     * This method must run after setWeather, because the Integer times are unboxed here. Before
     * sunrise, the interval starts at today's sunset minus 24 hours. After sunset, it ends at
     * tomorrow's sunrise, estimated as today's sunrise plus 24 hours. Example: sunrise 06:00,
     * sunset 18:00, now 03:00 gives start 18:00 the day before and end 06:00, so progress is 9/12
     * = 0.75.
     */
    public void calculateSunriseAndSunset() {
        long start;
        long end;

        if (currentTime < sunriseTime) {
            start = sunsetTime - 3600 * 24;
            end = sunriseTime;
        }else if (currentTime > sunsetTime) {
            start = sunsetTime;
            end = sunriseTime + 3600*24;
        } else {
            start = sunriseTime;
            end = sunsetTime;
        }

        // Casting the long numerator to float makes this a floating-point division.
        progress = (float) (currentTime - start) / (end - start);

        if(dayProgressSunriseTextView != null && dayProgressSunsetTextView != null) {
            // The labels show the ends of the active interval, so at night they show sunset and
            // the next sunrise.
            Date sunriseDate = new Date((int)start, weather.getTimezone());
            Date sunsetDate = new Date((int)end, weather.getTimezone());

            dayProgressSunriseTextView.setText(sunriseDate.format("HH:mm"));
            dayProgressSunsetTextView.setText(sunsetDate.format("HH:mm"));
        }
    }

    /**
     * Replaces the computed value without recalculating it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
