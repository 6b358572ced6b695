/*
 * Routes tips and the menu key from a child screen to the ParentActivity that hosts it. Back-key
 * handling stays with the child through handleBack. ParentActivity attaches itself with setParent
 * when it creates the child, and until then tips and the menu key are not forwarded.
 */
package com.garsatro.view;

import android.app.Activity;
import android.view.KeyEvent;

import com.garsatro.utils.base.BaseActivity;

public abstract class ChildActivity extends BaseActivity {

    private ParentActivity parent;

    protected void setParent(ParentActivity parent) {
        this.parent = parent;
    }

    public void showTip(TextProvider textProvider, Object... results) {
        if (parent != null) {
            parent.showTip(textProvider, results);
        }
    }

    protected abstract void initChild(String from, int idx, Activity parentActivity, Object... args);

    public void closeChild() {
        finish();
    }

    protected boolean handleBack() {
        return false;
    }

    /**
     * Returns without calling super, so only keys marked processed are consumed. Back is consumed
     * only when handleBack returns true, which the default never does. Menu is consumed only while
     * a parent is attached.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                processed = handleBack();
                break;
            case KeyEvent.KEYCODE_MENU:
                if (parent != null) {
                    parent.onMenuKey();
                    processed = true;
                }
                break;
            default:
        }
        return processed;
    }
}
