/*
 * Top-level map query result: a display field name plus the feature list.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArcgisNetResult implements Serializable {
    private String displayFieldName;
    /**
     * Starts as an empty list, so getFeatures is non-null unless setFeatures is given null.
     */
    private List<ArcgisFeature> features = new ArrayList<>();

    public String getDisplayFieldName() {
        return displayFieldName;
    }

    public void setDisplayFieldName(String displayFieldName) {
        this.displayFieldName = displayFieldName;
    }

    public List<ArcgisFeature> getFeatures() {
        return features;
    }

    public void setFeatures(List<ArcgisFeature> features) {
        this.features = features;
    }
}
