/*
 * Collects an ID number, name and sex for identity verification and submits them as a single
 * request. The confirm button runs a fixed chain of checks and, only when all pass, initData
 * writes the values into the UserInfo loaded in initView and posts the API call tagged with
 * request code 1046. getEventData is an EventBus subscriber that picks out the reply carrying that
 * code, parses it and either shows the server's message or marks the user as pending review, saves
 * and broadcasts the UserInfo, and moves on to the completion screen. showSexDialog supplies the
 * only way to set the sex label the checks and initData read.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.text.TextUtils;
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
import cn.com.braviria.smartcity.sco_citizen_platform.utils.DialogUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.view.WheelView;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IdVerificationActivity extends ParentActivity {
    @ViewInject(R.id.ll_back)
    LinearLayout ib_back;
    @ViewInject(R.id.ib_clear_id)
    ImageButton ib_clear_id;
    @ViewInject(R.id.ib_clear_name)
    ImageButton ib_clear_name;
    @ViewInject(R.id.btn_confirm)
    Button btn_confirm;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.et_id)
    EditText et_id;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.cb_check)
    CheckBox cb_check;
    @ViewInject(R.id.tv_agreement)
    TextView tv_agreement;
    /**
     * Changed by initData before the request goes out, and saved back through XmlData only after
     * the server accepts it.
     */
    private UserInfo userInfo;

    @Override
    protected Object inflateView() {
        return R.layout.acitivity_smartcity_idverify;
    }

    @Override
    protected void initView(View view) {
        tvTitle.setText("实名认证");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransitionFade();
            }
        });
        ib_clear_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_id.setText("");
            }
        });
        ib_clear_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_name.setText("");
            }
        });
        // Loaded here, before any listener can fire, so initData always has this value to write
        // into.
        userInfo = XmlData.getInstance().getUserInfo();
        tv_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexDialog();
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IdVerificationActivity.this, Verify_AgreementActivity.class));
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is reported; an empty ID number
                // with an empty name shows just the ID message.
                if (TextUtils.isEmpty(et_id.getText().toString())) {
                    Toast.makeText(IdVerificationActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_name.getText().toString())) {
                    Toast.makeText(IdVerificationActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (!et_name.getText().toString().matches("[\u4e00-\u9fa5]+") && !et_name.getText().toString().matches("[a-zA-Z /]+")) {
                    Toast.makeText(IdVerificationActivity.this, "姓名格式不正确", Toast.LENGTH_SHORT).show();
                } else if (tv_sex.getText().toString().equals("请选择性别")) {
                    Toast.makeText(IdVerificationActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
                } else if (!cb_check.isChecked()) {
                    Toast.makeText(IdVerificationActivity.this, "您需要同意用户协议才能实名认证", Toast.LENGTH_SHORT).show();
                } else {
                    initData(et_id.getText().toString(), et_name.getText().toString(), tv_sex.getText().toString());
                }
            }
        });

    }

    /**
     * Sex is stored as 1 or 2 from the two dialog labels; any other text leaves the existing sex
     * value unchanged.
     */
    private void initData(String id, String name, String sex) {
        userInfo.setIdentitynumber(id);
        userInfo.setName(name);
        if (sex.equals("男")) {
            userInfo.setSex(1);
        } else if (sex.equals("女")) {
            userInfo.setSex(2);
        }
        // The reply comes back as an HttpEvent carrying this same code, which getEventData matches
        // on.
        SDK.api().userIdVerify(userInfo).postEvent(1046);
    }

    /**
     * Every HttpEvent<String> reaches this method on the main thread, so the code check below
     * drops replies to other requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(HttpEvent<String> event) {
        int code = event.getRequestCode();
        if (code != 1046) {
            return;
        }
        // The progress dialog is closed before the state check, so it goes away on failure and on
        // success alike.
        ProgressDialog.dismiss();
        if (event.getState() != HttpEvent.STATE_SUCCESS) {
            Toast.makeText(getActivity(), "数据提交失败", Toast.LENGTH_SHORT).show();
            ProgressDialog.dismiss();
            return;
        }
        switch (code) {
            case 1046: {
                Type type = new TypeToken<RequestResult<Object>>() {
                }.getType();
                RequestResult<String> result = GsonUtil.fromJson(event.getData(), type);
                // Status "1" means the submission was accepted; auth is then set to 3, the user is
                // saved, and the object is posted so subscribers to UserInfo can refresh.
                if (result.getStatus().equals("1")) {
                    showToast("身份认证已提交，请等待审核");
                    if (userInfo != null) {
                        userInfo.setAuth(3);
                        XmlData.getInstance().setUserInfo(userInfo);
                        EventBus.getDefault().post(userInfo);
                    }
                    // Finishing first takes the form off the back stack, so leaving the completion
                    // screen never returns here.
                    finish();
                    startActivity(new Intent(this, IdVerification_CompleteActivity.class));
                    overridePendingTransitionFade();
                } else {
                    // On rejection the server's message is shown and the form stays open with its
                    // input intact, so the user can correct it and resubmit.
                    showToast(result.getMessage());
                }
            }
            break;
        }
    }

    /**
     * The current label is passed as the preselected value, and the picked text is written back
     * verbatim, which is the exact text initData compares against.
     */
    public void showSexDialog() {
        List<String> selectContentList = new ArrayList<>();
        selectContentList.add("男");
        selectContentList.add("女");
        DialogUtils.createNewSelectedDialog(IdVerificationActivity.this, "请选择", new WheelView.OnWheelViewOkClickListener() {
            @Override
            public void onClick(View v, int selectedInt, String selectedText, List<Integer> integers, List<String> strings) {
                tv_sex.setText(selectedText);
            }
        }, selectContentList, tv_sex.getText().toString(), false, false, true);
    }
}
