// Part of the photofilters replacement: base of the sub filters that map each pixel's r, g, b on their own.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class PixelSubFilter implements SubFilter {
    protected abstract void apply(int[] rgb, int x, int y, int width, int height);

    /**
     * Works on each pixel in Java, where photofilters runs its sub filters in native code.
     */
    @Override
    public Bitmap process(Bitmap image) {
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rgb = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[0] = Color.red(p);
            rgb[1] = Color.green(p);
            rgb[2] = Color.blue(p);
            apply(rgb, i % width, i / width, width, height);
            pixels[i] = Color.argb(Color.alpha(p), clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return image;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
