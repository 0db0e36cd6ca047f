/*
 * Produces a resized copy of a bitmap whose longer side equals a given pixel size, keeping the
 * aspect ratio. The constructor caches the source dimensions that scaleToSize reads.
 */
package velvinia.lordelor.facefeaturelib.fetch;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapScaler {

	int height, width;
	Bitmap bitmap;
	Context context;
	
	public BitmapScaler(Context context, Bitmap bitmap) {
		this.context = context;
		this.bitmap = bitmap;
		this.height = bitmap.getHeight();
		this.width = bitmap.getWidth();
	}
	
	/**
	 * Example: a 400x200 bitmap with max 100 gives 100x50. If rounding drops a side to 0, as with
	 * 1000x1 scaled to 100, the original size is used instead.
	 */
	public Bitmap scaleToSize(int max_pixel_size){
		int temp_height = max_pixel_size, temp_width = max_pixel_size , final_height = 0, final_width = 0;
		
		if(this.width > this.height) {
			temp_height = (int)((float)this.height * (float)max_pixel_size / (float)this.width); 
		} else {
			temp_width = (int)((float)this.width * (float)max_pixel_size / (float)this.height);
		}
		
		final_height = temp_height > 0 && temp_width > 0 ? temp_height : this.height;
		final_width = temp_height > 0 && temp_width > 0 ? temp_width : this.width;
		
		return Bitmap.createScaledBitmap(this.bitmap, final_width, final_height, false);
	}
}
