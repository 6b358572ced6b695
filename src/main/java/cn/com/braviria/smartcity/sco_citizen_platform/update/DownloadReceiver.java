/*
 * Handles DownloadManager broadcasts for the update download. A click on the notification opens
 * the app. On completion, if no newer Version is stored, it opens the app. Otherwise it makes sure
 * the finished id is the one saved in UpdateXml, records the file path, reads the archive, and
 * cancels the download when the archive's signature differs from the installed app's.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Version;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentReceiver;

import java.io.File;

import library.bean.ApkInfo;
import library.utils.ApkUtils;
import library.utils.Logger;
import library.utils.Utils;

public class DownloadReceiver extends ParentReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                // 通知
                Utils.startAPP(context);
                break;
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE: {
                int versionCode = ApkUtils.getVersionCode(context);
                Version newVersion = UpdateXml.obtain(context).getNewVersion();
                // Example: installed code 10 with a stored code of 12 goes on; a stored code of 10
                // or less, or no stored version at all, just opens the app.
                if (newVersion == null || newVersion.getVersionCode() <= versionCode) {
                    Utils.startAPP(context);
                    return;
                }
                // -1 stands for a missing extra, and onDownloadCompleted rejects it.
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                onDownloadCompleted(context, completeDownloadId);
                break;
            }
        }
    }

    protected void onDownloadCompleted(Context context, long completeDownloadId) {
        // 获取保存的下载 id
        long downloadId = UpdateXml.obtain(context).getApkDownloadId();
        // Only the download whose id was saved by UpdateUtil.downloadAPK is handled; other ids are
        // ignored.
        if (completeDownloadId == -1 || completeDownloadId != downloadId)
            return;
        try {
            // 获取下载信息
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                File file = new File(uri.replace("file://", ""));
                UpdateXml.obtain(context).setApkPath(file.getAbsolutePath());
                // 解析包信息
                ApkInfo apk = ApkUtils.getArchiveInfo(context, file);
                if (apk == null) {
                    Logger.debug(new Exception("Apk load archive info failed : " + uri));
                    return;
                }
                // 获取当前签名信息
                String oldSignature = ApkUtils.getSignature(context);
                String newSignature = apk.getSign();
                // 如果签名不一致则删除下载文件
                if (newSignature == null || !newSignature.equals(oldSignature)) {
                    UpdateUtil.cancel(context);
                    Logger.debug(new Exception("Apk archive signature is not match"));
                    return;
                }
                if (Utils.isActivityRunning(context)) {
                }
            }
        } catch (Exception e) {
        }
    }

}
