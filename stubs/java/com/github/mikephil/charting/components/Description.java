// Stand-in for MPAndroidChart, which is not served here. Only the members the app calls.
package com.github.mikephil.charting.components;

/** The chart's description; this stand-in has no description text, only the on/off switch. */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
