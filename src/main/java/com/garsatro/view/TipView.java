/*
 * Custom toast used as the tip view: it takes its layout and gravity from TipPresenter and writes
 * tip text into a TextView found in that layout.
 */
package com.garsatro.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsatro.utils.base.CustomToast;

import common.R;

class TipView extends CustomToast {
    final TipPresenter presenter;
    private TextView textView;

    public TipView(TipPresenter tipPresenter, Context context, int layoutResourceId, int gravity) {
        super(context, layoutResourceId, gravity);
        this.presenter = tipPresenter;
        View view = getView();
        // The layout passed in must contain a TextView with this id, otherwise the cast throws or
        // setText meets a null view.
        textView = (TextView) view.findViewById(R.id.abc_action_bar_up_container);
    }

    public void setText(String text) {
        textView.setText(text);
    }

}
