package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import android.os.Bundle;

import cn.com.braviria.smartcity.sco_citizen_platform.parent.BaseFragment;

/**
 * Tab 3 of MainActivity (服务), a page with no content yet.
 */
public class FuWuFragment extends BaseFragment {

    public static FuWuFragment newInstance() {
        FuWuFragment fragment = new FuWuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
