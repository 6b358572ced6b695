/*
 * Touch helpers for views. alphaOnTouch returns a listener that dims a view to 0.75 alpha on press
 * and restores full opacity on up, cancel or outside, then passes the event to an optional wrapped
 * listener. MoveListener stores the down point and latest move point from the events fed to its
 * onTouch, and its direction queries compare those two points.
 */
package common.utils;

import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

public class TouchUtils {
	/**
	 * 使用透明化处理
	 * @return
	 */
	public static View.OnTouchListener alphaOnTouch() {
		return alphaOnTouch(null);
	}

	/**
	 * 使用透明化处理
	 * @param onTouchListener 自定义触摸监听器
	 * @return
	 */
	public static View.OnTouchListener alphaOnTouch(final View.OnTouchListener onTouchListener){
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{ // 按下时半透明
						ViewCompat.setAlpha(v, 0.75f);
					}break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:{ // 恢复
						ViewCompat.setAlpha(v, 1.0f);
					}break;
					default:
						break;
				}
				// The wrapped listener's result is returned; without one the listener returns
				// false and leaves the event unconsumed.
				return onTouchListener != null ? onTouchListener.onTouch(v, event) : false;
			}
		};
	}

	/**
	 * 判断手势的滑动方向
	 */
    public static final class MoveListener{
        private float touchDownX;
        private float touchDownY;
        private float touchMoveX;
        private float touchMoveY;

        public void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手按下的时候,同时记录为移动坐标
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                // The fall-through from DOWN is deliberate: a new gesture also resets the move
                // point, so a gesture with no moves reads as zero displacement.
                case MotionEvent.ACTION_MOVE://手拖动的时候
                    touchMoveX = event.getX();
                    touchMoveY = event.getY();
                    break;
                default:
                    break;
            }
        }

        /**
         * 手势滑动的方向
         */
        public boolean isMoveHorizontal() {
            // Equal horizontal and vertical distances, including no movement at all, make both
            // axis checks false, so every direction query then returns false.
            return Math.abs(touchDownX - touchMoveX) > Math.abs(touchDownY - touchMoveY);
        }
        public boolean isMoveVertical() {
            return Math.abs(touchDownX - touchMoveX) < Math.abs(touchDownY - touchMoveY);
        }
        public boolean isMoveUp() {
            // Screen y grows downward, so a negative y change means up, e.g. down (10,100) and
            // move (20,40) give |dx| 10 < |dy| 60 with dy -60, which counts as up.
            return isMoveVertical() && touchMoveY - touchDownY < 0;
        }
        public boolean isMoveDown() {
            return isMoveVertical() && touchMoveY - touchDownY > 0;
        }
        public boolean isMoveLeft() {
            return isMoveHorizontal() && touchMoveX - touchDownX < 0;
        }
        public boolean isMoveRight() {
            return isMoveHorizontal() && touchMoveX - touchDownX > 0;
        }
    }
}
