// Stand-in for the GrowingIO SDK (not served by any registry): a builder that keeps the settings
// it is given, with getters so the app's calls can be checked.
package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.deeplink.DeeplinkCallback;

public class Configuration {
    private boolean trackAllFragments;
    private boolean hashTagEnable;
    private String channel;
    private boolean debugMode;
    private boolean testMode;
    private DeeplinkCallback deeplinkCallback;

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setHashTagEnable(boolean enable) {
        hashTagEnable = enable;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setDeeplinkCallback(DeeplinkCallback callback) {
        deeplinkCallback = callback;
        return this;
    }

    public boolean isTrackAllFragments() {
        return trackAllFragments;
    }

    public boolean isHashTagEnable() {
        return hashTagEnable;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public DeeplinkCallback getDeeplinkCallback() {
        return deeplinkCallback;
    }
}
