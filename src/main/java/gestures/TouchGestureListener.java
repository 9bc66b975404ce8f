package gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch surface listener: a GestureDetector turns the touches into a tap, double tap, long press
 * or one of four swipes, each handed to the matching no-argument method that subclasses override.
 */
public class TouchGestureListener implements View.OnTouchListener {
    /**
     * Both thresholds are raw pixels and pixels per second, not scaled by screen density.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private final GestureDetector gestureDetector;

    public TouchGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Because onDown returns true, the detector keeps getting the rest of the gesture's
        // events.
        return gestureDetector.onTouchEvent(event);
    }

    // Hooks for subclasses; the base class itself does nothing on a gesture.
    public void onSingleTapUp() {
    }

    public void onDoubleTap() {
    }

    public void onLongPress() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // Claims the touch from its start, so the detector gets the rest of the gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // GestureDetector calls this on the first tap of a double tap too, so a double tap
            // gives onSingleTapUp followed by onDoubleTap.
            TouchGestureListener.this.onSingleTapUp();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            TouchGestureListener.this.onDoubleTap();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            TouchGestureListener.this.onLongPress();
        }

        // A fling is a swipe along the axis it moved most on, when both its distance and speed
        // pass the thresholds.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The platform may pass a null first event when it missed the down.
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A tie goes to the vertical branch. For example, diffX 150 and diffY 40 at 500 px/s
            // horizontal is a right swipe; a move of 80 px is no swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
