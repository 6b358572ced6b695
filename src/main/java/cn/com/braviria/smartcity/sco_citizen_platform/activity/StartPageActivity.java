/*
 * Shows a three-image intro pager at app start while locating the user and storing the matching
 * community grid code before opening HomeActivity. onCreate registers for EventBus, builds the dot
 * indicators and pages, and asks for location permission; once granted, LocationService posts
 * DPoint events to getIpointEventBus. That handler stops the service on a usable fix and sends a
 * grid query tagged 1015, whose reply getDataEventBus parses into XmlData. Paging runs over an
 * effectively endless adapter, starting at item 300. The selected item index decides whether the
 * start button shows and when the activity moves on.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ArcgisAttribute;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ArcgisFeature;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ArcgisNetResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.BgCodeInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.IPoint;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.services.LocationService;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.MapUtils;

import com.amap.api.location.DPoint;
import com.google.gson.reflect.TypeToken;

import common.utils.Tips;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import library.permission.PermissionsManager;
import library.permission.PermissionsResultAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 启动app的引导页面
 */
public class StartPageActivity extends Activity {
    private ViewPager viewPager;
    ViewGroup group;
    private Button btnStart;
    /**
     * Dot indicators, one per image, added to group in the same order as imgIdArray.
     */
    private ImageView[] tips;
    /**
     * The three page views, reused for every pager position through position modulo 3.
     */
    private ImageView[] mImageViews = null;
    private int[] imgIdArray = null;
    /**
     * X of the last touch event seen by dispatchTouchEvent, used to tell the direction of each
     * move.
     */
    private float beforeX;

    /**
     * Screen opened by both the start button and swiping past the last image.
     */
    private Class gotoClass = HomeActivity.class;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the @Subscribe handlers below only receive
        // events between the two.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_start_page);

        // From Lollipop on, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPagers);
        btnStart = (Button) findViewById(R.id.btn_start);
        // Needs group, viewPager and btnStart already found, since initData fills and wires them.
        initData();


        //进入定位页面 获取定位信息
        startLocateService();
    }


    public void startLocateService() {
        // Location is only started once both coarse and fine permissions are granted; a denial
        // just shows a warning, so no grid info is fetched in that case.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                LocationService.start(StartPageActivity.this, 2000);
            }

            @Override
            public void onDenied(String permission) {
                Tips.warn(StartPageActivity.this, "获取定位权限失败!");
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result so PermissionsManager can fire the onGranted or onDenied
        // callback passed in startLocateService.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Builds the dots and page views, attaches the adapter and listener, then jumps to item 300 so
     * both swipe directions have room.
     */
    public void initData() {


        imgIdArray = new int[]{R.mipmap.first, R.mipmap.second, R.mipmap.thrid};
        /**
         * 加载底部点
         */
        tips = new ImageView[imgIdArray.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView tip = new ImageView(this);
            // These params are replaced when group.addView is given the 25×25 LinearLayout params
            // below.
            tip.setLayoutParams(new ViewGroup.LayoutParams(2,
                    2));
            tips[i] = tip;
            // Only the first dot starts highlighted, matching item 300 (300 % 3 = 0).
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.point);
            } else {
                tips[i].setBackgroundResource(R.mipmap.button_sub_action);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    25, 25);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            ViewParent mViewParent = tip.getParent();
            if (mViewParent != null) {
                ViewGroup mViewGroup = (ViewGroup) mViewParent;
                mViewGroup.removeAllViews();
            }
            group.addView(tip, layoutParams);
        }

        /**
         * 加载page内容
         */
        mImageViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;


            ViewParent mViewParent = imageView.getParent();
            if (mViewParent != null) {
                ViewGroup mViewGroup = (ViewGroup) mViewParent;
                mViewGroup.removeAllViews();
            }

            Bitmap bmp = readBitMap(imgIdArray[i]);
            imageView.setImageBitmap(bmp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v("page", "====onPageSelected========position:" + position);

                // With the pager starting at 300, position 302 is the third image of the first
                // cycle (302 % 3 = 2), so the button shows only there; going back to 301 hides it
                // again.
                if (position == 302) {
                    btnStart.setVisibility(View.VISIBLE);

                } else {
                    btnStart.setVisibility(View.GONE);


                }
                // Passes the raw position so 303 can trigger navigation, and the image index (0–2)
                // to pick the highlighted dot.
                setImageBackground(position, position % mImageViews.length);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

                Log.v("page", "===onPageScrollStateChanged=========state:" + state);
            }
        });


        // 3 × 100 = 300, which is a multiple of 3, so the first image shows first.
        viewPager.setCurrentItem((mImageViews.length) * 100);//设置ViewPager的默认项, 设置为长度的100倍，这样子开始就能往右滑动

    }

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A null config lets the decoder choose the pixel format.
        opt.inPreferredConfig = null;
        // 获取资源图片
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // Reads the raw resource bytes of the mipmap and decodes them with the options above.
        InputStream is = getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    //禁止向左滑动的事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.v("startPage", beforeX + ":beforeX========dispatchTouchEvent======" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                beforeX = event.getX();
                Log.v("page", "========beforeX:" + beforeX);
                break;

            case MotionEvent.ACTION_MOVE:

                float motionValue = event.getX() - beforeX;


                Log.v("page", "========motionValue:" + motionValue);
                if (motionValue > 0) {
                    //图片向左滑动，防止滑动越界
                    if (selectItem == 0) {
                        return true;
                    }
                }

                //更新滑动过的距离
                beforeX = event.getX();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);
        // Clears the pages from the pager, since destroyItem never detaches them.
        viewPager.removeAllViews();
        super.onDestroy();
    }

    /**
     * Image index (0–2) of the selected page, written by setImageBackground and read by
     * dispatchTouchEvent.
     */
    private int selectItem = 0;

    /**
     * Either leaves for gotoClass when po is 303, one past the last image of the first cycle, or
     * highlights the dot whose index equals selectItems; for example po 301 gives selectItems 1,
     * so only the middle dot is highlighted.
     */
    private void setImageBackground(int po, int selectItems) {
        Log.v("startPage", po + ":po=======setImageBackground===========selectItems:" + selectItems);

        selectItem = selectItems;
        if (po == 303) {

            Intent intent = new Intent(this, gotoClass);
            startActivity(intent);
            finish();
        } else {
            for (int i = 0; i < tips.length; i++) {
                if (i == selectItems) {
                    tips[i].setBackgroundResource(R.drawable.point);
                } else {
                    tips[i].setBackgroundResource(R.mipmap.button_sub_action);
                }
            }
        }
    }


    // 适配器
    public class MyAdapter extends PagerAdapter {


        @Override
        public int getItemPosition(Object object) {
            Log.v("startPage", "========getItemPosition:" + super.getItemPosition(object));
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // An effectively endless count; positions are turned into image indexes by modulo 3 in
            // instantiateItem.
            return Integer.MAX_VALUE;
        }


        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        /**
         * Pages are left attached to the pager, so the same three ImageViews stay in the view
         * tree.
         */
        public void destroyItem(View container, int position, Object object) {
        }


        /**
         * Maps position to one of the three shared views, e.g. 301 → mImageViews[1], and returns
         * that view as the page key for isViewFromObject.
         */
        public Object instantiateItem(View container, int position) {
            // addView throws if the view already has a parent, as it does when an image is reused;
            // the empty catch ignores that, and the already attached view is still returned.
            try {
                Log.v("startPage", position % mImageViews.length + "========instantiateItem========position:" + position);
                ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            } catch (Exception e) {
            }

            return mImageViews[position % mImageViews.length];

        }

    }

    /**
     * 定位模块，发送定位成功事件
     *
     * @param dPoint LocationService 发出的经纬度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getIpointEventBus(DPoint dPoint) {
        IPoint iPoint = new IPoint();
        iPoint.setLon(dPoint.getLongitude());
        iPoint.setLat(dPoint.getLatitude());
        // Fills the point's X and Y from its longitude and latitude; these are then joined as
        // "x,y" for the grid query.
        MapUtils.lonLat2Mercator(iPoint);

        String firstPointStr = iPoint.getX() + "," + iPoint.getY();

        /** 地图定位结束 **/
        if (iPoint.getLon() > 10 && iPoint.getLat() > 10) {
            /** 结束定位**/
            LocationService.stop();
            /** 根据定位开始查询当前位网格信息 **/
            SDK.arcgisAPI().getGridByGeo(firstPointStr).postEvent(1015);
        }

    }

    /**
     * 根据定位获取的结果请求网格图层，返回解析数据
     *
     * @param httpEvent 网络数据反馈事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataEventBus(HttpEvent<String> httpEvent) {
        int requestCode = httpEvent.getRequestCode();
        switch (requestCode) {
            case 1015:
                /** 首页获取ArcgisNetResult ，保存用户当前坐标点位的社区信息	 **/
                if (httpEvent.getRequestCode() == 1015) {
                    //得到网格信息
                    Type type = new TypeToken<ArcgisNetResult>() {
                    }.getType();
                    // Only the first feature is used when the grid query returns several.
                    ArcgisNetResult netResult = GsonUtil.fromJson(httpEvent.getData(), type);
                    List<ArcgisFeature> features = netResult.getFeatures();
                    BgCodeInfo bgcodeinfo = new BgCodeInfo();
                    //无网格数据则为社区编码 220202009005 社区崇文社区
                    if (netResult.getFeatures().isEmpty()) {
                        bgcodeinfo.setBgcode("220202009005");
                        bgcodeinfo.setBgcodeName("崇文社区");
                        XmlData.getInstance().setBgCodeInfo(bgcodeinfo);
                    } else {
                        ArcgisAttribute arcgisAttribute = features.get(0).getAttributes();
                        bgcodeinfo.setBgcode(arcgisAttribute.getBGCODE());
                        bgcodeinfo.setBgcodeName(arcgisAttribute.get社区());
                        XmlData.getInstance().setBgCodeInfo(bgcodeinfo);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Same navigation as reaching position 303: opens gotoClass and closes this screen.
     */
    public void start(View view) {
        Intent intent = new Intent(this, gotoClass);
        startActivity(intent);
        finish();
    }


}
