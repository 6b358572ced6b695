/*
 * Describes one queued popup for PopupQueue: its key, its view and where it is placed.
 */
package com.garsatro.view;

import android.content.Context;
import android.view.View;

public interface PopupItem {
    String getKey();

    View getAnchor();

    int getGravity();

    int getXOffset();

    int getYOffset();

    View createView(Context context);
}
