package cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect;

/**
 * 可以被选择的栏目<br/>
 */
public interface ISelectAble {
    /**
     * 获取显示名称
     *
     * @return 显示名称
     */
    String getName();

    /**
     * 获取id
     */
    int getId();

    /**
     * 获取附加参数
     */
    Object getArg();
}
