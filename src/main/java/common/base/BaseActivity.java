/*
 * Base activity that hides the soft keyboard when a tap lands outside the focused view, and again
 * whenever the activity pauses. The isTouchMoved field is shared across calls to
 * dispatchTouchEvent: ACTION_DOWN clears it, ACTION_MOVE sets it, and ACTION_UP or ACTION_CANCEL
 * reads it to tell a tap from a drag. A subclass that returns true from isSupportSwipeBack has its
 * window content wrapped in a SlidingPaneLayout during onCreate. When that pane is slid fully
 * open, onPanelOpened finishes the activity. setFullScreen switches the window's full-screen flags
 * on or off.
 */
package common.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements SlidingPaneLayout.PanelSlideListener {

    //标志：当触摸事件结束时，是否有移动过  true ：有 false：无(点击)
    private boolean isTouchMoved;

    /**
     * 是否自动隐藏键盘，当发生点击时
     *
     * @return
     */
    protected abstract boolean hideKeyBoardAuto();

    public BaseActivity() {
        isTouchMoved = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // This runs before super.onCreate, so the sliding wrapper is already inside the decor view
        // when a subclass's onCreate goes on to set its content.
        initSlideBackClose();

        super.onCreate(savedInstanceState);
    }

    /**
     * 全屏模式切换
     */
    public void setFullScreen(boolean isFullScreen) {
        // Both branches read, modify and write back the window attributes. Setting uses OR and
        // clearing uses AND NOT, so the other window flags stay as they were.
        // FLAG_LAYOUT_NO_LIMITS is added or removed together with FLAG_FULLSCREEN.
        if (isFullScreen) {
            final WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            final WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchMoved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The keyboard is hidden only for a tap, meaning no ACTION_MOVE since the last
                // ACTION_DOWN. For example, scrolling a form with the keyboard up sets
                // isTouchMoved, so the keyboard stays. A cancelled gesture is treated the same way
                // as a release.
                if (!isTouchMoved && isKeyBoardActive()) {
                    final View focusView = getCurrentFocus();
                    if (focusView != null && isTouchOutSide(focusView, event)) {
                        //强制隐藏键盘
                        focusView.post(new Runnable() {
                            @Override
                            public void run() {
                                View currentFocus = getCurrentFocus();
                                if (currentFocus != null && currentFocus.equals(focusView)) {
                                    hideKeyBoard(currentFocus);
                                }
                            }
                        });
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isTouchMoved = true;
                break;
            default:
                break;
        }
        // An exception from the normal dispatch is printed and swallowed. In that case the method
        // returns the initial true, so the event is reported as handled.
        try {
            result = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断触摸点是否在指定的View{@code view}外面
     *
     * @param view
     * @param event
     * @return
     */
    protected boolean isTouchOutSide(View view, MotionEvent event) {
        return isTouchOutSide(view, event.getRawX(), event.getRawY());
    }

    /**
     * 判断触摸点是否在指定的View{@code view}外面
     *
     * @param view
     * @param touchX
     * @param touchY
     * @return
     */
    protected boolean isTouchOutSide(View view, float touchX, float touchY) {
        // The view's rectangle is its position in the window plus its width and height. The
        // comparisons are strict, so a point exactly on an edge counts as outside. For example,
        // with left 0 and width 100, x = 0 and x = 100 are outside while x = 50 is inside.
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        return !(touchX > left && touchX < right
                && touchY > top && touchY < bottom);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyBoard() {
        hideKeyBoard(getCurrentFocus());
    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    public void hideKeyBoard(View view) {
        // The input method manager is asked only when there is a view to take a window token from
        // and the keyboard is active. Any exception from hiding is ignored.
        if (view != null && isKeyBoardActive()) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (manager != null) {
                try {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs after super.onPause and uses whichever view currently has focus. If nothing is
        // focused, hideKeyBoard(View) returns without doing anything.
        hideKeyBoard();
    }

    /**
     * 判断键盘是否激活(正在显示)
     *
     * @return true：正在显示  false：消失
     */
    public boolean isKeyBoardActive() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // isActive() with no view argument is what this class treats as "keyboard showing". A
        // missing service counts as not showing.
        return manager != null && manager.isActive();
    }

    /**
     * 打开键盘
     */
    public void showKeyBoard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (manager != null) {
                // SHOW_FORCED asks for the keyboard even when the user did not explicitly request
                // input. A null view does nothing.
                manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * 侧滑返回关闭
     */
    private void initSlideBackClose() {
        if (isSupportSwipeBack()) {
            // Reflection sets the layout's private overhang size to 0. If the field cannot be
            // found or set, the exception is printed and the layout keeps its default overhang.
            SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(this);
            try {
                Field overhangField = SlidingPaneLayout.class
                        .getDeclaredField("mOverhangSize");
                overhangField.setAccessible(true);
                overhangField.set(slidingPaneLayout, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            slidingPaneLayout.setPanelSlideListener(this);
            // A transparent fade colour draws nothing over the left pane while sliding.
            slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
            // An empty full-size view becomes pane 0, and the activity's original content becomes
            // the sliding pane at index 1. Dragging that content fully aside opens the pane, which
            // calls onPanelOpened.
            View leftView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            leftView.setLayoutParams(params);
            slidingPaneLayout.addView(leftView, 0);
            // The decor view's first child is detached before it is added to the sliding layout,
            // because a view can have only one parent. Its background is cleared to transparent
            // first.
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
            decorChild.setBackgroundColor(Color.TRANSPARENT);
            decorView.removeView(decorChild);
            decorView.addView(slidingPaneLayout);
            slidingPaneLayout.addView(decorChild, 1);
        }
    }

    /**
     * 是否支持侧滑关闭页面，默认不支持
     *
     * @return
     */
    protected boolean isSupportSwipeBack() {
        // Swipe-to-close is off unless a subclass overrides this to return true. The value is read
        // once, during onCreate.
        return false;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // The pane counts as opened only when the content has been slid all the way aside, and
        // that ends the activity.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {

    }
}
