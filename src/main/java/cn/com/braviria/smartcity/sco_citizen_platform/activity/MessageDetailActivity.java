/*
 * Reads a Message from the launching intent and, when one is present, passes its id to
 * PushUtils.pop; closing always uses the fade transition.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.view.View;

import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Message;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.PushUtils;

import java.io.Serializable;

public class MessageDetailActivity extends ParentActivity {

    @Override
    protected Object inflateView() {
        return null;
    }

    @Override
    protected void initView(View anchor) {
        setSystemBar();
        initToolBar();
        final Intent intent = getIntent();
        // The extra is looked up under the fully qualified name of Serializable, so the sender
        // must use that key; a missing extra yields null and nothing is popped.
        final Message message = (Message) intent.getSerializableExtra(Serializable.class.getName());
        if(message != null) {
            PushUtils.getInstance(getApplicationContext()).pop(message.getId());
        }
    }

    private void initToolBar() {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionFade();
    }
}
