/*
 * Callback handed a version string together with a current and a remote WeexVersion.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.weex.update;

public interface OnWeexMatchSync {

    void onFind(String version,WeexVersion current,WeexVersion remote);
}
