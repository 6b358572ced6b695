/*
 * Session data kept in one shared instance. The logged-in user, the BgCodeInfo record and a login
 * flag go through the XmlEditor base as serialized objects or booleans. The saved username and
 * password go through SharedPreferencesUtil with the library's application context instead. The
 * two static fields at the end are plain in-memory values and are never written to storage here.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.data;

import cn.com.braviria.smartcity.sco_citizen_platform.bean.BgCodeInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.Area;

import com.amap.api.location.DPoint;

import library.Library;
import library.utils.XmlEditor;

public class XmlData extends XmlEditor {

    private static final XmlData INSTANCE = new XmlData();

    public static XmlData getInstance() {
        return INSTANCE;
    }

    /**
     * Returning true lets the setters below skip the explicit commit() that XmlConfig needs.
     */
    @Override
    protected boolean isAutoCommit() {
        return true;
    }

    private static final String KEY_SESSION = "sp.data.key.session";
    private static final String KEY_BGCODE = "sp.data.key.bgcode";
    private static final String KEY_LOGIN = "sp.data.key.login";
    // the login's saved credentials (Login_Activity, SettingActivity, LauncherActivity)
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";


    public UserInfo getUserInfo() {
        return (UserInfo) getSerializable(KEY_SESSION);
    }

    public void setUserInfo(UserInfo userInfo) {
        putSerializable(KEY_SESSION, userInfo);
    }

    public void setBgCodeInfo(BgCodeInfo bgCodeInfo) {
        putSerializable(KEY_BGCODE, bgCodeInfo);
    }

    public BgCodeInfo getBgCodeInfo() {
        return (BgCodeInfo) getSerializable(KEY_BGCODE);
    }

    public void setisLogin(boolean isLogin) {
        putBoolean(KEY_LOGIN, isLogin);
    }

    public boolean isLogin() {
        // False when never set, so a fresh install starts logged out.
        return getBoolean(KEY_LOGIN, false);
    }

    public void setUsername(String username) {
        SharedPreferencesUtil.saveData(Library.getContext(), KEY_USERNAME, username);
    }

    public String getUsername() {
        // Null is passed as the default, so callers get null when no username has been saved.
        return (String) SharedPreferencesUtil.getData(Library.getContext(), KEY_USERNAME, null);
    }

    public void setPassword(String password) {
        SharedPreferencesUtil.saveData(Library.getContext(), KEY_PASSWORD, password);
    }

    public String getPassword() {
        return (String) SharedPreferencesUtil.getData(Library.getContext(), KEY_PASSWORD, null);
    }

    public static Area area;
    public static DPoint dPoint;


}
