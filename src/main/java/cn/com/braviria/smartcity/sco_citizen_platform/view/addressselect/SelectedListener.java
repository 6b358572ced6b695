package cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect;

import java.util.ArrayList;

/**
 * 选择数据结果返回<br/>
 */
public interface SelectedListener {

    /**
     * 选择结果返回<br/>
     *
     * @param selected 已选的数据集合
     */
    void onAddressSelected(ArrayList<ISelectAble> selected);
}
