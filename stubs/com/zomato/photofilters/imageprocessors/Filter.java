// Replacement for photofilters' Filter: runs its sub filters in order over a mutable copy of the bitmap.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        if (subFilter != null) subFilters.add(subFilter);
    }

    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap image = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        for (SubFilter subFilter : subFilters) image = subFilter.process(image);
        return image;
    }
}
