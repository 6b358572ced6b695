/*
 * Hosts five tab fragments in one container, switches among them, and builds a region tree from
 * grid data fetched at start. onCreate either creates the fragments fresh and shows index 0, or
 * after recreation reuses those the FragmentManager kept (found by their index tag), adds the rest
 * and shows the saved index. A tab click sets currentIndex, and showFragment adds or shows that
 * fragment while hiding the previous one; 50 ms later the previous fragment's hidden() runs
 * through the handler. The request posted with code 1040 comes back as an event to getEventData,
 * which parses it and stores the tree in XmlData.area; a UserInfo event toggles ivFb and llqt by
 * role id.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ArcgisAttribute;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ArcgisFeature;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ArcgisNetResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.FaBuFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.FuWuFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.MainFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.ShangQuanFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.WodeFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.BaseFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.Area;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ParentActivity implements View.OnClickListener {

    /**
     * onClick moves the selected state among these four labels, with setItemSelected clearing all
     * four first.
     */
    @ViewInject(R.id.tab_menu_deal)
    private TextView tvShouye;
    @ViewInject(R.id.tab_menu_poi)
    private TextView tvShangqu;
    @ViewInject(R.id.tab_menu_more)
    private TextView tvFuwu;
    @ViewInject(R.id.tab_menu_user)
    private TextView tvWode;

    /**
     * ivFb opens index 2, which has no tab label; it and llqt are made visible only for a role id
     * of "1".
     */
    @ViewInject(R.id.iv_fb)
    private ImageView ivFb;

    @ViewInject(R.id.ly_tab_menu_shouye)
    private LinearLayout llShouye;
    @ViewInject(R.id.ly_tab_menu_shangquan)
    private LinearLayout llShangqu;
    @ViewInject(R.id.ly_tab_menu_fuwu)
    private LinearLayout llFuwu;
    @ViewInject(R.id.ly_tab_menu_wode)
    private LinearLayout llWode;

    @ViewInject(R.id.ly_tab_menu_qita)
    private LinearLayout llqt;


    private long exitTime = 0;
    private static final String CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW";

    private FragmentManager fragmentManager;
    /**
     * Starts as a placeholder that was never added, so the first hide in showFragment has a
     * non-null target; afterwards it holds the fragment last shown.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * A fragment's position here is its tab index and, as a string, its tag: 0 MainFragment, 1
     * ShangQuanFragment, 2 FaBuFragment, 3 FuWuFragment, 4 WodeFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Index into fragments, 0 to 4; saved in onSaveInstanceState and read back in onCreate.
     */
    private int currentIndex = 0;

    @Override
    protected Object inflateView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View anchor) {

        tvShouye.setOnClickListener(this);
        tvShangqu.setOnClickListener(this);
        tvFuwu.setOnClickListener(this);
        tvWode.setOnClickListener(this);
        ivFb.setOnClickListener(this);

        // Nothing on the restore path changes label selection, so the first label starts selected
        // even when another index is restored.
        tvShouye.setSelected(true);

        // Without a logged-in user, or with any role id other than "1", ivFb and llqt keep the
        // visibility the layout gives them.
        if (XmlData.getInstance().isLogin()) {
            UserInfo userInfo = XmlData.getInstance().getUserInfo();
            if (StringUtils.isNotBlank(userInfo.getRoleId()) && userInfo.getRoleId().equals("1")) {
                ivFb.setVisibility(View.VISIBLE);
                llqt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            //布局延伸到状态栏下方，状态栏保持显示。
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            //设置为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Must be set before restored(), initFragment, restoreFragment or showFragment use it.
        fragmentManager = getSupportFragmentManager();

        // The FragmentManager restores its fragments itself. They are found by the tags "0".."4"
        // used when adding, so the order here must match the `else` branch; a tab never opened
        // before was never added and starts afresh.
        if (savedInstanceState != null) {
            // Falls back to 0 when the bundle lacks the key.
            currentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT, 0);
            // Emptying the list first keeps the five entries at indices 0 to 4.
            fragments.removeAll(fragments);
            fragments.add(restored("0", MainFragment.newInstance()));
            fragments.add(restored("1", ShangQuanFragment.newInstance()));
            fragments.add(restored("2", FaBuFragment.newInstance()));
            fragments.add(restored("3", FuWuFragment.newInstance()));
            fragments.add(restored("4", WodeFragment.newInstance()));
            // initFragment adds only the fragments that were not restored; restoreFragment then
            // shows the saved index and hides the others.
            initFragment();
            restoreFragment();
        } else {
            fragments.add(MainFragment.newInstance());
            fragments.add(ShangQuanFragment.newInstance());
            fragments.add(FaBuFragment.newInstance());
            fragments.add(FuWuFragment.newInstance());
            fragments.add(WodeFragment.newInstance());
            // currentIndex is still 0 here, so MainFragment is added with tag "0" and shown.
            showFragment();
        }

        // Runs on both paths, so the region tree is fetched again each time the activity is
        // created.
        initGridData();
    }

    /**
     * Returns the fragment kept under tag, or fresh when none was kept; fresh is constructed in
     * either case.
     */
    private Fragment restored(String tag, Fragment fresh) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null ? fragment : fresh;
    }

    private void initGridData() {
        // The reply arrives later as an HttpEvent with request code 1040, handled by getEventData.
        SDK.arcgisAPI().getAllGrid().postEvent(1040);
    }

    private void setItemSelected() {
        tvShouye.setSelected(false);
        tvShangqu.setSelected(false);
        tvFuwu.setSelected(false);
        tvWode.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Kept so that, after the switch, the fragment being left can be told it was hidden.
        final int lastSelect = currentIndex;
        switch (v.getId()) {
            case R.id.tab_menu_deal:
                setItemSelected();
                tvShouye.setSelected(true);
                currentIndex = 0;
                break;
            case R.id.tab_menu_poi:
                setItemSelected();
                tvShangqu.setSelected(true);
                currentIndex = 1;
                break;
            case R.id.tab_menu_more:
                setItemSelected();
                tvFuwu.setSelected(true);
                currentIndex = 3;
                break;
            case R.id.tab_menu_user:
                setItemSelected();
                tvWode.setSelected(true);
                currentIndex = 4;
                break;
            // No setItemSelected here, so the previously selected label stays selected while index
            // 2 shows.
            case R.id.iv_fb:
                currentIndex = 2;
                break;
        }
        // Also runs when the index did not change, which calls show() again on the current
        // fragment.
        showFragment();

        // Example: on tab 0, pressing tab_menu_user sets currentIndex to 4, and 50 ms later the
        // handler gets arg1 0 and calls hidden() on MainFragment. Pressing the current tab sends
        // nothing.
        if (currentIndex != lastSelect) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits off the main thread, then hands the previous index to the handler,
                        // so hidden() runs on the main thread after the new fragment's show().
                        Thread.sleep(50);
                        Message message = new Message();
                        message.arg1 = lastSelect;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    private void showFragment() {
        // The target's show() is called before the transaction; on first use the fragment is added
        // under its index tag, otherwise the already added instance is shown, and the previous
        // fragment is hidden in the same transaction.
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        ((BaseFragment) fragments.get(currentIndex)).show();
        if (!fragments.get(currentIndex).isAdded()) {
            mFragmentTransaction
                    .hide(currentFragment)
                    .add(R.id.fragment_container, fragments.get(currentIndex), "" + currentIndex);
        } else {
            mFragmentTransaction
                    .hide(currentFragment)
                    .show(fragments.get(currentIndex));
        }
        // Updated before commit, which only schedules the transaction.
        currentFragment = fragments.get(currentIndex);
        mFragmentTransaction.commit();
    }

    /**
     * Created while the activity is constructed, so its callback runs on the main thread; msg.arg1
     * carries the index of the fragment being left. Returning false lets Handler's own
     * handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ((BaseFragment) fragments.get(msg.arg1)).hidden();
            return false;
        }
    });

    /**
     * Each fragment the FragmentManager did not restore is added in its own transaction, tagged
     * with its index. Index 0 becomes current here, but `restoreFragment` replaces it afterwards.
     */
    private void initFragment() {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).isAdded()) {
                continue;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragments.get(i), "" + i);
            transaction.commit();
        }
        currentFragment = fragments.get(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the index is saved; the fragments themselves are kept by the FragmentManager and
        // found again by tag in onCreate.
        outState.putInt(CURRENT_FRAGMENT, currentIndex);
        super.onSaveInstanceState(outState);
    }

    private void restoreFragment() {
        // One transaction covers all five, so only the saved index ends up visible; e.g. saved
        // index 3 shows FuWuFragment and hides indices 0, 1, 2 and 4.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == currentIndex) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
        // Lets the next showFragment hide the fragment actually shown rather than index 0, which
        // initFragment set.
        currentFragment = fragments.get(currentIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the current fragment gets back() if it is a
        // BaseFragment; the initial placeholder is not one.
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).back();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(HttpEvent<String> httpEvent) {
        int requestCode = httpEvent.getRequestCode();
        if (requestCode == 1040) {
            ProgressDialog.dismiss();
            if (httpEvent.getState() == HttpEvent.STATE_SUCCESS) {
                switch (requestCode) {
                    case 1040:
                        Type type = new TypeToken<ArcgisNetResult>() {
                        }.getType();
                        // The JSON becomes an ArcgisNetResult, whose feature list is passed on to
                        // build the tree.
                        ArcgisNetResult arcgisNetResult = GsonUtil.fromJson(httpEvent.getData(), type);
                        List<ArcgisFeature> arcgisFeatures = arcgisNetResult.getFeatures();
                        initAreaForArcData(arcgisFeatures);
                        break;
                }
            } else {
                Toast.makeText(getActivity(), "数据提交失败", Toast.LENGTH_SHORT).show();
                ProgressDialog.dismiss();
            }
        }
    }

    /**
     * Groups features by get区域 and then get街道, each feature becoming one leaf Area named by get社区
     * and carrying its BGCODE, then turns the grouping into a three-level tree under an unnamed
     * root. Example: features (A, S1, C1), (A, S1, C2) and (B, S2, C3) give root children A and B;
     * A holds S1 with leaves C1 and C2, and B holds S2 with leaf C3.
     */
    private void initAreaForArcData(List<ArcgisFeature> arcgisFeatures) {
        Map<String, Map<String, List<Area>>> areaMaps = new HashMap<>();
        for (ArcgisFeature arcgisFeature : arcgisFeatures
                ) {
            ArcgisAttribute arcgisAttribute = arcgisFeature.getAttributes();
            // Features sharing both keys collect in one list, and repeated get社区 values become
            // separate leaves; HashMap also accepts a null key, so features without a value are
            // grouped together.
            if (!areaMaps.containsKey(arcgisAttribute.get区域())) {
                areaMaps.put(arcgisAttribute.get区域(), new HashMap<String, List<Area>>());
            }
            Map<String, List<Area>> subMap = areaMaps.get(arcgisAttribute.get区域());
            if (!subMap.containsKey(arcgisAttribute.get街道())) {
                subMap.put(arcgisAttribute.get街道(), new ArrayList<Area>());
            }
            List<Area> areas = subMap.get(arcgisAttribute.get街道());
            Area area = new Area();
            area.setName(arcgisAttribute.get社区());
            area.setBgcode(arcgisAttribute.getBGCODE());
            areas.add(area);
        }

        Area rootArea = new Area();

        // Children follow HashMap iteration order, not feature order; an empty feature list yields
        // a root with no children.
        for (String key : areaMaps.keySet()) {
            Area area = new Area();
            area.setName(key);
            for (String subKey : areaMaps.get(key).keySet()) {
                Area subArea = new Area();
                subArea.setName(subKey);
                subArea.getSublistArea().addAll(areaMaps.get(key).get(subKey));
                area.getSublistArea().add(subArea);
            }
            rootArea.getSublistArea().add(area);
        }

        // Each successful 1040 reply replaces the tree held in this static field.
        XmlData.area = rootArea;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventData(UserInfo userInfo) {
        if (StringUtils.isNotBlank(userInfo.getRoleId()) && userInfo.getRoleId().equals("1")) {
            ivFb.setVisibility(View.VISIBLE);
            llqt.setVisibility(View.VISIBLE);
        } else {
            ivFb.setVisibility(View.GONE);
            llqt.setVisibility(View.GONE);
        }
    }
}
