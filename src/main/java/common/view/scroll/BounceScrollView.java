/*
 * Gives a vertical ScrollView an elastic pull at its ends. When the content sits at the top or
 * bottom, moves shift the first child's layout by a third of the finger travel. On release, the
 * child slides back to the rest bounds recorded when the pull began. The rest rectangle normal is
 * the shared state, and it is empty whenever no pull is active.
 */
package common.view.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import common.utils.TouchUtils;

import library.utils.Logger;

/**
 * Scroll view with elastic effect
 */

public class BounceScrollView extends ScrollView {

    /**
     * First child, captured after inflation; while it is null, onTouchEvent skips all elastic
     * handling.
     */
    private View inner;

    private float lastTouchY;

    /**
     * Rest bounds of inner for the current pull; the initial all-zero rect is empty, which means
     * no pull has started.
     */
    private Rect normal = new Rect();

    // divisor that damps the drag distance
    private static final int DRAG_DIVISOR = 3;

    private TouchUtils.MoveListener moveListener = new TouchUtils.MoveListener();

    public BounceScrollView(Context context) {
        super(context);
        init();
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setFillViewport(true);
        // Turning off the edge glow leaves the elastic shift as the only overscroll feedback.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            inner = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercepted = false;

        final int action = ev.getAction();

        moveListener.onTouch(ev);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The listener judges direction from the gesture's down point; a vertical move is
                // intercepted so this view's onTouchEvent gets it, and every other action falls
                // through to the scroll view's decision.
                if (moveListener.isMoveVertical()) {
                    intercepted = true;
                    break;
                }
                // not vertical: let the scroll view decide
            default:
                intercepted = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercepted;
    }

    /**
     * listen touch event
     *
     * @param ev event
     * @return true if consumed event
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (inner != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isNeedAnimation()) {
                        animation();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float preY = lastTouchY;
                    float nowY = ev.getY();
                    // The difference is cast to int, then integer-divided: a finger moving from y
                    // 100 to 70 gives 30 / 3 = 10, so the child shifts up 10 px.
                    int y = (int) (preY - nowY) / DRAG_DIVISOR; // calculate move distance
                    lastTouchY = nowY;
                    if (isNeedMove()) {
                        // The first qualifying move only records the rest bounds and returns, so
                        // shifting starts on the next move.
                        if (normal.isEmpty()) {
                            normal.set(inner.getLeft(), inner.getTop(), inner.getRight(),
                                    inner.getBottom());
                            return super.onTouchEvent(ev);
                        }
                        inner.layout(inner.getLeft(), inner.getTop() - y, inner.getRight(),
                                inner.getBottom() - y);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void animation() {
        // The start delta is the shifted top, read before the child is laid back at normal.
        TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(), normal.top);
        ta.setDuration(200);
        inner.startAnimation(ta);

        inner.layout(normal.left, normal.top, normal.right, normal.bottom);

        // Emptying normal ends the pull, so isNeedAnimation is false until a new pull records
        // bounds.
        normal.setEmpty();

    }

    public boolean isNeedAnimation() {
        return !normal.isEmpty();
    }

    public boolean isNeedMove() {
        // True only at scroll y 0 or exactly at the bottom; for example, a 1500 px child in a 1000
        // px view has its bottom at offset 500.
        int offset = inner.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return scrollY == 0 || scrollY == offset;
    }

    public void scrollToBottom() {
        if (getChildCount() == 1) {
            // Posting delays the read until after pending layout; the offset is clamped to 0 for a
            // child shorter than the view, and any exception is logged.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int offset = getChildAt(0).getMeasuredHeight() - getHeight();
                        smoothScrollTo(0, offset >= 0 ? offset : 0);
                    } catch (Exception e) {
                        Logger.debug(e);
                    }
                }
            });
        }
    }

}
