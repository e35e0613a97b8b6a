// Stand-in for the Umeng Cocos plug-in (not served by any registry): init is handed on to the real
// Umeng common SDK (UMConfigure.init with the same arguments).
package com.umeng.common;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public final class UMCocosConfigure {
    private UMCocosConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.init(context, appKey, channel, deviceType, pushSecret);
    }
}
