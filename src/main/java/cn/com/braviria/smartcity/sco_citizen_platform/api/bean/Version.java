package cn.com.braviria.smartcity.sco_citizen_platform.api.bean;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * A new version offer: status 1 means an update of type "native" (APK at url) or "hybrid" (web bundle named name).
 * Stored by UpdateXml through GsonUtils, hence @Expose.
 */
public class Version implements Serializable {

    @Expose
    private String type;
    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String versionName;
    @Expose
    private int versionCode;
    @Expose
    private int status;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
