/*
 * Provides static entry points that native engine code uses to drive one shared TinCommWebView.
 * Every entry point posts its work to the UI thread of the Activity passed to setContext, so
 * setContext must run first. init must run before loadUrl, show or takeOverCloseAction, because
 * those dereference the view without a null check. Native methods carry events back: first page
 * loaded (fired by the view), exit after close, a close press once it is taken over, and bridge
 * requests from JavaScript. Close, callHandler and registerHandler go through the static
 * TinWebViewController rather than through the held view.
 */
package com.brinovel.libbase.commwebviewcontroller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gzsll.jsbridge.WVJBWebView;
import com.brinovel.libbase.TinWebViewController;

/**
 * 该控制类主要面向引擎工程，提供一系列界面相关操作
 *
 **/
public class TinCommWebViewController {

    /**
     * Must be an Activity, since every method casts it to reach runOnUiThread; a plain Context
     * throws ClassCastException.
     */
    private static Context s_context = null;
    /**
     * Replaced by each init; written and read only inside UI-thread runnables.
     */
    private static TinCommWebView tinParentCenterView;

    public static void setContext(Context cxt) {
        s_context = cxt;
    }

    public static void init(String url){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tinParentCenterView = new TinCommWebView(s_context);
                tinParentCenterView.init();
            }
        });

    }

    public static void set_Pre_Screen(final int preScreen){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only this method checks for null; calls made before init are silently dropped.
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
                // Joined with no separator, e.g. "page.html" + "#top" gives "page.html#top", so
                // webAnchors must carry its own "#", and a null anchor becomes the text "null".
                tinParentCenterView.loadUrl(url+webAnchors);
            }
        });
    }

    public static void show(){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tinParentCenterView.show();
            }
        });
    }

    public native static void webviewDidLoadCallback();

    public static void close(){
        ((Activity)s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the web view first, then tells native code the page exited.
                TinWebViewController.close();
                webviewDidExitCallback();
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
                // Calls the named JavaScript handler with paras through TinWebViewController on
                // the UI thread.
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
                // Each JavaScript call to handlerName forwards its payload to native code, tagged
                // with index; the response callback is not called here.
                TinWebViewController.registerHandler(handlerName, new WVJBWebView.WVJBHandler() {
                    @Override
                    public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                        // Casts the payload to String, so a non-string payload from JavaScript
                        // throws ClassCastException.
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
                // Sets the flag that both close paths in TinCommWebView check; after this, presses
                // go to webviewCloseActionCallback.
                tinParentCenterView.setActionClose(true);
            }
        });
    }

    /**
     * 加载页面时左上方关闭按钮的功能改变时的回调
     */
    public native static void webviewCloseActionCallback();


}
