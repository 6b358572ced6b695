/*
 * Shows the home page of the app: an X5WebView loading a bundled community page whose query string
 * carries the current area name and bgcode. The area comes from the BgCodeInfo stored in XmlData,
 * with a fixed default when none is stored. The location row opens a BottomDialog picker; choosing
 * a different area stores it, relabels the row and reloads the page. The WebViewClient keeps only
 * startUrl in this view and opens any other URL in WebCommonActivity, showing a progress dialog
 * while each page loads. Page scripts can read the current bgcode through the androidHandler
 * bridge.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.WebCommonActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.BgCodeInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.WalkBaseFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.view.X5WebView;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.Area;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.BottomDialog;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.CancelListener;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.ISelectAble;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.SelectedListener;
import cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect.SelectorNoDataProvider;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import common.dialog.ProgressDialog;

import java.util.ArrayList;

public class MainFragment extends WalkBaseFragment{

    /**
     * Rebuilt by every loadUrl call; shouldOverrideUrlLoading compares each navigation against it.
     */
    private String startUrl = "";

    private OnFragmentInteractionListener mListener;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance() {
        // The arguments Bundle is empty; onCreate reads nothing from it.
        MainFragment fragment = new MainFragment();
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

    private X5WebView x5WebView;

    /**
     * Also refreshes the bgCodeInfo field that onAddressSelected compares against. For example,
     * with a stored name N and code C, the page loads index_community.html?area=N&bgcode=C; with
     * nothing stored, the built-in name and code are used.
     */
    public void loadUrl(){
        bgCodeInfo = XmlData.getInstance().getBgCodeInfo();
        String bgcode = "220205002004";
        String bgcodeName = "农校社区";
        if(bgCodeInfo != null){
            bgcode = bgCodeInfo.getBgcode();
            bgcodeName = bgCodeInfo.getBgcodeName();
        }
        startUrl = "file:///android_asset/subscription/static/app/index_community.html?area="+bgcodeName+"&bgcode="+bgcode;
        x5WebView.loadUrl(startUrl,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Assigned before initView, because every findView call there searches this view.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        initView();
        return view;
    }

    LinearLayout llBack;

    LinearLayout llDingwei;
    TextView tvDingwei;

    View view;

    BgCodeInfo bgCodeInfo;

    private BottomDialog dialog;


    private void initView(){

        // Stays up until onPageFinished dismisses it; onPageStarted shows it again for each later
        // load.
        ProgressDialog.show(getActivity());

        x5WebView = findView(view,R.id.x5);

        // Registered before the first loadUrl, so scripts on the first page can already call
        // androidHandler.getBgcode.
        x5WebView.addJavascriptInterface(new JsInteration(),"androidHandler");

        llDingwei = findView(view,R.id.ll_dingwei);
        tvDingwei = findView(view,R.id.tv_dingwei);
        // Starts with the same name that loadUrl falls back to, then shows the stored area's name
        // when one exists.
        tvDingwei.setText("农校社区");

        BgCodeInfo bgCodeInfo = XmlData.getInstance().getBgCodeInfo();

        if(bgCodeInfo != null){
            tvDingwei.setText(bgCodeInfo.getBgcodeName());
        }

        llDingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initSelectAddress();
            }
        });

        x5WebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                boolean result = false;
                // The check is plain string equality, so any URL that differs from startUrl opens
                // in WebCommonActivity with show type "1". Returning true keeps this WebView on
                // its page.
                if(!url.equals(startUrl)){

                    Intent intent = new Intent(getActivity(), WebCommonActivity.class);
                    intent.putExtra(RequestConstant.ENTITY_INTENT_KEY,url);
                    intent.putExtra(RequestConstant.SHOW_TYPE_INTENT_KEY,"1");
                    getActivity().startActivity(intent);
                    ((ParentActivity)getActivity()).overridePendingTransitionFade();
                    result = true;
                }else{
                    result = super.shouldOverrideUrlLoading(webView,url);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                ProgressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                ProgressDialog.show(getActivity());
            }
        });

        // Called after the client is set, so the first load already triggers the progress dialog
        // callbacks.
        loadUrl();
    }


    private void initSelectAddress() {

        // A new dialog and a new selector are built on each tap, and the selector draws three
        // levels from XmlData.area.
        dialog = new BottomDialog(getContext());

        SelectorNoDataProvider selector = new SelectorNoDataProvider(getActivity(), XmlData.area,3);

        dialog.init(getContext(),selector);

        dialog.setOnAddressSelectedListener(new SelectedListener() {

            @Override
            public void onAddressSelected(ArrayList<ISelectAble> iSelectAbles) {
                Area area;
                // The last entry of the selection is taken as the chosen area; the list is assumed
                // non-empty.
                ISelectAble lastSelected =  iSelectAbles.get(iSelectAbles.size()-1);
                area = (Area) lastSelected.getArg();
                // Reloads only when the area differs from the one used by the last loadUrl.
                // Picking the same bgcode just closes the dialog, while a null field, meaning
                // nothing was stored at the last load, always counts as a change.
                if(area != null && (bgCodeInfo == null || (!area.getBgcode().equals(bgCodeInfo.getBgcode())))){
                    BgCodeInfo selectedInfo = new BgCodeInfo();
                    selectedInfo.setBgcode(area.getBgcode());
                    selectedInfo.setBgcodeName(area.getName());
                    tvDingwei.setText(selectedInfo.getBgcodeName());
                    XmlData.getInstance().setBgCodeInfo(selectedInfo);
                    loadUrl();
                }
                dialog.dismiss();


            }


        });

        dialog.setCancelListener(new CancelListener() {

            @Override
            public void cancel() {
                dialog.dismiss();
            }

        });

        dialog.show();

    }

    public void onButtonPressed(Uri uri) {
        // Forwards the URI only while a listener is set; onDetach clears it so nothing reaches a
        // detached host.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    /**
     * Exposed to page scripts as androidHandler. Only methods marked with JavascriptInterface can
     * be called, and getBgcode returns the stored code or the same default that loadUrl uses.
     */
    public class JsInteration {

        @JavascriptInterface
        public String getBgcode() {
            return XmlData.getInstance().getBgCodeInfo() != null?XmlData.getInstance().getBgCodeInfo().getBgcode():"220205002004";
        }


    }


}
