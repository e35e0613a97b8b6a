/*
 * Starts a WeChat payment from order fields passed in. start marks the payment as pending and
 * clears the reply flag. The result later reaches the native onGetResp, either from the entry
 * activity or as a cancel from the resume check.
 */
package com.brinovel.libwechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class TinWechatPay extends TinWechatService {

    public static boolean callWXpayFunction = false;
    /**
     * The parameters put sign before timeStamp, while the constructor takes timeStamp before sign;
     * the call reorders them by name so each lands in the matching field.
     */
    public static void start(String partnerId, String prepayId, String nonceStr, String sign, String timeStamp) {
        callWXpayFunction = true;
        TinWXEntryActivity.receiveWXnotifly = false;
        TinWechatPay service = new TinWechatPay(partnerId, prepayId, nonceStr, timeStamp, sign);
        service.sendReq();
    }

    private String _partnerId;
    private String _prepayId;
    private String _nonceStr;
    private String _timeStamp;
    private String _sign;

    private TinWechatPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
            _partnerId = partnerId;
            _prepayId = prepayId;
            _nonceStr = nonceStr;
            _timeStamp = timeStamp;
            _sign = sign;
    }

    protected BaseReq requset()
    {
        return requset(_partnerId, _prepayId, _nonceStr, _timeStamp, _sign);
    }

    private BaseReq requset( String partnerId, String prepayId, String nonceStr, String timeStamp, String sign){
        PayReq request = new PayReq();
        // Comes from setKey, so setKey must run before any payment.
        request.appId = TinWechatService.sharedAppId();
        request.partnerId = partnerId;
        request.prepayId= prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr= nonceStr;
        request.timeStamp= timeStamp;
        request.sign= sign;
        return request;
    }

    public static native void onGetResp(PayResp resp);
}
