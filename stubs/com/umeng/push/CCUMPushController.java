// Stand-in for the Umeng Cocos push plug-in (not served by any registry): initPushSDK is handed on
// to the real Umeng push SDK (PushAgent.onAppStart for the activity).
package com.umeng.push;

import android.app.Activity;

import com.umeng.message.PushAgent;

public final class CCUMPushController {
    private CCUMPushController() {
    }

    public static void initPushSDK(Activity activity) {
        PushAgent.getInstance(activity).onAppStart();
    }
}
