/*
 * Mutable holder, true by default; every holder of one instance sees writes.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

public class DialogFlag {
    /**
     * 当前对话框的状态
     */
    public boolean flag = true;
}
