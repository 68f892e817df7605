// Stand-in for the chart library's YAxis (the library is served by no registry here): its settings
// are kept only.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
