// Stand-in for the chart library's Description (the library is served by no registry here): its
// text is kept only.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
