package cn.com.braviria.smartcity.sco_citizen_platform.bean;

/**
 * Event telling HomeActivity to load its start page again when flag is true (after login or logout).
 */
public class ReloadWebView {

    private final boolean flag;

    public ReloadWebView(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
