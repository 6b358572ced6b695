/*
 * Builds the "my" page, which shows the current user's name and avatar and opens the car,
 * relative, address, feedback, settings and user screens. Login state comes from two sources that
 * can differ. The XmlData singleton is read on each tap. The cached userInfo field is seeded in
 * initView and replaced by EventBus UserInfo events. Registration on the bus happens in onCreate
 * and ends in onDestroy, and getEventData writes into views that only exist once onCreateView has
 * run initView.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.AddressListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.CarListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Login_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.RelativePeopleListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.ReportActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.SettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.UserSettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.api.Dcms;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.BaseFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "My" page: shows the logged-in user and links to the user's cars,
 * relatives, addresses, feedback and settings.
 * Use the {@link WodeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WodeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout. initView looks up every child in it, so it must be assigned
     * before initView runs.
     */
    private View view;
    private RelativeLayout zxrx;
    private RelativeLayout yjfk;
    private RelativeLayout wdjs;
    private RelativeLayout wdcl;
    private RelativeLayout dzgl;
    private RelativeLayout tjgpy;
    /**
     * onButtonPressed calls this only when it is non-null, and onDetach sets it back to null.
     */
    private OnFragmentInteractionListener mListener;
    private TextView             userName;
    private ImageView shezhi;
    private ImageView            head;
    /**
     * Cached current user. Null makes the avatar tap open the login screen. It is set in initView
     * when logged in, and getEventData replaces or clears it.
     */
    UserInfo userInfo;

    public WodeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WodeFragment.
     */
    public static WodeFragment newInstance() {
        // An empty Bundle is attached so getArguments returns non-null for instances built here.
        WodeFragment fragment = new WodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Until then, UserInfo posts reach getEventData
        // on the main thread.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        initView();
        return view;
    }

    private void initView() {

         wdcl = findView(view, R.id.rl_wdcl);
         wdjs = findView(view, R.id.rl_wdjs);
         dzgl = findView(view, R.id.rl_dzgl);
         zxrx = findView(view, R.id.rl_zxrx);
         yjfk = findView(view, R.id.rl_yjfk);
         tjgpy = findView(view, R.id.rl_tjgpy);
         userName = findView(view, R.id.tv_user_name);
        shezhi = findView(view, R.id.iv_shezhi);

        // The name is only filled in when logged in, otherwise the layout's own text stays. A
        // nickname of blank spaces counts as blank, so the login name is shown instead.
        if(XmlData.getInstance().isLogin()){
            userInfo = XmlData.getInstance().getUserInfo();
            if(StringUtils.isNotBlank(userInfo.getNickname())){
                userName.setText(userInfo.getNickname());
            }else{
                userName.setText(userInfo.getLoginName());
            }
        }
         // The avatar image is not loaded here. Only getEventData loads it, through
         // Dcms.loadAvatar.
         head = findView(view, R.id.frgm_main_menu_header_avatar);

        //点击用户头像启动用户设置
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This decides from the cached field, not from XmlData, so it follows the last
                // UserInfo event or the login state at view creation.
                if(userInfo==null){
                    getActivity().startActivity(new Intent(getActivity(), Login_Activity.class));
                }else{
                    getActivity().startActivity(new Intent(getActivity(), UserSettingActivity.class));
                }

            }
        });
        //点击用户名登陆
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name only does something while logged out. Logged-in taps are
                // ignored.
                if(!XmlData.getInstance().isLogin()){
                    getActivity().startActivity(new Intent(getActivity(), Login_Activity.class));
                }
            }
        });
        //点击设置
        shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });

        // All six rows share onClick below, which dispatches on the view id.
        wdcl.setOnClickListener(this);
        wdjs.setOnClickListener(this);
        dzgl.setOnClickListener(this);
        zxrx.setOnClickListener(this);
        yjfk.setOnClickListener(this);
        tjgpy.setOnClickListener(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Login is re-checked on every tap, so a row tapped after logging out leads to the login
        // screen.
        boolean isLogin = XmlData.getInstance().isLogin();
        if (!isLogin) {
            // When logged out, any row goes to login with the fade transition, including rows that
            // have no case below.
            getActivity().startActivity(new Intent(getActivity(), Login_Activity.class));
            ((ParentActivity)getActivity()).overridePendingTransitionFade();
        }else {
            // rl_zxrx and rl_tjgpy have no case. When logged in they start nothing, but the fade
            // transition below still runs.
            switch (v.getId()) {
                case R.id.rl_wdcl:
                    Intent carIntent = new Intent(getActivity(), CarListActivity.class);
                    startActivity(carIntent);
                    break;
                case R.id.rl_wdjs:
                    Intent relativeIntent = new Intent(getActivity(), RelativePeopleListActivity.class);
                    startActivity(relativeIntent);
                    break;
                case R.id.rl_dzgl:
                    Intent addressList = new Intent(getActivity(), AddressListActivity.class);
                    startActivity(addressList);
                    break;
                case R.id.rl_yjfk:
                    Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
                    startActivity(reportIntent);
                    break;
                default:
                    break;
            }
            ((ParentActivity)getActivity()).overridePendingTransitionFade();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops further posts from touching views of a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(UserInfo userInfo) {

        // A blank id is treated as logged out. The cache is cleared, so an avatar tap opens login,
        // and the name shows the "未登录" placeholder.
        if(StringUtils.isNotBlank(userInfo.getId())){
            if(StringUtils.isNotBlank(userInfo.getNickname())){
                userName.setText(userInfo.getNickname());
            }else{
                userName.setText(userInfo.getLoginName());
            }
            this.userInfo = userInfo;
            // The avatar is refreshed only for events with an id.
            Dcms.loadAvatar(head,userInfo,true);
        }else{
            this.userInfo = null;
            userName.setText("未登录");
        }
    }

    /**
     * Host callback contract. It is reached only through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
