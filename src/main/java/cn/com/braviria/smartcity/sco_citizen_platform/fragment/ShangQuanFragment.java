package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import android.os.Bundle;

import cn.com.braviria.smartcity.sco_citizen_platform.parent.BaseFragment;

/**
 * Tab 1 of MainActivity (商圈), a page with no content yet.
 */
public class ShangQuanFragment extends BaseFragment {

    public static ShangQuanFragment newInstance() {
        ShangQuanFragment fragment = new ShangQuanFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
