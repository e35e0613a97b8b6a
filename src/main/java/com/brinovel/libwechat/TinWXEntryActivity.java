/*
 * Receives WeChat's callbacks, passes each response to the matching native handler, then closes
 * itself. Both onCreate and onNewIntent hand the intent to the shared API, which calls onResp. The
 * static receiveWXnotifly flag is cleared when login or pay starts and set by any response. It
 * lets appResumeOnWXNotnotifly report a login or pay that is still pending as cancelled when no
 * reply arrived.
 */
package com.brinovel.libwechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseLongArray;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class TinWXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * True once any reply has arrived since the last login or pay start, which resets it.
     */
    public static boolean receiveWXnotifly = false;
    // Last time per response type, and under -1 for the resume check, so neither drops the other.
    private static final SparseLongArray lastTime = new SparseLongArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity------onCreate");
        // The API must already exist from TinWechatService.setContext; handleIntent calls onResp
        // on this activity.
        TinWechatService.sharedAPI().handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity------onNewIntent");
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        TinWechatService.sharedAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A repeat of the same type within a second only closes the activity; no handler or flag
        // sees it.
        if(isFastClick(resp.getType())){
            finish();
            return;
        }

        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity------onResp" + resp.getType());
        receiveWXnotifly = true;

        // Each cast matches the tested type; any other type just closes the activity.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                TinWechatLogin.callWXLoginFunction = false;
                TinWechatLogin.onGetResp((SendAuth.Resp)resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                TinWechatShare.onGetResp((SendMessageToWX.Resp)resp);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                TinWechatPay.callWXpayFunction = false;
                TinWechatPay.onGetResp((PayResp)resp);
                break;
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                TinWechatSubscribeMsg.onGetResp((SubscribeMessage.Resp)resp);
                break;
        }
        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity----222--onResp" + resp.getType());
        finish();
    }

    public static void appResumeOnWXNotnotifly() {
        if(isFastClick(-1)){return;}
        if (!receiveWXnotifly){
            if (TinWechatLogin.callWXLoginFunction || TinWechatPay.callWXpayFunction) {
                Log.i("wechat", "Resume On CallWXLogin But Not ReceiveWXNotify");
                // no callback arrived from WeChat: report the pending calls as cancelled
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The wait lets a late reply arrive: onResp clears the pending flags
                            // and they are read again afterwards, so only calls still pending get
                            // a cancel, sent from this background thread.
                            Thread.sleep(1500);
                            if (TinWechatLogin.callWXLoginFunction){
                                SendAuth.Resp resp = new SendAuth.Resp();
                                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                                TinWechatLogin.onGetResp(resp);
                                TinWechatLogin.callWXLoginFunction = false;
                            }
                            if(TinWechatPay.callWXpayFunction) {
                                PayResp resp = new PayResp();
                                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                                TinWechatPay.onGetResp(resp);
                                TinWechatPay.callWXpayFunction = false;
                            }
                            receiveWXnotifly = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }else {
            Log.i("wechat", "Resume On Other Time");
        }

    }

    /**
     * A missing key reads as 0, so the first call of a type passes. Example: replies at 5000 ms
     * and 5600 ms give a gap of 600, so the second is dropped and the stamp stays 5000; a gap of 0
     * is not dropped.
     */
    private static boolean isFastClick(int type) {
        long time = System.currentTimeMillis();
        long timeD = time - lastTime.get(type);
        if ( timeD > 0 && timeD < 1000) {
            return true;
        }
        lastTime.put(type, time);
        return false;
    }

}
