/*
 * Tracks a single dialog or popup window across the app so that a new one can close the previous
 * one. Subclasses register their instance with instantiateDialog(), which dismisses the old one
 * first; dismiss() and onStop() close whatever is tracked. The dim helpers fade the activity
 * window for popups, and PopupWindowDismissCallback restores full opacity when the popup closes.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * <p>对话框的统一管理类（保证某种类型的对话框全局仅显示一个）</p>
 */

public class RunningDialog {

    /**
     * Weak, so a tracked dialog can still be collected once its screen is gone; it holds either a
     * Dialog or a PopupWindow.
     */
    private static WeakReference<Object> reference = null;
    protected static final float dimAmount = 0.3f;

    /**
     * 将当前实例缓存到内存中
     * @param dialog
     */
    protected static void instantiateDialog(Object dialog) {
        dismiss();
        reference = new WeakReference<>(dialog);
    }

    /**
     * 关闭当前的对话框
     */
    public static void dismiss() {
        // The reference is left in place after dismissing, and other object types are ignored.
        Object runningDialog = reference == null ? null : reference.get();
        if(runningDialog instanceof Dialog) {
            Dialog dialog = (Dialog) runningDialog;
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (runningDialog instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) runningDialog;
            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 获取dialog实例
     * @return
     */
    protected static Object getDialog() {
        return reference != null ? reference.get() : null;
    }

    /**
     * activity的onStop最好手动调用该函数注销对话框（防止内存泄漏或出错无法关闭）
     */
    public static void onStop() {
        dismiss();
    }

    protected static void setActivityDim(Context context) {
        setActivityDim(context, dimAmount);
    }

    protected static void setActivityDim(Context context, float dimAmount) {
        if(!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha is the inverse of the dim amount: the default 0.3 gives 0.7, and 0 restores 1.
        lp.alpha = 1-dimAmount;
        activity.getWindow().setAttributes(lp);
    }

    protected static class PopupWindowDismissCallback implements PopupWindow.OnDismissListener {
        private WeakReference<Context> reference;
        public PopupWindowDismissCallback(Context context) {
            reference = new WeakReference<>(context);
        }
        @Override
        public void onDismiss() {
            if (reference != null) {
                setActivityDim(reference.get(), 0f);
            }
        }
    }

}
