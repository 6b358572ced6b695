/*
 * Shows tips through a single TipView shared statically by all presenters. The view is created on
 * first use from this presenter's context, layout and gravity, and later presenters reuse it.
 */
package com.garsatro.view;

import android.content.Context;

import com.garsatro.utils.CommonUtils;

public class TipPresenter {
    private static TipView tipView;
    private Context context;
    private int layoutResourceId;
    private int gravity;

    public void dismiss() {
        if (CommonUtils.notEmpty(tipView)) {
            tipView.cancel();
        }
    }

    /**
     * A null provider does nothing. Otherwise the running tip is cancelled, and the view is
     * refilled with the provider's text and duration and shown again, so a new tip replaces the
     * old one.
     */
    public void showTip(TextProvider textProvider, Object... results) {
        if (!CommonUtils.isEmpty(textProvider)) {
            if (CommonUtils.isEmpty(tipView)) {
                tipView = new TipView(this, context, layoutResourceId, gravity);
            }
            tipView.cancel();
            tipView.setText(textProvider.getText(context, results));
            tipView.setDuration(textProvider.getDuration());
            tipView.show();
        }

    }
}
