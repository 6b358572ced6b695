/*
 * Lets a user reset a password by phone number. Tapping tv_code checks the number, starts a
 * countdown on that view and asks the server for an SMS code under request code 1038. Tapping
 * btn_confirm checks that phone, code and password are filled in, then submits them in a UserInfo
 * under request code 1047. Both replies come back through getEventData, which uses the request
 * code to tell them apart; a successful reset closes the screen with a fade.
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
import cn.com.braviria.smartcity.sco_citizen_platform.utils.TimerUtils;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 找回密码
 *
 */

public class FindPassWord_Activity extends ParentActivity {

    @ViewInject(R.id.ll_back)
    LinearLayout ib_back;//返回按钮
    @ViewInject(R.id.tv_title)
    TextView tvTitle;//标题
    @ViewInject(R.id.et_phone)
    EditText et_phone;//手机号输入框
    @ViewInject(R.id.ib_clear)
    ImageButton ib_clear;//清空按钮
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;//密码输入框
    @ViewInject(R.id.ib_hide)
    ImageButton ib_hide;//密码显示与隐藏切换按钮
    @ViewInject(R.id.btn_confirm)
    Button btn_confirm;//提交按钮
    @ViewInject(R.id.et_code)
    EditText et_code;//验证码
    @ViewInject(R.id.tv_code)
    TextView tv_code;//获取验证码按钮


    /**
     * Tracks the show/hide toggle state; each tap on ib_hide flips it after choosing the icon and
     * transformation, so two taps restore the starting look.
     */
    private boolean flag = false;
    /**
     * Holds the result string from a successful code request with status "1"; it stays empty until
     * then.
     */
    private String vCode="";



    @Override
    protected Object inflateView() {
        return R.layout.acitivity_smartcity_findpwd;
    }
    @Override
    protected void initView(View view) {
        tvTitle.setText("密码找回");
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
            public void onClick(View v) {
                // Only the length is checked, not the characters: a 10-character entry such as
                // "1380013800" is rejected, while any 11 or more characters pass.
                if (et_phone.getText().length() < 11) {
                    Toast.makeText(FindPassWord_Activity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();

                } else {
                    getCode(et_phone.getText().toString());
                }
            }
        });

        ib_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While flag is false, the password transformation masks the field; otherwise
                // HideReturnsTransformationMethod shows plain text.
                if (!flag) {
                    ib_hide.setImageResource(R.mipmap.icon_pwd_visible);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ib_hide.setImageResource(R.mipmap.icon_pwd_invisible);
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                flag = !flag;
                et_pwd.postInvalidate();//刷新
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order (phone, code, password), and only the first empty
                // one is reported.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Toast.makeText(FindPassWord_Activity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();

                } else if (TextUtils.isEmpty(et_code.getText().toString())) {
                    Toast.makeText(FindPassWord_Activity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(FindPassWord_Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    initData(et_phone.getText().toString(), et_code.getText().toString(), et_pwd.getText().toString());
                }
            }
        });
    }

    //获取验证码
    private void getCode(String tel) {
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(FindPassWord_Activity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        //倒计时60s
        TimerUtils timer = new TimerUtils(tv_code, 60 * 1000, 1000);
        timer.start();
        // The code 1038 passed here must match the case in getEventData, or the reply is ignored.
        SDK.api().regMobileCode(tel).postEvent(1038);
    }

    /**
     * Fills a fresh UserInfo and posts it under code 1047; the progress dialog shown here is
     * dismissed when the 1047 reply arrives in getEventData.
     */
    private void initData(String phone, String regMobileCode, String password) {
        ProgressDialog.show(this);
        UserInfo userInfo = new UserInfo();
        String is_login="";
        String token="";
        // When no one is logged in, the id is left unset and is_login and token go out as empty
        // strings; when logged in, they are copied from the stored user.
        if(XmlData.getInstance().isLogin()){
            userInfo.setId(XmlData.getInstance().getUserInfo().getId());
            is_login=XmlData.getInstance().getUserInfo().getIs_login();
            token= XmlData.getInstance().getUserInfo().getToken();
        }
        // The phone number serves as both login name and phone number.
        userInfo.setLoginName(phone);
        userInfo.setPhoneNumber(phone);
        userInfo.setVerifyCode(regMobileCode);
        userInfo.setPassword(password);
        userInfo.setRegTime("");
        userInfo.setIs_login(is_login);
        userInfo.setToken(token);
        SDK.api().findPwd(userInfo).postEvent(1047);
    }

    //接收网络请求返回的数据，1038为获取验证码，1047为找回密码
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(HttpEvent<String> event) {
        int requestCode = event.getRequestCode();//与请求时传入的请求码一致，用于区分返回的数据
        // Replies with any other request code are skipped here, so other screens' requests don't
        // close this dialog.
        if (requestCode == 1038 || requestCode == 1047) {
            ProgressDialog.dismiss();
            // Any state other than STATE_SUCCESS shows one generic failure toast, whichever
            // request failed.
            if (event.getState() != HttpEvent.STATE_SUCCESS) {//1是成功，其他都是失败
                Toast.makeText(getActivity(), "数据提交失败", Toast.LENGTH_SHORT).show();
                ProgressDialog.dismiss();
            } else {
                switch (requestCode) {
                    case 1038: {
                        // The TypeToken keeps the generic argument, so Gson can parse the reply as
                        // RequestResult<String>.
                        Type type = new TypeToken<RequestResult<String>>() {
                        }.getType();
                        RequestResult<String> requestResult = GsonUtil.fromJson(event.getData(), type);//直接获取请求返回的数据
                        // Status is compared as the string "1". Any other status leaves no toast
                        // and does not stop the countdown already started.
                        if (requestResult.getStatus().equals("1")) {
                            vCode=requestResult.getResult();
                            showToast("验证码已发送");
                        }

                    }
                    break;
                    case 1047:
                        Type type = new TypeToken<RequestResult<Object>>() {
                        }.getType();
                        RequestResult<String> requestResult = GsonUtil.fromJson(event.getData(), type);
                        // Only status "1" counts as success and closes the activity; any other
                        // status shows the server's message and keeps the screen open for another
                        // try.
                        if (requestResult.getStatus().equals("1")) {
                            showToast("修改成功！");
                            finish();
                            overridePendingTransitionFade();
                        } else {
                            showToast(requestResult.getMessage());
                        }


                        break;
                }
            }
        }

    }


}
