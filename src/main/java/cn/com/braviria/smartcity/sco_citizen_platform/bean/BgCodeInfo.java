/*
 * Pairs an area code with its display name; both are plain strings with no checks, and either may
 * be null until set.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

/**
 * 区域编码
 */
public class BgCodeInfo implements Serializable {

    private String bgcode;
    private String bgcodeName;

    public String getBgcode() {
        return bgcode;
    }

    public void setBgcode(String bgcode) {
        this.bgcode = bgcode;
    }

    public String getBgcodeName() {
        return bgcodeName;
    }

    public void setBgcodeName(String bgcodeName) {
        this.bgcodeName = bgcodeName;
    }
}
