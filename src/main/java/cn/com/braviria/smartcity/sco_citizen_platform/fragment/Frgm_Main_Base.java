/*
 * Abstract base fragment giving subclasses the host activity typed as MainActivity or
 * HomeActivity. Each getter returns null instead of throwing when the host is of another type.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import cn.com.braviria.smartcity.sco_citizen_platform.activity.HomeActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.MainActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentFragment;

public abstract class Frgm_Main_Base extends ParentFragment {
    public MainActivity getMainActivity() {
        MainActivity activity = null;
        try {
            // A ClassCastException from a host of another type is swallowed here.
            activity = (MainActivity) getActivity();
        } catch (Exception ignored) {
        }
        return activity;
    }

    public HomeActivity getHomeActivity() {
        HomeActivity activity = null;
        try {
            activity = (HomeActivity) getActivity();
        } catch (Exception ignored) {
        }
        return activity;
    }
}
