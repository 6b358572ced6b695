package cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect;

import java.util.List;

/**
 * 数据提供者<br/>
 */
public interface DataProvider {


    /**
     * provideData hands back the items for the requested level through this receiver rather than
     * returning them.
     */
    interface DataReceiver {
        void send(List<ISelectAble> data);
    }

    /**
     * 提供数据
     *
     * @param step     第几级地址
     * @param parent   父级地址
     * @param cityId   市级id
     * @param receiver 接收者
     */
    void provideData(int step, Area parent, int cityId, DataReceiver receiver);

}
