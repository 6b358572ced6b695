/*
 * Shows the About screen. inflateView gives the layout id, and fields marked with ViewInject name
 * the views used. initView then sets the title, sizes the app icon and fills the version label.
 * Every way of leaving the screen goes through finish, which adds a fade transition.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;

import common.annotation.ViewInject;
import common.view.text.Label;

import library.utils.ApkUtils;
import library.utils.DisplayUtil;

/**
 * @描述 关于界面
 */

public class AboutActivity extends ParentActivity {

    @ViewInject(R.id.tv_title)
    private TextView mTitleView;

    @ViewInject(R.id.activity_about_icon)
    private ImageView iconView;
    @ViewInject(R.id.activity_about_version)
    private Label version;
    @ViewInject(R.id.activity_about_introduction)
    private Label introduction;
    @ViewInject(R.id.activity_about_help)
    private Label help;
    @ViewInject(R.id.activity_about_license)
    private Label license;

    @Override
    protected Object inflateView() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView(View view) {
        initTitle();
        initHead();
    }


    /**
     * Both the back key and the back button call this, so the fade applies to each exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionFade();
    }




    private void initTitle() {

        mTitleView.setText("关于");

    }

    @Override
    public void onBackPressed() {
       finish();
    }

    /**
     * Any exception here is swallowed, leaving the icon and label as the layout defined them
     * instead of crashing the screen.
     */
    private void initHead(){
        try{
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            // The icon becomes a square one third of the screen width, e.g. a 1080-pixel-wide
            // screen gives 360 by 360.
            lp.width=DisplayUtil.getMetrics().widthPixels/3;
            lp.height=lp.width;
            iconView.setLayoutParams(lp);

            // Prefixes the first letter of the build type, 'R', to the version name, so a version
            // name of 1.3.0 reads 当前版本 R1.3.0.
            String versionName = "当前版本 " + "release".toUpperCase().charAt(0) + ApkUtils.getVersionName(this);
            version.setText(versionName);
        }catch(Exception e){
            //ignore
        }

    }

    /**
     * Posts to the view so the width is measured after layout. Shrinks the paint size one unit at
     * a time until the text fits the width minus left and right padding, then applies that size to
     * the view. A null view is ignored.
     */
    private void fitTextSize(final TextView textView){
        if(textView!=null){
            textView.post(new Runnable() {
                @Override
                public void run() {
                    String testString = textView.getText().toString();
                    int dividedWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    Paint testPaint = textView.getPaint();
                    float textSize = testPaint.getTextSize();
                    while (testPaint.measureText(testString) > dividedWidth) {
                        textSize -=1;
                        testPaint.setTextSize(textSize);
                    }
                    textView.setTextSize(textSize);
                    textView.removeCallbacks(this);
                }
            });
        }
    }

    public void back(View v){
        this.finish();
    }
}
