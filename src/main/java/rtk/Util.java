/*
 * Small UI helpers: short toasts from a resource id or from text, and a progress dialog.
 */
package rtk;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class Util {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        // The dialog has no title, is indeterminate and is not cancelable, so the caller must
        // dismiss the one it gets back.
        return ProgressDialog.show(context, null, message, true, false);
    }
}
