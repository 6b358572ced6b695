/*
 * Runs the startup screen: it asks the update service whether a new package exists, handles the
 * answer, and then sends the user onward. Every outcome of the update request (success, timeout,
 * failure, cancel, or an exception while reading the answer) ends in checkUpdate(Version). For the
 * native package the answer describes, that method starts an installer download and then calls
 * finishCheck, the same call it makes when nothing needs installing. finishCheck hands off to
 * checkJumpMode, which sends first-time users to a start page and users without a stored password
 * to Home. Otherwise checkJumpMode fires a password login with request code 1025, and
 * getLoginEventBus handles the answer, records the login state, opens Home and closes this screen.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.UpdateInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Version;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.update.ApkVersion;
import cn.com.braviria.smartcity.sco_citizen_platform.update.UpdateUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.update.UpdateXml;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SystemUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.WeexLoader;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.update.OnUpdateListening;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.update.WeexUpdate;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.update.WeexVersion;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.view.progress.Progressbar;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import library.http.HttpCallback;
import library.utils.ApkUtils;
import library.utils.DisplayUtil;
import library.utils.Logger;
import library.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App启动页面
 */

public class LauncherActivity extends ParentActivity {
    /**
     * Static flag that stays true until getLoginEventBus has handled the auto-login answer. That
     * handler is the only place in this class that sets it to false, so the routes through jumpTo
     * leave it true.
     */
    public static boolean IS_LAUNCHING = true;

    @ViewInject(R.id.activity_index_frame)
    private View frame;

    @ViewInject(R.id.activity_index_progress_label)
    private TextView label;

    @ViewInject(R.id.activity_index_progress)
    private Progressbar progressbar;

    @Override
    protected Object inflateView() {
        return R.layout.activity_launcher;
    }

    /**
     * Runs the startup sequence in a fixed order. Login state is reset to false before the update
     * check starts, so during this launch only a successful answer in getLoginEventBus can mark
     * the user as logged in.
     */
    @Override
    protected void initView(View anchor) {
        //默认设置登录信息为未登录
        XmlData.getInstance().setisLogin(false);

        // 调试版本下唤醒屏幕
        if (Utils.isDebuggable(getApplicationContext())) Utils.wakeup(getApplicationContext());

        // 系统全透明状态栏
        setSystemBarTransparent();

        // 从网络检查更新
        checkUpdate();
    }

    /**
     * 检查更新或强制更新
     */
    private void checkUpdate() {
        // The installed Weex version name is sent with the update request.
        String weexVersion = WeexLoader.obtain(getApplicationContext()).getWeexVersionName();
        // Each callback below ends in checkUpdate(Version), passing null whenever there is nothing
        // to install, so a bad or missing answer still moves on to finishCheck.
        SDK.updateApi().checkUpdate(weexVersion).tag(this).callback(new HttpCallback<UpdateInfo>() {
            @Override
            protected void onSuccess(UpdateInfo data) {
                super.onSuccess(data);
                if (data != null) {
                    final Version bean = new Version();
                    try {
                        // Only code 1 means a native update; any other code is treated as no
                        // update.
                        switch (data.getCode()) {
                            case 1:
                                bean.setType("native");
                                // The download URL comes from the API's own download request
                                // rather than from the answer, and the name is the answer's file
                                // name. No version name or code is set here, so
                                // checkUpdate(Version) falls back to that file name.
                                bean.setUrl(SDK.updateApi().downloadApk(null).url());
                                bean.setName(data.getApkInfo().getFileName());
                                Log.i("SUCCESS", "1---------");
                                bean.setStatus(1);
                                checkUpdate(bean);
                                Log.i("SUCCESS", "2---------");
                                break;

                            default:
                                Log.i("FAILED", "---------");
                                checkUpdate(null);
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception while reading the answer, such as a missing apk info
                        // object, is logged and treated as no update.
                        Logger.debug(e);
                        checkUpdate(null);
                    }

                } else {
                    checkUpdate(null);
                }

            }

            @Override
            protected void onTimeout(Exception e) {
                super.onTimeout(e);
                checkUpdate(null);
            }

            @Override
            protected void onFailure(Exception e) {
                super.onFailure(e);

                checkUpdate(null);
            }

            @Override
            protected void onCancel() {
                super.onCancel();

                checkUpdate(null);
            }
        });
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate(final Version bean) {
        // A null bean, or any status other than 1, means there is nothing to install, so routing
        // goes straight on.
        if (bean == null
                || bean.getStatus() != 1) {
            // 无需更新，检查更新完成
            finishCheck();
            return;
        }

        // 原生更新
        if ("native".equals(bean.getType())) {
            if (!TextUtils.isEmpty(bean.getUrl())) {

                // 获取新版本编号
                String newVersionName = TextUtils.isEmpty(bean.getVersionName()) ? bean.getName() : bean.getVersionName();
                // The version name falls back to the package name when the bean has none, as with
                // beans built by the update callback.
                ApkVersion versionInfo = new ApkVersion(newVersionName, bean.getVersionCode());
                int curCode = ApkUtils.getVersionCode(LauncherActivity.this);
                int newCode = versionInfo.getVersionCode();

                // 获取上次保存的新版本编号
                Version curVersion = UpdateXml.obtain(LauncherActivity.this).getNewVersion();
                // checkCode is the code last stored as the pending new version, or 0 when nothing
                // is stored.
                int checkCode = curVersion == null ? 0 : curVersion.getVersionCode();

                Log.i("curcode--------------", curCode + "");
                Log.i("newCode--------------", newCode + "");
                Log.i("checkCode--------------", checkCode + "");

                // The bean is stored only when its code is above both the installed code and the
                // stored code. With installed 10, stored 11 and new 12, it is stored; with stored
                // 12, it is not.
                if (newCode > 0
                        && newCode > curCode
                        && newCode > checkCode) { // 必须要比上次的版本号要大才保存新版本
                    // 设置新版本信息
                    if (TextUtils.isEmpty(bean.getVersionName()))
                        bean.setVersionName(versionInfo.getVersionName());
                    // A missing name or code on the bean is filled from the parsed ApkVersion
                    // before saving.
                    if (bean.getVersionCode() == 0)
                        bean.setVersionCode(newCode);

                    // Later launches read this saved bean back through getNewVersion as checkCode.
                    // The download below starts whatever the comparison gave, and the method then
                    // falls through to finishCheck at its end.
                    UpdateXml.obtain(LauncherActivity.this).setNewVersion(bean);
                }

                // 下载安装包
                UpdateUtil.downloadAPK(LauncherActivity.this, bean.getUrl(), bean.getName());
            }
        } else if ("hybrid".equals(bean.getType()) && !TextUtils.isEmpty(bean.getName())) {

            // 获取当前 Weex版本
            String versionName = bean.getName()
                    .substring(0, bean.getName().lastIndexOf("."));
            // versionName is the name up to its last dot, so "1.2.3.zip" gives "1.2.3"; it is
            // compared with the installed Weex version.
            WeexVersion currentVersion = WeexLoader.obtain(LauncherActivity.this).getWeexVersion();

            // 检查新 Weex版本
            WeexVersion newVersion = new WeexVersion(null, versionName);
            // A new version equal to or older than the installed one ends the method here, without
            // calling finishCheck.
            if (newVersion.compare(currentVersion) <= 0) {
                Logger.debug("No need update :(%s>%s)", currentVersion.getVersion(), newVersion.getVersion());
                return;
            }

            // 更新Weex文件
            if (newVersion != null) {
                // updateWeex works on the progress bar, so it is posted to the UI thread; this
                // branch also returns before finishCheck.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateWeex(bean.getUrl(), bean.getName());
                    }
                });
            }

            return;
        }

        // 检查更新完成
        finishCheck();
    }

    //版本更新结束后跳转
    private void checkJumpMode() {
        // Two fixed strings are compared here; they differ, so the else branch is the one that
        // runs.
        if ("citizen".equals("parking")) {
            jumpTo(TestWebViewActivity.class);
        } else {
            //是否是第一次使用
            String MODEL = Build.BRAND + " " + SystemUtils.getSystemModel();
            String VERSION = SystemUtils.getSystemVersion();
            PackageManager pm = LauncherActivity.this.getPackageManager();
            // versionCode stays 0 if the package lookup fails. The device brand and model, the OS
            // version and this code are all sent with the login request.
            int versionCode = 0;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String is_Login = "";
            String token = "";
            // The isFirst preference defaults to true, so a fresh install reads true. It is
            // written as false before leaving, so the start page shows only once.
            Boolean isFirst = (Boolean) SharedPreferencesUtil.getData(LauncherActivity.this, "isFirst", true);
            if (isFirst) {
                SharedPreferencesUtil.saveData(LauncherActivity.this, "isFirst", false);
                jumpTo(StartPageActivity.class);
            } else {
                // These keys hold what Login_Activity saves after a successful manual login. A
                // blank password sends the user to Home without logging in.
                String savedUsername = (String) SharedPreferencesUtil.getData(LauncherActivity.this, "username", "");
                String savedPassword = (String) SharedPreferencesUtil.getData(LauncherActivity.this, "password", "");
                if (StringUtils.isBlank(savedPassword)) {
                    jumpTo(HomeActivity.class);
                } else {
                    // The stored login flag and token are sent only when both are non-empty;
                    // otherwise both go as empty strings.
                    if (XmlData.getInstance().getUserInfo() != null) {
                        if (!TextUtils.isEmpty(XmlData.getInstance().getUserInfo().getIs_login()) &&
                                !TextUtils.isEmpty(XmlData.getInstance().getUserInfo().getToken())) {
                            is_Login = XmlData.getInstance().getUserInfo().getIs_login();
                            token = XmlData.getInstance().getUserInfo().getToken();
                        }
                    }
                    // The answer is posted as an event with request code 1025 and handled in
                    // getLoginEventBus, which finishes this screen.
                    SDK.api().pwdLogin(savedUsername, savedPassword, MODEL, VERSION, versionCode + "", is_Login, token, "Android").postEvent(1025);
                }
            }
        }
    }

    /**
     * Starts clz from the application context with FLAG_ACTIVITY_CLEAR_TASK and returns what
     * Utils.startActivity reports. The two-second sleep runs on its own thread, and the start
     * below does not wait for it.
     */
    private boolean jumpTo(final Class<? extends Activity> clz) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                //延时操作
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return Utils.startActivity(getApplicationContext(), clz, Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * 按下返回键时退到后台
     */
    @Override
    public void onBackPressed() {
        // With false, the task moves to the back only when this activity is its root, and the
        // startup flow is not cancelled.
        moveTaskToBack(false);
    }

    /**
     * 检查结束
     */
    private void finishCheck() {
        // 根据登录状态跳转
        checkJumpMode();
    }

    /**
     * 更新WEEX
     */
    private void updateWeex(String url, String weexName) {
        // Update progress bar
        if (progressbar != null) {
            // Styles the bar and gives it a maximum of 100, the scale that unzip maps its progress
            // onto.
            progressbar.setShowPercentText(true);
            progressbar.setProgressColor(Color.parseColor("#EE7942"));
            progressbar.setBackgroundColor(Color.parseColor("#55EAEAEA"));
            progressbar.setCornerRadius(DisplayUtil.dp2px(8.0F));
            progressbar.setProgressDrawable(progressbar.generateDrawable());
            progressbar.setMax(100);
        }
    }

    /**
     * Unpacks a downloaded Weex archive into the Weex cache location and reports progress on the
     * bar and label. The listener's onFinish deletes the archive and calls finishCheck. An
     * exception while starting the unzip also goes to finishCheck.
     */
    private void unzip(File from) {
        try {
            if (label != null) label.setText(getString(R.string.version_update_install));
            if (progressbar != null) progressbar.setProgress(0);

            String target = WeexLoader.obtain(LauncherActivity.this).getWeexCacheFile();
            WeexUpdate weexZip = new WeexUpdate();
            weexZip.unzip(from, target, new OnUpdateListening() {
                @Override
                public void onProgress(int percentDone, String fileName) {
                    // percentDone is scaled to the bar's maximum: 45 gives 45 with a max of 100,
                    // and 90 with a max of 200.
                    if (progressbar != null)
                        progressbar.setProgress((int) (percentDone * 1.f / 100 * progressbar.getMax()));
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFailed(Exception e) {
                    Logger.debug(e);

                    if (label != null) label.setText(getString(R.string.version_update_error));
                }

                @Override
                public void onSucceed(String versionName) {
                    // 刷新进度条
                    if (progressbar != null) progressbar.setProgress(progressbar.getMax());

                    // 修改版本
                    WeexLoader loader = WeexLoader.obtain(getApplicationContext());
                    loader.setWeexFileVersion(versionName);

                    if (label != null) label.setText(getString(R.string.version_update_done));
                }

                @Override
                public void onFinish() {
                    // 删除下载文件
                    if (from != null && from.exists() && from.isFile()) {
                        // Only an existing regular file is deleted; a null reference or a
                        // directory is left alone.
                        from.delete();
                    }

                    // 结束更新
                    finishCheck();
                }
            });
        } catch (Exception e) {
            Logger.debug(e);
            finishCheck();
        }
    }

    /**
     * 主线程获取通知信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginEventBus(HttpEvent<String> httpEvent) {
        // Other request codes are ignored, so events from other requests on the bus pass through.
        int requestCode = httpEvent.getRequestCode();
        if (requestCode != 1025) {
            return;
        }
        switch (requestCode) {
            case 1025:
                Type type = new TypeToken<RequestResult<UserInfo>>() {
                }.getType();
                // A failed request or an empty answer counts as a refused login: the app goes on to Home.
                RequestResult<UserInfo> result = httpEvent.getState() != HttpEvent.STATE_SUCCESS ? null : GsonUtil.<RequestResult<UserInfo>>fromJson(httpEvent.getData(), type);
                if (result == null || !"1".equals(result.getStatus())) {
                    XmlData.getInstance().setisLogin(false);
                } else {
                    XmlData.getInstance().setisLogin(true);
                }
                // result is read only when isLogin is true, and the branch above sets it true only
                // for a non-null result with status "1".
                final UserInfo userInfo = XmlData.getInstance().isLogin() ? result.getResult() : null;
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    if (userInfo != null) {
                        // The birthday is rewritten as yyyy-MM-dd. parse reads a leading date and
                        // ignores the rest, so "1990-1-5 08:00" becomes "1990-01-05". An empty
                        // string reaches parse and throws ParseException, which is logged and
                        // leaves the value as it was.
                        if (!TextUtils.isEmpty(userInfo.getBirthday()) || userInfo.getBirthday() != null) {
                            Date d = mSimpleDateFormat.parse(userInfo.getBirthday());
                            String birthStr = mSimpleDateFormat.format(d);
                            userInfo.setBirthday(birthStr);
                        }
                    }

                } catch (ParseException e) {
                    Log.e("格式转换错误：", e.getMessage());
                }

                // Only a logged-in answer replaces the stored user info; a refused login keeps
                // whatever was stored before.
                if (userInfo != null) {
                    XmlData.getInstance().setUserInfo(userInfo);
                    Toast.makeText(LauncherActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                }
                // Whatever the outcome, Home opens, this screen finishes and IS_LAUNCHING is
                // cleared.
                startActivity(new Intent(LauncherActivity.this, HomeActivity.class));
                LauncherActivity.this.finish();
                LauncherActivity.IS_LAUNCHING = false;
                break;
            default:
                break;
        }
    }
}
