// Stand-in for the chart library's AxisBase (the library is served by no registry here): what
// both axes of a LineChart share. LineChart draws the x axis's grid and labels; the rest is kept.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Each setting is kept as given, and LineChart multiplies textSize by screen density only when
 * drawing. drawAxisLine is stored but no axis line is ever drawn, whereas the library draws one by
 * default.
 */
public abstract class AxisBase {
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int gridColor = Color.GRAY;
    private DashPathEffect gridDashedLine;
    private int textColor = Color.BLACK;
    private float textSize = 10;
    private ValueFormatter valueFormatter;

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashedLine;
    }

    public void setGridDashedLine(DashPathEffect gridDashedLine) {
        this.gridDashedLine = gridDashedLine;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
