/*
 * Source of tip text and display duration, used by TipPresenter and the toast fallback.
 */
package com.garsatro.view;

import android.content.Context;

public interface TextProvider {
    int getDuration();

    String getText(Context context, Object... results);
}
