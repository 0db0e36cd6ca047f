// Replacement for photofilters' BrightnessSubfilter: adds a value to every channel (0 = no change).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class BrightnessSubfilter extends PixelSubFilter {
    private final int brightness;

    public BrightnessSubfilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) rgb[c] += brightness;
    }
}
