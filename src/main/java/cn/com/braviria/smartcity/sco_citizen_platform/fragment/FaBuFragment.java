/*
 * Shows a bundled HTML edit page in a WebView, with the area name and code passed as query
 * parameters. These come from the stored BgCodeInfo, or from fixed defaults when none is stored.
 * onCreateView inflates the layout and calls initView, which finds the WebView, loads the page
 * through loadUrl and then installs a client. The client and loadUrl share startUrl, so each
 * navigation can be checked against the page that was loaded. Every page start shows a progress
 * dialog, and every page finish dismisses it.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.WebCommonActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.BgCodeInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.WalkBaseFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.view.X5WebView;

import common.dialog.ProgressDialog;

public class FaBuFragment extends WalkBaseFragment {
    View view;
    private X5WebView x5WebView;
    private OnFragmentInteractionListener mListener;
    BgCodeInfo bgCodeInfo;

    /**
     * The empty Bundle means getArguments() returns non-null in onCreate, even though no arguments
     * are stored.
     */
    public static FaBuFragment newInstance() {
        FaBuFragment fragment = new FaBuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }


    /**
     * Holds the exact URL built by the last loadUrl call. The client compares each navigation with
     * it by string equality, so a URL that differs only in its query or fragment counts as leaving
     * the page.
     */
    private String startUrl ="";
    public void loadUrl(){
        // The area info is read again on every call, so calling loadUrl again picks up an area
        // stored since the last load.
        bgCodeInfo = XmlData.getInstance().getBgCodeInfo();
        // These fixed values are used only when XmlData holds no BgCodeInfo.
        String bgcode = "220202003001";
        String bgcodeName = "锦东社区";
        if(bgCodeInfo != null){
            bgcode = bgCodeInfo.getBgcode();
            bgcodeName = bgCodeInfo.getBgcodeName();
        }
        // The name and code are concatenated into the query string as they are.
        startUrl = "file:///android_asset/subscription/static/app/edit_index.html?area="+bgcodeName+"&bgcode="+bgcode;
        x5WebView.loadUrl(startUrl,null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_sb, container, false);
        initView();
        return view;
    }

    private void initView(){
        x5WebView = findView(view, R.id.x5);
        loadUrl();
        x5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                boolean flag;
                // Links leaving the start page open in a separate web activity
                if(!url.equals(startUrl)){
                    Intent intent = new Intent(getActivity(), WebCommonActivity.class);
                    intent.putExtra(RequestConstant.ENTITY_INTENT_KEY, url);
                    // Passes the target URL and a show-type value of "3" under the RequestConstant
                    // keys that WebCommonActivity reads.
                    intent.putExtra(RequestConstant.SHOW_TYPE_INTENT_KEY, "3");
                    getActivity().startActivity(intent);
                    ((ParentActivity)getActivity()).overridePendingTransitionFade();
                    // Returning true stops the WebView from loading url itself, so the start page
                    // stays on screen behind the new activity.
                    flag = true;
                }else{
                    // Only a navigation to the start page itself reaches the default handling.
                    flag = super.shouldOverrideUrlLoading(webView, url);
                }

                return flag;
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Dismisses the dialog opened in onPageStarted, so each page's show is paired with
                // a dismiss.
                ProgressDialog.dismiss();
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                ProgressDialog.show(getActivity());
            }
        });


    }

    /**
     * Forwards the URI only when a listener is set; otherwise the call does nothing.
     */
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
    public void hidden() {
        super.hidden();
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
