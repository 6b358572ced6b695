/*
 * Callback by which ParentActivity tells a tab's root child which stack position became current.
 */
package com.garsatro.view;

public interface PageSelectListener {
    void selectPage(int index);
}
