// Stand-in for the chart library's LineChart (the library is served by no registry here): a View
// that draws each data set's entries joined by lines in its colour and width, its value labels,
// each entry's icon, and the x axis's dashed grid and labels. Other settings are kept only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Only plain Canvas lines, text and icons are drawn here, unlike the library's LineChart: there
 * are no circles, y axes, legend, description or touch handling. Every data set is cast to
 * LineDataSet, so any other ILineDataSet implementation throws ClassCastException.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean touchEnabled = true;
    private final float[] extraOffsets = new float[4];
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null data draws nothing here, whereas the library draws its no-data text.
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : ((LineDataSet) set).getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float labelSize = xAxis.getTextSize() * density;
        float iconSize = 24 * density;
        float left = extraOffsets[0] * density;
        float top = extraOffsets[1] * density + iconSize;
        float right = getWidth() - extraOffsets[2] * density;
        float bottom = getHeight() - extraOffsets[3] * density - labelSize * 2;
        float scaleX = (right - left) / Math.max(maxX - minX, 1);
        float scaleY = (bottom - top) / Math.max(maxY - minY, 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // A grid line and a label fall on every whole x from the lowest to the highest, so entries
        // at x 0 to 7 give eight of each; the library spaces them by its label count instead.
        for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
            float px = left + (x - minX) * scaleX;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                paint.setPathEffect(xAxis.getGridDashPathEffect());
                canvas.drawLine(px, top, px, bottom, paint);
                paint.setPathEffect(null);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(labelSize);
                String label = xAxis.getValueFormatter() == null ? String.valueOf(x) : xAxis.getValueFormatter().getFormattedValue(x);
                canvas.drawText(label, px, getHeight() - labelSize, paint);
            }
        }

        for (ILineDataSet set : data.getDataSets()) {
            LineDataSet lineDataSet = (LineDataSet) set;
            float previousX = 0, previousY = 0;
            boolean first = true;
            for (Entry entry : lineDataSet.getEntries()) {
                float px = left + (entry.getX() - minX) * scaleX;
                float py = bottom - (entry.getY() - minY) * scaleY;
                if (!first) {
                    paint.setColor(lineDataSet.getColor());
                    paint.setStrokeWidth(lineDataSet.getLineWidth() * density);
                    canvas.drawLine(previousX, previousY, px, py, paint);
                }
                Drawable icon = entry.getIcon();
                if (icon != null) {
                    icon.setBounds((int) (px - iconSize / 2), (int) (py - iconSize / 2), (int) (px + iconSize / 2), (int) (py + iconSize / 2));
                    icon.draw(canvas);
                }
                if (lineDataSet.isDrawValuesEnabled()) {
                    paint.setColor(lineDataSet.getValueTextColor());
                    paint.setTextSize(lineDataSet.getValueTextSize() * density);
                    String value = lineDataSet.getValueFormatter() == null ? String.valueOf(entry.getY()) : lineDataSet.getValueFormatter().getFormattedValue(entry.getY());
                    canvas.drawText(value, px, py - paint.getTextSize() / 2, paint);
                }
                previousX = px;
                previousY = py;
                first = false;
            }
        }
    }
}
