/*
 * Wraps XmlEditor with three update entries: the pending Version stored as JSON, the
 * DownloadManager id, and the downloaded APK path. Each setter calls commit right after writing. A
 * null or empty value removes its key, so the getters fall back to null or -1. obtain builds a new
 * instance on every call.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.update;

import android.content.Context;
import android.text.TextUtils;

import cn.com.braviria.smartcity.sco_citizen_platform.api.GsonUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Version;

import library.utils.XmlEditor;

/**
 * 软件更新配置文件.
 * <p>主要用于保存软件更新时下载新版本 APK 的下载信息及使用 {@link android.app.DownloadManager} 的设置</p>
 */
public class UpdateXml extends XmlEditor {

    private static final String VERSION_INFO = "VERSION_INFO";

    private static final String APK_DOWNLOAD_ID = "APK_DOWNLOAD_ID";

    private static final String APK__DOWNLOAD_PATH = "APK__DOWNLOAD_PATH";

    public static UpdateXml obtain(Context context) {
        return new UpdateXml();
    }

    public void setNewVersion(Version version) {
        putString(VERSION_INFO, GsonUtils.toJson(version));
        commit();
    }

    public Version getNewVersion() {
        String json = getString(VERSION_INFO, null);
        // A missing or empty JSON string gives null, which DownloadReceiver treats as having no
        // newer version.
        return !TextUtils.isEmpty(json) ? GsonUtils.fromJson(json, Version.class) : null;
    }

    public void setApkDownloadId(Long id) {
        if (id != null) {
            putLong(APK_DOWNLOAD_ID, id);
        } else {
            remove(APK_DOWNLOAD_ID);
        }
        commit();
    }

    public long getApkDownloadId() {
        // -1 means no download is saved; UpdateUtil checks for this value.
        return getLong(APK_DOWNLOAD_ID, -1);
    }

    public void setApkPath(String path) {
        // An empty or null path removes the entry instead of storing an empty string.
        if (!TextUtils.isEmpty(path)) {
            putString(APK__DOWNLOAD_PATH, path);
        } else {
            remove(APK__DOWNLOAD_PATH);
        }
        commit();
    }

    public String getApkPath() {
        return getString(APK__DOWNLOAD_PATH, null);
    }
}
