/*
 * Provides static entry points for native code to drive a TinDoubleBackBtnWebView, mirroring
 * TinCommWebViewController but with its own state and native callbacks. Each method posts to the
 * UI thread of the Activity passed to setContext, so setContext comes first. init must precede
 * loadUrl, show and takeOverCloseAction, which use the view unchecked. show reports the page
 * loaded right after showing it, and goBack steps through web history, closing once nothing is
 * left. Web view work goes through TinWebViewController.
 */
package com.brinovel.libbase.commwebviewcontroller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gzsll.jsbridge.WVJBWebView;
import com.brinovel.libbase.TinWebViewController;

public class TinDoubleBackBtnWebViewController {
    /**
     * Must hold an Activity because every call casts it; it is separate from
     * TinCommWebViewController's context, so each controller needs its own setContext.
     */
    private static Context s_context = null;
    /**
     * Declared as the base type, but init stores a TinDoubleBackBtnWebView here.
     */
    private static TinCommWebView tinParentCenterView;

    public static void setContext(Context cxt) {
        s_context = cxt;
    }

    public static void init(String url){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, so calls queued afterwards see this new view.
                tinParentCenterView = new TinDoubleBackBtnWebView(s_context);
                tinParentCenterView.init();
            }
        });

    }

    public static void set_Pre_Screen(final int preScreen){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The only null guard; calls made before init are dropped.
                if (tinParentCenterView != null) {
                    Log.i("TinBaseViewContain", "set_Pre_Screen:"+preScreen);
                    tinParentCenterView.set_Pre_Screen(preScreen);
                }
            }
        });
    }


    public static void loadUrl(final String url, final String webAnchors){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Joined with no separator: "page.html" + "#top" gives "page.html#top".
                tinParentCenterView.loadUrl(url+webAnchors);
            }
        });
    }

    public static void show(){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tinParentCenterView.show();
                // Fires as soon as show returns, not when the page finishes loading.
                webviewDidLoadCallback();
            }
        });
    }

    public native static void webviewDidLoadCallback();

    public static void close(){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes first, then reports exit, in the same order as the fallback in goBack.
                TinWebViewController.close();
                webviewDidExitCallback();
            }
        });
    }

    public static void goBack(){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // E.g. after loading A and following a link to B, the first press returns to A;
                // the next press finds no history, closes the page and sends
                // webviewDidExitCallback.
                if(TinWebViewController.canBack()){
                    TinWebViewController.goBack();
                }else{
                    TinWebViewController.close();
                    webviewDidExitCallback();
                }

            }
        });
    }

    /**
     * 关闭页面时的回调
     */
    public native static void webviewDidExitCallback();

    public static void callHandler(final String from, final String paras) {
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the named JavaScript handler with paras on the UI thread.
                TinWebViewController.callHandler(from, paras);
            }
        });
    }
    /**
     * jsbridge 的回调
     * @param index
     * @param from
     * @param dataJsonString
     */
    public native static void bridgeResponseCallback(int index, String from, String dataJsonString);

    //注册H5调用的引擎接口
    public static void registerHandler(final int index,final String handlerName){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TinWebViewController.registerHandler(handlerName, new WVJBWebView.WVJBHandler() {
                    @Override
                    public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                        // Casts the payload to String, so a non-string payload throws
                        // ClassCastException before the payload is forwarded to native code with
                        // index and handlerName.
                        final String toJs = (String)data;
                        bridgeResponseCallback(index,handlerName,toJs);
                    }
                });
            }
        });
    }

    public static void setBannerVisible(boolean show){}
    //接管webview关闭时的按钮功能
    public static void takeOverCloseAction(){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After this, the close icon calls webviewCloseActionCallback; the back icon still
                // calls goBack.
                tinParentCenterView.setActionClose(true);
            }
        });
    }

    /**
     * 加载页面时左上方关闭按钮的功能改变时的回调
     */
    public native static void webviewCloseActionCallback();


}
