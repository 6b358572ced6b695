/*
 * Hosts a web page in an embedded web view and connects it to native features. The start URL and a
 * show-type code come from the launching intent; initData registers the androidHandler bridge,
 * sets the title and header, loads the page and installs the view's clients. Each page load shows
 * a progress dialog and records the current URL, which the bridge checks before returning login
 * data. A file input on the page opens the camera through PhotoUtils, and the photo returns
 * through onActivityResult and the PhotoUtils callback into the chooser callback held by
 * OpenFileWebChromeClient.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.IPoint;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.services.LocationService;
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

import java.io.File;

import library.permission.PermissionsManager;
import library.permission.PermissionsResultAction;

public class WebCommonActivity extends ParentActivity {

    /**
     * Show-type code from the intent; values "1" to "4" pick the initial title.
     */
    private String type;

    /**
     * Address first loaded, and also the value that decides which header layout is shown.
     */
    private  String startUrl;
    // 当前页面的地址，由页面开始加载时记下（页面经 js 桥调用时读取）
    private volatile String pageUrl;
    /**
     * Starts with a title chosen from type, then is replaced by the page's own title after each
     * load.
     */
    @ViewInject(R.id.tv_title)
    private TextView title ;
    /**
     * Edit icon whose visibility each loaded page decides through isItemEditable().
     */
    @ViewInject(R.id.edit)
    private ImageView edit ;
    @ViewInject(R.id.x5)
    private X5WebView x5;

    /**
     * Header used for most pages; only one of rl_title and rl_title2 is visible at a time.
     */
    @ViewInject(R.id.rl_title)
    RelativeLayout rl_title;

    @ViewInject(R.id.rl_title2)
    RelativeLayout rl_title2;

    @Override
    protected Object inflateView() {
        return R.layout.activity_web_common;
    }

    /**
     * photoUtils and the dialog are built before initData loads the page, so they exist before any
     * file chooser can fire.
     */
    @Override
    protected void initView(View view) {
        initPhotoUtils();
        initPhotoDialog();
        initData();

    }

    private void initData(){
        // Registered before loadUrl so the first page can already call window.androidHandler.
        x5.addJavascriptInterface(new JsInteration(), "androidHandler");

        // Both extras are required: switching on a null String throws NullPointerException, and so
        // does endsWith on a null startUrl.
        startUrl  = getIntent().getStringExtra(RequestConstant.ENTITY_INTENT_KEY);
        type   = getIntent().getStringExtra(RequestConstant.SHOW_TYPE_INTENT_KEY);

        // Any other value leaves the title text from the layout.
        switch (type){
            case "1":
                title.setText("问题上报");
                break;
            case "2":
                title.setText("爱吉林");
                break;
            case "3":
                title.setText("爱吉林");
                break;
            case "4":
                title.setText("爱吉林");
                break;
        }
        x5.loadUrl(startUrl);

        // Only a start page ending in /static/index1.html gets the second header; all others use
        // rl_title.
        if(startUrl.endsWith("/static/index1.html")){
            rl_title.setVisibility(View.GONE);
            rl_title2.setVisibility(View.VISIBLE);
        }else {
            rl_title.setVisibility(View.VISIBLE);
            rl_title2.setVisibility(View.GONE);
        }

        x5.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView webView, String url) {
                // evaluateJavascript returns the result JSON-encoded, so a string comes back
                // quoted, e.g. "\"Report\"", and the replace turns it into Report; an undefined
                // result comes back as null and keeps the current title.
                webView.evaluateJavascript("getCurrentTitle()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (StringUtils.isNotBlank(value) && !value.equals("null")) {
                            title.setText(value.replace("\"", ""));
                        }
                    }
                });
                // The icon is shown for any returned value other than blank or null, and hidden
                // otherwise.
                webView.evaluateJavascript("isItemEditable()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (StringUtils.isNotBlank(value) && !value.equals("null")) {
                            edit.setVisibility(View.VISIBLE);
                        } else {
                            edit.setVisibility(View.GONE);
                        }
                    }
                });
                // Closes the dialog opened in onPageStarted for this load.
                ProgressDialog.dismiss();
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Recorded before the dialog opens, so a bridge call made during the new load is
                // checked against the new address.
                pageUrl = url;
                ProgressDialog.show(getActivity());

            }



        });


        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page carries out the edit; its return value is not used.
                x5.evaluateJavascript("showEditType()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });

        // Kept in a field so onActivityResult and the photo callback can reach the pending chooser
        // callbacks.
        mOpenFileWebChromeClient = new OpenFileWebChromeClient();
        x5.setWebChromeClient(mOpenFileWebChromeClient);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Same history-first rule as onBackPressed, but leaves through finish so the fade transition
     * runs.
     */
    public void back(View view) {
        if (x5.canGoBack()){
            x5.goBack();// 返回上一个页面
        }else {
            finish();

        }


    }





    @Override
    public void onBackPressed() {
        if (x5.canGoBack()){
            x5.goBack();// 返回上一个页面
        }else {
            super.onBackPressed();

        }

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default closing animation.
        overridePendingTransitionFade();
    }



    /**
     * 文件选择时直接调用摄像头
     */
    OpenFileWebChromeClient mOpenFileWebChromeClient;
    /**
     * Both chooser entry points skip the picker dialog and open the camera at once, storing the
     * page's callback until a photo or a cancel arrives.
     */
    class OpenFileWebChromeClient extends WebChromeClient {

        public ValueCallback<Uri> mFilePathCallback;
        public ValueCallback<Uri[]> mFilePathCallbacks;

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType,String capture) {
            this.mFilePathCallback = uploadMsg;
            photoUtils.getFromCamera();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            this.mFilePathCallbacks = filePathCallback;
            photoUtils.getFromCamera();
            // Returning true tells the web view this activity now owns filePathCallback and will
            // answer it.
            return true;
        }
    }
    /**
     * 当前的onActivityResult回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (photoUtils != null) {
            // On success the file reaches the page later, through PhotoUtils and the
            // OnPhotoCallBack set up in initPhotoUtils.
            if (resultCode == RESULT_OK) {
                photoUtils.onActivityResult(requestCode,resultCode,data);
            } else {
                // On cancel or failure, null is sent to any pending callback and both are cleared,
                // so the page's file input ends its request with no file.
                if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
                if(mOpenFileWebChromeClient.mFilePathCallbacks!=null){
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
                mOpenFileWebChromeClient.mFilePathCallback   = null;
                mOpenFileWebChromeClient.mFilePathCallbacks = null;
            }
        }
    }

    private PhotoUtils photoUtils;
    private void initPhotoUtils(){

        photoUtils = new PhotoUtils(this, new PhotoUtils.OnPhotoCallBack() {
            @Override
            public void onResult(boolean success, final File file) {

                // The photo is used only when PhotoUtils reports success and the file is on disk.
                if (success && file != null && file.exists()) {
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            // Only one callback is normally set, depending on which chooser method
                            // the page used; whichever is set gets the file's URI.
                            if(mOpenFileWebChromeClient.mFilePathCallback!=null){
                                Uri uri =Uri.fromFile(file);
                                mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                            }
                            if(mOpenFileWebChromeClient.mFilePathCallbacks!=null){
                                Uri uri = Uri.fromFile(file);
                                mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
                            }
                            // Cleared so a later result cannot be sent to a request that has
                            // already been answered.
                            mOpenFileWebChromeClient.mFilePathCallback   = null;
                            mOpenFileWebChromeClient.mFilePathCallbacks = null;
                        }

                        @Override
                        public void onDenied(String permission) {
                            // On denial the pending callbacks stay set.
                            Toast.makeText(getContext(), "获取存储设备权限失败", Toast.LENGTH_SHORT).show();

                        }
                    });

                } else {
                    Toast.makeText(getContext(), "获取头像出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private Context getContext() {
        return this;
    }

    /**
     * 当前页面是否为本应用的页面（本地页面或 H5 服务器），只有这些页面能取得登录信息
     */
    private boolean isOwnPage() {
        String url = pageUrl;
        // The URL is read once into a local, so both prefix tests use the same value. Both
        // prefixes end in a slash, so a host name that only begins with the server's name does not
        // pass.
        return url != null && (url.startsWith("file:///android_asset/") || url.startsWith("http://203.0.113.15/"));
    }
    /**
     * 初始化图片弹出框
     */
    TakePhotoDialog takePhotoDialog;
    /**
     * Builds the choice dialog with camera, album and cancel entries, dimming the background to
     * 0.6.
     */
    public void initPhotoDialog() {


        //拍照
        takePhotoDialog = new TakePhotoDialog.Builder(this)
                .addText("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The camera opens only after camera and both storage permissions are
                        // granted; the dialog stays open on denial.
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(WebCommonActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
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
                })
                //从相册选择
                .addText("从相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The album path asks for no permission here and closes the dialog before
                        // opening the album.
                        takePhotoDialog.dismiss();

                        photoUtils.getFromAlbum();

                    }
                })
                //取消
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePhotoDialog.dismiss();
                    }
                }).setBgDimen(0.6F)
                .create();
    }


    public class JsInteration {
        /**
         * 此方法可在js里面直接调用
         */
        @JavascriptInterface
        public String getBgcode(){
            // Returns an empty string when no bg code info is stored.
            return XmlData.getInstance().getBgCodeInfo() != null ? XmlData.getInstance().getBgCodeInfo().getBgcode() : "";
        }
        @JavascriptInterface
        public void startLocation(){
            LocationService.start(WebCommonActivity.this);
        }
        @JavascriptInterface
        public String getLocation(){
            String result = "";
            // With no stored location fix, the page receives an empty string.
            if( XmlData.dPoint == null){
                return  result;
            }
            IPoint iPoint = new IPoint();
            iPoint.setLon( XmlData.dPoint.getLongitude());
            iPoint.setLat( XmlData.dPoint.getLatitude());
            MapUtils.lonLat2Mercator(iPoint);
            // Joined as "x,y", e.g. an X of 100.5 and a Y of 200.25 give "100.5,200.25".
            result = iPoint.getX() +","+iPoint.getY();
            return result;

        }

        /**
         * 已登录时返回 is_login,token，未登录或不是本应用的页面返回空串
         */
        @JavascriptInterface
        public String isLogin(){
            String result  = "";
            // Login data is returned only when the user is logged in and the current page passes
            // isOwnPage; otherwise the result stays "".
            if(XmlData.getInstance().isLogin() && isOwnPage()){
                result = (   XmlData.getInstance().getUserInfo().getIs_login() + ","+ XmlData.getInstance().getUserInfo().getToken());
            }
            return result;
        }
        @JavascriptInterface
        public String getUserId(){
            return XmlData.getInstance().isLogin() && isOwnPage() ? XmlData.getInstance().getUserInfo().getId() : "";
        }

        @JavascriptInterface
        public String getUserLoginName(){
            return XmlData.getInstance().isLogin() && isOwnPage() ? XmlData.getInstance().getUserInfo().getLoginName() : "";
        }

        @JavascriptInterface
        public void Login(){
            // Opens the login screen whatever page is loaded; it has no isOwnPage check.
            startActivity(new Intent(WebCommonActivity.this, Login_Activity.class));
        }

        // 打开拨号界面，由用户确认拨出
        @JavascriptInterface
        public void callPhone(String phoneNumber) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills in the dialer, so no call-phone permission is needed and the
            // user still places the call.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }
}
