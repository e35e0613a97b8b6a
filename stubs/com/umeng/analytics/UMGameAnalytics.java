// Stand-in for the Umeng Cocos game analytics plug-in (not served by any registry): init keeps the
// context, and events are handed on to the real Umeng analytics SDK (MobclickAgent) with it; an
// event with no label goes on as a plain event.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class UMGameAnalytics {
    private static Context context;

    private UMGameAnalytics() {
    }

    public static synchronized void init(Context context) {
        UMGameAnalytics.context = context;
    }

    public static void event(String eventId, String label) {
        if (label == null || label.isEmpty()) {
            MobclickAgent.onEvent(currentContext(), eventId);
        } else {
            MobclickAgent.onEvent(currentContext(), eventId, label);
        }
    }

    public static void event(String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(currentContext(), eventId, attributes);
    }

    private static synchronized Context currentContext() {
        return context;
    }
}
