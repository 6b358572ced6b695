/*
 * A vertically draggable LinearLayout panel that slides between a top and a bottom limit inside
 * its DragLayout parent, driven by a ViewDragHelper created on that parent. On the first global
 * layout it resolves its drag range from the subclass's getDragRange, bounded by the window's
 * visible frame, and may then show itself. Finger drags are clamped by getFixedTop, and each
 * position change turns the top into a percent that is sent to scroll listeners. Releases and
 * programmatic moves end in a fling or in smoothTo, which posts a smooth slide and asks the parent
 * to redraw on the next animation frame.
 */
package common.view.drag;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import library.utils.DisplayUtil;

public abstract class DragView extends LinearLayout {
    /**
     * In dp per second; getViewDragHelper multiplies it by screen density, so density 2 gives a
     * minimum fling speed of 600 px/s.
     */
    public static final int MIN_FLING_VELOCITY = 300;
    public static final float TOUCH_SLOP_SENSITIVITY = 1.f;

    /**
     * Release velocities are clamped to plus or minus this value before onDragRelease sees them.
     */
    private int mMaxFlingVelocity;

    private final List<OnScrollChangeListener> mOnScrollChangeListeners = new ArrayList<>();
    private final List<OnStateChangedListener> mOnStateChangedListeners = new ArrayList<>();
    /**
     * Last percent sent to scroll listeners; -1 until the first onViewTransform, which makes the
     * first change always notify.
     */
    private float percent = -1;//滑动百分比
    /**
     * Direct children recognised by DragUtils at inflation, plus views added at runtime; cleared
     * on detach.
     */
    private List<View> mScrollableViews = new ArrayList<>(1);
    private ViewDragHelper mDragHelper;
    private DragRange mDragRange;
    private DragLayout mParent;
    /**
     * Top saved by pause for resume; -1 means nothing is saved, so resume does nothing.
     */
    private int mLastTop = -1;
    /**
     * Target of the latest smoothTo; the initial -1 lies below any top limit of zero or more, so
     * isAvailable is false until a move is requested.
     */
    private Integer mSmoothTo = -1;
    private boolean isPaused = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DragView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public DragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        setClickable(true);//你可以点击此视图
        setFocusable(false);
        setFocusableInTouchMode(false);
        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        // The parent and the window frame are only known after layout, so this one-shot listener
        // removes itself first and then resolves the range.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mParent = (DragLayout) getParent();
                // If the visible frame is empty (bottom not above top) the parent bounds are used;
                // e.g. parent 0..1920 with frame 72..1800 gives range 72..1800.
                Rect rect = new Rect();
                getRootView().getWindowVisibleDisplayFrame(rect);
                //窗口可见区域有效时,将范围限定在可见区域内
                int top = rect.bottom > rect.top ? Math.max(mParent.getTop(), rect.top) : mParent.getTop();
                int bottom = rect.bottom > rect.top ? Math.min(mParent.getBottom(), rect.bottom) : mParent.getBottom();

                mDragRange = getDragRange();
                // A null range from the subclass is replaced outright; a negative top or bottom is
                // filled in on its own, keeping the other value.
                if (mDragRange == null) {
                    mDragRange = new DragRange(top, bottom);
                } else {
                    if (mDragRange.top < 0)
                        mDragRange.top = top;
                    if (mDragRange.bottom < 0)
                        mDragRange.bottom = bottom;
                }
                requestLayout();
                // Creates the helper now, so it exists before any posted smoothTo runnable uses
                // it.
                getViewDragHelper();
                if (isAutoShow()) {
                    // Posted, so autoShow runs after this layout pass has finished.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            autoShow();
                        }
                    });
                }
            }
        });
    }

    //是否默认显示视图
    protected boolean isAutoShow() {
        return false;
    }

    //是否允许拖拽
    protected boolean isAllowDrag() {
        return true;
    }

    //允许点击视图之外的地方
    protected boolean isAllowTouchOutSide() {
        return false;
    }

    protected void autoShow() {
        show();
    }

    private DragView getView() {
        return this;
    }

    private DragLayout getParentView() {
        return (DragLayout) getParent();
    }

    protected abstract DragRange getDragRange();

    protected int getTopLimit() {
        int topLimit = 0;
        try {
            // The lower of the parent top and a positive range top; a range top of zero or less
            // falls back to the parent top, and any exception, such as mParent still null, yields
            // 0.
            topLimit = mDragRange != null && mDragRange.top > 0 ? Math.max(mParent.getTop(), mDragRange.top) : mParent.getTop();
        } catch (Exception e) {
        }
        return topLimit;
    }

    public int getBottomLimit() {
        int bottomLimit = 0;
        try {
            // Subtracting getMinHeight keeps that many pixels visible at the bottom limit; e.g.
            // parent bottom 1800 and min height 200 give 1600. On exception the screen height is
            // used.
            bottomLimit = (mDragRange != null && mDragRange.bottom > 0 ? Math.min(mParent.getBottom(), mDragRange.bottom) : mParent.getBottom()) - getMinHeight();
        } catch (Exception e) {
            bottomLimit = DisplayUtil.getMetrics().heightPixels;
        }
        return bottomLimit;
    }

    protected abstract int getMinHeight();// 最小高度的超过都不给挪

    //拖拽帮助类
    protected ViewDragHelper getViewDragHelper() {
        // The helper is created on the parent because ViewDragHelper moves children of the
        // ViewGroup it is bound to.
        if (mDragHelper == null) {
            synchronized (this) {
                if (mDragHelper == null) {
                    float minVel = MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density;
                    mDragHelper = ViewDragHelper.create((ViewGroup) getParent(), TOUCH_SLOP_SENSITIVITY, callback);
                    mDragHelper.setMinVelocity(minVel);
                }
            }
        }
        return mDragHelper;
    }

    protected Rect getVisibleRect() {
        Rect rect = new Rect();
        getRootView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (DragUtils.isScrollerView(child) && !mScrollableViews.contains(child))//自动添加特定的子视图
                mScrollableViews.add(child);
        }
    }

    //动态添加可滑动的子视图

    public void addScrollableView(View view) {
        if (null != view && !mScrollableViews.contains(view)) {
            mScrollableViews.add(view);
        }
    }


    public void removeScrollableView(View view) {
        if (null != view) {
            mScrollableViews.remove(view);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mScrollableViews.clear();
        super.onDetachedFromWindow();
    }

    public View getVisibleScrollerView() {
        View returnView = null;
        Rect rect = new Rect();
        // Returns the first scrollable view with a non-empty on-screen rectangle, or null.
        for (View v : mScrollableViews) {
            v.getGlobalVisibleRect(rect);
            if (rect.width() > 0 && rect.height() > 0) {
                returnView = v;
                break;
            }
        }
        return returnView;
    }

    //ViewDragHelper所需

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {//是否打开拖拽视图对象
            // Only this panel, and only the pointer with id 0, can start a drag.
            return child == getView() && pointerId == 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {// 滑动区域，用来判断松手的滑动速度，如果范围为0，则速度一直为0
            // Must be non-zero, or the helper reports a release velocity of 0.
            return getBottomLimit() - getTopLimit();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {//实时修正垂直位置
            // When dragging is not allowed the current top is returned, so the panel stays where
            // it is.
            return child == getView() && isAllowDrag() ? getFixedTop(top) : child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == getView()) {
                onViewTransform(computePercent());//只要当前的视图改变了!
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (releasedChild == getView()) {
                float percent = computePercent();
                if (yvel < 0 && yvel < -mMaxFlingVelocity) {
                    yvel = -mMaxFlingVelocity;
                } else if (yvel > 0 && yvel > mMaxFlingVelocity) {
                    yvel = mMaxFlingVelocity;
                }
                // The subclass gets the first chance; if it returns false and the speed beats the
                // minimum, the panel flings, and the helper settles it within the top and bottom
                // limits.
                if (!onDragRelease(percent, yvel)) {//没被人处理
                    if (Math.abs(yvel) > mDragHelper.getMinVelocity()) {
                        mDragHelper.flingCapturedView(getLeft(), getTopLimit(), getLeft(), getBottomLimit());
                        postSettling();
                    }
                }

            }
        }

    };

    //释放被抓取的View时的事件的回调

    protected abstract boolean onDragRelease(float percent, float velocity);

    public boolean isShowing() {
        // Hidden means slid down to the parent bottom; any top above that counts as showing.
        return mParent != null && getTop() < mParent.getBottom();
    }

    public boolean isExpanded() {
        // Any position above the bottom limit counts as expanded.
        return getTop() < getBottomLimit();
    }

    public void closeAnyOther() {
        getParentView().closeAnyOther(this);
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void pause() {
        if (isShowing()) {
            this.mLastTop = getTop();
            smoothTo(mParent.getBottom());
            // Set after smoothTo, because smoothTo clears the flag.
            this.isPaused = true;
        }
    }

    public void resume() {
        // Restores only when a top was saved and the panel is not already there.
        if (mLastTop >= 0 && mLastTop != getTop()) {
            show(mLastTop);
        }
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public void hide() {
        if (isShowing()) {
            // The slide is deferred through the message queue.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothTo(mParent.getBottom());
                }
            });
        }
    }

    public void show() {
        if (!isShowing()) {
            // Stopping at the bottom limit leaves exactly getMinHeight pixels visible.
            show(getBottomLimit());
        }
    }

    public void show(float percent) {
        show(computePosition(percent));
    }

    public void show(int position) {
        this.isPaused = false;
        // The parent closes the other panels before this one moves.
        closeAnyOther();
        if (getTop() != position) {
            smoothTo(position);
        }
    }

    public int getSmoothTo() {
        return mSmoothTo;
    }

    public boolean isAvailable() {
        // True only when enabled and the last smoothTo target lies within the current limits.
        return isEnabled() && mSmoothTo >= getTopLimit() && mSmoothTo <= getBottomLimit();
    }

    public void smoothTo(final int position) {
        this.isPaused = false;
        // The target is recorded at once, while the slide itself runs later and is skipped while
        // mParent is still null.
        this.mSmoothTo = position;
        post(new Runnable() {
            @Override
            public void run() {
                if (mParent != null) {
                    // onPopup fires only when the slide starts from the hidden position.
                    if (!isShowing()) {
                        for (OnStateChangedListener listener : mOnStateChangedListeners) {
                            listener.onPopup();
                        }
                    }
                    // Aborting first cancels any settle in progress, so the new slide starts from
                    // the current top.
                    mDragHelper.abort();
                    mDragHelper.smoothSlideViewTo(getView(), getLeft(), position);
                    postSettling();
                }
            }
        });
    }

    public void expand() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isExpanded()) {
                    smoothTo(getTopLimit());
                }
            }
        });
    }

    public void collapse() {
        post(new Runnable() {
            @Override
            public void run() {
                if (isExpanded()) {
                    smoothTo(getBottomLimit());
                }
            }
        });
    }

    private int getFixedTop(int top) {
        // With limits 100..1600, a top of 50 becomes 100 and a top of 1700 becomes 1600.
        return Math.min(Math.max(top, getTopLimit()), getBottomLimit());
    }

    public float getPercent() {
        return percent;
    }

    public float computePercent() {
        // 1 at the top limit and 0 at the bottom limit; with limits 100..1600 a top of 850 gives 1
        // - 750/1500 = 0.5, and a top of 1800 below the limit gives about -0.13.
        return 1.f - (getTop() - getTopLimit()) * 1.f / (getBottomLimit() - getTopLimit());
    }

    public int computePosition(float percent) {
        // Inverse of computePercent: 0.5 with limits 100..1600 gives 850; a percent outside 0..1
        // keeps the current top.
        return percent < 0 || percent > 1 ? getTop() : (int) (getTopLimit() + (getBottomLimit() - getTopLimit()) * (1 - percent));
    }

    protected synchronized void onViewTransform(float percent) {
        int top = getTop();
        // Listeners hear only actual changes, or the very first call.
        if (this.percent == -1 || this.percent != percent) {
            // Distance from the current top down to the range bottom, or to the parent-derived
            // bottom when no positive range bottom exists; listeners receive it floored at 0.
            int length = (mDragRange != null && mDragRange.bottom > 0 ? mDragRange.bottom : getBottomLimit() + getMinHeight()) - top;
            // True when the percent falls, that is when moving down; false on the first call since
            // -1 is below any percent from 0 to 1.
            boolean isReversed = this.percent > percent;
            this.percent = percent;
            for (OnScrollChangeListener listener : mOnScrollChangeListeners) {
                listener.onScroll(mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING, percent, Math.max(length, 0), isReversed);
            }
            // Reaching the parent bottom counts as dismissed.
            if (top == mParent.getBottom()) {
                for (OnStateChangedListener listener : mOnStateChangedListeners) {
                    listener.onDismiss();
                }
            }
            getParentView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            getParentView().invalidate();
        }
    }

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        // No null or duplicate check, so a listener added twice is called twice.
        mOnStateChangedListeners.add(listener);
    }

    public void addOnScrollingListener(OnScrollChangeListener listener) {
        if (listener != null) {
            this.mOnScrollChangeListeners.add(listener);
        }
    }

    public void postSettling() {
        // Requests a parent redraw on the next animation frame.
        ViewCompat.postInvalidateOnAnimation(getParentView());
    }

    //滑动监听
    public static interface OnScrollChangeListener {
        /**
         * Offset is the distance computed in onViewTransform, and isReversed is true while the
         * percent decreases.
         */
        void onScroll(boolean isDragging, float percent, float offset, boolean isReversed);
    }

    //显示/隐藏变化监听
    public static interface OnStateChangedListener {

        /**
         * Called from smoothTo just before a slide starts from the hidden position.
         */
        void onPopup();

        /**
         * Called from onViewTransform each time the changed top lands on the parent bottom.
         */
        void onDismiss();
    }


}
