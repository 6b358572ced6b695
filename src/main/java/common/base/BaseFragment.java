/*
 * Fragment base that hides the host activity's keyboard when the fragment is hidden, provided the
 * host is a BaseActivity. It also walks up the chain of parent fragments to find an ancestor of a
 * given class.
 */
package common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding triggers this; showing the fragment again leaves the keyboard alone.
        if (hidden) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideKeyBoard();
            }
        }
    }

    /**
     * 获取父级Fragment对象
     *
     * @param cls
     * @return
     */
    protected <T extends BaseFragment> T getParentFragment(Class<T> cls) {
        BaseFragment baseFragment = null;
        Fragment fragment = this;
        // The walk starts with this fragment itself, so it can return this. Classes are matched by
        // simple name only, so same-named classes in different packages also match. If nothing in
        // the chain matches, the result is null.
        while (fragment != null) {
            if (fragment.getClass().getSimpleName().equals(cls.getSimpleName())) {
                baseFragment = (BaseFragment) fragment;
                break;
            }
            fragment = fragment.getParentFragment();
        }
        return (T) baseFragment;
    }
}
