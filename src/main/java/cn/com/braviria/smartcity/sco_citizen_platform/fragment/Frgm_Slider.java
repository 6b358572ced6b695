/*
 * Runs the app's side drawer: a NavigationView header showing the current user's avatar, name and
 * verification badge, and a menu that opens account pages, sharing, an update check or a
 * logout/exit dialog. initView registers the fragment on the default EventBus and then builds the
 * header and the menu; onDestroy unregisters it. Login and user state are read from the XmlData
 * singleton at each use rather than cached here. UserInfo events posted on the bus, including the
 * empty one sent at logout, repaint the header on the main thread. Menu picks and header taps
 * close the drawer through the host, which the casts require to be a HomeActivity.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.MainApplication;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.CarListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.HomeActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.IdVerificationActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Login_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.RelativePeopleListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.SettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.UserSettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.api.Dcms;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ReloadWebView;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.update.Upgrade;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import common.annotation.ViewInject;
import common.utils.TouchUtils;
import common.view.text.Label;

import java.util.HashMap;

import library.utils.DisplayUtil;
import library.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class Frgm_Slider extends Frgm_Main_Base {

    /**
     * Filled from the ViewInject annotation rather than by findViewById; initHeader and initMenu
     * use it with no null check, so injection must be done before initView runs.
     */
    @ViewInject(R.id.frgm_slider_navigationview)
    private NavigationView mNavigationView;

    /**
     * The header views below are looked up in initHeader; setUserInfo guards avatar and label_name
     * against null but not iv_verify, so it must not run before initHeader.
     */
    private ImageView avatar;

    private Label label_name;

    private ImageView iv_verify;
    private LinearLayout ll_auth;

    /**
     * Hands the base class a layout resource id, boxed to fit the Object return type.
     */
    @Override
    protected Object inflateView() {
        return R.layout.frgm_slider;
    }

    @Override
    protected void initView(View anchor) {
        // EventBus rejects a second register of the same subscriber, so this must run once per
        // instance and be paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initHeader();
        initMenu();
    }

    private void initMenu() {
        // A null tint list keeps each menu icon's own colours instead of tinting them all with one
        // colour.
        mNavigationView.setItemIconTintList(null);

        mNavigationView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            private MenuItem mChecked = mNavigationView.getMenu().getItem(0);

            public boolean onNavigationItemSelected(MenuItem item) {
                // The car list, relatives and identity verification items are gated on the login
                // flag; when logged out they only show a toast, and the drawer still closes below.
                switch (item.getItemId()) {
                    case R.id.menu_wdcl:
                        if (XmlData.getInstance().isLogin()) {
                            startActivity(new Intent(getActivity(), CarListActivity.class));
                        } else {
                            Toast.makeText(getContext(), "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.menu_wdjs:
                        if (XmlData.getInstance().isLogin()) {
                            startActivity(new Intent(getActivity(), RelativePeopleListActivity.class));
                        } else {
                            Toast.makeText(getContext(), "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.menu_smrz:
                        if (XmlData.getInstance().isLogin()) {
                            startActivity(new Intent(getActivity(), IdVerificationActivity.class));
                        } else {
                            Toast.makeText(getContext(), "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Both this item and the next only show a placeholder toast.
                    case R.id.menu_dzgl:
                        Toast.makeText(getContext(), "功能开发中，敬请期待", Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.menu_yjfk:
                        Toast.makeText(getContext(), "功能开发中，敬请期待", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.menu_fenxiang:
                        showShare();
                        break;
                    case R.id.menu_checkupdate:
                        // A new Upgrade is built on each tap; the check itself runs inside
                        // Upgrade.
                        new Upgrade(getActivity()).checkUpdate();
                        break;
                    case R.id.menu_setting:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        break;
                    case R.id.menu_quit:
                        // The quit dialog offers two actions: log out and return to the login
                        // screen, or leave the app entirely.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        final View view = View.inflate(getActivity(), R.layout.dialog_quit, null);
                        builder.setView(view);
                        builder.setCancelable(true);
                        final TextView tv_logout = (TextView) view.findViewById(R.id.tv_logout);
                        final TextView tv_quit = (TextView) view.findViewById(R.id.tv_quit);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        tv_logout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The login flag and the saved password are cleared before the
                                // events are posted, so onUserInfo and any other subscriber that
                                // reads XmlData already sees the logged-out state. The empty
                                // UserInfo makes this fragment's header show its logged-out look,
                                // and CLEAR_TASK clears the back stack so the login screen is the
                                // only one left.
                                XmlData.getInstance().setisLogin(false);
                                SharedPreferencesUtil.saveData(getContext(), "password", "");
                                EventBus.getDefault().post(new UserInfo());
                                EventBus.getDefault().post(new ReloadWebView(true));
                                Utils.startActivity(getContext(), Login_Activity.class, Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getHomeActivity().overridePendingTransitionFade();
                                dialog.dismiss();
                            }
                        });

                        tv_quit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is dismissed before the activities finish, so its
                                // window is not still attached to a finishing activity.
                                dialog.dismiss();
                                HomeActivity.finishAllActivities();
                                MainApplication.exit();
                            }
                        });
                        break;
                    default:
                        break;

                }
                ((HomeActivity)getActivity()).getSlider().close();
                return true;
            }
        });

        // setOnApplyWindowInsetsListener exists only from API 20 (KITKAT_WATCH), hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mNavigationView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        insets.replaceSystemWindowInsets(0, 0, 0, 0);
                    }

                    return insets;
                }
            });
        }
    }

    private void initHeader() {
        // Expects the layout to declare at least one header view; index 0 is that header.
        View headerView = mNavigationView.getHeaderView(0);
        View profile = headerView.findViewById(R.id.frgm_main_menu_layout_header);
        avatar = (ImageView) headerView.findViewById(R.id.frgm_main_menu_header_avatar);
        label_name = (Label) headerView.findViewById(R.id.frgm_main_menu_header_label_name);
        iv_verify = (ImageView) headerView.findViewById(R.id.iv_verify);
        ll_auth = (LinearLayout) headerView.findViewById(R.id.ll_auth);

        UserInfo user = XmlData.getInstance().getUserInfo();

        // Logged in, the avatar opens user settings; logged out, it opens login. Both paths use
        // the fade transition and close the drawer.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XmlData.getInstance().isLogin()) {
                    Utils.startActivity(getContext(), UserSettingActivity.class);
                    ((HomeActivity) getActivity()).overridePendingTransitionFade();
                    ((HomeActivity) getActivity()).getSlider().close();
                } else {
                    Utils.startActivity(getContext(), Login_Activity.class);
                    ((HomeActivity) getActivity()).overridePendingTransitionFade();
                    ((HomeActivity) getActivity()).getSlider().close();
                }
            }
        });

        // The auth row shares onUserInfoClick, which routes by verification state as well as by
        // login.
        ll_auth.setOnClickListener(onUserInfoClick);

        // Both views get the same alpha feedback from TouchUtils on touch, with a null argument.
        avatar.setOnTouchListener(TouchUtils.alphaOnTouch(null));
        label_name.setOnTouchListener(TouchUtils.alphaOnTouch(null));

        // The header's height is 3/11 of the full screen height, nav bar included, using integer
        // maths. For example, 1794 + 126 = 1920, and 1920 * 3 / 11 = 5760 / 11, which truncates to
        // 523 px.
        int screen_height = DisplayUtil.getMetrics().heightPixels + DisplayUtil.getNavigationBarHeight();//屏幕高度
        int header_height = screen_height * 3 / 11;//头部框高度
        ViewGroup.LayoutParams lp_profile = profile.getLayoutParams();
        lp_profile.height = header_height;
        profile.setLayoutParams(lp_profile);
        // Paints the initial header from the stored user; later changes arrive through onUserInfo.
        setUserInfo(user);

    }

    /**
     * When logged in, auth codes 1 and 3 (shown by setUserInfo as icon_verified and
     * icon_vierifing) open user settings. Any other code opens identity verification. When logged
     * out, the tap opens login.
     */
    private View.OnClickListener onUserInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserInfo userInfo = XmlData.getInstance().getUserInfo();
            if (XmlData.getInstance().isLogin()) {

                if (userInfo.getAuth() == 1 || userInfo.getAuth() == 3) {
                    Utils.startActivity(getContext(), UserSettingActivity.class);
                    ((HomeActivity) getActivity()).overridePendingTransitionFade();
                    ((HomeActivity) getActivity()).getSlider().close();
                } else {
                    Utils.startActivity(getContext(), IdVerificationActivity.class);
                    ((HomeActivity) getActivity()).overridePendingTransitionFade();
                    ((HomeActivity) getActivity()).getSlider().close();
                }

            } else {
                Utils.startActivity(getContext(), Login_Activity.class);
                ((HomeActivity) getActivity()).overridePendingTransitionFade();
                ((HomeActivity) getActivity()).getSlider().close();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Undoes the register in initView; left registered, the bus would keep this fragment and
        // keep sending it UserInfo events after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The badge is chosen from the auth code of the user stored in XmlData, not from the
     * parameter, while the avatar and the name come from the parameter. Codes 2 and any unknown
     * value share the icon_notvierify image. When logged out, the badge is hidden and the name
     * reads as a login prompt.
     */
    public void setUserInfo(UserInfo userInfo) {

        if (XmlData.getInstance().isLogin()) {
            iv_verify.setVisibility(View.VISIBLE);
            switch (XmlData.getInstance().getUserInfo().getAuth()) {
                case 1:
                    iv_verify.setImageResource(R.drawable.icon_verified);
                    break;
                case 2:
                    iv_verify.setImageResource(R.drawable.icon_notvierify);
                    break;
                case 3:
                    iv_verify.setImageResource(R.drawable.icon_vierifing);
                    break;
                default:
                    iv_verify.setImageResource(R.drawable.icon_notvierify);
                    break;
            }
        } else {
            label_name.setText("请登录");
            iv_verify.setVisibility(View.GONE);
        }
        if (avatar != null) {
            // The parameter is passed to Dcms.loadAvatar whether or not a user is logged in.
            Dcms.loadAvatar(avatar, userInfo, true);
        }
        if (label_name != null) {
            if (XmlData.getInstance().isLogin()) {
                label_name.setText(userInfo.getLoginName());
            } else {
                label_name.setText("请登录");
            }
        }


    }

    /**
     * MAIN thread mode delivers on the UI thread, so posters on any thread can trigger the
     * repaint; null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            setUserInfo(userInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用ShareSDK执行分享
     */
    private void showShare() {
        // Builds a OnekeyShare panel with SSO disabled during authorization. It adds two custom
        // entries that open QR code dialogs instead of sharing, a per-platform content callback
        // and a result callback, then shows the panel.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 自定义图标
        Bitmap androidLogo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_qr_android);
        String androidlabel = "安卓扫码";
        // Each tap inflates a new dialog_share view and puts the Android QR image into it; the iOS
        // entry below does the same with its own image.
        View.OnClickListener androidListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder sharebuilder = new AlertDialog.Builder(getContext());
                View shareView = View.inflate(getActivity(), R.layout.dialog_share, null);
                ImageView iv_qrcode = (ImageView) shareView.findViewById(R.id.iv_qrcode);
                iv_qrcode.setImageResource(R.drawable.qrcode_citizen);
                sharebuilder.setView(shareView);
                sharebuilder.setCancelable(true);

                final AlertDialog shareDialog = sharebuilder.create();
                shareDialog.show();
            }
        };
        oks.setCustomerLogo(androidLogo, androidlabel, androidListener);

        // 自定义图标
        Bitmap iphoneLogo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_qr_ios);
        String iphonelabel = "ios扫码";
        View.OnClickListener iphoneListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder sharebuilder = new AlertDialog.Builder(getContext());
                View shareView = View.inflate(getActivity(), R.layout.dialog_share, null);
                ImageView iv_qrcode = (ImageView) shareView.findViewById(R.id.iv_qrcode);
                iv_qrcode.setImageResource(R.drawable.qr_iphone);
                sharebuilder.setView(shareView);
                sharebuilder.setCancelable(true);

                final AlertDialog shareDialog = sharebuilder.create();
                shareDialog.show();
            }
        };
        oks.setCustomerLogo(iphoneLogo, iphonelabel, iphoneListener);

        // Every platform gets the same text. Wechat and WechatMoments are also switched to webpage
        // shares with a title and the download link. Wechat attaches the launcher icon as bitmap
        // data, while Moments gives a remote image URL instead.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //自定义内容
                paramsToShare.setText("欢迎下载使用爱吉林");


                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setTitle(getString(R.string.share));
                    paramsToShare.setUrl("http://203.0.113.15/dcms/PwasAdmin/AppAdmin-downApk.action?apkType=citizen");
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_launcher);
                    paramsToShare.setImageData(bitmap);
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                }

                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(getString(R.string.share));
                    paramsToShare.setUrl("http://203.0.113.15/dcms/PwasAdmin/AppAdmin-downApk.action?apkType=citizen");
                    paramsToShare.setImageUrl("http://203.0.113.15//dcms/pwas/image/8.png");
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }


            }
        });

        // Each result hops onto the activity's UI thread before logging and showing a toast,
        // whatever thread ShareSDK calls from. getActivity() must still be non-null when the
        // result arrives.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ShareLogin", "onComplete ----> " + " 分享成功");
                        platform.getName();
                        Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, final Throwable throwable) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ShareLogin", "onError ----> " + " 失败" + throwable.getStackTrace().toString());
                        Log.i("ShareLogin", "onError ----> " + " 失败" + throwable.getMessage());
                        Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ShareLogin", "onCancel ----> " + " 分享取消");
                        Toast.makeText(getContext(), "分享取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // 启动分享GUI
        oks.show(getContext());
    }
}
