/*
 * Receives WeChat SDK callbacks: incoming requests are ignored, and any response, whatever its
 * result, closes the activity.
 */
package com.telrolin.diversion;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 接收微信发过来的response信息，收到后关闭页面
 */
public class TMWXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        finish();
    }
}
