/*
 * Sets up Sensors Analytics for the app: it starts the SDK with a fixed receiving address and
 * automatic tracking, records an install event tagged with the download channel, then identifies
 * the user by the device udid. setupSensors has to run before anything else reads
 * SensorsDataAPI.sharedInstance(), because trackInstallation and identify both go through that
 * shared instance.
 */
package com.brinovel.libbase.sensors;

import android.app.Application;
import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.brinovel.libbase.info.TinAppInfo;
import com.brinovel.libbase.info.TinDeviceInfo;

import org.json.JSONObject;

public final class TinSensors {

    //神策数据平台的“数据接收地址”
    private final static String SA_SERVER_URL = "https://datasink.example/sa?project=default&token=YOUR_SA_TOKEN";
    public static void setupSensors(Context context,  Application application) {
        /*
         * Sensors Analytics 初始化
         */
        SAConfigOptions options = new SAConfigOptions(SA_SERVER_URL);
        // The event-type constants are bit flags, and OR-ing them turns on start, end, click and
        // screen-view tracking together.
        options.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END | SensorsAnalyticsAutoTrackEventType.APP_CLICK | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN);
        // Starting the SDK comes first because the later trackInstallation and identify calls use
        // the instance created here.
        SensorsDataAPI.startWithConfigOptions(context, options);

        //标记安装渠道
        trackInstallation();

        /*
         * 设置用户ID
         */
        SensorsDataAPI.sharedInstance().identify(TinDeviceInfo.udid());
    }

    /**
     * 安装渠道参数设置
     */
    private static void trackInstallation() {
        // JSONObject.put declares a checked JSONException, and any failure here is only printed,
        // so setup still goes on to identify the user.
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", TinAppInfo.channel());
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
