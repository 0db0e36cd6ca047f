// Replacement for photofilters' SubFilter: one pixel operation applied to a mutable bitmap in place.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    Bitmap process(Bitmap inputImage);
}
