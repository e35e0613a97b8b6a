/*
 * Asks WeChat to let the user subscribe to a message template. start stores scene, template id and
 * reserved text, and sendReq builds the request on the UI thread. WeChat's reply reaches the
 * native onGetResp through the entry activity.
 */
package com.brinovel.libwechat;

import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

public class TinWechatSubscribeMsg extends TinWechatService {

    private int _scene;
    private String _templateId;
    private String _reserved;

    public static void start(int scene, String templateId, String reserved) {
        TinWechatSubscribeMsg  service = new TinWechatSubscribeMsg(scene, templateId, reserved);
        service.sendReq();
    }

    private TinWechatSubscribeMsg(int scene, String templateId, String reserved) {
            _scene = scene;
            _templateId=templateId;
            _reserved = reserved;
    }

    @Override
    protected BaseReq requset() {
        return  requset(_scene, _templateId, _reserved);

    }

    private BaseReq requset(int scene, String templateId, String reserved){
        // Every value is logged before sending and copied unchanged into the request.
        Log.i("wechat", "scene=" + scene + "; templateId=" + templateId + "; reserved=" + reserved);
        SubscribeMessage.Req req=new SubscribeMessage.Req();
        req.scene=scene;
        req.templateID=templateId;
        req.reserved=reserved;
        return  req;
    }

    public static native void onGetResp(SubscribeMessage.Resp resp);
}
