/*
 * Persistent app configuration held by one shared instance: the auto-login flag, the last recorded
 * version code and a map license key, each stored under its own key through the XmlEditor base.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.data;

import android.text.TextUtils;

import library.utils.XmlEditor;

public class XmlConfig extends XmlEditor {

    private final static XmlConfig INSTANCE = new XmlConfig();

    public static XmlConfig getInstance() {
        return INSTANCE;
    }

    private static final String KEY_AUTO_LOGIN = "sp.data.key.auto_login";

    /**
     * 设置是否自动登陆
     */
    public void setAutoLogin(boolean autoLogin) {
        // Commit right away, because this class does not override isAutoCommit as XmlData and
        // XmlSettings do.
        putBoolean(KEY_AUTO_LOGIN, autoLogin);
        commit();
    }

    /**
     * 是否自动登陆
     */
    public boolean isAutoLogin() {
        // When the flag has never been written, auto-login counts as on.
        return getBoolean(KEY_AUTO_LOGIN, true);
    }

    /**
     * 当前版本编号
     */
    private static final String KEY_VERSION_CODE = "sp.data.key.version.code";

    /**
     * 设置当前最新版本号
     */
    public void setVersionCode(int vCode) {
        putInt(KEY_VERSION_CODE, vCode);
        commit();
    }

    /**
     * 获取APP当前版本号
     */
    public int getVersionCode() {
        // 0 means no version has been recorded yet.
        return getInt(KEY_VERSION_CODE, 0);
    }

    private static final String KEY_ARCGIS = "sp.data.key.arcgis";

    /**
     * 设置地图对应的Key
     *
     * @param keyArcgis
     */
    public void setArcGisLicense(String keyArcgis) {
        // Null or empty input is ignored, so an earlier stored key stays in place.
        if (!TextUtils.isEmpty(keyArcgis)) {
            putString(KEY_ARCGIS, keyArcgis);
            commit();
        }
    }

    public String getArcGisLicense() {
        return getString(KEY_ARCGIS, "YOUR_ARCGIS_LICENSE");
    }

}
