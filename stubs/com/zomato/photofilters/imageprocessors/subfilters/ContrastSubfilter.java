// Replacement for photofilters' ContrastSubfilter: scales every channel around mid-grey (1 = no change).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class ContrastSubfilter extends PixelSubFilter {
    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) rgb[c] = Math.round((rgb[c] - 128) * contrast + 128);
    }
}
