// Replacement for photofilters' SaturationSubfilter: moves each pixel away from or toward its grey (1 = no change).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class SaturationSubfilter extends PixelSubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (int c = 0; c < 3; c++) rgb[c] = Math.round(grey + (rgb[c] - grey) * level);
    }
}
