/*
 * Subclasses the platform GridView with the same three constructors and no added behaviour.
 */
package common.view.grid;

import android.content.Context;
import android.util.AttributeSet;

public class GridView extends android.widget.GridView {

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
