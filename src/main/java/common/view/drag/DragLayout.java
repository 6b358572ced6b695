/*
 * Hosts ordinary children pinned to the top padding and one or more draggable panels that slide
 * vertically. The layout routes each gesture either to the active panel's ViewDragHelper or to a
 * scrollable view inside that panel. dispatchTouchEvent picks the active panel on each down event
 * and tracks the vertical direction of every move. It decides whether the inner scroller keeps the
 * gesture, rewriting events to cancel or restart as control passes between them.
 * onInterceptTouchEvent and onTouchEvent then feed the helper, and computeScroll drives any settle
 * animation. drawChild paints a short fading shadow above each panel's top edge.
 */
package common.view.drag;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import library.utils.DisplayUtil;
import library.utils.Logger;

@SuppressWarnings("unused")
public class DragLayout extends ViewGroup  {
	/**
	 * Active panel chosen on each ACTION_DOWN; it keeps its previous value when no child
	 * qualifies.
	 */
	private DragView mDragView = null;
	private ViewConfiguration configuration;
	/**
	 * Event time of the last ACTION_DOWN that reached the outside-touch check in
	 * onInterceptTouchEvent, used to measure the interval to the next one.
	 */
	private long mLastTouchDownTime;
	/**
	 * True while moves go to the panel's inner scroller; while it is set, onInterceptTouchEvent
	 * aborts the helper and lets children have the event.
	 */
	private boolean mIsScrollableViewHandlingTouch = false;
	/**
	 * Set once an upward move at the panel's top limit is handed to the scroller, so that a later
	 * downward move does not inject a cancel and a restart.
	 */
	private boolean mIsScrollerViewOnMove = false;
	private float mInitialMotionX;
	private float mInitialMotionY;
	/**
	 * Y of the previous event, used to get the per-move direction dy in dispatchTouchEvent.
	 */
	private float mPrevMotionY;

	public DragLayout(Context context) {
		super(context);
		init(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DragLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.configuration = ViewConfiguration.get(context);
		// Disabling splitting keeps all pointers of a gesture on the same target rather than
		// distributing them across children.
		ViewGroupCompat.setMotionEventSplittingEnabled(this, false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An UNSPECIFIED width or height is rejected, because every child size below is derived
		// from a bounded size.
		if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
			throw new IllegalStateException("Width must have an exact value or MATCH_PARENT");
		} else if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
			throw new IllegalStateException("Height must have an exact value or MATCH_PARENT");
		}

		final int childCount = getChildCount();
		final int paddingVertical = getPaddingTop() + getPaddingBottom();
		int availableHeight = heightSize - paddingVertical;
		int paddingHorizontal = getPaddingLeft() + getPaddingRight();
		int availableWidth = widthSize - paddingHorizontal;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			if (child.getVisibility() == GONE  && i == 0) {
				continue;
			}
			int childWidthSpec = 0;
			int childHeightSpec = 0;
			if (lp.width == LayoutParams.WRAP_CONTENT) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
			} else if (lp.width == LayoutParams.MATCH_PARENT) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			}
			// A panel's height is the layout height minus its top limit, so its bottom reaches the
			// layout's bottom when its top sits at the limit; for example, 1000 minus 200 gives an
			// exact height of 800. If reading the limit throws, the panel gets zero height.
			if(child instanceof DragView) {
				int height = 0;
				try{
					DragView dragView = (DragView) child;
					height = heightSize - dragView.getTopLimit();
				}
				catch(Exception ex){
					height = 0;
				}
				childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
			else {
				if (lp.height == LayoutParams.WRAP_CONTENT) {
					childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
				} else if (lp.height == LayoutParams.MATCH_PARENT) {
					childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
				} else {
					childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
				}
			}
			child.measure(childWidthSpec, childHeightSpec);
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			final LayoutParams lp = child.getLayoutParams();
			final int childHeight = child.getMeasuredHeight();
			int top;
			// A panel that already has a height keeps its current top, so a relayout does not undo
			// a drag. A panel with no height yet is placed with its top at the b argument.
			if(child instanceof DragView) {
				if(child.getHeight() != 0) {
					top = child.getTop();
				}
				else {
					top = b;
				}
			}
			else {
				top = paddingTop;
			}
			int childBottom = top + childHeight;
			child.layout(paddingLeft, top, paddingLeft + child.getMeasuredWidth(), childBottom);
		}
	}

	/**
	 * Every event is passed to the active panel's helper and reported as consumed; if the helper
	 * throws, false is returned so the event is not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if( mDragView != null){
				ViewDragHelper helper = mDragView.getViewDragHelper();
				helper.processTouchEvent(ev);
			}
			return true;
		}
		catch(Exception ex) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the inner scroller owns the gesture, any drag in progress is aborted and the event
		// is left to the children.
		if(mIsScrollableViewHandlingTouch && mDragView != null) {
			ViewDragHelper helper = mDragView.getViewDragHelper();
			helper.abort();
			return false;
		}

		final int action = MotionEventCompat.getActionMasked(ev);
		boolean interceptForDrag = false;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEventCompat.ACTION_POINTER_DOWN: {
				mIsScrollableViewHandlingTouch = false;
				mInitialMotionX = ev.getX();
				mInitialMotionY = ev.getY();
				if(mDragView != null) {
					ViewDragHelper helper = mDragView.getViewDragHelper();
					interceptForDrag |= helper.shouldInterceptTouchEvent(ev);
				}
				if(action == MotionEvent.ACTION_DOWN && mDragView != null){
					ViewDragHelper helper = mDragView.getViewDragHelper();
					// On a down with no captured view, when the panel is available and allows
					// outside touches, the interval since the previous down is computed. If that
					// interval is positive and below getScaledDoubleTapSlop(), the layout
					// intercepts the event.
					if(helper.getCapturedView() == null && mDragView.isAvailable() && mDragView.isAllowTouchOutSide()) {
						long touchTime = ev.getEventTime();
						long touchDelta = touchTime - mLastTouchDownTime;
						mLastTouchDownTime = touchTime;
						if (touchDelta > 0 && touchDelta < configuration.getScaledDoubleTapSlop()) {
							interceptForDrag = true;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if(mDragView != null) {
					ViewDragHelper helper = mDragView.getViewDragHelper();
					interceptForDrag |= helper.shouldInterceptTouchEvent(ev);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			// Up and cancel are fed to the helper here so that it releases or settles a captured
			// view even though the event is not intercepted.
			case MotionEvent.ACTION_UP: {
				if(mDragView != null) {
					mDragView.getViewDragHelper().processTouchEvent(ev);
				}
				break;
			}
		}

		return interceptForDrag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		final float x = ev.getX();
		final float y = ev.getY();
		if(mDragView != null) {
			ViewDragHelper helper = mDragView.getViewDragHelper();
			// A move that starts outside an available panel that allows outside touches, with
			// nothing captured, captures the panel for dragging once its distance from the initial
			// point exceeds the touch slop.
			if(helper.getCapturedView() == null && mDragView.isAvailable() && mDragView.isAllowTouchOutSide() && !isViewUnder(mDragView, ev.getX(), ev.getY())) {
				if (action == MotionEvent.ACTION_MOVE) {
					float dx = ev.getX() - mInitialMotionX;
					float dy = ev.getY() - mInitialMotionY;
					double touchDistance = Math.sqrt(dx * dx + dy * dy);
					if (touchDistance > configuration.getScaledTouchSlop()) {
						helper.captureChildView(mDragView, ev.getPointerId(0));
					}
					else{
						// moves outside the drag view below the touch slop are swallowed
						return false;
					}
				}
			}
		}

		// Any down inside an available panel aborts a settle that is still running, and both
		// scroll flags are reset for the new gesture.
		if(action == MotionEvent.ACTION_DOWN) {
			if( mDragView!= null && mDragView.isAvailable() && isViewUnder(mDragView, x, y) ) {
				ViewDragHelper helper = mDragView.getViewDragHelper();
				helper.abort();
			}
			mIsScrollerViewOnMove = false;
			mIsScrollableViewHandlingTouch = false;
			mPrevMotionY = y;
			int count = getChildCount();
			// The first panel child with a helper that reports isAvailable becomes the target for
			// the rest of the gesture.
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child instanceof DragView) {
					DragView dv = (DragView) child;
					ViewDragHelper helper = dv.getViewDragHelper();
					if(helper != null && dv.isAvailable()) {
						mDragView = dv;
						break;
					}
				}
			}
		}
		else if(action == MotionEvent.ACTION_MOVE) {
			float dy = y - mPrevMotionY;
			mPrevMotionY = y;

			if(mDragView == null) {
				return super.dispatchTouchEvent(ev);
			}

			View scrollView = mDragView.getVisibleScrollerView();
			// The scroller is only considered when the gesture began inside it; this uses the
			// initial point, not the current one.
			if(!isViewUnder(scrollView, (int) mInitialMotionX, (int) mInitialMotionY)) {
				return super.dispatchTouchEvent(ev);
			}


			if(dy > 0) {
				//向下滑动
				if (DragUtils.canScroll(scrollView, -1)) {
					mIsScrollableViewHandlingTouch = true;
					return super.dispatchTouchEvent(ev);
				}

				// The scroller had the gesture but is now at its start, so children get a cancel.
				// The event is then rewritten as a down so that dragging begins from this point
				// without a jump.
				if(mIsScrollableViewHandlingTouch && !mIsScrollerViewOnMove) {
					MotionEvent cancelEvent = MotionEvent.obtain(ev);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancelEvent);
					cancelEvent.recycle();

					ev.setAction(MotionEvent.ACTION_DOWN);
				}

				mIsScrollableViewHandlingTouch = false;
				return super.dispatchTouchEvent(ev);
			}
			else if(dy < 0){
				// A panel top greater than its top limit means the panel has not yet reached the
				// limit, so the upward move still drags the panel.
				if(mDragView.getTop() > mDragView.getTopLimit()) {
					mIsScrollableViewHandlingTouch = false;
					return super.dispatchTouchEvent(ev);
				}
				else {
					// At the limit, the scroller takes over; if the helper had captured the panel,
					// the capture is cancelled and the event restarts as a down for the children.
					if (!mIsScrollableViewHandlingTouch) {
						ViewDragHelper helper = mDragView.getViewDragHelper();
						if(helper.getCapturedView() != null) {
							mDragView.getViewDragHelper().cancel();
							ev.setAction(MotionEvent.ACTION_DOWN);
						}
					}
					mIsScrollerViewOnMove = true;
					mIsScrollableViewHandlingTouch = true;
					return super.dispatchTouchEvent(ev);
				}

			}
		}
		else if(action == MotionEvent.ACTION_UP) {
			if(mIsScrollableViewHandlingTouch && mDragView != null) {

			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The shadow height is the smaller of 3 dp and the panel's distance below its limit; for
		// example, a top of 502 with a limit of 500 gives a 2 px strip, and a panel exactly at the
		// limit gets none.
		if(child instanceof DragView) {
			DragView dragView = (DragView) child;
			if(dragView.getTop() < getBottom()) {
				int maxBlur = DisplayUtil.dp2px(3);
				int aboveLimit = dragView.getTop() - dragView.getTopLimit();
				Rect rect = new Rect(
						dragView.getLeft(),
						dragView.getTop() - Math.min(aboveLimit, maxBlur),
						dragView.getRight(),
						dragView.getTop()
				);
				Drawable drawable = getGradientDrawable();
				drawable.setBounds(rect);
				drawable.draw(canvas);
			}


		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		boolean settling = false;
		int count = getChildCount();
		// The results are combined with OR, so a new frame is posted while any panel's helper is
		// still settling.
		for (int N = count, j = 0; j < N; ++j) {
			View child = getChildAt(j);
			if (child instanceof DragView) {
				DragView dragView = (DragView) child;
				ViewDragHelper helper = dragView.getViewDragHelper();
				if (helper != null) {
					settling |= helper.continueSettling(true);
				}
			}
		}

		if(settling) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Both rectangles are converted to screen coordinates using this layout's screen position, and
	 * the bounds are half-open: the left and top edges count as inside, the right and bottom edges
	 * do not.
	 */
	private boolean isViewUnder(View view, float x, float y) {
		if (view == null) return false;
		boolean isUnder = false;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int[] parentLocation = new int[2];
		this.getLocationOnScreen(parentLocation);
		float screenX = parentLocation[0] + x;
		float screenY = parentLocation[1] + y;
		if (screenX >= location[0] && screenX < location[0] + view.getWidth() &&
				screenY >= location[1] && screenY < location[1] + view.getHeight())
			isUnder = true;

		return isUnder;
	}

	private Drawable getGradientDrawable() {
		int[] colors = new int[4];
		for (int i = 0; i < 3; i++) {
			// Alphas 63, 42 and 21 then transparent, drawn bottom to top, so the shadow is darkest
			// against the panel's edge and fades upward.
			int alpha = 63 - 21 * i;
			int color = Color.argb(alpha, 0, 0, 0);
			colors[i] = color;
		}
		colors[3] = Color.TRANSPARENT;
		return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	/**
	 * Pauses every other panel that is both available and showing, then posts a redraw to animate
	 * the change.
	 */
	public void closeAnyOther(View except) {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child != except && child instanceof DragView) {
				DragView dragView = (DragView) child;
				if (dragView.isAvailable() && dragView.isShowing()) {
					dragView.pause();
				}
			}
		}
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void debug(String msg, Object... args) {
		Logger.simple(msg, args);
	}
}
