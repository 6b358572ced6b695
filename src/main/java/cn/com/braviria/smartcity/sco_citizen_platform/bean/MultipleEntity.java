package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.util.List;

/**
 * One entry of a two-level choice: its text and the entries below it.
 */
public class MultipleEntity {

    private String value;
    private List<MultipleEntity> children;

    public String getValue() {
        return value;
    }

    public List<MultipleEntity> getChildren() {
        return children;
    }
}
