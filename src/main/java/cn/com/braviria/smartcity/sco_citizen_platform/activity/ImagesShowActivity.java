/*
 * Full-screen viewer that pages through a list of images handed over in the launching Intent.
 * initData decodes the "imgs" extra as a JSON list of strings and turns each entry into a Uri,
 * treating entries as local paths or as URIs depending on the "type" extra. The Uris become one
 * map each for the pager adapter, the pager opens at the "position" extra, and a row of dots
 * tracks the page through onPageSelected.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.adapter.ImagesShowViewPagerAdapter;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.MyBaseActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.CommonUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片查看
 */
public class ImagesShowActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    LinearLayout llDotsContain;
    /**
     * One map per image, each with its Uri under the key "url", in the shape passed to
     * ImagesShowViewPagerAdapter.
     */
    private List<Map<String, Object>> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgsshow);
        initView();
    }

    protected void initView() {
        ((TextView) findView(R.id.tv_title)).setText("照片查看");
        initTitleHeight();
        initData();
    }

    private void initData() {
        llDotsContain = findView(R.id.activity_imgshow_dots_contain);
        viewPager = findView(R.id.activity_imgshow_viewpager);
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // path：本地路径   url:网络路径
        ArrayList<Uri> imgs = new ArrayList<>();
        ArrayList<String> list = GsonUtil.fromJson(getIntent().getStringExtra("imgs"), type);
        if (getIntent().getSerializableExtra("type").equals("path")) {
            for (String str : list) {
                if (!str.equals("temp")) {
                    // A photo already on the server comes as its URL.
                    Uri uri = str.startsWith("http://") ? Uri.parse(str) : Uri.fromFile(new File(str));
                    imgs.add(uri);
                }
            }
        } else {
            // In any other mode every entry is parsed as a URI as given.
            for (String str : list) {
                Uri uri = Uri.parse(str);
                imgs.add(uri);
            }
        }
        // The dots must exist before selectDot runs, because selectDot only walks the children
        // already added.
        initDots(imgs);
        int currentPosition = getIntent().getIntExtra("position", 0);
        data = getData(imgs);
        ImagesShowViewPagerAdapter adapter = new ImagesShowViewPagerAdapter(data, this);
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the starting page with no scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(this);
        // The listener is added after setCurrentItem, so the first page selection fires no
        // callback; selecting the dot here covers that first page.
        selectDot(currentPosition);
    }

    /**
     * 初始化轮播小圆点view
     */
    private void initDots(ArrayList<Uri> imgs) {
        llDotsContain.removeAllViews();
        // With one image the row is hidden but still takes up its space; an empty list leaves the
        // row visible with no dots in it.
        llDotsContain.setVisibility(imgs.size() == 1 ? View.INVISIBLE : View.VISIBLE);
        for (int i = 0; i < imgs.size(); i++) {
            View v = new View(this);
            v.setBackgroundResource(R.drawable.ic_dot_white);
            llDotsContain.addView(v);
            // The dot gets LinearLayout.LayoutParams from its parent only once addView has run,
            // which is why this cast comes after addView.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
            // Each dot is a 10dp square with a 12dp gap on its left.
            layoutParams.height = layoutParams.width = CommonUtils.dp2px(this, 10);
            layoutParams.leftMargin = CommonUtils.dp2px(this, 12);
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * 选中小圆点
     */
    private void selectDot(int position) {
        // Only the dot at the current position is gray; on page 2 of 4, the third dot is gray and
        // the other three are white.
        for (int i = 0; i < llDotsContain.getChildCount(); i++) {
            View view = llDotsContain.getChildAt(i);
            if (position == i) {
                view.setBackgroundResource(R.drawable.ic_dot_gray);
            } else {
                view.setBackgroundResource(R.drawable.ic_dot_white);
            }
        }
    }

    /**
     * 数据源
     */
    public List<Map<String, Object>> getData(ArrayList<Uri> imgs) {
        // A null or empty list gives an empty result, so the adapter gets no pages.
        List<Map<String, Object>> mData = new ArrayList<>();
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("url", imgs.get(i));
                mData.add(map);
            }
        }
        return mData;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Closes the viewer and returns to the screen that opened it.
     */
    public void onClickReturn(View v) {
        finish();
    }
}
