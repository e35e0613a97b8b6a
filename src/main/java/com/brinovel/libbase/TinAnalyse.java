/*
 * Static facade that sends each analytics call to up to four SDKs: Umeng, Baidu Mobstat, GrowingIO
 * and Sensors Data. The Context is read from TinBaseContextRegister, so setContext must run first
 * or these calls throw. Not every SDK gets every call: timed events skip Umeng and GrowingIO, and
 * tags skip Baidu and Sensors. Timed events are paired by name; Baidu also pairs them by label.
 */
package com.brinovel.libbase;

import com.baidu.mobstat.StatService;
import com.growingio.android.sdk.collection.GrowingIO;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.UMGameAnalytics;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TinAnalyse {
    /**
     * Baidu receives this label when the caller gives none, so an unlabeled begin and end still
     * carry matching labels.
     */
    private final static String EVENT_LABEL_PLACEHOLD = "label_placehold";
    /**
     * 1.SDK对接
     */
    public static void setEnableLog() {
        //设置Log开关
        //友盟错误分析Log开关
        UMConfigure.setLogEnabled(true);
        // This turns logging on for Baidu and Sensors as well as Umeng; nothing here turns it off
        // again.
        StatService.setDebugOn(true);
        SensorsDataAPI.sharedInstance().enableLog(true);
    }

    /**
     * 2.用户登陆初始化数据分析系统
     */
    public static void setUserId(String userId) {
        // 1.友盟
        UMGameAgent.onProfileSignIn(userId);
        // 2.百度
        StatService.setUserId(TinBaseContextRegister.getContext(), userId);
        // 3.growingIO
        GrowingIO.getInstance().setUserId(userId);
        // 4.神策
        SensorsDataAPI.sharedInstance().login(userId);

    }

    /**
     * Undoes setUserId in all four SDKs; Baidu gets null as its user id.
     */
    public static void clearUserId() {
        // 1.友盟
        UMGameAgent.onProfileSignOff();
        // 2.百度
        StatService.setUserId(TinBaseContextRegister.getContext(), null);
        // 3.growingIO
        GrowingIO.getInstance().clearUserId();
        // 4.神策
        SensorsDataAPI.sharedInstance().logout();
    }


    /**
     * 3.设置用户属性
     */
    public static void setUserTag(String key, String value) {
        // 1.友盟
        JSONObject jsonObject = MobclickAgent.getPreProperties(TinBaseContextRegister.getContext());
        // The tag is merged into Umeng's existing pre-properties, so keys set earlier stay. The
        // object is registered again even if the put fails.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UMGameAgent.registerPreProperties(TinBaseContextRegister.getContext(),jsonObject);
        // 3.growingIO
        GrowingIO.getInstance().setPeopleVariable(key, value);

    }

    /**
     * Clears Umeng's pre-properties and replaces GrowingIO's people variables with an empty
     * object.
     */
    public static void clearUserTag(){
        UMGameAgent.clearPreProperties(TinBaseContextRegister.getContext());
        // 3.growingIO
        GrowingIO.getInstance().setPeopleVariable(new JSONObject());
    }

    /**
     * 4.设置事件上报
     */

    public static void trackEvent(String eventName) {
        // 1.友盟
        UMGameAnalytics.event(eventName, (String) null);
        // 2.百度
        StatService.onEvent(TinBaseContextRegister.getContext(), eventName, EVENT_LABEL_PLACEHOLD);
        // 3.growingIO
        GrowingIO.getInstance().track(eventName);
        // 4.神策
        SensorsDataAPI.sharedInstance().track(eventName);
    }

    /**
     * GrowingIO and Sensors get the label wrapped as {"label": label}. Each has its own try, so a
     * JSONException skips only that one SDK.
     */
    public static void trackEvent(String eventName, String label) {
        // 1.友盟
        UMGameAnalytics.event(eventName, label);
        // 2.百度
        StatService.onEvent(TinBaseContextRegister.getContext(), eventName, label);
        // 3.growingIO
        try {
            GrowingIO.getInstance().track(eventName, new JSONObject().put("label", label));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 4.神策
        try {
            SensorsDataAPI.sharedInstance().track(eventName, new JSONObject().put("label", label));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Umeng gets the map as given. Baidu gets the placeholder label, a count of 1 and the map.
     * GrowingIO and Sensors get a JSONObject built from the map.
     */
    public static void trackEvent(String eventName, Map<String, String> map) {
        // 1.友盟
        UMGameAnalytics.event(eventName, map);
        // 2.百度
        StatService.onEvent(TinBaseContextRegister.getContext(), eventName, EVENT_LABEL_PLACEHOLD, 1, map);
        // 3.growingIO
        GrowingIO.getInstance().track(eventName, new JSONObject(map));
        // 4.神策
        SensorsDataAPI.sharedInstance().track(eventName, new JSONObject(map));
    }

    /**
     * Only Baidu and Sensors time events. The Sensors timer is keyed by name alone, so every begin
     * variant for one name shares a single timer.
     */
    public static void beginEvent(String eventName) {
        // 1.友盟
        //无
        // 2.百度
        StatService.onEventStart(TinBaseContextRegister.getContext(), eventName, EVENT_LABEL_PLACEHOLD);
        // 3.growingIO
        //无
        // 4.神策
        SensorsDataAPI.sharedInstance().trackTimerStart(eventName);

    }

    public static void beginEvent(String eventName, String label) {
        // 1.友盟
        //无
        // 2.百度
        StatService.onEventStart(TinBaseContextRegister.getContext(), eventName, label);
        // 3.growingIO
        //无
        // 4.神策
        SensorsDataAPI.sharedInstance().trackTimerStart(eventName);

    }

    /**
     * The map is not sent here; attributes reach Baidu and Sensors only through endEvent with a
     * map.
     */
    public static void beginEvent(String eventName, Map<String, String> map) {
        // 1.友盟
        //无
        // 2.百度
        StatService.onEventStart(TinBaseContextRegister.getContext(), eventName, EVENT_LABEL_PLACEHOLD);
        // 3.growingIO
        //无
        // 4.神策
        SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    /**
     * Pairs with beginEvent(eventName) or beginEvent(eventName, map), because those also give
     * Baidu the placeholder label.
     */
    public static void endEvent(String eventName) {
        // 1.友盟
        //无
        // 2.百度
        StatService.onEventEnd(TinBaseContextRegister.getContext(), eventName, EVENT_LABEL_PLACEHOLD);
        // 3.growingIO
        //无
        // 4.神策
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName);
    }

    /**
     * For Baidu to pair the two calls, the label must equal the one passed to
     * beginEvent(eventName, label).
     */
    public static void endEvent(String eventName, String label) {
        // 1.友盟
        //无
        // 2.百度
        StatService.onEventEnd(TinBaseContextRegister.getContext(), eventName, label);
        // 3.growingIO
        //无
        // 4.神策
        try {
            SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, new JSONObject().put("label", label));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Baidu closes the event under the placeholder label with the map attached; Sensors adds the
     * map as properties when its timer ends.
     */
    public static void endEvent(String eventName, Map<String, String> map) {
        // 1.友盟
        //无
        // 2.百度
        StatService.onEventEnd(TinBaseContextRegister.getContext(), eventName, EVENT_LABEL_PLACEHOLD, map);
        // 3.growingIO
        //无
        // 4.神策
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, new JSONObject(map));
    }

    /**
     * 5.页面统计
     *
     * @param pageName
     */
    public static void beginPage(String pageName) {
        // 1.友盟
        UMGameAgent.onPageStart(pageName);
        // 2.百度
        StatService.onPageStart(TinBaseContextRegister.getContext(), pageName);
        // 3.growingIO
        GrowingIO.getInstance().track(pageName);
        // 4.神策
        SensorsDataAPI.sharedInstance().trackTimerStart(pageName);

    }

    /**
     * GrowingIO gets nothing here, because beginPage sent the page name to it as a plain event.
     * This call ends the Sensors timer that beginPage started.
     */
    public static void endPage(String pageName) {
        // 1.友盟
        UMGameAgent.onPageEnd(pageName);
        // 2.百度
        StatService.onPageEnd(TinBaseContextRegister.getContext(), pageName);
        // 4.神策
        SensorsDataAPI.sharedInstance().trackTimerEnd(pageName);
    }

    /**
     * 转化
     *
     * @param key
     * @param value
     */
    public static void setConversionParam(String key, String value) {
        // Only GrowingIO receives conversion variables.
        GrowingIO.getInstance().setEvar(key, value);
    }

}
