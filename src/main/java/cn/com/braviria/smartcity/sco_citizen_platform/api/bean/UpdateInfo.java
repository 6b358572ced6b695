/*
 * Mirrors an update-check JSON reply for Gson: a code, an app package entry and a weex bundle
 * entry, each with a fileName, plus a separate download URL for each. Every field carries @Expose,
 * so it is still mapped when Gson is set to ignore unexposed fields.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    @SerializedName("code")
    @Expose
    int code;

    @SerializedName("apkInfo")
    @Expose
    ApkUpdateInfo apkInfo;

    /**
     * The URL is kept beside apkInfo rather than inside it, so a reply may carry a file name
     * without a URL or the reverse.
     */
    @SerializedName("apkUrl")
    @Expose
    String apkUrl;

    @SerializedName("weexInfo")
    @Expose
    WeexUpdateInfo weexInfo;

    @SerializedName("weexUrl")
    @Expose
    String weexUrl;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ApkUpdateInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkUpdateInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public WeexUpdateInfo getWeexInfo() {
        return weexInfo;
    }

    public void setWeexInfo(WeexUpdateInfo weexInfo) {
        this.weexInfo = weexInfo;
    }

    public String getWeexUrl() {
        return weexUrl;
    }

    public void setWeexUrl(String weexUrl) {
        this.weexUrl = weexUrl;
    }

    /**
     * Has the same single fileName field as ApkUpdateInfo, read from the weexInfo key, but is kept
     * as its own type.
     */
    public static class WeexUpdateInfo implements Serializable {

        @SerializedName("fileName")
        @Expose
        String fileName;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    public static class ApkUpdateInfo implements Serializable {

        @SerializedName("fileName")
        @Expose
        String fileName;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
