/*
 * Runs the phone-and-password login screen. Listeners set up in initView check that both fields
 * are filled, then initData sends a password login tagged with request code 1025, and the answer
 * arrives on the main thread in getEventData. On success, the user info is stored, push is bound,
 * and the login name and typed password are saved for automatic login at launch. Other screens are
 * then notified by events and this screen closes. Other controls open password recovery or
 * registration, toggle password visibility, or clear the phone field.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ReloadWebView;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.jpush.JPush;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SystemUtils;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import library.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Login_Activity extends ParentActivity {
    @ViewInject(R.id.tv_forgetpwd)
    TextView tv_forgetpwd;
    @ViewInject(R.id.iv_wechat)
    ImageView iv_wechat;
    @ViewInject(R.id.ib_hide)
    ImageButton ib_hide;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;
    @ViewInject(R.id.tv_register)
    TextView tv_register;
    @ViewInject(R.id.btn_login)
    Button btn_login;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.ib_clear)
    ImageButton ib_clear;

    /**
     * True while the next tap should reveal the password: a tap with flag true switches to plain
     * text and the hidden-eye icon, then flips the flag.
     */
    private boolean flag = true;

    @Override
    protected Object inflateView() {
        return R.layout.acitivity_smartcity_login;
    }

    @Override
    protected void initView(View anchor) {

        // The forgot-password and register links open their screens with a fade transition.
        tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivity(Login_Activity.this, FindPassWord_Activity.class);
                Login_Activity.this.overridePendingTransitionFade();
            }
        });
        ib_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the phone field also calls setNetState, which tries to switch off
                // mobile data.
                et_phone.setText("");
                setNetState();
            }
        });
        ib_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    ib_hide.setImageResource(R.mipmap.icon_pwd_visible);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ib_hide.setImageResource(R.mipmap.icon_pwd_invisible);
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                //显示状态改变
                flag = !flag;
                et_pwd.postInvalidate();
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.startActivity(Login_Activity.this, Register_Activity.class);
                Login_Activity.this.overridePendingTransitionFade();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the password, so with both empty only the phone
                // message appears. Text is not trimmed, so a field of spaces passes the check.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Toast.makeText(Login_Activity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(Login_Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    initData(et_phone.getText().toString(), et_pwd.getText().toString());

                }
            }
        });
    }

    /**
     * Shows the progress dialog that getEventData dismisses, then sends the same request as the
     * launcher's automatic login, but with an empty login flag and token.
     */
    private void initData(String phone, String password) {

        ProgressDialog.show(this);
        String MODEL = Build.BRAND + " " + SystemUtils.getSystemModel();
        String VERSION = SystemUtils.getSystemVersion();
        PackageManager pm = Login_Activity.this.getPackageManager();
        // versionCode stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String is_Login = "";
        String token = "";
        SDK.api().pwdLogin(phone, password, MODEL, VERSION, versionCode + "", is_Login, token, "Android").postEvent(1025);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(HttpEvent<String> httpEvent) {
        int requestCode = httpEvent.getRequestCode();
        if (requestCode != 1025) {
            return;
        }
        // The dialog is dismissed before any check, so it closes for failed and successful answers
        // alike.
        ProgressDialog.dismiss();
        // A failed request shows a toast and leaves the screen open for another try.
        if (httpEvent.getState() != HttpEvent.STATE_SUCCESS) {
            Toast.makeText(getActivity(), "数据提交失败", Toast.LENGTH_SHORT).show();
            ProgressDialog.dismiss();
            return;
        }
        switch (requestCode) {
            case 1025:
                Type type = new TypeToken<RequestResult<UserInfo>>() {
                }.getType();
                RequestResult<UserInfo> result = GsonUtil.fromJson(httpEvent.getData(), type);
                // Status "1" means success; otherwise the server's message is shown and the screen
                // stays open.
                if (!result.getStatus().equals("1")) {
                    XmlData.getInstance().setisLogin(false);
                    Toast.makeText(Login_Activity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    XmlData.getInstance().setisLogin(true);
                    final UserInfo userInfo = result.getResult();
                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date birthday;
                    try {
                        // This is the same yyyy-MM-dd rewrite as at launch, so "1990-1-5" is
                        // stored as "1990-01-05"; a ParseException is logged and the value is
                        // kept.
                        if (!TextUtils.isEmpty(userInfo.getBirthday()) || userInfo.getBirthday() != null) {
                            birthday = mSimpleDateFormat.parse(userInfo.getBirthday());
                            String birthStr = mSimpleDateFormat.format(birthday);
                            userInfo.setBirthday(birthStr);
                        }
                    } catch (ParseException e) {
                        Log.e("格式转换错误：", e.getMessage());
                    }
                    XmlData.getInstance().setUserInfo(userInfo);
                    // The push alias is bound to the user's id.
                    JPush.bind(Login_Activity.this, userInfo.getId());
                    // The stored username is the server's login name, not the typed phone, and the
                    // password is the field's text; LauncherActivity reads both keys to log in at
                    // the next start.
                    SharedPreferencesUtil.saveData(Login_Activity.this, "username", userInfo.getLoginName());
                    SharedPreferencesUtil.saveData(Login_Activity.this, "password", et_pwd.getText().toString());
                    Toast.makeText(Login_Activity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                    // Subscribers elsewhere receive the new UserInfo and a ReloadWebView(true)
                    // event before this screen finishes.
                    EventBus.getDefault().post(userInfo);
                    EventBus.getDefault().post(new ReloadWebView(true));
                    Login_Activity.this.finish();
                }
                break;
            default:
                break;
        }


    }

    public void back(View v) {

        finish();

    }

    /**
     * 已有用户信息时填入登录名
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume passes any stored user's login name to setData with the phone field.
        UserInfo userInfo = XmlData.getInstance().getUserInfo();
        if (userInfo != null){
            setData(et_phone,userInfo.getLoginName());
        }
    }

    /**
     * 设置网络连接状态（关闭移动数据）
     */
    public void setNetState() {

        // Every public method of the connectivity manager is logged, then
        // setMobileDataEnabled(false) is looked up and invoked by reflection. Any exception,
        // including the method not existing, is caught and printed.
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> connMgrClz = connMgr.getClass();
            Method[] methods = connMgrClz.getMethods();
            for (Method method : methods) {
                Log.i("Android数据连接管理", method.toGenericString());
            }
            Method method = connMgrClz.getMethod("setMobileDataEnabled", boolean.class);
            method.invoke(connMgr, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
