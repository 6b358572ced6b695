/*
 * Supplies tip text from a string resource for TipPresenter and ParentActivity.showTip. The shared
 * static duration is reported to every caller through getDuration.
 */
package com.garsatro.view;

import android.content.Context;

import com.garsatro.utils.CommonUtils;

public class MessageSource implements TextProvider {
    private String text;
    private static int duration = 0;
    private int resId;

    public MessageSource(int resId) {
        this.resId = resId;
    }

    public int getDuration() {
        return duration;
    }

    public String getText(Context context, Object... results) {
        // Uses the text field when non-empty, otherwise looks up resId through the given context,
        // otherwise returns null; the results arguments are ignored.
        return CommonUtils.notEmpty(text) ? text : (CommonUtils.notEmpty(resId) ? context.getResources().getString(resId) : null);
    }
}
