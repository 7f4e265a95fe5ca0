// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): Legend.
package com.github.mikephil.charting.components;

/** Whether the chart shows its legend; the stand-in chart draws none. */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
