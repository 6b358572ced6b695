/*
 * Tracks a tip popup in a static field, so dismissShown on any instance closes the one shown.
 */
package com.garsatro.view;

import android.widget.PopupWindow;

import java.util.HashMap;

public class TipPopupManager {
    private static PopupWindow shown;

    private HashMap<Integer, PopupWindow> popups = new HashMap<Integer, PopupWindow>();

    public void dismissShown() {
        if (shown != null) {
            shown.dismiss();
        }
    }

    /**
     * Dismisses the shown tip, then clears and nulls the map.
     */
    public void release() {
        dismissShown();
        popups.clear();
        popups = null;
    }
}
