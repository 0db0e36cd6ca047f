// Replacement for photofilters' ColorOverlaySubfilter: adds depth times a colour (r, g, b from 0 to 1) to every pixel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class ColorOverlaySubfilter extends PixelSubFilter {
    private final int[] add;

    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        add = new int[]{Math.round(depth * red), Math.round(depth * green), Math.round(depth * blue)};
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) rgb[c] += add[c];
    }
}
