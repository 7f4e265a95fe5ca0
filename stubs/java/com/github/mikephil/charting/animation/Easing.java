// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): Easing.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    private Easing() {
    }

    public enum EasingOption implements TimeInterpolator {
        /** Speeds up over the first half, slows down over the second. */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 2f * t * t;
            }
            float rest = 2f - 2f * t;
            return 1f - rest * rest / 2f;
        }
    }
}
