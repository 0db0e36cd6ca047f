// Replacement for photofilters' VignetteSubfilter: darkens toward the corners, by at most alpha (0-255).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class VignetteSubfilter extends PixelSubFilter {
    private final int alpha;

    /**
     * Context is ignored; photofilters loads its vignette image through it.
     */
    public VignetteSubfilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        double dx = (x + 0.5) / width - 0.5, dy = (y + 0.5) / height - 0.5;
        double keep = 1 - (alpha / 255.0) * Math.min(1, 2 * (dx * dx + dy * dy));
        for (int c = 0; c < 3; c++) rgb[c] = (int) Math.round(rgb[c] * keep);
    }
}
