// Stand-in for the chart library's Legend (the library is served by no registry here): its
// setting is kept only.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
