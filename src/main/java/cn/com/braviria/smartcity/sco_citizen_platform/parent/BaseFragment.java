/*
 * Abstract base fragment that hides the host's soft keyboard when the fragment becomes hidden. It
 * also offers helpers for finding views and for walking up to an enclosing fragment of a given
 * type. hidden, show, back and onFragmentClick are empty hooks for subclasses.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.parent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import common.base.BaseActivity;

public abstract class BaseFragment extends Fragment {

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
        // Only the transition to hidden acts, and only when the host is a BaseActivity.
        if(hidden) {
            Activity activity= getActivity();
            if(activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideKeyBoard();
            }
        }
    }

    @SuppressWarnings("unchecked") protected <T extends BaseFragment> T getParentFragment(Class<T> clz) {
        Fragment fragment =this;
        while (fragment!=null) {
            // Compares simple class names only, starting with this fragment itself, then each
            // parent in turn. Returns null once the chain ends without a match.
            if(fragment.getClass().getSimpleName().equals(clz.getSimpleName())){
                return (T)fragment;
            }
            fragment = fragment.getParentFragment();
        }
        return null;
    }

    public void onFragmentClick(View view) {
    }

    @SuppressWarnings("unchecked") protected <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void hidden() {
    }

    public void show() {
    }

    /**
     * 处理按下back键
     */
    public void back(){}
}
