/*
 * Hosts tabbed child screens inside one activity group, one ViewFlipper per tab keyed by the
 * flipper's view id. addTab registers each tab hidden, and onResume shows the home tab, which
 * creates its root child through LocalActivityManager. popChild then unwinds that tab's stack, and
 * each switch re-runs initChild and selectPage on the affected children. Tab maps, current
 * position and the primary child are static, so every instance shares them and each onCreate
 * resets them. Popups and tips are dismissed on every child change, pause and destroy.
 */
package com.garsatro.view;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.garsatro.utils.CommonUtils;
import com.garsatro.utils.base.BaseActivityGroup;

import common.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

public abstract class ParentActivity extends BaseActivityGroup {
    /**
     * Null until the home tab's root child exists and again after releaseResources; onResume uses
     * that null to decide whether to build the home tab.
     */
    private static PageSelectListener primaryChild;
    /**
     * Each stack holds the tab's children with its root at the bottom, kept in step with the
     * children of the flipper under the same key.
     */
    private static LinkedHashMap<Integer, Stack<ChildActivity>> childStacks;
    private static LinkedHashMap<Integer, ViewFlipper> flippers;
    private Animation backInAnimation;
    private Animation backOutAnimation;
    private Animation inAnimation;
    private Animation outAnimation;

    private TipPresenter tipPresenter;
    /**
     * Position of the shown child in the current tab's stack, which is also its child index in
     * that tab's flipper.
     */
    private static int currentIndex;
    private static int currentTab;
    private LocalActivityManager localManager;
    private static LinkedHashMap<Integer, Class<? extends ChildActivity>> childClasses;
    private static List<ChildActivity> allChildren;

    private static int screenHeight;
    private static int screenWidth;
    private static float screenDensity;

    /**
     * Flipper id of the tab shown on resume; it stays 0 unless some addTab call passes isHome, and
     * showTab ignores an id with no registered tab.
     */
    private static int homeTab;

    private TipPopupManager tipPopup;

    private PopupWindowHolder popupHolder;

    private PopupQueue popupQueue;
    private FrameLayout titleFrame;

    /**
     * Does nothing unless the tab is registered and currently hidden, so selecting the visible tab
     * again is a no-op.
     */
    private void showTab(int tabIndex, boolean isPrimary, Object... args) {
        if (childStacks.containsKey(tabIndex) && flippers.containsKey(tabIndex)) {
            Stack<ChildActivity> stack = childStacks.get(tabIndex);
            ViewFlipper flipper = flippers.get(tabIndex);
            if (flipper.getVisibility() == View.GONE) {
                for (ViewFlipper other : flippers.values()) {
                    if (other.getVisibility() == View.VISIBLE) {
                        other.setVisibility(View.GONE);
                    }
                }
                flipper.setVisibility(View.VISIBLE);
                int childCount = flipper.getChildCount();
                // An empty flipper means the tab has never been opened, so its root child is
                // created; otherwise the child already on top of its stack is shown again.
                if (childCount == 0) {
                    // Set before buildChildTag so the new activity's tag names this tab at index
                    // 0.
                    currentTab = tabIndex;
                    currentIndex = 0;

                    Class<? extends ChildActivity> clazz = childClasses.get(tabIndex);
                    Intent i = new Intent(this, clazz);
                    final String tag = buildChildTag();
                    Window w = localManager.startActivity(tag, i);
                    View child = w.getDecorView();
                    ChildActivity currentChild = (ChildActivity) localManager.getActivity(tag);
                    // Parent and executor are attached before initChild, so the child can already
                    // show tips and run tasks while it initialises.
                    currentChild.setParent(this);
                    currentChild.setExecutorService(getExecutorService());
                    flipper.addView(child);
                    stack.push(currentChild);
                    allChildren.add(currentChild);
                    if (isPrimary) {
                        // The child class must implement PageSelectListener, since the cast here
                        // and the selectPage call below would otherwise throw ClassCastException.
                        primaryChild = (PageSelectListener) currentChild;
                    }
                    onChildChanged(currentChild, currentTab, currentIndex);
                    currentChild.initChild(this.getLocalClassName(), currentIndex, this, args);
                    if (inAnimation != null && outAnimation != null) {
                        flipper.setInAnimation(inAnimation);
                        flipper.setOutAnimation(outAnimation);
                    }

                    flipper.setDisplayedChild(currentIndex);
                    ((PageSelectListener) currentChild).selectPage(currentIndex);
                } else {
                    // Read before currentTab changes, so this is the child of the tab being left;
                    // it becomes the from argument of the child being shown.
                    ChildActivity current = getCurrentChild();
                    if (CommonUtils.notEmpty(current)) {
                        currentTab = tabIndex;
                        // The top child sits at the last flipper index, e.g. 3 views give index 2.
                        currentIndex = childCount - 1;
                        ChildActivity currentChild = stack.lastElement();
                        onChildChanged(currentChild, currentTab, currentIndex);
                        currentChild.initChild(current.getLocalClassName(), currentIndex, current, args);
                        ((PageSelectListener) stack.firstElement()).selectPage(currentIndex);
                    }
                }
            }
        }
    }

    /**
     * Joins tab and index as text: tab 7 at index 2 gives "child72".
     */
    private String buildChildTag() {
        return "child" + currentTab + currentIndex;
    }

    /**
     * Closes every child created through showTab in any tab, then empties the list.
     */
    private void destroyChildren() {
        if (CommonUtils.notEmpty(allChildren) && !allChildren.isEmpty()) {
            for (Iterator<ChildActivity> li = allChildren.listIterator(); li.hasNext(); ) {
                ChildActivity c = li.next();
                if (CommonUtils.notEmpty(c)) {
                    c.closeChild();
                }
            }
            allChildren.clear();
        }
    }

    protected void setLayout(int layoutRes) {
        setContentView(layoutRes);
        // Must be called before addTab, since addTab finds each flipper in this content view.
        titleFrame = (FrameLayout) findViewById(R.id.abc_action_bar_title_item);
    }

    /**
     * Runs on every tab switch and pop. Overrides that skip super leave popups open across the
     * switch.
     */
    protected void onChildChanged(ChildActivity current, int currentTab, int index) {
        dismissAllPopups();
    }

    /**
     * Falls back to a toast with the provider's text when no presenter exists; a null provider
     * then shows nothing.
     */
    public void showTip(TextProvider textProvider, Object... results) {
        if (CommonUtils.notEmpty(tipPresenter)) {
            tipPresenter.showTip(textProvider, results);
        } else if (CommonUtils.notEmpty(textProvider)) {
            CommonUtils.showToast(getSelf(), textProvider.getText(getSelf(), results));
        }
    }

    /**
     * The flipper id becomes the tab key for every map. The flipper starts hidden so that the
     * first showTab for it passes the visibility check.
     */
    public void addTab(Class<? extends ChildActivity> clazz, int flipperId, boolean isHome) {
        Stack<ChildActivity> stack = new Stack<ChildActivity>();
        ViewFlipper flipper = (ViewFlipper) findViewById(flipperId);
        childClasses.put(flipperId, clazz);
        childStacks.put(flipperId, stack);
        flippers.put(flipperId, flipper);
        flipper.setVisibility(View.GONE);
        if (isHome) {
            homeTab = flipperId;
        }
    }

    /**
     * Pops one level in the current tab, or finishes the activity when the tab's root is already
     * shown.
     */
    public void popChild(Object... args) {
        if (currentIndex != 0) {
            Stack<ChildActivity> stack = childStacks.get(currentTab);
            ViewFlipper flipper = flippers.get(currentTab);
            ChildActivity current = stack.pop();
            ChildActivity last = stack.lastElement();
            // Built before currentIndex drops, so the tag names the popped child; popping index 2
            // of tab 7 destroys "child72".
            String tag = buildChildTag();
            localManager.destroyActivity(tag, true);
            --currentIndex;
            // The revealed child is re-initialised only once a primary child exists, with the
            // popped child as its source.
            if (CommonUtils.notEmpty(primaryChild)) {
                onChildChanged(last, currentTab, currentIndex);
                last.initChild(current.getLocalClassName(), currentIndex, current, args);
            }
            if (backInAnimation != null && backOutAnimation != null) {
                flipper.setInAnimation(backInAnimation);
                flipper.setOutAnimation(backOutAnimation);
            }
            // The lower child is displayed first, and only then is the popped view at the old
            // index removed.
            flipper.setDisplayedChild(currentIndex);
            flipper.removeViewAt(currentIndex + 1);
        } else {
            exitActivity();
        }
    }

    public void goBack() {
        // The cast passes null as the varargs array itself, so args is null rather than a
        // one-element array.
        popChild((Object[]) null);
    }

    public void dismissTip() {
        if (tipPopup != null) {
            tipPopup.dismissShown();
        }
    }

    public void dismissPopup() {
        if (CommonUtils.notEmpty(popupHolder)) {
            popupHolder.dismissCurrent();
        }
    }

    public void clearPopups() {
        if (CommonUtils.notEmpty(popupQueue)) {
            popupQueue.release();
        }
    }

    protected void exitActivity() {
        finish();
    }

    protected void onMenuKey() {

    }

    /**
     * Indexes the current tab's stack from the bottom. Null while that stack holds no child at
     * currentIndex, e.g. before the tab's first child is created.
     */
    public ChildActivity getCurrentChild() {
        return CommonUtils.notEmpty(childStacks) && childStacks.containsKey(currentTab)
                && currentIndex < childStacks.get(currentTab).size() ? childStacks.get(
                currentTab).get(currentIndex) : null;
    }

    /**
     * Drops the shared statics and tears down each popup helper. primaryChild becomes null, so a
     * later onResume rebuilds the home tab.
     */
    protected void releaseResources() {
        primaryChild = null;
        localManager = null;
        allChildren = null;
        flippers = null;
        childClasses = null;
        if (CommonUtils.notEmpty(tipPopup)) {
            tipPopup.release();
            tipPopup = null;
        }
        if (CommonUtils.notEmpty(popupHolder)) {
            popupHolder.release();
            popupHolder = null;
        }
        if (CommonUtils.notEmpty(popupQueue)) {
            popupQueue.release();
            popupQueue = null;
        }
        if (CommonUtils.notEmpty(tipPresenter)) {
            tipPresenter.dismiss();
            tipPresenter = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size and density are kept in statics shared by all instances.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        screenDensity = getResources().getDisplayMetrics().density;
        // Every onCreate replaces the shared maps, discarding tabs registered by any earlier
        // instance.
        localManager = getLocalActivityManager();
        childStacks = new LinkedHashMap<Integer, Stack<ChildActivity>>();
        flippers = new LinkedHashMap<Integer, ViewFlipper>();
        childClasses = new LinkedHashMap<Integer, Class<? extends ChildActivity>>();
        allChildren = new ArrayList<ChildActivity>();
    }


    @Override
    protected void onDestroy() {
        // The current child, if one was created, is paused before the group itself is destroyed.
        ChildActivity child = getCurrentChild();
        if (CommonUtils.notEmpty(child)) {
            child.onPause();
        }
        super.onDestroy();
        // Popups are cleared and children closed after the group's own destroy. Resources are
        // released last because destroyChildren still reads allChildren.
        dismissAllPopups();
        destroyChildren();
        releaseResources();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed here, so at a tab root it finishes the activity through
                // popChild.
                goBack();
                processed = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                onMenuKey();
                processed = true;
            default:
        }
        return processed;
    }

    public void dismissAllPopups() {
        dismissTip();
        dismissPopup();
        clearPopups();
    }

    // on activity paused
    @Override
    public void onPause() {
        // Popups are dismissed before the pause reaches the framework.
        dismissAllPopups();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home tab is built only while no primary child exists, i.e. on the first resume after
        // onCreate or after releaseResources.
        if (CommonUtils.isEmpty(primaryChild)) {
            showTab(homeTab, true, new Object[0]);
        }
    }
}
