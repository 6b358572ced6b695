/*
 * Callback with one no-argument method, so a cancel carries no selection data.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect;

/**
 * 选择取消接口
 */
public interface CancelListener {
    void cancel();
}
