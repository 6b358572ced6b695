/*
 * Builds a slide-out drawer on a HorizontalScrollView whose single child container holds a menu at
 * index 0 and a content view at index 1. The content is widened to the screen width. Scroll x 0
 * shows the whole menu (open), and scroll x equal to the menu width hides it (closed); the first
 * changed layout starts it closed. onInterceptTouchEvent picks which gestures the drawer takes,
 * and onTouchEvent tells taps from drags and snaps to open or closed on release. onScrollChanged
 * turns the scroll position into a 0 to 1 percent for the listener and the content alpha.
 */
package common.view.slide;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import library.utils.DisplayUtil;

/**
 * Slide Out Layout
 */

public class SliderLayout extends HorizontalScrollView {
    // screen width
    private int mScreenWidth = DisplayUtil.getMetrics().widthPixels;
    // background menu
    private View mMenu;
    // front content
    private View mContent;
    // parent container
    private ViewGroup mContainer;
    // menu open width
    private int mMenuWidth;
    // threshold of shrinking back
    private int mAutoRollBackWidth;
    // finger last coordinate
    protected float mTouchLastX;
    protected float mTouchLastY;
    // moved
    private boolean mTouchMoved;
    // touch slop distance
    private float mTouchSlop;
    // drag-able state
    private boolean draggable = true;
    // velocity tracker
    private VelocityTracker mVelocityTracker;
    // shader drag percent
    private float percent = 1;
    /**
     * Gets onDrag on each scroll change, and gets onOpen or onClose when a snap starts rather than
     * when it ends.
     */
    private OnDragListener onDragListener;
    /**
     * Records the down point and latest point of a gesture; on a down both are set to the same
     * point, so isMoveVertical is false there.
     */
    private TouchUtils.MoveListener moveListener = new TouchUtils.MoveListener();

    /**
     * drag listener
     */
    public interface OnDragListener {

        void onDrag(float percent);

        void onOpen();

        void onClose();
    }

    public SliderLayout(Context context) {
        super(context);
        init();
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // A finger must travel this many pixels on either axis before onTouchEvent counts the
        // gesture as a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        requestDisallowInterceptTouchEvent(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are captured once, on the first measure, and child 0 must be a ViewGroup with
        // at least two children. Setting the content to screen width makes the scrollable width
        // the menu plus one screen.
        if (mContent == null || mMenu == null) {
            mContainer = (ViewGroup) getChildAt(0);
            mMenu = mContainer.getChildAt(0);
            mContent = mContainer.getChildAt(1);
            mContent.getLayoutParams().width = mScreenWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Point getOffset(View v) {
        Rect outRect = new Rect();
        Point offset = new Point();
        v.getGlobalVisibleRect(outRect, offset);
        return offset;
    }

    private Drawable getGradientDrawable() {
        // Alphas 0x3f, 0x2a, 0x15 and 0 make a shadow that fades from dark on the left to clear on
        // the right.
        final int maxAlpha = 0x3f;
        final int alphaStep = 0x15;
        final int[] colors = new int[]{
                Color.argb(maxAlpha, 0, 0, 0),
                Color.argb(maxAlpha - alphaStep, 0, 0, 0),
                Color.argb(maxAlpha - alphaStep * 2, 0, 0, 0),
                Color.argb(0, 0, 0, 0)};
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    /**
     * draw shadow
     *
     * @param canvas canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenu != null && isOpen()) {
            // show gradient shader only if menu open
            final int width = DisplayUtil.dp2px(3f);
            // gradient part
            final Rect rect = new Rect(
                    mMenu.getRight(),
                    mMenu.getTop(),
                    mMenu.getRight() + width,
                    mMenu.getBottom());
            final Drawable drawable = getGradientDrawable();
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // mMenuWidth stays 0 until the menu has a width, so this block repeats on each layout
        // until then and never after. A 600 px menu gives a threshold of 600 * 2 / 3 = 400.
        if (mMenuWidth == 0) { // menu size never changed
            mMenuWidth = mMenu.getWidth();
            mAutoRollBackWidth = mMenuWidth * 2 / 3; // threshold
            if (changed) {
                scrollTo(mMenuWidth, 0); // initial position hide menu
            }
        }
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops the scroll view from scrolling a focused child on screen, so focus
        // changes never move the drawer.
        return 0;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    // TOUCHING
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * handle scroll touch event
     *
     * @param ev MotionEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercepted = false;

        final int action = ev.getAction();

        moveListener.onTouch(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // While the drawer is open, a down outside the menu is intercepted so the release
                // can close it in onTouchEvent; any other down falls into the move case.
                if (isOpen() && isOutSide(mMenu, ev.getRawX(), ev.getRawY())) {
                    intercepted = true;
                    break;
                }
                // otherwise handled like a move
            case MotionEvent.ACTION_MOVE:
                // Breaking leaves intercepted false, so children keep vertical gestures, and all
                // gestures when not draggable. On a down this test is false while draggable, so
                // the down reaches the default case.
                if (!draggable || moveListener.isMoveVertical()) { // may be vertical scroller
                    break;
                }
            default:
                intercepted = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean handled = true;

        int action = ev.getActionMasked();

        // instantiate the VelocityTracker
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        final VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker.clear(); // clear tracker
                // initial touch state
                mTouchMoved = false;
                mTouchLastX = ev.getX();
                mTouchLastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Once either axis passes the slop, the gesture stays a drag until the next down.
                if (!mTouchMoved) {
                    float x = Math.abs(ev.getX() - mTouchLastX);
                    float y = Math.abs(ev.getY() - mTouchLastY);
                    if (x > mTouchSlop || y > mTouchSlop) {
                        mTouchMoved = true; // moved
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A tap outside the open menu closes it and returns without the scroll view's
                // handling; any other tap is passed to the scroll view.
                if (!mTouchMoved) { // not moved

                    if (isOpen() &&
                            // event outside
                            isOutSide(mMenu, ev.getRawX(), ev.getRawY())) {
                        close();
                        releaseTracker();
                        return handled;
                    } else {
                        releaseTracker();
                        break;
                    }
                } else { // moved

                    // Velocity in pixels per 500 ms; a positive x means the finger moved right,
                    // toward opening.
                    velocityTracker.computeCurrentVelocity(500);
                    final float xVelocity = velocityTracker.getXVelocity();
                    // The speed boundary is a tenth of the screen width, for example 108 on a 1080
                    // px screen.
                    final int boundary = DisplayUtil.getMetrics().widthPixels / 10;
                    int curScrollX = Math.abs(getScrollX());
                    // Within slop of scroll x 0, the menu is in effect fully shown, so it snaps
                    // open.
                    if (curScrollX < mTouchSlop) {
                        // scroll back to open
                        open();
                    } else if (Math.abs(xVelocity) < boundary) { // velocity not enough
                        // A slow release closes once more than a third of the menu is hidden. With
                        // a 600 px menu, scroll x 250 exceeds 600 - 400 = 200 and closes, while
                        // 150 opens.
                        if (curScrollX > mMenuWidth - mAutoRollBackWidth) {
                            close();
                        } else {
                            open();
                        }
                    } else if (xVelocity >= boundary) {
                        open();
                    } else {
                        close();
                    }
                    // Returning true skips the scroll view's own release handling, such as its
                    // fling, so only the smoothScrollTo snap moves the drawer.
                    releaseTracker();
                    return handled;
                }
        }

        handled = super.onTouchEvent(ev);

        return handled;
    }

    public void releaseTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
    }

    /**
     * is out side touch
     *
     * @param view view out side
     * @param x    x
     * @param y    y
     * @return true if touch outside
     */
    private boolean isOutSide(View view, float x, float y) {
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        // A menu rect ending at or left of x 0 never counts a touch as outside. Otherwise a touch
        // is outside unless it falls strictly inside the rect, compared in raw screen coordinates
        // to match the global rect.
        if (outRect.right <= 0) {
            return false;
        } else {
            return !(x > outRect.left && x < outRect.right && y > outRect.top && y < outRect.bottom);
        }
    }

    public boolean isOpen() {
        Rect rect = new Rect();
        Point offset = new Point();
        // The content's global origin moves right as the menu shows. With a 600 px menu scrolled
        // to x 200 and the layout at screen x 0, it sits at 400, so a partly shown menu counts as
        // open.
        mContent.getGlobalVisibleRect(rect, offset);
        // front view already translated
        return offset.x > 0;
    }

    /**
     * fire menu or not
     *
     * @param available true if enable menu
     */
    public void setAvailable(boolean available) {
        // Layout params must already exist; a width of 0 leaves the drawer no room, and the screen
        // width restores it.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // make width zero to disable menu
        params.width = available ? DisplayUtil.getMetrics().widthPixels : 0;
        this.setLayoutParams(params);
    }

    // public

    public void open() {
        // The listener is told when the smooth scroll starts, before it settles.
        smoothScrollTo(0, 0);
        if (onDragListener != null) {
            onDragListener.onOpen();
        }
    }

    public void close() {
        smoothScrollTo(mMenuWidth, 0);
        if (onDragListener != null) {
            onDragListener.onClose();
        }
    }

    /**
     * Closes at once without animation, still calling onClose.
     */
    public void dismiss() {
        // set directly
        scrollTo(mMenuWidth, 0);
        if (onDragListener != null) {
            onDragListener.onClose();
        }
    }

    public void toggle() {
        // Because isOpen counts a partly shown menu as open, a toggle during a partial reveal
        // closes the drawer.
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // update scale percent +-
        this.percent = 1.0f - (l * 1.0f / mMenuWidth);
        // content part scale
        final float rightMin = 0.3f;
        float rightScale = 1 - rightMin * (percent);
        // content part alpha
        final float alphaMin = 0.8f;
        float rightAlpha = alphaMin + percent * 0.2f;
        if (onDragListener != null) {
            onDragListener.onDrag(percent);
        }
        // set content part of drawer layout alpha
        if (!(mContent instanceof ViewGroup) || ((ViewGroup) mContent).getChildCount() == 0) {
            final float defaultAlpha = 0.35f;
            float alpha = defaultAlpha * percent;
            ViewCompat.setAlpha(mContent, alpha);
        }

    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }
}
