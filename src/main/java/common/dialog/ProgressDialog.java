/*
 * Shows at most one centred progress dialog at a time, held in a static weak reference. The show
 * method reuses the referenced dialog while it is still alive, and only calls show when it is not
 * already showing. Both dismiss and the dialog's own dismiss listener clear the reference, so the
 * next show builds a new dialog.
 */
package common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;

import common.R;

import java.lang.ref.WeakReference;

import library.utils.Logger;

public class ProgressDialog {

    private static WeakReference<AlertDialog> reference;

    public static void show(Context context) {
        show(context, false);
    }

    public static void show(Context context, boolean touchOutsideCancelable) {
        if (!(context instanceof Activity)) {
            return;
        }

        try {
            // The cancelable flags below are updated on every call, even when the dialog is
            // already on screen.
            AlertDialog dialog = reference != null ? reference.get() : null;
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context).create();
            }
            dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
            // The same flag controls both touching outside the dialog and cancelling it by other
            // means, such as back.
            dialog.setCancelable(touchOutsideCancelable);
            if (!dialog.isShowing()) {
                //Dismiss listener
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        reference = null;
                    }
                });
                try {
                    dialog.show();
                    Window window = dialog.getWindow();
                    // A ColorDrawable made with no colour is transparent, so only the progress
                    // layout is visible.
                    window.setBackgroundDrawable(new ColorDrawable());
                    window.setContentView(R.layout.dialog_progress);
                    window.setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    Logger.debug(e);
                }

                // The reference is stored only after a show attempt. Failures inside that attempt
                // are logged rather than thrown.
                reference = new WeakReference<>(dialog);
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    public static void dismiss() {
        AlertDialog dialog = reference != null ? reference.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            reference = null;
        }
    }
}
