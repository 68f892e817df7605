// Stand-in for the chart library's ILineDataSet (the library is served by no registry here):
// the type LineData holds; LineDataSet is its one implementation.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
