package velvinia.cityConn.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import velvinia.lordelor.facefeaturelib.fetch.BitmapScaler;

/**
 * facefeaturelib's BitmapScaler, plus the size a full-width view needs to show the bitmap.
 */
public class ImageUtils extends BitmapScaler {
    Context context;
    int bitmapWidth, bitmapHeight;

    public ImageUtils(Context context, Bitmap bitmap) {
        super(context, bitmap);
        this.context = context;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
    }

    /**
     * The longer side becomes maxPixelSize, the ratio is kept.
     */
    public Bitmap resize(int maxPixelSize) {
        return scaleToSize(maxPixelSize);
    }

    /**
     * {width, height}: the screen width and the height that keeps the bitmap's ratio.
     */
    public int[] getImageViewDimensions() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return new int[]{width, width * bitmapHeight / bitmapWidth};
    }
}
