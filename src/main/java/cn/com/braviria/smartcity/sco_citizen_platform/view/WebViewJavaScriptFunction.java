/*
 * Single-method callback interface that delivers one string tag per call.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.view;

/**
 * web调用
 */
public interface WebViewJavaScriptFunction {
    public void onJsFunctionCalled(String tag);
}
