/*
 * Keeps a set of fragments in one container of a FragmentManager and shows one at a time by hiding
 * and showing them. register appends classes to an ordered list whose positions switchTo(int)
 * uses. mList maps each class to a weak reference to its single instance. add creates instances
 * lazily and attaches them hidden. switchTo then hides the others and shows the target, while
 * replaceExcept removes the others instead. The constructors first clear the manager's existing
 * fragments, so the manager and the registry start out matching.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import library.utils.Logger;

public class FrgmManager {
    /**
     * Once this reference is collected, the hide, remove and switch methods do nothing.
     */
    private final WeakReference<FragmentManager> ref_fm;
    private final int mFrgmLayout;
    /**
     * While true, add refuses any class that is not in mSupportedList. While false, any class can
     * be added.
     */
    private boolean mRegisterEnable = true;
    /**
     * Classes are appended in registration order with no duplicate check, so a class registered
     * twice takes two positions.
     */
    private final List<Class<? extends Fragment>> mSupportedList = new ArrayList<>();
    /**
     * Keyed by exact class. A collected reference leaves a stale entry, which add replaces with a
     * new instance.
     */
    private final ConcurrentHashMap<Class<? extends Fragment>, WeakReference<Fragment>> mList = new ConcurrentHashMap<>();
    /**
     * Stays null until the first switchTo or replaceExcept that reaches its commit.
     */
    private Class<? extends Fragment> mCurrent;

    public FrgmManager(Fragment frgm, int frgmLayout) {
        ref_fm = new WeakReference<>(frgm.getChildFragmentManager());
        mFrgmLayout = frgmLayout;
        init();
    }

    public FrgmManager(FragmentActivity frgmActivity, int frgmLayout) {
        ref_fm = new WeakReference<>(frgmActivity.getSupportFragmentManager());
        mFrgmLayout = frgmLayout;
        init();
    }

    /**
     * Removes every fragment the manager already holds, such as ones restored after a process
     * restart, which the empty registry would not track. The commit allows state loss, so it does
     * not fail after state has been saved.
     */
    private void init() {
        FragmentManager frgmManager = ref_fm.get();
        if (frgmManager != null) {
            List<Fragment> fragments = frgmManager.getFragments();
            if (fragments != null) {
                FragmentTransaction ft = frgmManager.beginTransaction();
                for (Fragment frgm : fragments)
                    ft.remove(frgm);
                ft.commitAllowingStateLoss();
            }
        }
    }

    public boolean ismRegisterEnable() {
        return mRegisterEnable;
    }

    public void setmRegisterEnable(boolean mRegisterEnable) {
        this.mRegisterEnable = mRegisterEnable;
    }

    public synchronized <T extends Fragment> T register(@NonNull Class<T> clz) {
        return register(clz, false);
    }

    public synchronized <T extends Fragment> T register(@NonNull Class<T> clz, boolean instantiate) {
        return register(clz, instantiate, null);
    }

    /**
     * With instantiate false, this only records the class and returns null. With instantiate true,
     * it also creates and attaches the fragment hidden and returns it.
     */
    public synchronized <T extends Fragment> T register(@NonNull Class<T> clz, boolean instantiate, Bundle bundle) {
        mSupportedList.add(clz);
        return instantiate ? add(clz, bundle) : null;
    }

    private synchronized <T extends Fragment> T add(@NonNull Class<T> clz) {
        return add(clz, null);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends Fragment> T add(@NonNull Class<T> clz, Bundle bundle) {
        Fragment frgm = null;
        if (clz != null) {
            if (mRegisterEnable && !mSupportedList.contains(clz)) {
                Logger.debug("have not register for this class:" + clz.getName());
            } else {
                frgm = mList.get(clz) != null ? mList.get(clz).get() : null;
                if (frgm == null) {
                    try {
                        // Requires an accessible no-argument constructor. On failure, the
                        // exception is logged and frgm stays null.
                        frgm = clz.newInstance();
                    } catch (InstantiationException e) {
                        Logger.debug(e);
                    } catch (IllegalAccessException e) {
                        Logger.debug(e);
                    }
                }
                // An empty or null bundle is ignored. Otherwise putAll overwrites matching keys in
                // the existing arguments and keeps the rest.
                if (frgm != null && bundle != null && !bundle.isEmpty()) {
                    Bundle parcel = frgm.getArguments();
                    if (parcel != null) {
                        parcel.putAll(bundle);
                    } else {
                        frgm.setArguments(bundle);
                    }
                }
                // Only new entries, or a new instance for a collected one, are attached to the
                // container. They start hidden, so switchTo decides when they become visible.
                if (!mList.containsKey(clz) || mList.get(clz).get() == null) {
                    mList.put(clz, new WeakReference<>(frgm));
                    FragmentManager frgmManager = ref_fm.get();
                    FragmentTransaction ft = frgmManager.beginTransaction();
                    ft.disallowAddToBackStack();
                    ft.add(mFrgmLayout, frgm, clz.getName());
                    ft.hide(frgm);
                    ft.commit();
                }
            }
        }
        return (T) frgm;
    }

    /**
     * Matches by class name, so a subclass of an excepted class is still hidden. Only fragments
     * that are added and visible are hidden, and the transaction is committed even when it is
     * empty.
     */
    public void hideAllExcept(Class<? extends Fragment>... cls) {
        if (cls != null) {
            FragmentManager frgmManager = ref_fm.get();
            if (frgmManager != null) {
                FragmentTransaction ft = frgmManager.beginTransaction();
                for (WeakReference<Fragment> ref : mList.values()) {
                    Fragment frgm = ref.get();
                    if (frgm != null && frgm.isAdded() && !frgm.isHidden()) {
                        boolean isInExcept = false;
                        for (Class<? extends Fragment> clz : cls)
                            if (frgm.getClass().getName().equals(clz.getName())) {
                                isInExcept = true;
                                break;
                            }
                        if (!isInExcept)
                            ft.hide(frgm);
                    }
                }
                ft.commit();
            }
        }
    }

    /**
     * Entries stay in the registry, so a later switchTo reuses the hidden instances.
     */
    public void hideALL() {
        FragmentManager frgmManager = ref_fm.get();
        if (frgmManager != null) {
            FragmentTransaction ft = frgmManager.beginTransaction();
            for (WeakReference<Fragment> ref : mList.values()) {
                Fragment frgm = ref.get();
                if (frgm != null && frgm.isAdded() && !frgm.isHidden())
                    ft.hide(frgm);
            }
            ft.commit();
        }
    }

    /**
     * Removes only the first matching fragment found, and its registry entry, so the next switchTo
     * adds a new instance.
     */
    public void remove(Class<? extends Fragment> clz) {
        if (clz != null) {
            FragmentManager frgmManager = ref_fm.get();
            if (frgmManager != null) {
                FragmentTransaction ft = frgmManager.beginTransaction();
                Collection<WeakReference<Fragment>> values = mList.values();
                if (values != null) {
                    WeakReference<Fragment>[] refs = values.toArray(new WeakReference[values.size()]);
                    for (int i = 0; i < refs.length; i++) {
                        Fragment frgm = refs[i].get();
                        if (frgm != null && frgm.getClass().getName().equals(clz.getName()) && frgm.isAdded()) {
                            ft.hide(frgm);
                            ft.remove(frgm);
                            // The entry is removed by the fragment's runtime class, which is the
                            // key add used.
                            mList.remove(frgm.getClass());
                            break;
                        }
                    }
                    ft.commit();
                }
            }
        }
    }

    /**
     * Every added, tracked fragment whose class name is not in cls is removed and forgotten, so a
     * later add creates it again. Entries with collected references are skipped and left in the
     * map.
     */
    public void removeExcept(Class<? extends Fragment>... cls) {
        if (cls != null) {
            FragmentManager frgmManager = ref_fm.get();
            if (frgmManager != null) {
                FragmentTransaction ft = frgmManager.beginTransaction();
                Collection<WeakReference<Fragment>> values = mList.values();
                if (values != null) {
                    // The loop runs over a snapshot array because entries are removed from mList
                    // during it.
                    WeakReference<Fragment>[] refs = values.toArray(new WeakReference[values.size()]);
                    for (int i = 0; i < refs.length; i++) {
                        Fragment frgm = refs[i].get();
                        if (frgm != null && frgm.isAdded()) {
                            boolean isInExcept = false;
                            for (Class<? extends Fragment> clz : cls)
                                if (frgm.getClass().getName().equals(clz.getName())) {
                                    isInExcept = true;
                                    break;
                                }
                            if (!isInExcept) {
                                ft.remove(frgm);
                                mList.remove(frgm.getClass());
                            }
                        }
                    }
                    ft.commit();
                }
            }
        }
    }

    /**
     * Clears the whole registry, including stale entries, but only while the manager reference is
     * live.
     */
    public void removeAll() {
        FragmentManager frgmManager = ref_fm.get();
        if (frgmManager != null) {
            FragmentTransaction ft = frgmManager.beginTransaction();
            for (WeakReference<Fragment> ref : mList.values()) {
                Fragment frgm = ref.get();
                if (frgm != null && frgm.isAdded())
                    ft.remove(frgm);
            }
            ft.commit();
            mList.clear();
        }
    }

    /**
     * A negative or out-of-range position becomes null, which the overload ignores. For example,
     * with three classes registered, position 3 does nothing.
     */
    public <T extends Fragment> void switchTo(int position) {
        switchTo(mSupportedList != null && position >= 0 && position < mSupportedList.size() ? mSupportedList.get(position) : null);
    }

    public <T extends Fragment> void switchTo(@NonNull Class<T> clz) {
        switchTo(clz, null);
    }

    /**
     * Runs three transactions in order: add may attach the fragment hidden, hideAllExcept hides
     * the other visible fragments, and then the target is shown. mCurrent changes only when that
     * last step runs.
     */
    public synchronized <T extends Fragment> void switchTo(@NonNull Class<T> clz, Bundle bundle) {
        if (clz != null) {
            Fragment frgm = add(clz, bundle);
            if (frgm != null) {
                hideAllExcept(clz);
                FragmentManager frgmManager = ref_fm.get();
                if (frgmManager != null) {
                    FragmentTransaction ft = frgmManager.beginTransaction();
                    ft.disallowAddToBackStack();
                    ft.show(frgm);
                    ft.commit();
                    mCurrent = clz;
                }
            }
        }
    }

    public synchronized <T extends Fragment> void replaceTo(@NonNull Class<T> clz) {
        // Delegates with no bundle.
        replaceExcept(clz, null);
    }

    /**
     * Works like switchTo, except the other fragments are removed instead of hidden, so going back
     * to them builds new instances.
     */
    public synchronized <T extends Fragment> void replaceExcept(@NonNull Class<T> clz, Bundle bundle) {
        if (clz != null) {
            Fragment frgm = add(clz, bundle);
            if (frgm != null) {
                removeExcept(clz);
                FragmentManager frgmManager = ref_fm.get();
                if (frgmManager != null) {
                    FragmentTransaction ft = frgmManager.beginTransaction();
                    ft.disallowAddToBackStack();
                    ft.show(frgm);
                    ft.commit();
                    mCurrent = clz;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T findFragment(Class<T> clz) {
        if (clz != null && mList.containsKey(clz)) {
            WeakReference<Fragment> ref = mList.get(clz);
            if (ref != null)
                return (T) ref.get();
        }
        return null;
    }

    public Fragment getCurrent() {
        // Returns null before the first switch, because findFragment(null) returns null.
        return findFragment(mCurrent);
    }
}
