// Stand-in for the Umeng Xiaomi push channel (a device push channel, not served by any registry):
// it only records the last registration's context so the app's call can be checked.
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {
    private static Context lastContext;

    private MiPushRegistar() {
    }

    /**
     * appId and appKey are ignored and nothing is registered with any push service. Only the
     * context is kept, so that getLastContext can return it.
     */
    public static synchronized void register(Context context, String appId, String appKey) {
        lastContext = context;
    }

    public static synchronized Context getLastContext() {
        return lastContext;
    }
}
