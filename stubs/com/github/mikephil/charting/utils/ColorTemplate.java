// Replacement for MPAndroidChart's ColorTemplate: a palette the bars take in turn.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 60, 90), Color.rgb(250, 160, 40), Color.rgb(240, 210, 60),
            Color.rgb(90, 190, 110), Color.rgb(50, 140, 210)
    };
}
