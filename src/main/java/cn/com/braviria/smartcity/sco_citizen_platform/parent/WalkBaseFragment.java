package cn.com.braviria.smartcity.sco_citizen_platform.parent;

/**
 * Base of MainActivity's tab fragments that build their own views.
 */
public abstract class WalkBaseFragment extends BaseFragment {
}
