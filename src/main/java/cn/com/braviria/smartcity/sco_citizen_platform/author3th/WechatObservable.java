/*
 * Publishes an integer status code to all registered observers, and each call counts as a change.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.author3th;

import java.util.Observable;

//观察对象
public class WechatObservable extends Observable {

    public void sendStateChange(int code) {
        setChanged();//表明数据发生变化
        notifyObservers(code);//将结果通知给观察者
    }
}
