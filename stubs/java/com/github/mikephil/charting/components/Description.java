// Stand-in for MPAndroidChart's Description (the library is not served here): only the switch
// that turns the chart's description text off.
package com.github.mikephil.charting.components;

/**
 * Only the switch; MPAndroidChart's Description also holds text and its position.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
