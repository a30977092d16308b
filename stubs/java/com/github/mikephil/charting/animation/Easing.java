// Stand-in for MPAndroidChart's Easing (the library is not served here): the easing curves that
// PieChart.animateY takes, as plain TimeInterpolators.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption implements TimeInterpolator {
        /**
         * Only one curve here; MPAndroidChart's EasingOption has many.
         */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float input) {
            float t = input * 2f;
            if (t < 1f) {
                return 0.5f * t * t;
            }
            t -= 1f;
            return -0.5f * (t * (t - 2f) - 1f);
        }
    }
}
