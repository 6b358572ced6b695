/*
 * Shows the current user's messages in a RecyclerView, or a login prompt when no user is stored or
 * XmlData reports no login. initData decides which, and for a logged-in user getData posts a page
 * request with code 1045. The reply comes back as an event to getLoginEventBus, which refills
 * mList and switches between the list and the ll_default view. A UserInfo event replaces the
 * cached user and runs initData again.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.adapter.MessageAdapter;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.PageResult;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.MyMessage;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListActivity extends ParentActivity {


    RecyclerView mRecyclerView;
    MessageAdapter mAdapter;
    String userId = "";
    /**
     * Page number sent with every request; each page holds up to 10 messages.
     */
    int curpage = 1;
    List<MyMessage> mList = new ArrayList<>();
    Date date = new Date(System.currentTimeMillis());
    @ViewInject(R.id.ib_back)
    ImageButton ib_back;
    @ViewInject(R.id.ll_default)
    LinearLayout ll_default;
    @ViewInject(R.id.ll_notlogin)
    LinearLayout ll_notlogin;
    @ViewInject(R.id.btn_login)
    Button btn_login;
    private UserInfo mUserInfo;
    /**
     * Sent as empty strings unless the user has both a non-empty is_login and a non-empty token.
     */
    String is_Login = "";
    String token = "";

    @Override
    protected Object inflateView() {
        return R.layout.activity_message_list;
    }

    @Override
    protected void initView(View anchor) {

        // Read once here; only onUserInfo replaces it later.
        mUserInfo = XmlData.getInstance().getUserInfo();

        mRecyclerView = (RecyclerView) anchor.findViewById(R.id.mRecyclerView);
        mAdapter = new MessageAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before any data arrives, so the list starts empty until the 1045
        // reply is handled.
        mRecyclerView.setAdapter(mAdapter);

        initData();

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransitionFade();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This list reloads only when a UserInfo event reaches onUserInfo.
                startActivity(new Intent(MessageListActivity.this, Login_Activity.class));
                overridePendingTransitionFade();
            }
        });
    }

    private void initData() {

        // A missing user and a logged-out state give the same result: the login prompt and no
        // list.
        if (mUserInfo != null) {
            if (XmlData.getInstance().isLogin()) {

                ll_notlogin.setVisibility(View.GONE);

                // Both values are copied only when both are non-empty; otherwise the previous
                // values, initially "", are sent.
                if (!TextUtils.isEmpty(mUserInfo.getIs_login()) && !TextUtils.isEmpty(mUserInfo.getToken())) {
                    is_Login = mUserInfo.getIs_login();
                    token = mUserInfo.getToken();
                }
                // The user id comes from XmlData's current user, not from mUserInfo.
                getData(XmlData.getInstance().getUserInfo().getId(), is_Login, token);

            } else {
                ll_notlogin.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        } else {
            ll_notlogin.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void getData(String userId, String is_login, String token) {
        // Requests page curpage with 10 items; the reply is delivered as an HttpEvent tagged 1045.
        SDK.api().getMsgListByPage(curpage, 10, userId, 0, is_login, token).postEvent(1045);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginEventBus(HttpEvent<String> event) {

        int requestCode = event.getRequestCode();
        // Receives every HttpEvent<String> but handles only request code 1045.
        if (requestCode == 1045) {
            ProgressDialog.dismiss();
            if (event.getState() == HttpEvent.STATE_SUCCESS) {
                switch (requestCode) {

                    case 1045:

                        Type type = new TypeToken<RequestResult<PageResult<List<MyMessage>>>>() {
                        }.getType();
                        RequestResult<PageResult<List<MyMessage>>> result = GsonUtil.fromJson(event.getData(), type);

                        // Only status "1" counts as success; any other status, like a failed
                        // request, shows the same toast.
                        if (result.getStatus().equals("1")) {

                            // Cleared before refilling so that a reload replaces the shown
                            // messages instead of appending to them.
                            mList.clear();
                            if (result.getResult() != null) {

                                mList.addAll(result.getResult().getList());
                                mAdapter.setNewData(mList);
                                mAdapter.notifyDataSetChanged();

                            }
                            // If the result is null or its list empty, mList stays empty and the
                            // ll_default view replaces the list.
                            if (mList.size() == 0) {

                                mRecyclerView.setVisibility(View.GONE);
                                ll_default.setVisibility(View.VISIBLE);

                            } else {

                                ll_default.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);


                            }

                        } else {

                            showToast("获取失败");

                        }
                        break;
                }

            } else {

                showToast("获取失败");
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfo(UserInfo mUserInfo) {

        // A null event is ignored; otherwise initData runs again and may post another 1045
        // request.
        if (null != mUserInfo) {
            this.mUserInfo = mUserInfo;
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
