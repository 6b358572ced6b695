/*
 * Grid whose measuring always gets a very large AT_MOST height bound in place of the height spec
 * its parent passed in, so the base grid picks its own height up to that bound whatever the parent
 * offered.
 */
package common.view.nest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import common.view.grid.GridView;

public class GridViewInScrollView extends GridView{
    public GridViewInScrollView(Context context) {
        super(context);
    }

    public GridViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewInScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, whose top two bits
        // hold the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
