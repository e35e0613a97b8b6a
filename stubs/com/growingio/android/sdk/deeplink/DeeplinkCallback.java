// Stand-in for the GrowingIO SDK (not served by any registry): the callback type the app hands to
// the configuration for deep links.
package com.growingio.android.sdk.deeplink;

import java.util.Map;

public interface DeeplinkCallback {
    void onReceive(Map<String, String> params, int errorCode);
}
