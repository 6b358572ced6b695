/*
 * Confirmation screen shown after an identity submission is accepted; its back control closes it
 * and opens HomeActivity.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;

import common.annotation.ViewInject;

public class IdVerification_CompleteActivity extends ParentActivity {
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.ll_back)
    LinearLayout ll_back;

    @Override
    protected Object inflateView() {
        return R.layout.acitivity_smartcity_idverify_complete;
    }

    @Override
    protected void initView(View view) {
        tv_title.setText("实名认证");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing and then starting HomeActivity means back leads to the home screen,
                // not to the previous screen in the stack.
                finish();
                startActivity(new Intent(IdVerification_CompleteActivity.this, HomeActivity.class));
                overridePendingTransitionFade();
            }
        });
    }
}
