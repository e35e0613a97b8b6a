/*
 * Starts a WeChat login. start marks a login as pending and clears the reply flag before sending.
 * The entry activity or the resume check later clears the mark and passes the result to the native
 * onGetResp.
 */
package com.brinovel.libwechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class TinWechatLogin extends TinWechatService {

    public static void start() {
        callWXLoginFunction = true;
        TinWXEntryActivity.receiveWXnotifly = false;
        TinWechatLogin service = new TinWechatLogin();
        service.sendReq();
    }

    public static boolean callWXLoginFunction = false;
    public BaseReq requset() {
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";  //授权类型
        req.state = "tinman";  //用于保持请求和回调的状态，授权请求后原样带回给第三方。
        return req;
    }

    public static native void onGetResp(SendAuth.Resp resp);
}
