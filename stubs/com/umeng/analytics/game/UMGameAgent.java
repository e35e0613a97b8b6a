// Stand-in for the Umeng game analytics SDK (not served by any registry): each call is handed on to
// the same call of the real Umeng analytics SDK (MobclickAgent).
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public final class UMGameAgent {
    private UMGameAgent() {
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onProfileSignIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    public static void registerPreProperties(Context context, JSONObject properties) {
        MobclickAgent.registerPreProperties(context, properties);
    }

    public static void clearPreProperties(Context context) {
        MobclickAgent.clearPreProperties(context);
    }
}
