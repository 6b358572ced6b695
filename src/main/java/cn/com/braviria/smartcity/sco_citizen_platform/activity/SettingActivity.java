/*
 * Settings screen that opens the profile editor and the about page and offers a logout button,
 * hidden when no user is logged in. Logout clears the stored head image, the login flag and the
 * saved password, then posts a blank UserInfo and a ReloadWebView(true) on the default EventBus
 * before closing.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ReloadWebView;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;

import common.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends ParentActivity implements View.OnClickListener {


    @ViewInject(R.id.ll_edit)
    private LinearLayout edit;
    @ViewInject(R.id.ll_about)
    private LinearLayout about;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.button)
    private Button submitButton;

    @Override
    protected Object inflateView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View anchor) {
        edit.setOnClickListener(this);
        about.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Visibility is decided once here, from the login state at the time the screen is built.
        if (!XmlData.getInstance().isLogin()) {
            submitButton.setVisibility(View.GONE);
        }
        title.setText("设置");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                UserInfo userInfo = XmlData.getInstance().getUserInfo();
                // Only the head image is cleared from the stored user; the rest of the record is
                // saved back unchanged.
                userInfo.setHeadImgUrl("");
                XmlData.getInstance().setUserInfo(userInfo);
                XmlData.getInstance().setisLogin(false);
                SharedPreferencesUtil.saveData(this, "password", "");
                // A new, empty UserInfo is the signal posted to subscribers after logout.
                EventBus.getDefault().post(new UserInfo());
                EventBus.getDefault().post(new ReloadWebView(true));
                finish();
                break;
            case R.id.ll_edit:
                startActivity(new Intent(this, UpdateUserInfo_Activity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, AboutActivity.class));

                break;
        }
    }

    @Override
    public void finish() {
        // Applying the fade here covers every way this screen closes, including back() and logout.
        overridePendingTransitionFade();
        super.finish();
    }
}
