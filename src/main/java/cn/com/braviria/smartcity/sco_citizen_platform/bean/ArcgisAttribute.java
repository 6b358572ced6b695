/*
 * Holds one map feature's attribute values as strings: four fields with Chinese names plus BGCODE.
 * With no @SerializedName, any name-based JSON mapping such as Gson's default matches only keys
 * spelled exactly like these fields, so renaming one breaks that match.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

public class ArcgisAttribute implements Serializable {
    private String 编码;
    private String 区域;
    private String 街道;
    private String 社区;
    private String BGCODE;

    public String get编码() {
        return 编码;
    }

    public void set编码(String 编码) {
        this.编码 = 编码;
    }

    public String get区域() {
        return 区域;
    }

    public void set区域(String 区域) {
        this.区域 = 区域;
    }

    public String get街道() {
        return 街道;
    }

    public void set街道(String 街道) {
        this.街道 = 街道;
    }

    public String get社区() {
        return 社区;
    }

    public void set社区(String 社区) {
        this.社区 = 社区;
    }

    public String getBGCODE() {
        return BGCODE;
    }

    public void setBGCODE(String BGCODE) {
        this.BGCODE = BGCODE;
    }
}
