/*
 * Sets a vertical LinearLayoutManager in the constructor, so an adapter can be attached without a
 * layout manager. The shorter constructors pass through, with null attrs and style 0.
 */
package common.view.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * A vertical list.
 */
public class ListView extends RecyclerView {

    public ListView(Context context) {
        this(context, null);
    }

    public ListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
