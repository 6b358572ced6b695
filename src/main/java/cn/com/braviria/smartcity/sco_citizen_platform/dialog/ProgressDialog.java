/*
 * Shows at most one blocking progress spinner at a time, tracked by a weak reference so a finished
 * screen's dialog can be garbage collected. show() reuses the live dialog when one exists and only
 * displays it if it is not already showing. dismiss(), or the dialog's own dismiss listener,
 * clears the reference so the next show() builds a fresh dialog. It keeps its own reference,
 * separate from RunningDialog.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;

import cn.com.braviria.smartcity.R;

import java.lang.ref.WeakReference;

import library.utils.Logger;

public class ProgressDialog {

    private static WeakReference<AlertDialog> reference;

    /**
     * 显示不可取消
     * @param context
     */
    public static void show(Context context) {
        ProgressDialog.show(context, false);
    }

    /**
     * 显示，可指定是否取消
     * @param context
     * @param cancelable
     */
    public static void show(Context context, boolean cancelable) {
        // A dialog needs an Activity window; any other context makes the call a no-op.
        if(!(context instanceof Activity)) {
            return;
        }

        try {
            AlertDialog mProgressDialog = reference != null ? reference.get() : null;
            //不存在
            if(mProgressDialog == null) {
                mProgressDialog = new AlertDialog.Builder(context).create();
            }
            // Applied even when the dialog is already showing, so a second call can change whether
            // it can be cancelled.
            mProgressDialog.setCanceledOnTouchOutside(cancelable);
            mProgressDialog.setCancelable(cancelable);
            //是否显示中（相同dialog仅显示一次效果）
            if(!mProgressDialog.isShowing()) {
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ProgressDialog.reference = null;
                    }
                });
                try {
                    // The content is set after show() because the dialog installs its default
                    // layout when first shown, which would otherwise replace the custom one.
                    mProgressDialog.show();
                    Window window = mProgressDialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable());
                    window.setContentView(R.layout.dialog_progress);
                    window.setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    Logger.debug(e);
                }
                reference = new WeakReference<>(mProgressDialog);
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /** 关闭显示的窗口 */
    public static void dismiss() {
        AlertDialog mProgressDialog = reference != null ? reference.get() : null;
        if(mProgressDialog != null) {
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                reference = null;
            }
        }
    }

}
