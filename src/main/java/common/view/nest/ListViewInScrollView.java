/*
 * List whose measuring always gets a very large AT_MOST height bound in place of the height spec
 * its parent passed in, so the base list picks its own height up to that bound whatever the parent
 * offered.
 */
package common.view.nest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import common.view.list.ListView;

public class ListViewInScrollView extends ListView{
    public ListViewInScrollView(Context context) {
        super(context);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size inside the 30 bits a MeasureSpec leaves for size.
        int maxHeight = Integer.MAX_VALUE >> 2;
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
    }
}
