/*
 * Turns touch gestures into callbacks on a BaseActivity. A fling that moves more than 250 pixels
 * horizontally is reported as a left or right swipe, and a double tap as a double click.
 */
package velvinia.cityConn.Listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import velvinia.cityConn.Activities.BaseActivity;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    static final int THRESHOLD_X_DISTANCE = 250;
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_UP = 3;
    public static final int SWIPE_DOWN = 4;

    BaseActivity callingActivity;

    public GestureListener(BaseActivity baseActivity)
    {
        callingActivity = baseActivity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        boolean result = true;
        // Example: a press at x 100 and release at x 400 differ by 300, past the threshold. A move
        // of 200, or a null event, returns false, so the fling is not consumed.
        if (e1 != null && e2 != null && Math.abs(e2.getX() - e1.getX()) > THRESHOLD_X_DISTANCE) {

            //Left to Right Swipe
            if(velocityX >= 0)
            {
                callingActivity.onSwipeLatitudinal(SWIPE_RIGHT);
            }
            //Right to Left Swipe
            else
                callingActivity.onSwipeLatitudinal(SWIPE_LEFT);


        }
        else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        callingActivity.onDoubleClick();
        return true;
    }
}
