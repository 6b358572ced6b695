/*
 * Shows queued popups one at a time. Each popup is placed under its item's anchor, or at a gravity
 * position over anchorView, and its key is recorded in the preference store. A 2000 ms DismissTask
 * closes it, and the dismiss listener then shows the next item, so one showNext call drains the
 * queue in order. The current popup and item are static, shared with DismissTask and across
 * instances.
 */
package com.garsatro.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garsatro.utils.CommonUtils;
import com.garsatro.utils.PreferenceStore;

import java.util.LinkedList;

public class PopupQueue implements PopupWindow.OnDismissListener {
    /**
     * Static, so dismissCurrent on any instance closes the last popup shown by any instance.
     */
    private static PopupWindow currentPopup;
    private LinkedList<PopupItem> queue = new LinkedList<PopupItem>();
    private Handler handler;
    private PreferenceStore tracker;
    private Context context;
    private View anchorView;
    private int animStyle;
    static PopupItem currentItem;

    /**
     * Takes at most one item. An item whose view is null is dropped, and the chain then stops
     * until showNext is called again.
     */
    public void showNext() {
        if (CommonUtils.notEmpty(queue) && !queue.isEmpty()) {

            final PopupItem item = queue.poll();
            if (CommonUtils.notEmpty(item)) {
                final View view = item.createView(context);
                if (CommonUtils.notEmpty(view)) {
                    final String key = item.getKey();
                    currentPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    currentPopup.setOnDismissListener(this);
                    configure(currentPopup);
                    View anchor = item.getAnchor();
                    if (CommonUtils.notEmpty(anchor)) {
                        // A non-null item anchor wins; otherwise the item's gravity and offsets
                        // apply within anchorView's window.
                        currentPopup.showAsDropDown(anchor, item.getXOffset(), item.getYOffset());
                    } else {
                        currentPopup.showAtLocation(anchorView, item.getGravity(), item.getXOffset(),
                                item.getYOffset());
                    }
                    // Marks the key as shown as soon as the popup appears.
                    tracker.saveBoolean(key, true);
                    // Its key lets the timer ignore a popup that replaced this one before 2000 ms
                    // passed.
                    handler.postDelayed(new DismissTask(this, key), 2000);
                    currentItem = item;
                }
            }
        }
    }

    protected void configure(PopupWindow popup) {
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(animStyle);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.update();
    }

    /**
     * The queue and currentItem are cleared before dismissing, so the dismiss callback neither
     * records the key nor shows another item.
     */
    public void release() {
        queue.clear();
        currentItem = null;
        dismissCurrent();
        currentPopup = null;
    }


    public void dismissCurrent() {
        if (CommonUtils.notEmpty(currentPopup))
            currentPopup.dismiss();
    }

    @Override
    public void onDismiss() {
        // Records the key again, then chains to the next queued item.
        if (CommonUtils.notEmpty(currentItem))
            tracker.saveBoolean(currentItem.getKey(), true);
        showNext();
    }

}
