/*
 * Base class for pull-to-refresh indicator views, driven by a state code plus an optional
 * parameter. setState records the previous and new state, then posts a message to a StateHandler.
 * Later, on the handler's thread, the handler shows or hides the view and calls the matching
 * abstract callback. The constructors build an inner LinearLayout and hand it to
 * onInitContainerLayout, so subclasses fill in their widgets during construction. Pending messages
 * are dropped when the view is detached.
 */
package common.view.pull;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import library.utils.DisplayUtil;
import library.utils.InnerHandler;
import library.utils.Logger;

public abstract class IPullView extends LinearLayout {

    /**
     * Turns each posted state message into a visibility change followed by one abstract callback
     * on the view it was built with.
     */
    private static class StateHandler extends InnerHandler<IPullView> {

        private boolean allowLog = false;

        public StateHandler(IPullView pullView) {
            super(pullView);
        }

        public void setDebuggable(boolean allowLog) {
            this.allowLog = allowLog;
        }

        private void debug(Object... msgs) {
            if (allowLog) {
                Logger.simple(msgs);
            }
        }

        /**
         * Visibility is fixed before the callback runs. STATE_HIDE makes the view GONE, and every
         * other code makes it VISIBLE, even codes with no case below.
         */
        @Override
        protected void handleMessage(Message msg, IPullView pullView) {

            int state = msg.what;
            Object param = msg.obj;

            if (state == STATE_HIDE) {
                if (pullView.getVisibility() != View.GONE) {
                    pullView.setVisibility(View.GONE);
                }
            } else {
                if (pullView.getVisibility() != View.VISIBLE) {
                    pullView.setVisibility(View.VISIBLE);
                }
            }

            switch (state) {
                case STATE_HIDE:
                    debug("onHide()");
                    pullView.onHide();
                    break;
                case STATE_PULL:
                    // Without a parameter, onPull receives 1.
                    float percent = 1;
                    if (param != null) {
                        // The parameter is parsed from its text, so a Float, a Double or a numeric
                        // String all work. Non-numeric text throws NumberFormatException.
                        percent = Float.parseFloat(param.toString());
                    }
                    debug("onPull(" + percent + ")");
                    pullView.onPull(percent);
                    break;
                case STATE_HOLD:
                    debug("onHold()");
                    pullView.onHold();
                    break;
                case STATE_REFRESH:
                    debug("onRefresh()");
                    pullView.onRefresh();
                    break;
                case STATE_FINISH:
                    // A parameter selects onFinish(boolean) from its text; only the text "true",
                    // in any case, counts as success. A null parameter selects the no-argument
                    // onFinish.
                    if (param != null) {
                        boolean isSucceeded = Boolean.parseBoolean(param.toString());
                        debug("onFinish(" + isSucceeded + ")");
                        pullView.onFinish(isSucceeded);
                    } else {
                        debug("onFinish()");
                        pullView.onFinish();
                    }
                    break;
                case STATE_AUTO_LOAD:
                    debug("onAutoLoad()");
                    pullView.onAutoLoad();
                    break;
            }
        }
    }

    /**
     * Pull
     */
    public static final int STATE_PULL = 0x00;

    /**
     * Hold
     */
    public static final int STATE_HOLD = 0x01;

    /**
     * Refresh
     */
    public static final int STATE_REFRESH = 0x02;

    /**
     * Result
     */
    public static final int STATE_FINISH = 0x03;

    /**
     * Auto load
     */
    public static final int STATE_AUTO_LOAD = 0x04;

    /**
     * Hide
     */
    public static final int STATE_HIDE = -0x01;

    /**
     * Null
     */
    public static final int STATE_NULL = -0x02;

    /**
     * Set to 58 dp in init; used as the minimum height when getMinHeight returns zero or less.
     */
    public int defaultHeight;

    private LinearLayout contentView;

    private final StateHandler handler = new StateHandler(this);

    /**
     * Starts at STATE_NULL, which no callback handles, so the first real setState always differs
     * and dispatches.
     */
    private int state = STATE_NULL;

    private int lastState = state;

    private Object param = null;

    protected LinearLayout getContentView() {
        return contentView != null ? contentView : this;
    }

    public IPullView(Context context) {
        super(context);
        init();
    }

    public IPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public IPullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IPullView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from the superclass constructor, before subclass field initializers. Any value a
     * subclass assigns in onInitContainerLayout or getMinHeight to a field that has an initializer
     * is overwritten afterwards.
     */
    private void init() {

        defaultHeight = DisplayUtil.dp2px(58);

        int minHeight = getMinHeight();
        setMinimumHeight(minHeight <= 0 ? defaultHeight : minHeight);

        LinearLayout container = new LinearLayout(getContext());
        addView(container, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        onInitContainerLayout(container);

        contentView = container;
    }

    protected int getLastState() {
        return lastState;
    }

    protected int getState() {
        return state;
    }

    protected void setState(int state, Object param) {

        // The parameter is compared by reference. Two separate boxed floats with equal values
        // still count as a change, so each new pull percent is dispatched.
        if (this.state != state || this.param != param) {

            // lastState is read live by getLastState. A callback therefore sees the state before
            // the most recent setState, which can be newer than the message being handled.
            lastState = this.state;

            this.state = state;

            this.param = param;

            Message message = handler.obtainMessage(state, param);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued state messages so no callback reaches a detached view.
        handler.removeCallbacksAndMessages(null);
    }

    public void setDebuggable(boolean allowDebug) {
        handler.setDebuggable(allowDebug);
    }

    /**
     * Called once during construction with the container that getContentView later returns.
     */
    protected abstract void onInitContainerLayout(LinearLayout container);

    protected abstract void onHide();

    protected abstract void onPull(float percent);

    protected abstract void onHold();

    protected abstract void onRefresh();

    protected abstract void onFinish(boolean isSucceeded);

    protected abstract void onFinish();

    protected abstract void onAutoLoad();

    /**
     * 在ListView上是否是浮动状态
     *
     * @return 是否是浮动状态
     */
    protected abstract boolean isFloating();

    /**
     * PullView的最小高度
     *
     * @return 最小高度
     */
    protected abstract int getMinHeight();
}
