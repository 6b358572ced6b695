/*
 * Pager that behaves as NestedViewPager, except that an IllegalArgumentException raised while
 * deciding whether to intercept is swallowed and counted as not intercepting.
 */
package common.view.nest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoPager extends NestedViewPager {
    public PhotoPager(Context context) {
        super(context);
        init();
    }

    public PhotoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try{
            // The parent still checks scrollerEnable first, so ViewPager's own check runs only
            // while scrolling is enabled.
            result = super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e){
            // errors from the pager's touch handling are ignored; the event is not intercepted
        }
        return result;
    }
}
