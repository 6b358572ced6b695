package common.view.slide;

import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch helpers for views in this package.
 */
class TouchUtils {

    /**
     * set preview alpha for click
     *
     * @param parentListener parent listener
     * @return listener to set
     */
    public static View.OnTouchListener alphaOnTouch(final View.OnTouchListener parentListener) {
        // Dims the view to 0.75 while pressed and restores it on up, cancel or outside. With no
        // parent listener it returns false, so the view's own onTouchEvent decides whether later
        // events still arrive.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // touch feedback
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ViewCompat.setAlpha(view, 0.75f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        ViewCompat.setAlpha(view, 1.0f);
                        break;
                }

                if (parentListener != null) {
                    return parentListener.onTouch(view, motionEvent);
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * bind the touch listener
     * then check out the move status among all touch event then
     * fulfill the place you want to use it
     */
    public static final class MoveListener {

        // coordinates record while move
        private float touchDownX, touchDownY, touchMoveX, touchMoveY;

        /**
         * uses record move X,Y coordinate
         *
         * @param event you also can bind it to motion listener
         */
        public void onTouch(MotionEvent event) {
            // DOWN falls through into MOVE, so a new press also resets the move point and starts
            // at zero displacement. Other actions leave the stored points unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                case MotionEvent.ACTION_MOVE: {
                    touchMoveX = event.getX();
                    touchMoveY = event.getY();
                }
                break;
            }
        }

        /**
         * is touch horizontally
         *
         * @return true if horizontal
         */
        public boolean isMoveHorizontal() {
            float absX = Math.abs(touchDownX - touchMoveX);
            float absY = Math.abs(touchDownY - touchMoveY);
            // Equal displacement, including none at all right after a press, counts as neither
            // horizontal nor vertical.
            return (absY < absX);
        }

        /**
         * is touch vertical
         *
         * @return true if vertical
         */
        public boolean isMoveVertical() {
            float absX = Math.abs(touchDownX - touchMoveX);
            float absY = Math.abs(touchDownY - touchMoveY);
            return (absY > absX);
        }

        /**
         * move up just
         *
         * @return true if move up
         */
        public boolean isMoveUp() {
            // Screen y grows downward, so a negative y delta means the finger moved up.
            return (touchMoveY - touchDownY) < 0 && isMoveVertical();
        }

        /**
         * move down just
         *
         * @return true if move down
         */
        public boolean isMoveDown() {
            return (touchMoveY - touchDownY) > 0 && isMoveVertical();
        }

        /**
         * move left just
         *
         * @return true if move left
         */
        public boolean isMoveLeft() {
            return (touchMoveX - touchDownX) < 0 && isMoveHorizontal();
        }

        /**
         * move right just
         *
         * @return true if move right
         */
        public boolean isMoveRight() {
            return (touchMoveX - touchDownX) > 0 && isMoveHorizontal();
        }
    }
}
