/*
 * Checks a server for a newer native app package, records it, and walks the user through
 * downloading and installing it with dialogs. checkUpdate shows a checking dialog and sends a
 * version query tagged TAG; onSuccess turns the reply into a Version, and onUpdate saves a newer
 * one in UpdateXml before calling update. update asks for storage write permission and, once
 * granted, click2update offers to install or download. download saves the package to the public
 * Downloads folder, records its path, tries to install it and then shows the prompt again. mDialog
 * is the one dialog shared by all these steps, and the Activity is held weakly, so each step
 * checks for null.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.UpdateInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Version;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.WeexLoader;
import cn.pedant.SweetAlert.SweetAlertDialog;

import common.utils.Tips;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import library.bean.ApkInfo;
import library.http.Download;
import library.http.Http;
import library.http.HttpCallback;
import library.http.progress.HttpDownloadListener;
import library.permission.PermissionsManager;
import library.permission.PermissionsResultAction;
import library.utils.ApkUtils;
import library.utils.Logger;

public class Upgrade {

    /**
     * Tags the version query so Http.cancel(TAG) can drop it, both before a new check and when the
     * checking dialog closes.
     */
    private static final String TAG = "CheckUpgrade";
    /**
     * A weak reference, so pending callbacks do not keep a closed activity alive; every step reads
     * it through getActivity and skips its work when it returns null.
     */
    private final WeakReference<Activity> activityWeakReference;

    /**
     * Holds the permission callback from the latest update call; each call replaces it.
     */
    private PermissionsResultAction permissionsResultAction;

    /**
     * The dialog now on screen, shared by the checking, prompt and download steps; null when none
     * is shown, and the check result is dropped in that case.
     */
    private Dialog mDialog;

    public Upgrade(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return this.activityWeakReference.get();
    }

    /**
     * Uses force false, so the prompt can still be closed with the back key or an outside touch.
     */
    public void checkUpdate() {
        checkUpdate(false);
    }

    /**
     * force is only passed on to update, where it makes the prompt non-cancellable.
     */
    public void checkUpdate(final boolean force) {
        final Activity activity = getActivity();
        if (activity != null) {

            mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("正在检查更新");
            // Closing the checking dialog also cancels the pending request tagged TAG, so a late
            // response cannot act on a dialog the user dismissed. mDialog is cleared only while it
            // still holds this dialog, as the prompt may have taken its place.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mDialog == dialogInterface) {
                        mDialog = null;
                    }
                    Http.cancel(TAG);
                    dialogInterface.dismiss();
                }
            });
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            // The installed Weex bundle's version name is the only value sent with the query.
            String weexVersion = WeexLoader.obtain(getActivity())
                    .getWeexVersionName();
            // Drops any earlier check still in flight, so only this request's reply reaches the
            // dialog.
            Http.cancel(TAG);
            SDK.updateApi().checkUpdate(weexVersion).tag(TAG)
                    .callback(new HttpCallback<UpdateInfo>() {
                        // onSuccess, onFailure and onTimeout all go through onUpdate; the flag,
                        // set under synchronized, lets only the first of them act.
                        private boolean isCalled = false;

                        public synchronized void onUpdate(Object response) {
                            if (!isCalled) {
                                isCalled = true;
                                try {
                                    // response is a Version built by onSuccess, or the Exception
                                    // passed by onTimeout or onFailure.
                                    if (response instanceof Version) {
                                        final Version newVersion = (Version) response;
                                        Activity activity = Upgrade.this.getActivity();
                                        // If the user has closed the checking dialog, mDialog is
                                        // null and the result is ignored.
                                        if (activity != null && mDialog != null && mDialog instanceof SweetAlertDialog) {
                                            SweetAlertDialog dialog = (SweetAlertDialog) mDialog;
                                            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            mDialog = dialog;
                                            // Anything but status 1 with type "native" counts as
                                            // up to date; onSuccess sets both only for code 1, so
                                            // every other code shows the latest-version message.
                                            if (newVersion.getStatus() != 1 || !"native".equals(newVersion.getType())) {
                                                dialog.setTitleText("版本更新");
                                                dialog.setContentText("已经是最新版本");
                                                dialog.setConfirmText("确定");
                                                dialog.setCancelText(null);
                                                dialog.show();
                                                mDialog = dialog;
                                            } else {
                                                // With no download URL, no prompt follows and the
                                                // dialog stays as it is.
                                                if (!TextUtils.isEmpty(newVersion.getUrl())) {
                                                    // The version name falls back to the package file
                                                    // name when the server gives none.
                                                    ApkVersion newVersionInfo = new ApkVersion(TextUtils.isEmpty(newVersion.getVersionName()) ? newVersion.getName() : newVersion.getVersionName(),
                                                            Integer.valueOf(newVersion.getVersionCode()));
                                                    int oldVersionCode = ApkUtils.getVersionCode(activity);
                                                    int newVersionCode = newVersionInfo.getVersionCode();
                                                    int xmlNewVersionCode = 0;
                                                    Version xmlNewVersionInfo = UpdateXml.obtain(activity).getNewVersion();
                                                    if (xmlNewVersionInfo != null) {
                                                        xmlNewVersionCode = xmlNewVersionInfo.getVersionCode();
                                                    }
                                                    // Records the server version only if it is positive
                                                    // and above both the installed and the recorded
                                                    // codes; for example, installed 5 and recorded 6: a
                                                    // server code of 7 is saved, a code of 6 is not.
                                                    if (newVersionCode > 0 && newVersionCode > oldVersionCode && newVersionCode > xmlNewVersionCode) {
                                                        // Fills a missing name or code from newVersionInfo,
                                                        // so the stored record is complete for update and
                                                        // click2update.
                                                        if (TextUtils.isEmpty(newVersion.getVersionName())) {
                                                            newVersion.setVersionName(newVersionInfo.getVersionName());
                                                        }
                                                        if (newVersion.getVersionCode() == 0) {
                                                            newVersion.setVersionCode(newVersionCode);
                                                        }
                                                        UpdateXml.obtain(activity).setNewVersion(newVersion);
                                                    }
                                                    // Runs even when nothing new was recorded; update
                                                    // then works from whatever version UpdateXml already
                                                    // holds.
                                                    Upgrade.this.update(force);
                                                }
                                            }
                                        }
                                    } else {
                                        // Timeouts and failures turn the checking dialog into an
                                        // error dialog, but only while it is still shown.
                                        if (mDialog instanceof SweetAlertDialog) {
                                            SweetAlertDialog dialog = (SweetAlertDialog) mDialog;
                                            dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                            dialog.setTitleText("检查新版本失败");
                                            dialog.setContentText("出现错误,请稍后重试.");
                                            dialog.setConfirmText("确定");
                                            dialog.setCancelText(null);
                                            dialog.show();
                                            mDialog = dialog;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        protected void onSuccess(UpdateInfo updateInfo) {
                            super.onSuccess(updateInfo);
                            final Version newVersion = new Version();
                            if (updateInfo != null) {
                                try {
                                    switch (updateInfo.getCode()) {
                                        case 1: {
                                            newVersion.setType("native");
                                            newVersion.setUrl(SDK.updateApi().downloadApk(Download.create()).url());
                                            newVersion.setName(updateInfo.getApkInfo().getFileName());
                                            newVersion.setStatus(1);
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.debug(e);
                                }
                            }
                            onUpdate(newVersion);
                        }

                        @Override
                        protected void onTimeout(Exception e) {
                            super.onTimeout(e);
                            // Passing the exception makes onUpdate show the error dialog.
                            onUpdate(e);
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            super.onFailure(e);
                            onUpdate(e);
                        }

                        @Override
                        protected void onCancel() {
                            super.onCancel();
                        }
                    });
        }
    }

    /**
     * Unlike checkUpdate(), this defaults to force true.
     */
    public void update() {
        update(true);
    }

    /**
     * After the storage permission is granted, offers the version recorded in UpdateXml, but only
     * if its code is above the installed one. A denial does nothing.
     */
    public void update(final boolean force) {
        permissionsResultAction = new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Activity activity = getActivity();
                if (activity != null) {
                    int oldVersionCode = ApkUtils.getVersionCode(activity);
                    final Version newVersionInfo = UpdateXml.obtain(activity).getNewVersion();
                    if (newVersionInfo != null) {
                        final int newVersionCode = newVersionInfo.getVersionCode();
                        if (newVersionCode > oldVersionCode) {
                            // getApkInfo returns the package saved by an earlier download, if
                            // there is one, so the prompt can offer to install it instead of
                            // downloading again.
                            Upgrade.this.update(newVersionInfo, getApkInfo(), force);
                        }
                    }
                }
            }

            @Override
            public void onDenied(String permission) {
            }
        };
        // The downloaded package is written to external storage
        Activity activity = getActivity();
        if (activity != null) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionsResultAction);
        }
    }

    private void update(final Version newVersionInfo, final ApkInfo newApkInfo, final boolean force) {
        click2update(newVersionInfo, newApkInfo, force);
    }

    /**
     * Closes the current dialog and shows the update prompt in its place.
     */
    private synchronized void click2update(final Version newVersionInfo, final ApkInfo newApkInfo, final boolean force) {
        if (newVersionInfo != null) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            Activity activity = getActivity();
            if (activity != null) {
                // The saved file counts only if its code is at least the offered one; for example,
                // a saved 6 against an offered 7 gives download mode.
                File newApkFile = newApkInfo != null && newApkInfo.getVersionCode() >= newVersionInfo.getVersionCode() ? newApkInfo.getFile() : null;
                boolean isInstallMode = newApkFile != null && newApkFile.exists() && newApkFile.isFile();
                final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("检测到有新版本");
                dialog.setContentText("最新版本:" + newVersionInfo.getVersionName() + "\n" + (isInstallMode ? "请点击安装更新新版本." : "请点击下载新版本"));
                dialog.setConfirmText(isInstallMode ? "安装" : "立即下载");
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Checked again on click, because the file may have been deleted while the
                        // prompt was open.
                        File newApkFile = newApkInfo != null && newApkInfo.getVersionCode() >= newVersionInfo.getVersionCode() ? newApkInfo.getFile() : null;
                        boolean isInstallMode = newApkFile != null && newApkFile.exists() && newApkFile.isFile();
                        // Downloads when there is no usable file, or when installUpdate returns
                        // false, for example on a signature mismatch.
                        if (!isInstallMode || !installUpdate(newApkFile)) {
                            download(newVersionInfo, force);
                        }
                    }
                });
                dialog.setCancelText("下次再说");
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismissWithAnimation();
                    }
                });
                // Clears mDialog whenever the prompt closes, by either button or by cancelling.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mDialog = null;
                    }
                });
                // In force mode the back key and outside touches do not close the prompt; the
                // "下次再说" button still does.
                if (force) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.show();
                mDialog = dialog;
            }
        }
    }

    /**
     * Replaces the current dialog with a progress dialog that cannot be cancelled, then downloads
     * the package from the version's URL.
     */
    private synchronized void download(final Version newVersionInfo, final boolean force) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        Activity activity = getActivity();
        if (activity != null) {
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("正在下载安装包 v" + newVersionInfo.getVersionName());
            // Both values are in kilobytes, because onProgress sets max and progress in kb.
            dialog.setProgressNumberFormat("%1dkb/%2d kb");
            dialog.show();
            mDialog = dialog;
            // The file goes to the public Downloads folder under the version's name, and overwrite
            // replaces an older file with that name.
            Download<Version> download = Download.create(newVersionInfo)
                    .target(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newVersionInfo.getName()))
                    .overwrite(true)
                    .progress(new HttpDownloadListener<Version>() {
                        @Override
                        public void onProgress(Version data, long progress, long length, float percent, float speed) {
                            // Max is the length in kilobytes, and progress is max scaled by
                            // percent; for example, length 2,048,000 with percent 0.5 gives max
                            // 2000 and progress 1000.
                            dialog.setMax((int) (length / 1024));
                            dialog.setProgress((int) ((dialog.getMax()) * percent));
                        }
                    });
            Http.obtain(activity).get()
                    .url(newVersionInfo.getUrl())
                    .download(download)
                    .callback(new HttpCallback<File>() {
                        @Override
                        protected void onSuccess(File file) {
                            super.onSuccess(file);
                            Activity activity = Upgrade.this.getActivity();
                            if (activity != null) {
                                if (file != null && file.exists()) {
                                    // Records the path so getApkInfo can find the package later,
                                    // both here and on a later check.
                                    UpdateXml.obtain(activity).setApkPath(file.toString());
                                    installUpdate(file);
                                } else {
                                    // A missing file is routed to onFailure, which only calls
                                    // super.
                                    onFailure(new FileNotFoundException("下载失败"));
                                }
                            }
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            super.onFailure(e);
                        }

                        @Override
                        protected void onCancel() {
                            super.onCancel();
                        }

                        @Override
                        protected void onTimeout(Exception e) {
                            super.onTimeout(e);
                        }

                        @Override
                        protected void onFinish() {
                            super.onFinish();
                            dialog.dismiss();
                            click2update(newVersionInfo, getApkInfo(), force);
                        }
                    });
        }
    }

    /**
     * Installs only when the package's signature matches the running app's. A mismatch shows a
     * warning and returns false. No activity, or any exception, also returns false, so callers
     * fall back to downloading.
     */
    public boolean installUpdate(File newApkFile) {
        boolean result = false;
        try {
            Context context = getActivity();
            if (context != null) {
                // Reads the signature and version details from the archive itself, not from the
                // stored Version.
                ApkInfo newApkInfo = ApkUtils.getArchiveInfo(context, newApkFile);
                String oldSignature = ApkUtils.getSignature(context);
                String newSignature = newApkInfo.getSign();
                if (newSignature != null && newSignature.equals(oldSignature)) {
                    result = ApkUtils.installApk(context, newApkInfo.getFile());
                } else {
                    Tips.warn(context, "安装错误: 安装包签名文件不一致.");
                    Logger.debug(new Exception("Apk archive signature is not match"));
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds ApkInfo from the path saved in UpdateXml. Returns null when there is no activity, no
     * stored path, or the path is not an existing file.
     */
    public ApkInfo getApkInfo() {
        ApkInfo result = null;
        Context context = getActivity();
        if (context != null) {
            UpdateXml updateXml = UpdateXml.obtain(context);
            String apkPath = updateXml.getApkPath();
            if (!TextUtils.isEmpty(apkPath)) {
                File newApkFile = new File(apkPath);
                if (newApkFile != null && newApkFile.exists() && newApkFile.isFile()) {
                    result = ApkUtils.getArchiveInfo(context, newApkFile);
                }
            }
        }
        return result;
    }
}
