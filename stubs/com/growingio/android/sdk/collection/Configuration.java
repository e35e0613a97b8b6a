// Stand-in for the GrowingIO SDK (not served by any registry): a builder that keeps the channel it
// is given; the other settings only tune the real SDK's collection and are accepted as they come.
package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.deeplink.DeeplinkCallback;

public class Configuration {
    private String channel;

    public Configuration trackAllFragments() {
        return this;
    }

    public Configuration setHashTagEnable(boolean enable) {
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        return this;
    }

    public Configuration setDeeplinkCallback(DeeplinkCallback callback) {
        return this;
    }

    public String getChannel() {
        return channel;
    }
}
