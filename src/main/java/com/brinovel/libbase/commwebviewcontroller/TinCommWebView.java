/*
 * Builds a web page screen on top of TinBaseViewContainWebView by inflating a layout with a title
 * bar, creating one TinWebView on demand, and supplying its web and chrome clients. The title-bar
 * back icon and the web view's back-press listener take the same branch. If isActionClose() is
 * set, the press is handed to native code through
 * TinCommWebViewController.webviewCloseActionCallback; otherwise TinCommWebViewController.close
 * runs. The first finished page is reported to native code once per instance, and each received
 * page title is written into the title bar. getTinWebView calls getRootView, so the layout and the
 * title TextView exist once the web view has been created.
 */
package com.brinovel.libbase.commwebviewcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.just.agentweb.WebChromeClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.AndroidBug5497Workaround;
import com.brinovel.libbase.ITinWebViewBackPressedListener;
import com.brinovel.libbase.R;
import com.brinovel.libbase.TinBaseViewContainWebView;
import com.brinovel.libbase.TinWebView;

public class TinCommWebView extends TinBaseViewContainWebView{
    private TinWebView webView;
    protected View rootView;

    private TextView title_bar_title;

    public TinCommWebView(Context context) {
        super(context);
    }

    /**
     * Layout inflated by getRootView; subclasses override it to swap the title bar, as
     * TinDoubleBackBtnWebView does.
     */
    public int getLayoutResource(){
        return R.layout.commwebview_activity;
    }

    @Override
    public View getRootView() {
        // The layout is inflated once and cached, but initView runs on every call, so each call
        // sets the click listener again, replacing the previous one rather than adding to it.
        if (rootView == null){
            rootView = LayoutInflater.from(_context).inflate(getLayoutResource(), null, false);
        }
        initView();
        return rootView;
    }

    /**
     * Needs rootView already inflated, so it is reached through getRootView.
     */
    public void initView(){
        rootView.findViewById(R.id.title_bar_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            @SensorsDataInstrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The flag is set by the controller's takeOverCloseAction; once set, a press
                // reports to native code instead of closing the page.
                if(isActionClose()){
                    TinCommWebViewController.webviewCloseActionCallback();
                }else {
                    TinCommWebViewController.close();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public TinWebView getTinWebView() {
        if (webView == null){
            webView = new TinWebView(_context);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Lets pages loaded from file URLs read other file URLs, and lets media start playing
            // without a user tap.
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setOnBackPressedListaner(new ITinWebViewBackPressedListener(){
                @Override
                public void onTinWebViewBackPressed(TinWebView tinWebView) {
                    if(isActionClose()){
                        TinCommWebViewController.webviewCloseActionCallback();
                    }else {
                        TinCommWebViewController.close();
                    }
                }
            });
            // Calling getRootView here inflates the layout if needed, so the title TextView exists
            // before onReceivedTitle writes to it; this also reruns initView.
            title_bar_title = getRootView().findViewById(R.id.title_bar_title);
        }
        return webView;
    }

    /**
     * Per-instance flag that is never reset, so webviewDidLoadCallback fires only for the first
     * finished page; later navigations and reloads are not reported.
     */
    boolean isLoadFinish = false;

    @Override
    public WebViewClient getWebViewClient() {
        // Wraps the webView field, so getTinWebView must already have created it.
        return new WVJBWebViewClient(webView){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if(!isLoadFinish) {
                    TinCommWebViewController.webviewDidLoadCallback();
                    isLoadFinish = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        };
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        WebChromeClient chromeClient = new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                title_bar_title.setText(title);
            }
        };
        // Registers the web view and this chrome client with the imported statistics service
        // before the client is handed back.
        StatService.trackWebView(_context,webView,chromeClient);
        return chromeClient;
    }

    @Override
    public int getScreen_orientation() {
        // The screen is fixed to portrait.
        return SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void show() {
        super.show();

        AndroidBug5497Workaround.assistActivity(rootView);
    }
}
