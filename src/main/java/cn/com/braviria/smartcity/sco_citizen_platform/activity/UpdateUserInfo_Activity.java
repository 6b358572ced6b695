/*
 * Lets the user set a new password by phone and SMS code. Tapping tv_code checks the phone length,
 * starts a countdown on that view and requests a code tagged 1038; the code returned by the server
 * is kept in vCode. Confirm checks that all three fields are filled and that the typed code equals
 * vCode before building a UserInfo and sending the update tagged 1039. getEventData receives both
 * replies on the main thread, storing the code or, after a successful update, saving the new
 * password locally and closing the screen.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.TimerUtils;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改用户的账号密码
 *
 */

public class UpdateUserInfo_Activity extends ParentActivity {

    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.ll_back)
    LinearLayout ib_back;
    @ViewInject(R.id.ib_clear)
    ImageButton ib_clear;
    @ViewInject(R.id.ib_hide)
    ImageButton ib_hide;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.btn_confirm)
    Button btn_confirm;

    /**
     * Password visibility toggle; the first tap (flag false) hides the text and sets flag to true.
     */
    private boolean flag=false;
    /**
     * Code returned by the last successful 1038 reply; empty until then, so confirm fails the
     * match unless the typed code is also empty, which the earlier empty check already rejects.
     */
    private String vCode = "";

    @Override
    protected Object inflateView() {
        return R.layout.acitivity_smartcity_findpwd;
    }

    @Override
    protected void initView(View anchor) {
        tvTitle.setText("修改密码");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransitionFade();
            }
        });
        ib_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_phone.setText("");
            }
        });
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a length under 11 is rejected; longer input passes through to getCode.
                if(et_phone.getText().length()<11) {
                    Toast.makeText(UpdateUserInfo_Activity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                }else {
                    getCode(et_phone.getText().toString());
                }
            }
        });
        ib_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!flag) {
                    //设置EditText文本为隐藏的
                    ib_hide.setImageResource(R.mipmap.icon_pwd_visible);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    //设置EditText文本为可见的
                    ib_hide.setImageResource(R.mipmap.icon_pwd_invisible);
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                flag = !flag;
                et_pwd.postInvalidate();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Toast.makeText(UpdateUserInfo_Activity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_code.getText().toString())) {
                    Toast.makeText(UpdateUserInfo_Activity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(UpdateUserInfo_Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The code is compared on the device with vCode before anything is sent; a
                    // mismatch sends no request.
                    if (et_code.getText().toString().equals(vCode)) {
                        initData(et_phone.getText().toString(), et_code.getText().toString(), et_pwd.getText().toString());
                    } else {
                        Toast.makeText(UpdateUserInfo_Activity.this, "验证码错误,请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void getCode(String phone) {  //找回密码获取验证码
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(UpdateUserInfo_Activity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown runs on tv_code as soon as the code is requested, before the server
            // replies.
            TimerUtils timer = new TimerUtils(tv_code, 60000, 1000);
            timer.start();
            SDK.api().regMobileCode(phone).postEvent(1038);
        }
    }

    private void initData(String phone,String code ,String pwd) {
        // Dismissed in getEventData when the 1039 reply arrives.
        ProgressDialog.show(this);
        UserInfo userInfo=new UserInfo();
        String is_login = "";
        String token="";
        // Logged-in users send their stored id, is_login and token; otherwise these fields are
        // left unset or empty.
        if (XmlData.getInstance().isLogin()) {
            userInfo.setId(XmlData.getInstance().getUserInfo().getId());
            is_login = XmlData.getInstance().getUserInfo().getIs_login();
            token = XmlData.getInstance().getUserInfo().getToken();
        }
        // The phone number serves as both login name and phone number in the request.
        userInfo.setLoginName(phone);
        userInfo.setPhoneNumber(phone);
        userInfo.setVerifyCode(code);
        userInfo.setPassword(pwd);
        userInfo.setRegTime("");
        userInfo.setIs_login(is_login);
        userInfo.setToken(token);
        SDK.api().updateUserInfo(userInfo).postEvent(1039);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(HttpEvent<String> httpEvent) {
        int requestCode = httpEvent.getRequestCode();
        // Only the two request codes sent from this screen are handled; other HttpEvents are
        // ignored.
        if (requestCode == 1038 || requestCode == 1039) {
            ProgressDialog.dismiss();
            // A failed request of either kind shows the same message and stops before any parsing.
            if (httpEvent.getState() != HttpEvent.STATE_SUCCESS) {
                Toast.makeText(getActivity(), "数据提交失败", Toast.LENGTH_SHORT).show();
                ProgressDialog.dismiss();
                return;
            }
            Type type;
            RequestResult<String> requestResult;
            switch (requestCode) {
                case 1038://获取验证码
                    type = new TypeToken<RequestResult<String>>() {
                    }.getType();
                    requestResult = GsonUtil.fromJson(httpEvent.getData(), type);
                    // vCode changes only when status is "1"; on any other status the earlier code,
                    // or empty, stays in place.
                    if (requestResult.getStatus().equals("1")) {
                        vCode = requestResult.getResult();
                        showToast("验证码已发送");
                    }
                    break;
                case 1039://提交修改
                    type = new TypeToken<RequestResult<Object>>() {
                    }.getType();
                    requestResult = GsonUtil.fromJson(httpEvent.getData(), type);
                    if (requestResult.getStatus().equals("1")) {
                        // The password comes from the field again at reply time, so an edit made
                        // while the request was in flight would be the one saved.
                        SharedPreferencesUtil.saveData(this, "password", et_pwd.getText().toString());
                        showToast("修改成功！");
                        finish();
                        overridePendingTransitionFade();
                    }else{
                        // On a non-"1" status the screen stays open and shows the server's
                        // message.
                        showToast(requestResult.getMessage());
                    }
                    break;
            }

        }
    }
}
