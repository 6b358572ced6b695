/*
 * Receives the status code as an int; a non-Integer or null payload makes update throw during the
 * cast or unboxing.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.author3th;

import java.util.Observable;
import java.util.Observer;

public abstract class WechatObserver implements Observer {

    //观察者方法
    @Override
    public void update(Observable observable, Object data) {
        handleStateChange((Integer) data);
    }

    public abstract void handleStateChange(int code);
}
