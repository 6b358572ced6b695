/*
 * A button whose extended top and bottom padding and start and end padding all report zero. Any
 * code that reads these getters to place the text sees none of that padding. The three
 * constructors each call an empty init hook.
 */
package common.view.text;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        init();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Each padding getter returns zero whatever padding is set. Layout code that reads these
     * values centers the label without that inset.
     */
    @Override
    public int getExtendedPaddingBottom() {
        return 0;
    }

    @Override
    public int getPaddingStart() {
        return 0;
    }

    @Override
    public int getPaddingEnd() {
        return 0;
    }

    @Override
    public int getExtendedPaddingTop() {
        return 0;
    }
}
