/*
 * Static helpers for converting dp to pixels and hiding the soft keyboard.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 15 dp at density
     * 1.5 gives 22.5 + 0.5 = 23 px. Negative results truncate toward zero instead.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Hides the soft keyboard of the activity's focused view; other contexts have none to hide. */
    public static void hideSoftInput(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
