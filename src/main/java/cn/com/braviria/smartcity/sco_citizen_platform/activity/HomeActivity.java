/*
 * Hosts the app's home screen: a web view that loads a bundled page, a title bar, a side slider
 * and a message button. Links that differ from the start page open in WebCommonActivity, while the
 * page's title, login, location, photo and plate-capture needs are served through the JsInteration
 * bridge registered as "androidHandler". Bridge calls arrive off the main thread, so title changes
 * travel through the handler and other UI work goes through runOnUiThread. Photo picks reach the
 * page through the pending file-chooser callbacks held by OpenFileWebChromeClient, which every
 * result path must answer and then clear. A static background flag makes onResume run an upgrade
 * check after start and after each return from the background.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.BgCodeInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.IPoint;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ReloadWebView;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.page.PageUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.services.LocationService;
import cn.com.braviria.smartcity.sco_citizen_platform.update.Upgrade;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.Constants;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.MapUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.PhotoUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.view.TakePhotoDialog;
import cn.com.braviria.smartcity.sco_citizen_platform.view.X5WebView;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;
import common.utils.Tips;
import common.view.slide.SliderLayout;

import java.io.File;
import java.util.List;

import library.permission.PermissionsManager;
import library.permission.PermissionsResultAction;
import library.utils.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vehiclenum.activity.CaptureActivity;

public class HomeActivity extends ParentActivity implements OnClickListener {

    @ViewInject(R.id.activity_main_slider)
    private SliderLayout mSliderLayout;

    @ViewInject(R.id.x5)
    X5WebView webView;
    @ViewInject(R.id.ib_back)
    ImageButton ib_back;
    @ViewInject(R.id.ib_slider)
    ImageButton ib_slider;
    @ViewInject(R.id.ll_back)
    LinearLayout ll_back;
    @ViewInject(R.id.tv_bartitle)
    TextView tv_bartitle;
    @ViewInject(R.id.iv_msg)
    ImageView ivmsg;
    /**
     * Read from XmlData each time loadUrl runs.
     */
    BgCodeInfo bgCodeInfo;
    /**
     * The bundled page address; shouldOverrideUrlLoading compares every navigation against it, so
     * it must be set before the first load.
     */
    private String startUrl = "";
    /**
     * Written by the bridge's getCurrentTitle on a non-UI thread and read by the handler on the
     * main thread, together with mIsHomePage.
     */
    private String mTitle = "";
    private boolean mIsHomePage = true;
    /**
     * Returned unchanged to the page by changeVersion.
     */
    private String VERSION = "debug";

    /**
     * Asks for storage, camera and location permissions in one batch. Nothing runs on grant, and
     * any denial shows the same location warning whichever permission was refused; a thrown
     * exception is only logged.
     */
    public void initPermissionsManager() {
        try {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(HomeActivity.this, new String[]{

                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {

                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String permission) {
                    Tips.warn(HomeActivity.this, "获取定位权限失败!");
                }

            });
        } catch (Exception e) {

            Logger.debug(e);
        }


    }

    @Override
    protected Object inflateView() {
        // Supplies the layout resource id for this screen.
        return R.layout.activity_home;
    }


    @Override
    protected void initView(View parentView) {
        //可点击消息界面按钮
        ivmsg = (ImageView) findViewById(R.id.iv_msg);
        // The view is looked up again with findViewById even though the field also carries a
        // ViewInject annotation, so the listener is set on the found view.
        ivmsg.setOnClickListener(this);
        //初始化运行时权限
        initPermissionsManager();
        //初始化slider
        initSlider();
        //开启slider监听
        ib_slider.setOnClickListener(this);
        //后退按钮
        ll_back.setOnClickListener(this);
        //设置X5WebView的WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            // Any URL other than startUrl opens in a new WebCommonActivity with show type "1" and
            // returns true so this view does not navigate; only the start page itself loads here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (!url.equals(startUrl)) {//与起始链接不等的时候，在新页面中打开
                    Intent intent = new Intent(getActivity(), WebCommonActivity.class);
                    intent.putExtra(RequestConstant.ENTITY_INTENT_KEY, url);
                    intent.putExtra(RequestConstant.SHOW_TYPE_INTENT_KEY, "1");
                    getActivity().startActivity(intent);
                    overridePendingTransitionFade();
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The result comes back JSON-encoded, so a string title arrives wrapped in quotes,
                // which are stripped, and an undefined or null result arrives as the text "null",
                // which is skipped.
                view.evaluateJavascript("getCurrentTitle()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (StringUtils.isNotBlank(s) && !s.equals("null")) {
                            tv_bartitle.setText(s.replace("\"", ""));
                        }
                    }
                });
                view.evaluateJavascript("isItemEditable()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
                // Closes the progress dialog that onPageStarted showed for this load.
                ProgressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                ProgressDialog.show(getActivity());
            }
        });
        //网页加载
        loadUrl();

        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
        }

        // Exposes JsInteration to page scripts as window.androidHandler.
        webView.addJavascriptInterface(new HomeActivity.JsInteration(), "androidHandler");
        // photoUtils and the dialog must exist before the chrome client is installed, because its
        // chooser hooks call photoUtils directly.
        initPhotoUtils();
        initPhotoDialog();
        mOpenFileWebChromeClient = new HomeActivity.OpenFileWebChromeClient();
        webView.setWebChromeClient(mOpenFileWebChromeClient);
        // pages held by PageUtils while the app was not running (a tapped push) open over home
        PageUtils.jumpToPendingPage(this);
    }


    //网页加载

    public void loadUrl() {
        // bgCodeInfo is refreshed here, but the page reads the code live through getBgcode.
        bgCodeInfo = XmlData.getInstance().getBgCodeInfo();

        startUrl = "file:///android_asset/dist/index.html";
        webView.loadUrl(startUrl, null);
    }

    /**
     * Applies bar state reported by the page. Off the home page it shows the back row, hides the
     * slider button and sets the title after stripping quotes, keeping the old title if the new
     * one is blank or "null". On the home page it restores the fixed home title.
     */
    private void changeTitle(String title, boolean isHomePage) {

        if (!isHomePage) {//不是首页的时候
            ll_back.setVisibility(View.VISIBLE);
            ib_slider.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(title) && !title.equals("null")) {
                tv_bartitle.setText(title.replace("\"", ""));

            }
        } else {
            ll_back.setVisibility(View.GONE);
            ib_slider.setVisibility(View.VISIBLE);
            tv_bartitle.setText("爱吉林");
        }

    }

    //slider初始化

    private void initSlider() {
        // When a drag reaches 0 percent, the slider is marked unavailable; openSlider sets it
        // available again before opening it.
        mSliderLayout.setOnDragListener(new SliderLayout.OnDragListener() {

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDrag(float percent) {


                if (percent == 0.00f) {
                    mSliderLayout.setAvailable(false);
                }
            }

        });
    }

    public void openSlider() {

        if (mSliderLayout != null) {
            mSliderLayout.setAvailable(true);
            mSliderLayout.open();

        }
    }

    public SliderLayout getSlider() {
        return mSliderLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Steps back in the web view's own history rather than closing the activity.
                webView.goBack();
                break;
            case R.id.ib_slider:
                openSlider();
                break;
            case R.id.iv_msg:
                startActivity(new Intent(this, MessageListActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 对于网页的返回要进行重写，如果回到了起始的url，则返回直接消失。
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no web history left, the bar is reset to its home-page state before the
            // activity finishes.
            ib_slider.setVisibility(View.VISIBLE);
            ll_back.setVisibility(View.GONE);
            super.onBackPressed();
        }
    }

    /**
     * The page changes this through getPhotoHorizental before requesting a file.
     */
    private String photoMode = "1";//拍照方式：1 使用相机拍照，其他值使用 TakeCarPhotoActivity 拍照

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case hands back or cancels a pending request: 101 is a TakeCarPhotoActivity photo,
        // 100 a plate capture, and the camera and album codes are passed to photoUtils, whose
        // callback answers the chooser.
        switch (requestCode) {
//            TakeCarPhotoActivity 拍照回调
            case 101:
                if (resultCode == RESULT_OK) {
                    // The photo activity returns a file path under the "result" extra. Both
                    // callback styles are answered in case either is pending, then cleared so the
                    // next chooser starts fresh.
                    String picturePath = data.getStringExtra("result");
                    File file = new File(picturePath);
                    if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                        Uri uri = Uri.fromFile(file);
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);

                    }
                    if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                        Uri uri = Uri.fromFile(file);
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});

                    }

                    mOpenFileWebChromeClient.mFilePathCallback = null;
                    mOpenFileWebChromeClient.mFilePathCallbacks = null;
                }
                break;
            //            车牌识别回调
            case 100:
                if (resultCode == RESULT_OK) {
                    plateNumber = data.getStringExtra("result");
                    // The plate is kept for captureFinish and also pushed straight into the page's
                    // receiveCarNumber function.
                    webView.loadUrl("javascript:receiveCarNumber('" + plateNumber + "')");
                }
                break;
            case Constants.ACTIVITY_REQUEST_CAMERA:
                photoUtils.onActivityResult(requestCode, resultCode, data);
                break;
            case Constants.ACTIVITY_REQUEST_ALBUM:
                photoUtils.onActivityResult(requestCode, resultCode, data);
                break;
        }
//        未成功时通知网页取消文件选择
        if (resultCode != RESULT_OK) {
            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);

            }
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
            }
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }

    }

    /**
     * 拍照获取头像的工具类
     */
    private PhotoUtils photoUtils;

    /**
     * 准备拍照获取头像的工具类
     */
    private void initPhotoUtils() {
        // The callback runs after photoUtils handles a camera or album result. A missing or
        // nonexistent file shows an error toast. Otherwise storage permission is requested first,
        // and the file's Uri goes to whichever chooser callback is pending only once it is
        // granted.
        photoUtils = new PhotoUtils(this, new PhotoUtils.OnPhotoCallBack() {
            @Override
            public void onResult(boolean ret, final File file) {

                if (ret && file != null && file.exists()) {
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(getActivity(), new String[]{

                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {

                        @Override
                        public void onGranted() {
                            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                                Uri uri = Uri.fromFile(file);
                                mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);

                            }
                            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                                Uri uri = Uri.fromFile(file);
                                mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});

                            }
                            mOpenFileWebChromeClient.mFilePathCallback = null;
                            mOpenFileWebChromeClient.mFilePathCallbacks = null;
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(getContext(), "获取存储设备权限失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "获取头像出错！", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Gives anonymous classes the activity as a Context, since inside them "this" is the inner
     * instance.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Holds the page's pending file-request callbacks until a photo result arrives. Both hooks
     * ignore the accept type and go straight to capture: photoMode "1" uses photoUtils' camera,
     * and any other value starts TakeCarPhotoActivity under request 101.
     */
    class OpenFileWebChromeClient extends WebChromeClient {

        public ValueCallback<Uri> mFilePathCallback;
        public ValueCallback<Uri[]> mFilePathCallbacks;


        /**
         * Older hook with a single-Uri callback. It is not marked as an override, so it is matched
         * by signature only.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mFilePathCallback = valueCallback;
            if (photoMode.equals("1")) {
                photoUtils.getFromCamera();
            } else {
                Intent intent = new Intent(HomeActivity.this, TakeCarPhotoActivity.class);
                startActivityForResult(intent, 101);
            }
        }


        /**
         * Returning true tells the web view that the app will answer filePathCallback itself.
         * onActivityResult or the photoUtils callback must therefore call it with a value or null.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            mFilePathCallbacks = filePathCallback;
            if (photoMode.equals("1")) {
                photoUtils.getFromCamera();
            } else {
                Intent intent = new Intent(HomeActivity.this, TakeCarPhotoActivity.class);
                startActivityForResult(intent, 101);
            }

            return true;
        }


    }

    // 拍照自定义弹框
    TakePhotoDialog takePhotoDialog;

    public void initPhotoDialog() {

        // Builds a choice dialog. The camera entry asks for camera and storage permissions first
        // and only closes after capture starts; the album entry closes at once and opens the
        // gallery. The background dims to 0.6.
        takePhotoDialog = new TakePhotoDialog.Builder(this).addText("拍照", new OnClickListener() {
            public void onClick(View v) {
                // 6.0权限
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(HomeActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        photoUtils.getFromCamera();
                        takePhotoDialog.dismiss();

                    }

                    @Override
                    public void onDenied(String permission) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        }).addText("从相册选择", new OnClickListener() {
            public void onClick(View v) {
                takePhotoDialog.dismiss();
                photoUtils.getFromAlbum();
            }
        }).setCancelListener(new OnClickListener() {
            public void onClick(View v) {
                takePhotoDialog.dismiss();
            }
        }).setBgDimen(0.6f).create();
    }

    private String plateNumber = "";

    /**
     * Bridge methods run on a non-UI thread, so anything that touches views is handed to the main
     * thread.
     */
    public class JsInteration {

        //        h5网址
        @JavascriptInterface
        public String getUrl() {
            return "http://203.0.113.15/";
        }

        //        android平台
        @JavascriptInterface
        public String getSystemType() {
            return "Android";
        }

        //        标题切换
        @JavascriptInterface
        public void getCurrentTitle(String title, boolean isHomePage) {
            // The title and flag are stored first, then message 1 makes the handler apply them on
            // the main thread.
            mTitle = title;
            mIsHomePage = isHomePage;
            handler.sendEmptyMessage(1);
        }


        //        h5部分获取城市
        @JavascriptInterface
        public String getBgcode() {
            // Returns an empty string when XmlData has no bg code info.
            return XmlData.getInstance().getBgCodeInfo() != null ? XmlData.getInstance().getBgCodeInfo().getBgcode() : "";
        }

        //        开始定位
        @JavascriptInterface
        public void startLocation() {
            //开启定位服务
            LocationService.start(HomeActivity.this);
            Log.i("获取定位------", "成功");
        }


        //         定位
        @JavascriptInterface
        public String getLocation() {
            // Empty until XmlData.dPoint is set. After that the stored longitude and latitude go
            // through MapUtils.lonLat2Mercator and come back as "x,y" built from the converted
            // values.
            if (XmlData.dPoint == null) {
                return "";
            } else {
                IPoint iPoint = new IPoint();
                iPoint.setLon(XmlData.dPoint.getLongitude());
                iPoint.setLat(XmlData.dPoint.getLatitude());
                MapUtils.lonLat2Mercator(iPoint);
                String str = iPoint.getX() + "," + iPoint.getY();
                Log.i("返回的坐标点------------:", str);
                return str;
            }
        }

        //        校验是否登录
        @JavascriptInterface
        public String isLogin() {
            // When logged in, the result is "<is_login>,<token>"; otherwise it is empty.
            String str = "";
            if (XmlData.getInstance().isLogin()) {
                str = XmlData.getInstance().getUserInfo().getIs_login() + "," + XmlData.getInstance().getUserInfo().getToken();
            }
            // token 不写入日志
            Log.i("返回的isLogin和token----:", str.isEmpty() ? "" : "<hidden>");
            return str;
        }

        @JavascriptInterface
        public boolean isAuth() {
            // A logged-out user counts as auth 0. Only auth values 1 and 3 give true, so for
            // example 2 gives false.
            int mAuth = XmlData.getInstance().isLogin() ? XmlData.getInstance().getUserInfo().getAuth() : 0;
            boolean mAuthStatus = false;
            if (mAuth == 1 || mAuth == 3) {
                mAuthStatus = true;
            }
            Log.i("返回的实名认证结果------:", mAuthStatus + "");
            return mAuthStatus;
        }

        //       获取用户ID
        @JavascriptInterface
        public String getUserId() {
            // Empty when no user is logged in; getUserLoginName below follows the same rule.
            String userId = XmlData.getInstance().isLogin() ? XmlData.getInstance().getUserInfo().getId() : "";
            Log.i("返回的用户id------------:", userId);
            return userId;
        }

        //       获取用户名
        @JavascriptInterface
        public String getUserLoginName() {
            String userLoginName = XmlData.getInstance().isLogin() ? XmlData.getInstance().getUserInfo().getLoginName() : "";
            Log.i("返回用户名------------:", userLoginName);
            return userLoginName;
        }

        //       执行登录
        @JavascriptInterface
        public void Login() {
            startActivity(new Intent(HomeActivity.this, Login_Activity.class));
        }

        //       拨打电话（打开拨号界面，由用户确认拨出）
        @JavascriptInterface
        public void callPhone(String phoneNum) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            startActivity(intent);
        }

        //       上报成功
        @JavascriptInterface
        public void reportSuccess(boolean status) {
            if (status) {
                // goBack is posted to the main thread because the web view must not be driven from
                // the bridge thread; false does nothing.
                runOnUiThread(() -> webView.goBack());
            }
        }

        //        显示提示
        @JavascriptInterface
        public void reportToast(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                // The toast is posted to the main thread; a null or empty message is ignored.
                runOnUiThread(() -> Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show());
            }

        }

        //        切换版本
        @JavascriptInterface
        public String changeVersion() {
            return VERSION;

        }

        //        拍照
        @JavascriptInterface
        public void getPhotoHorizental(String desc) {
            // The chooser hooks treat "1" as the camera and any other value as
            // TakeCarPhotoActivity.
            photoMode = desc;
            Log.i("FLAG:-----", desc);
        }

        //       车牌识别开始
        @JavascriptInterface
        public void startCapture() {
            // The result returns either through onActivityResult request 100 or through the
            // getPlateResult event; both store plateNumber and push it to the page.
            Intent intent = new Intent(HomeActivity.this.getContext(), CaptureActivity.class);
            startActivityForResult(intent, 100);
        }

        //        获取车牌识别结果
        @JavascriptInterface
        public String captureFinish() {
            // Gives the last captured plate to pages that poll instead of waiting for
            // receiveCarNumber; it stays empty until a capture succeeds.
            return plateNumber;
        }


    }

    /**
     * Created in initView and read by onActivityResult and the photo callback to reach the pending
     * chooser callbacks.
     */
    OpenFileWebChromeClient mOpenFileWebChromeClient;
    /**
     * 重新加载网页
     *
     * @param bean 重新加载事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReloadWebView(ReloadWebView bean) {
        // Runs on the main thread through the event bus, and reloads the start page only when the
        // event's flag is set; a null event is ignored.
        if (bean != null && bean.isFlag()) {
            webView.loadUrl(startUrl, null);
        }
    }

    private final String TAG = getClass().getSimpleName();


    @Override
    protected void onStop() {
        super.onStop();
        // onStop also fires when another screen of this app covers this one. The flag is only set
        // when no process of this package is in the foreground, so in-app navigation does not
        // trigger an upgrade check.
        if (!isAppOnForeground()) {
            //app 进入后台
            Log.i(TAG, "从前台返回到后台");
            //记录当前已经进入后台
            IS_BACKGROUND = true;

        }
    }

    /**
     * Static and starting true, so the first onResume after the process starts runs the upgrade
     * check.
     */
    private static boolean IS_BACKGROUND = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check so later resumes skip it until onStop sets it
        // again. For example, Home key, onStop finds no foreground process, flag set true, return,
        // onResume runs Upgrade once.
        if (IS_BACKGROUND) {
            IS_BACKGROUND = false;
            new Upgrade(getActivity()).update();

        }
    }

    /**
     * 程序处于前台还是后台
     *
     * @return 处于前台时为 true
     */

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The app counts as foreground only if a running process has exactly the package name and
        // foreground importance; a null process list gives false.
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Created as a field on the main thread, so it handles messages there; message 1 is the title
     * update sent by the bridge's getCurrentTitle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    changeTitle(mTitle, mIsHomePage);
                    break;
            }
        }
    };

    /**
     * An event-bus path for the plate result that mirrors request 100 in onActivityResult,
     * delivered on the main thread; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPlateResult(CaptureActivity.plateResult plateResult) {
        if (plateResult != null) {
            plateNumber = plateResult.getResult();
            webView.loadUrl("javascript:receiveCarNumber('" + plateNumber + "')");
        }
    }
}
