package cn.com.braviria.smartcity.sco_citizen_platform.parent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.utils.ViewUtils;

/**
 * Fragment counterpart of ParentActivity: inflateView() gives a layout id or a View, its @ViewInject fields are
 * injected, then initView runs on it. Back presses reach onBackPressed through ParentActivity.
 */
public abstract class ParentFragment extends BaseFragment {

    protected abstract Object inflateView();

    protected abstract void initView(View anchor);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Object objView = inflateView();
        View view = null;
        if (objView instanceof Integer) {
            view = inflater.inflate((Integer) objView, container, false);
        } else if (objView instanceof View) {
            view = (View) objView;
        }
        if (view != null) {
            ViewUtils.inject(this, view);
            initView(view);
        }
        return view;
    }

    /**
     * @return true when the fragment handled back itself
     */
    public boolean onBackPressed() {
        return false;
    }
}
