/*
 * Shows a SelectorNoDataProvider's view in a title-less dialog pinned to the bottom, full width
 * and half the screen height. init must run before the listener setters, because they forward to
 * the selector it stores.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog at the bottom of the screen holding a SelectorNoDataProvider; backing out of it calls the
 * CancelListener.
 */
public class BottomDialog extends Dialog {

    private SelectorNoDataProvider selector;

    public BottomDialog(Context context) {
        super(context);
    }

    public void init(Context context, SelectorNoDataProvider selector) {
        this.selector = selector;
        // Android requires this call before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(selector.getView());
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.5f));
    }

    public void setOnAddressSelectedListener(SelectedListener listener) {
        selector.setSelectedListener(listener);
    }

    /**
     * Only a cancel (back key or tap outside) reaches the listener; a plain dismiss() does not.
     */
    public void setCancelListener(final CancelListener listener) {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });
    }
}
