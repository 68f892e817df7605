// Stand-in for the chart library's ValueFormatter (the library is served by no registry here):
// turns a value into the label that LineChart draws.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
