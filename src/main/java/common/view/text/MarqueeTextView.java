/*
 * A text view set to marquee ellipsizing at construction that reports itself focused whenever
 * ellipsize is marquee. This lets the marquee scroll without the view holding focus.
 */
package common.view.text;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RemoteViews;

/**
 * 跑马灯
 */

@RemoteViews.RemoteView
public class MarqueeTextView extends AppCompatTextView {

    /**
     * The initializer runs after TextView's constructor and clears any value recorded by
     * setEllipsize there. init then sets it again.
     */
    private boolean marquee = false;

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // This is true on every API level above 1, so marquee is always set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.BASE) {
            this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    }

    @Override
    public boolean isFocused() {
        return marquee || super.isFocused();
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        this.marquee = (where == TextUtils.TruncateAt.MARQUEE);
        super.setEllipsize(where);
    }
}
