/*
 * Keeps at most one progress dialog, in a static field shared by all callers.
 */
package com.garsatro.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {
    private static ProgressDialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void showDialog(Context context, int messageId) {
        if (messageId == 0) {
            // A message id of 0 falls back to a fixed English text.
            showDialog(context, "", "Wait for a moment please");
        } else {
            showDialog(context, "", context.getResources().getString(messageId));
        }
    }

    public static void showDialog(Context context, CharSequence title, CharSequence message) {
        // While a dialog is showing, further calls neither replace it nor change its text.
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(context, title, message);
        }
    }
}
