/*
 * Keeps the popup window currently open, so callers can close it or tear the holder down.
 */
package com.garsatro.view;

import android.widget.PopupWindow;

import com.garsatro.utils.CommonUtils;

import java.util.HashMap;

public class PopupWindowHolder {
    private PopupWindow current;

    private HashMap<Integer, PopupWindow> popups = new HashMap<Integer, PopupWindow>();

    public void dismissCurrent() {
        if (CommonUtils.notEmpty(current)) {
            current.dismiss();
            current = null;
        }
    }

    /**
     * Dismisses first, then clears and nulls the map; release is the holder's final call.
     */
    public void release() {
        dismissCurrent();
        popups.clear();
        popups = null;
    }
}
