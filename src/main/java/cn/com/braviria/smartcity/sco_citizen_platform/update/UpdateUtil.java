/*
 * Manages one APK download through DownloadManager, using the id saved in UpdateXml as shared
 * state. checkDownload maps the system status for that id to one of three result codes.
 * downloadAPK enqueues a new request only when the check returns RESULT_FALSE. cancel forgets the
 * id and removes the download, and DownloadReceiver also calls it on a signature mismatch.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import library.utils.Logger;

public class UpdateUtil {
    public static final int RESULT_FALSE = 1;
    public static final int RESULT_RUNNING = 2;
    public static final int RESULT_FINISH = 4;

    /**
     * 检查下载状态
     *
     * @param context Context
     * @return 状态
     */
    public static int checkDownload(Context context) {
        long downloadId = UpdateXml.obtain(context).getApkDownloadId();
        // -1 is UpdateXml's default when no id is saved, so there is nothing to query.
        if (downloadId != -1) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = null;
            try {
                c = downloadManager.query(query);
                // If no row exists for the id (for example, the download was removed), the method
                // falls through to RESULT_FALSE, which allows a new download.
                if (c != null && c.moveToFirst()) {
                    // 根据 COLUMN_BYTES_DOWNLOADED_SO_FAR 和 COLUMN_TOTAL_SIZE_BYTES 判断下载进度
                    int downloadSoFar = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int totalSize = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // 根据 COLUMN_LOCAL_URI 判断文件位置
                    String downloadedPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // 判断下载状态
                    switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        // Pending and paused count as running, so downloadAPK will not enqueue a
                        // second copy.
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_RUNNING:
                            return RESULT_RUNNING;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            if (TextUtils.isEmpty(UpdateXml.obtain(context).getApkPath()) && !TextUtils.isEmpty(downloadedPath)) {
                                UpdateXml.obtain(context).setApkPath(downloadedPath.replace("file://", ""));
                            }
                            return RESULT_FINISH;
                        // A failed download clears the saved id, so the next downloadAPK starts
                        // again.
                        case DownloadManager.STATUS_FAILED:
                            cancel(context);
                            return RESULT_FALSE;
                    }
                }
            } finally {
                // Runs after every return inside the try, so the cursor is always closed.
                if (c != null) c.close();
            }
        }
        return RESULT_FALSE;
    }

    /**
     * 使用 DownloadManager 下载 apk
     *
     * @param context Context
     * @param url     地址
     * @param title   描述及文件名
     */
    public static void downloadAPK(Context context, String url, String title) {
        try {
            // A finished download also blocks a new one, until cancel clears its id.
            if (checkDownload(context) == RESULT_FALSE) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
                request.allowScanningByMediaScanner();
                request.setTitle("版本更新");
                request.setDescription(title);
                request.setMimeType(mimeType);
                request.setShowRunningNotification(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // title is both the notification description and the file name under the public
                // Downloads directory.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
                request.setVisibleInDownloadsUi(true);

                // The saved id is what checkDownload, cancel and DownloadReceiver use to find this
                // download again.
                long downloadId = downloadManager.enqueue(request);
                UpdateXml.obtain(context).setApkDownloadId(downloadId);
            }
        } catch (Exception e) {
            // Any exception while building or enqueuing is logged, and in that case no id is
            // saved.
            Logger.debug(e);
        }
    }

    /**
     * 取消状态并删除文件
     *
     * @param context Context
     */
    public static void cancel(Context context) {
        long downloadId = UpdateXml.obtain(context).getApkDownloadId();
        // The id is cleared before removal, so it is forgotten even if remove throws.
        UpdateXml.obtain(context).setApkDownloadId(null);
        // Skips removal for the -1 default, which means no download is saved.
        if (downloadId > 0) {
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.remove(downloadId);
            } catch (Exception e) {
            }
        }
    }

}
