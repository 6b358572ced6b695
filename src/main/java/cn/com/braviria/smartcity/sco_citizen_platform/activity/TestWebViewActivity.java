/*
 * Builds an X5 web view in code as the whole screen, loads either the given page or the bundled
 * one into it, and lets back walk the page history first.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.text.TextUtils;
import android.view.View;

import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.view.X5WebView;

/**
 * Shows a URL (extra RequestConstant.ENTITY_INTENT_KEY, else the bundled start page) in the X5 web view.
 */
public class TestWebViewActivity extends ParentActivity {

    private static final String START_URL = "file:///android_asset/dist/index.html";

    private X5WebView webView;

    @Override
    protected Object inflateView() {
        webView = new X5WebView(this);
        return webView;
    }

    @Override
    protected void initView(View anchor) {
        String url = getIntent().getStringExtra(RequestConstant.ENTITY_INTENT_KEY);
        // A missing extra and an empty extra both fall back to the start page.
        webView.loadUrl(TextUtils.isEmpty(url) ? START_URL : url);
    }

    @Override
    public void onBackPressed() {
        // The activity is left only once the page history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
