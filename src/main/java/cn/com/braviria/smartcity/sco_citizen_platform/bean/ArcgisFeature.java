/*
 * Wraps one feature's attribute set; attributes is null until it is set.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

public class ArcgisFeature implements Serializable {
    private ArcgisAttribute attributes;

    public ArcgisAttribute getAttributes() {
        return attributes;
    }

    public void setAttributes(ArcgisAttribute attributes) {
        this.attributes = attributes;
    }
}
