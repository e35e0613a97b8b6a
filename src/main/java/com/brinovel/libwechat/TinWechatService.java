/*
 * Holds the single WeChat API object, app id and context that all request classes share.
 * setContext must run first to create the API, then setKey registers the app. Each subclass
 * supplies requset, which sendReq builds and sends on the UI thread.
 */
package com.brinovel.libwechat;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class TinWechatService {
    private static IWXAPI s_api;
    private static String s_appId;
    private static Context s_context;

    public static void setContext(Context s_context) {
        TinWechatService.s_context = s_context;
        // Only the first call creates the API; later calls just replace the stored context.
        if(s_api==null) s_api = WXAPIFactory.createWXAPI(s_context, null, true);
    }

    public static void setKey(String key) {
        TinWechatService.s_api.registerApp(key);
        TinWechatService.s_appId = key;
    }

    protected static IWXAPI sharedAPI(){
        return s_api;
    }

    protected static String sharedAppId() {
        return s_appId;
    }

    public static Context sharedContext() {
        return s_context;
    }

    public static boolean isInstalled() {
        return s_api.isWXAppInstalled();
    }

    public static void startup() {
        TinWechatService.s_api.openWXApp();
    }

    protected void sendReq(){
        // If WeChat is not installed, nothing is sent and no reply follows; the cast needs the
        // stored context to be an Activity.
        if(TinWechatService.isInstalled()){
            ((Activity) TinWechatService.s_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TinWechatService.s_api.sendReq(requset());
                }
            });
        }
    }

    abstract protected BaseReq requset();
}
