/*
 * Shows the agreement detail screen by supplying the activity_verify_agreement layout to the
 * parent activity and setting the title bar text.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.view.View;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;

import common.annotation.ViewInject;

public class Verify_AgreementActivity extends ParentActivity {
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @Override
    protected Object inflateView() {
        return R.layout.activity_verify_agreement;
    }

    @Override
    protected void initView(View view) {
        tv_title.setText("协议详情");

    }
}
