/*
 * Runs the registration screen: it validates the phone, verification code, two password entries
 * and agreement checkbox, then submits a new user. Tapping the code button starts a countdown on
 * that button and posts a code request tagged 1038. The register button calls initData, which
 * posts a register request tagged 1039. Both replies come back through getEventData on the main
 * thread. A code reply stores the returned code in vCode for later comparison, and a register
 * reply saves the new UserInfo and closes the screen. The register check depends on vCode, so a
 * code must be fetched successfully before registration can pass.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

//注册界面
public class Register_Activity extends ParentActivity {

    @ViewInject(R.id.et_pwd)
    EditText et_pwd;//输入密码
    @ViewInject(R.id.et_pwd2)
    EditText et_pwd2;//重复输入密码
    @ViewInject(R.id.et_phone)
    EditText et_phone;//手机号
    @ViewInject(R.id.et_code)
    EditText et_code;//验证码
    @ViewInject(R.id.tv_code)
    TextView tv_code;//获取验证码点击事件
    @ViewInject(R.id.ll_back)
    LinearLayout ib_back;//返回
    @ViewInject(R.id.ib_clear)
    ImageButton ib_clear;//清空输入框
    @ViewInject(R.id.ib_hide)
    ImageButton ib_hide;//隐藏密码
    @ViewInject(R.id.ib_hide2)
    ImageButton ib_hide2;//隐藏第二次密码
    @ViewInject(R.id.tv_title)
    TextView tvTitle;//页头title
    @ViewInject(R.id.tv_agreement)
    TextView tv_agreement;//用户协议详情界面
    @ViewInject(R.id.btn_register)
    Button btn_register;//注册按钮
    @ViewInject(R.id.cb_check)
    CheckBox cb_check;//同意用户协议
    /**
     * Kept from initData so the success branch of getEventData can persist exactly what was
     * submitted.
     */
    UserInfo userInfo;
    //判断是否是隐藏密码
    private boolean flag = false;
    /**
     * Filled only by a successful 1038 reply; while it is still empty, any non-empty typed code
     * fails the equality check in the register handler.
     */
    private String vCode = "";//记录验证码

    @Override
    protected Object inflateView() {
        return R.layout.acitivity_smartcity_register;
    }

    @Override
    protected void initView(View view) {
        tvTitle.setText("注册");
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
                //验证码按钮的单击事件
                getCode(et_phone.getText().toString());
            }
        });
        // Both password toggles read and flip the same flag, so a tap on one decides which mode
        // the other applies on its next tap. With flag false the tap masks the text and shows the
        // visible icon; with flag true it unmasks the text and shows the invisible icon.
        ib_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第一次密码的显示与隐藏
                if(!flag){
                    ib_hide.setImageResource(R.mipmap.icon_pwd_visible);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    ib_hide.setImageResource(R.mipmap.icon_pwd_invisible);
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                flag = !flag;
                et_pwd.postInvalidate();
            }
        });
        ib_hide2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第二次密码的显示与隐藏
                if(!flag){
                    ib_hide2.setImageResource(R.mipmap.icon_pwd_visible);
                    et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    ib_hide2.setImageResource(R.mipmap.icon_pwd_invisible);
                    et_pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                flag = !flag;
                et_pwd2.postInvalidate();
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //协议详情的跳转
                startActivity(new Intent(Register_Activity.this,
                        Register_AgreementActivity.class));
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure, so only one toast
                // appears per tap; for example, an empty phone is reported even when the passwords
                // also differ.
                if(TextUtils.isEmpty(et_phone.getText().toString())){
                    Toast.makeText(Register_Activity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_code.getText().toString())){
                    Toast.makeText(Register_Activity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                }else if(!et_code.getText().toString().equals(vCode)){
                    // The typed code must match vCode exactly; the code is also sent to the server
                    // inside UserInfo.
                    Toast.makeText(Register_Activity.this,"验证码错误,请重新输入",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_pwd.getText().toString())){
                    Toast.makeText(Register_Activity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else if(!et_pwd.getText().toString().equals(et_pwd2.getText().toString())){
                    Toast.makeText(Register_Activity.this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                }else if(!cb_check.isChecked()) {
                    Toast.makeText(Register_Activity.this,"您需要同意用户协议才能注册",Toast.LENGTH_SHORT).show();
                }else{
                    // Only reached when every check passed; the code and password are the typed
                    // strings, untrimmed.
                    initData(et_phone.getText().toString(),et_code.getText().toString(),
                            et_pwd.getText().toString());
                }
            }
        });
    }

    private void getCode(String phone) {
        // An empty phone stops here, so no countdown starts and nothing is posted.
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(Register_Activity.this,"手机号不能为空！",
                    Toast.LENGTH_SHORT).show();
        }else{
            //自定义获取验证码按钮定时器
            TimerUtils timer = new TimerUtils(tv_code,60000L,1000L);
            // The countdown starts before the request is posted and is not tied to the reply, so
            // it keeps running even if the request fails.
            timer.start();
            SDK.api().regMobileCode(phone)
                    .postEvent(1038);
        }
    }

    private void initData(String phone,String code,String pwd){
        // Opened here and closed by getEventData when the 1039 reply arrives.
        ProgressDialog.show(this);
        userInfo = new UserInfo();
        // The phone number serves as both login name and phone number.
        userInfo.setLoginName(phone);
        userInfo.setPhoneNumber(phone);
        userInfo.setVerifyCode(code);
        userInfo.setPassword(pwd);
        SDK.api().userRegister(userInfo)
        .postEvent(1039);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(HttpEvent<String> event){
        int requestCode = event.getRequestCode();
        // Filters on the request tags this screen posted, so replies to other requests on the same
        // bus are ignored.
        if(requestCode==1038 ||
                requestCode==1039){
            ProgressDialog.dismiss();
            if(event.getState() == HttpEvent.STATE_SUCCESS){
                switch(requestCode){
                    case 1038:
                        Type type = new TypeToken<RequestResult<String>>() {}
                                .getType();
                        RequestResult<String> requestResult = GsonUtil.fromJson(event.getData(),type);
                        // A 1038 reply with a status other than "1" changes nothing and shows no
                        // message.
                        if(requestResult.getStatus().equals("1")){
                            showToast("验证码已发送");
                            // Stores the code the register button will compare against; a later
                            // successful reply overwrites it.
                            vCode = requestResult.getResult();
                        }
                        break;
                    case 1039:
                        Type type2 = new TypeToken<RequestResult<Object>>() {}
                                .getType();
                        RequestResult<String> requestResult2 = GsonUtil.fromJson(event.getData(),type2);
                        if(requestResult2.getStatus().equals("1")){
                            showToast("注册成功！");
                            // userInfo is set before the request is posted, so on this path it
                            // holds the submitted data.
                            if(userInfo != null){
                                XmlData.getInstance().setUserInfo(userInfo);
                            }
                            finish();
                            overridePendingTransitionFade();
                        }else{
                            // Shows the server's own message for a refused registration; the
                            // screen stays open for another try.
                            showToast(requestResult2.getMessage());
                        }
                        break;
                }
            }else{
                // Any non-success state for either tag lands here with one generic message.
                Toast.makeText(getActivity(),"数据提交失败",Toast.LENGTH_SHORT).show();
                ProgressDialog.dismiss();
            }
        }
    }
}
