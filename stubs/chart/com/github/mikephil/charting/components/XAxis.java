// Stand-in for the chart library's XAxis (the library is served by no registry here). LineChart
// draws its labels below the plot; the position is kept only.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
