package velvinia.lordelorAdmin.Listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import velvinia.lordelorAdmin.Activities.BaseActivity;

/**
 * Turns horizontal flings into calls to onSwipeLatitudinal. SWIPE_UP and SWIPE_DOWN are never
 * produced here.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * In pixels, as from MotionEvent.getX, so the physical swipe length varies with screen
     * density.
     */
    static final int THRESHOLD_X_DISTANCE = 250; // Swipe distance threshold
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_UP = 3;
    public static final int SWIPE_DOWN = 4;
    BaseActivity callingActivity;

    public GestureListener(BaseActivity callingActivity) {
        this.callingActivity = callingActivity;
    }

    @Override
    //onFling receives parameters:
    //e1: The first (x,y) ‘press’ coordinate that started the gesture and e2: the second ‘up’ coordinate when the user’s finger left the screen.
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        boolean result = false;

        // The start event can be null when the down event is unavailable.
        if(e1 != null && e2 != null){
            if (Math.abs(e2.getX() - e1.getX()) > THRESHOLD_X_DISTANCE) { // Detected a left-right gesture
                // Direction follows the sign of the velocity, not the displacement; a velocity of
                // 0 counts as right.
                int swipeDirection = velocityX >= 0? SWIPE_RIGHT : SWIPE_LEFT;
                this.callingActivity.onSwipeLatitudinal(swipeDirection);
                result = true;
            }
        }
        return result;
    }
}
