// Stand-in for the Umeng Xiaomi push channel (a device push channel, not served by any registry):
// it only records the last registration so the app's call can be checked.
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {
    private static Context lastContext;
    private static String lastAppId;
    private static String lastAppKey;

    private MiPushRegistar() {
    }

    public static synchronized void register(Context context, String appId, String appKey) {
        lastContext = context;
        lastAppId = appId;
        lastAppKey = appKey;
    }

    public static synchronized Context getLastContext() {
        return lastContext;
    }

    public static synchronized String getLastAppId() {
        return lastAppId;
    }

    public static synchronized String getLastAppKey() {
        return lastAppKey;
    }
}
