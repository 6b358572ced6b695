/*
 * ViewPager that shares horizontal drags with a bound SliderLayout and can switch off its own
 * interception. Once bindSliderLayout has been given a slider that is still reachable,
 * dispatchTouchEvent feeds each event to a MoveListener, stops the slider's dragging at touch-down
 * and restores it at up or cancel. On the first page it hands a rightward drag back to the slider.
 * Without a bound slider, events go straight to ViewPager.
 */
package common.view.nest;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import common.utils.TouchUtils;
import common.view.slide.SliderLayout;

import java.lang.ref.WeakReference;

public class NestedViewPager extends ViewPager {
    /**
     * Held weakly, so the pager does not keep the slider alive; a cleared reference acts like no
     * binding.
     */
    private WeakReference<SliderLayout> reference;
    private TouchUtils.MoveListener moveListener = new TouchUtils.MoveListener();

    private boolean scrollerEnable = true;

    public NestedViewPager(Context context) {
        super(context);
        init();
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Hands dragging back to the bound slider when the first page is swiped to the right.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SliderLayout slider = reference == null ? null : reference.get();
        if(slider == null){
            return super.dispatchTouchEvent(ev);
        }

        int curr = this.getCurrentItem();
        moveListener.onTouch(ev);

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN :
                slider.setDraggable(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slider.setDraggable(true);
                break;
            case MotionEvent.ACTION_MOVE :
                // Page 0 cannot scroll further right, so the slider is given dragging back and
                // this move is not passed on; the draggable check makes this happen at most once
                // per gesture.
                if(curr == 0 && !slider.isDraggable() && moveListener.isMoveRight()){
                    slider.setDraggable(true);
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrollerEnable false the pager never intercepts, leaving the touches to its
        // children.
        return scrollerEnable && super.onInterceptTouchEvent(ev);
    }

    public void bindSliderLayout(SliderLayout slider){
        reference = new WeakReference<SliderLayout>(slider);
    }

    public boolean isScrollerEnable() {
        return scrollerEnable;
    }

    public void setScrollerEnable(boolean scrollerEnable) {
        this.scrollerEnable = scrollerEnable;
    }
}
