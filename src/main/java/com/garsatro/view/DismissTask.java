/*
 * Timer task that PopupQueue posts when it shows a popup; it closes that popup if it is still the
 * one on screen.
 */
package com.garsatro.view;

import com.garsatro.utils.CommonUtils;

class DismissTask implements Runnable {
    private String key;
    final PopupQueue owner;

    public DismissTask(PopupQueue popupQueue, String key) {
        this.owner = popupQueue;
        this.key = key;
    }

    public void run() {
        // The key check keeps a late timer from closing a newer popup: if item "a" was replaced by
        // "b" before the timer fires, keys differ and nothing is dismissed.
        if (CommonUtils.notEmpty(PopupQueue.currentItem) && CommonUtils.notEmpty(PopupQueue.currentItem.getKey()) && PopupQueue.currentItem.getKey().equals(key)) {
            owner.dismissCurrent();
        }
    }
}
