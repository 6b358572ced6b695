/*
 * Shows the user agreement screen: it inflates the agreement layout and sets the page title, with
 * no other behavior; the registration screen opens it from its agreement link.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.view.View;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;

import common.annotation.ViewInject;

public class Register_AgreementActivity extends ParentActivity {

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @Override
    protected Object inflateView() {
        return R.layout.activity_register_agreement;
    }

    @Override
    protected void initView(View view) {
        tv_title.setText("协议详情");
    }

}
