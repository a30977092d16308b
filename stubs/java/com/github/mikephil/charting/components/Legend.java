// Stand-in for MPAndroidChart's Legend (the library is not served here): the switch that makes
// PieChart draw its legend row (one colour box and label per slice).
package com.github.mikephil.charting.components;

/**
 * Only the switch; MPAndroidChart's Legend also sets position, form and text style.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
