/*
 * Provides a login screen with no layout of its own. Setup unbinds the push service and makes the
 * status bar translucent, back simply finishes, and warn shows a warning dialog with the given
 * title.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.DialogInterface;
import android.view.View;

import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.jpush.JPush;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */

public class LoginActivity extends ParentActivity {
    /**
     * Refers to the warning dialog only while it is open; the dismiss listener sets it back to
     * null.
     */
    SweetAlertDialog mDialogWarn;

    @Override
    protected Object inflateView() {
        return null;
    }

    @Override
    protected void initView(View anchor) {
        // 在这里解绑极光服务
        JPush.unbind(getApplicationContext());

        // 系统半透明状态栏
        setSystemBarTranslucent();
    }


    private void login(String username, String password) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginEventBus(final HttpEvent<String> httpEvent) {
    }

    /**
     * 按下返回键
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 警告框
     */
    public void warn(final String message) {
        // Confirming dismisses the dialog with an animation, which also fires the dismiss listener
        // below, so a later warn call builds a fresh dialog.
        mDialogWarn = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(message)
                .setContentText("")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        mDialogWarn.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialogWarn = null;
            }
        });
        mDialogWarn.show();
    }
}
