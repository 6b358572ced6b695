/*
 * Abstract base activity that builds its screen from a layout supplied by a subclass and records
 * each created instance in a static registry. It ties network-call cancellation, Rx subscriptions
 * and event-bus registration to its lifecycle. onCreate registers the instance, sets the content
 * from inflateView, injects views, calls initView and finally subscribes to the event bus. There,
 * a push extra of type 5 starts the forced-logout flow. Back presses go first to visible
 * ParentFragment children, depth first, and only then to the default handling. Every bar-styling
 * helper consults enableNavigationBar and isShowStatusBarShadow, so one subclass override changes
 * them all.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.parent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.LauncherActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Login_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.jpush.JpushExtra;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import common.base.BaseActivity;
import common.utils.Tips;
import common.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import library.http.Http;
import library.permission.PermissionsManager;
import library.utils.Utils;
import library.utils.bar.SystemBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 父类Activity
 */

public abstract class ParentActivity extends BaseActivity {
    /**
     * Default color for setSystemBarForMultiLayout.
     */
    private static final int BAR_COLOR_ID = R.color.colorPrimary;
    private static final int BAR_ALPHA = 255;//0-255,
    /**
     * Non-null only while the force-logout dialog exists. forceLogout checks it so a repeated push
     * does not stack a second dialog.
     */
    SweetAlertDialog mDialogForceLogout;
    public void overridePendingTransitionFade() {
        // PageUtils.startActivity calls this right after starting a page, so the new page fades
        // in.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * One per activity, so its onDestroy clears only the subscriptions it added.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addSubscribe(Disposable disposable) {
        // Null disposables are ignored. The rest are disposed together when onDestroy clears the
        // composite.
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /** 是否同时设置导航栏。默认false*/
    protected  boolean enableNavigationBar(){
        return false;
    }

    protected boolean isShowStatusBarShadow(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Registered before the layout is built, so from here on finishAllActivities and
        // finishOtherActivities can reach this instance.
        addActivity();
        Object objView = inflateView();
        if (objView != null) {
            // An Integer is treated as a layout resource id and a View is used as is. Null or any
            // other type leaves no content view set.
            if (objView instanceof Integer) {
                setContentView(Integer.parseInt(objView.toString()));
            } else if (objView instanceof View) {
                setContentView((View) objView);
            }
        }
        // Runs after the content is set, so the decor view already holds the layout's views.
        // initView then receives the same decor view.
        ViewUtils.inject(this, getWindow().getDecorView());
        initView(getWindow().getDecorView());
        // Subscribed last and unsubscribed first in onDestroy, so events arrive only after
        // initView has run.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode=ThreadMode.MAIN) public void onJpushExtra(JpushExtra jpushExtra) {
        if(jpushExtra!=null) {
            // Only push extras whose type equals 5 lead to forceLogout. All others are ignored
            // here.
            if(jpushExtra.getType()==5) {
                forceLogout();
            }
        }
    }

    private boolean isInMainFunction() {
        Class main=LauncherActivity.class;
        Class now=this.getClass();
        // True for every class except LauncherActivity itself. A subclass of LauncherActivity
        // still counts as inside the main function.
        return !now.equals(main);
    }

    @SuppressWarnings("unchecked") public void forceLogout() {
        // Only the activity on top, other than LauncherActivity, acts, and only when it has no
        // dialog open.
        if (Utils.isTopActivity(this) && isInMainFunction() && mDialogForceLogout == null) {
            // Debuggable builds only get a warning tip and stay on the current page. Other builds
            // show the dialog and go to login when it closes.
            if(Utils.isDebuggable(this.getApplicationContext())) {
                Tips.obtain(getActivity()).warn("您的账号已在其他设备登录");
            }else {
                mDialogForceLogout = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("您的账号已在其他设备登录").setContentText("").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Confirming only dismisses the dialog. Navigation happens in the dismiss
                        // listener below, so every way of closing the dialog reaches login.
                        sDialog.dismissWithAnimation();
                    }
                });
                if(!Utils.isDebuggable(this.getApplicationContext())){
                    mDialogForceLogout.setCancelable(false);
                    mDialogForceLogout.setCanceledOnTouchOutside(false);
                }
                mDialogForceLogout.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal clears the field and opens Login_Activity with
                        // FLAG_ACTIVITY_CLEAR_TASK.
                        mDialogForceLogout=null;
                        Utils.startActivity(getApplicationContext(),Login_Activity.class,Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                });
                mDialogForceLogout.show();
            }
        }
    }

    @Override
    public void finish() {
        // Http.cancel is given this activity both here and in onDestroy, so it also runs when the
        // system destroys the activity without finish.
        Http.cancel(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        Http.cancel(this);
        disposables.clear();
        super.onDestroy();
        // Removed from the registry only after super.onDestroy, so the finish loops can still
        // reach it until then.
        removeActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the permission arrays to the shared PermissionsManager. requestCode is not
        // passed on.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 返回布局文件
     */
    protected abstract Object inflateView();

    /**
     * 初始化布局
     */
    protected abstract void initView(View decorView);

    /**
     * Returns this typed as ParentActivity, which lets code inside anonymous classes, such as
     * forceLogout's tip, name the activity.
     */
    public ParentActivity getActivity() {
        return this;
    }

    protected final void setSystemBar() {
        setSystemBarColorByResource(R.color.colorPrimary);
    }

    public final void setSystemBarTransparent() {
        if(this.enableNavigationBar()){
            SystemBar.obtain().statusBar().transparent().shadow(this.isShowStatusBarShadow()).navigationBar().transparent().apply(this);
        }else {
            SystemBar.obtain().statusBar().transparent().shadow(this.isShowStatusBarShadow()).apply(this);
        }
    }

    public final void setSystemBarTranslucent() {
        if(this.enableNavigationBar()){
            SystemBar.obtain().statusBar().translucent().shadow(this.isShowStatusBarShadow()).navigationBar().apply(this);
        }else {
            SystemBar.obtain().statusBar().translucent().shadow(this.isShowStatusBarShadow()).apply(this);
        }
    }

    public final void setSystemBarColorByResource(int colorId) {
        setSystemBarColor(getResources().getColor(colorId));
    }

    public final void setSystemBarColor(int color) {
        if(this.enableNavigationBar()){
            // Colors are applied to the window, with the status bar at BAR_ALPHA. The navigation
            // bar joins the same chain only when enableNavigationBar returns true.
            SystemBar.obtain().statusBar().color(color).alpha(BAR_ALPHA).shadow(this.isShowStatusBarShadow()).navigationBar().apply(getWindow());
        }else {
            SystemBar.obtain().statusBar().color(color).alpha(BAR_ALPHA).shadow(this.isShowStatusBarShadow()).apply(getWindow());
        }
    }

    public void setSystemBarForMultiLayout(View contentView) {
        setSystemBarColorForMultiLayout(contentView,getResources().getColor(BAR_COLOR_ID));
    }

    public void setSystemBarColorForMultiLayout(View contentView, int color) {
        if(this.enableNavigationBar()){
            // Same as setSystemBarColor, but first hands the given content view to SystemBar for
            // layouts made of several parts.
            SystemBar.obtain().setContentViewForMultiLayout(contentView).statusBar().color(color).alpha(BAR_ALPHA).shadow(this.isShowStatusBarShadow()).navigationBar().apply(getWindow());
        }else {
            SystemBar.obtain().setContentViewForMultiLayout(contentView).statusBar().color(color).alpha(BAR_ALPHA).shadow(this.isShowStatusBarShadow()).apply(getWindow());
        }
    }

    @Override
    protected boolean hideKeyBoardAuto() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when no visible ParentFragment consumed the press.
        if (!onFragmentBackPressed()) {
            super.onBackPressed();
        }
    }

    protected boolean onFragmentBackPressed() {
        return onFragmentBackPressed(getSupportFragmentManager());
    }

    /**
     * Searches depth first: a visible ParentFragment's children get the press before the
     * fragment's own onBackPressed, and the first true result stops the search. Hidden fragments,
     * and fragments of other types, are skipped together with their children.
     */
    private boolean onFragmentBackPressed(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() <= 0) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof ParentFragment) {
                if (!fragment.isHidden()) {
                    if (onFragmentBackPressed(fragment.getChildFragmentManager())) {
                        return true;
                    } else if (((ParentFragment) fragment).onBackPressed()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /*
     * Activity管理
     */

    private static final Map<String, WeakReference<ParentActivity>> list = Collections.synchronizedMap(new LinkedHashMap<String, WeakReference<ParentActivity>>());

    /**
     * The registry is keyed by String.valueOf(this) and holds weak references, so it does not keep
     * an activity alive. LinkedHashMap makes the finish loops follow registration order.
     */
    public void addActivity() {
        synchronized (list) {
            list.put(String.valueOf(this), new WeakReference<>(this));
        }
    }

    public void removeActivity() {
        synchronized (list) {
            list.remove(String.valueOf(this));
        }
    }

    public static void finishAllActivities() {
        synchronized (list) {
            // Iterates while holding the map's lock. finish does not remove entries, since removal
            // waits for onDestroy, so the key set is unchanged during the loop.
            for (String key : list.keySet()) {
                WeakReference<ParentActivity> reference = list.get(key);
                if (reference != null) {
                    ParentActivity activity = reference.get();
                    // Cleared references are skipped, but their keys stay in the map until
                    // removeActivity runs for them.
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }
    }

    public void finishOtherActivities() {
        synchronized (list) {
            for (String key : list.keySet()) {
                WeakReference<ParentActivity> reference = list.get(key);
                if (reference != null) {
                    ParentActivity activity = reference.get();
                    if (activity != null) {
                        // Every registered activity still alive is finished except this instance.
                        if (!activity.equals(this)) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException at the caller's assignment,
     * and an unknown id yields null.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected String getText(EditText edit) {
        return edit.getText().toString();
    }

    protected void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * A blank or null value leaves the field untouched. On focus, the cursor goes to the end of
     * the text.
     */
    public void setData(final EditText edit, final String value) {
        if (StringUtils.isNotBlank(value)) {
            edit.setText(value);
            edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus){
                        edit.setSelection(edit.getText().length());
                    }
                }
            });
        }
    }

    public void setData(TextView edit, final String value) {
        // Unlike the EditText overload, no focus listener is added. A blank or null value again
        // leaves the current text as it is.
        if (StringUtils.isNotBlank(value)) {
            edit.setText(value);
        }
    }
}
