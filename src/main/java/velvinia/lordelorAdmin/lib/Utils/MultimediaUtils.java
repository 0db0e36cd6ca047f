/*
 * Decodes an image file into a bitmap and rescales it so its longer side is 748 pixels. The
 * constructor decodes the whole file at once and records its height and width, which resizeImage
 * passes to getDimensions.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MultimediaUtils {

    int height;
    int width;
    Bitmap image_bitmap;
    Context context;
    public final static int LARGE_DIMENSION_IMAGE = 748;
    public final static int LARGE_DIMENSION_VIDEO= 748;


    public MultimediaUtils(Context context, String path) {
        this.context = context;
        this.image_bitmap = (Bitmap) BitmapFactory.decodeFile(path);
        this.height = this.image_bitmap.getHeight();
        this.width = this.image_bitmap.getWidth();
    }

    /**
     * Returns {height, width}, height first. For example, height 748 and width 1496 with max 748
     * gives w = 748 and h = 374. A square image takes the else branch and becomes max by max.
     */
    public static int[] getDimensions(int height, int width, int max_dimension) {
        int w = 0;
        int h = 0;
        // The larger side is set to max_dimension, the other keeps the aspect ratio
        if(width>height) {
            w = max_dimension;
            h = (int) ((w * (float)height)/width);
        }
        else {
            h = max_dimension;
            w = (int) ((h * (float)width)/height);
        }
        int[] dimensions = new int[2];
        dimensions[0] = h;
        dimensions[1] = w;
        return dimensions;
    }

    /**
     * Any positive multiplier scales the longer side to LARGE_DIMENSION_IMAGE, enlarging smaller
     * images too; zero or a negative value keeps the original size. createScaledBitmap takes width
     * before height, hence the swapped indexes, and false turns off bilinear filtering.
     */
    public Bitmap resizeImage(int multiplier) {
        int[] dimensions = new int[2];
        if(multiplier>0) {
            dimensions = getDimensions(this.height, this.width, MultimediaUtils.LARGE_DIMENSION_IMAGE);
        }
        else {
            dimensions[0] = this.height;
            dimensions[1] = this.width;
        }
        return Bitmap.createScaledBitmap(this.image_bitmap, dimensions[1], dimensions[0], false);
    }
}
