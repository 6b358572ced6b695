package cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the district / street / community tree built from the map grid; communities carry their bgcode.
 */
public class Area {

    private String name;
    private String bgcode;
    private final List<Area> sublistArea = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBgcode() {
        return bgcode;
    }

    public void setBgcode(String bgcode) {
        this.bgcode = bgcode;
    }

    public List<Area> getSublistArea() {
        return sublistArea;
    }
}
