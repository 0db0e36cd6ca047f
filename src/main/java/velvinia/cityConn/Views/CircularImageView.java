/*
 * Draws the image clipped to the largest circle centred in the view. The clip path is rebuilt on
 * every draw, so the circle follows size changes.
 */
package velvinia.cityConn.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle its bounds hold.
 */
public class CircularImageView extends ImageView {
    Path clipPath = new Path();

    public CircularImageView(Context context) { super(context); }
    public CircularImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side. A 200 by 100 view gets a circle of radius 50
        // centred at (100, 50).
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
