/*
 * Process-wide startup. It initializes the device-id library, registers the application context,
 * starts Baidu statistics and GrowingIO with the app channel, runs the doInit hook, and registers
 * push. It then sets a bare StrictMode VM policy, configures LinkedME and MeiQia, and resolves its
 * own process name. Monitoring and Sensors Analytics start only when that name equals the bundle
 * id, which marks the main process.
 */
package com.brinovel.libgame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.bun.miitmdid.core.JLibrary;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.deeplink.DeeplinkCallback;
import com.microquation.linkedme.android.LinkedME;
import com.brinovel.libbase.TinBaseContextRegister;
import com.brinovel.libbase.TinPushMessage;
import com.brinovel.libbase.deeplink.MiddleActivity;
import com.brinovel.libbase.info.MiitHelper;
import com.brinovel.libbase.info.TinAppInfo;
import com.brinovel.libbase.meiqia.TinMeiQia;
import com.brinovel.libbase.monitor.TinMonitorManager;
import com.brinovel.libbase.sensors.TinSensors;

import java.util.Map;

import org.android.agoo.xiaomi.MiPushRegistar;

public class TinGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        /**获取设备oaid、vaid、aaid*/
        JLibrary.InitEntry(this);
        MiitHelper.getIntance().getDeviceIds(this);

        TinBaseContextRegister.setContext(this);

        //百度统计
        StatService.start(this);

        //growingio
        Configuration configuration = new Configuration()
                .trackAllFragments()
                .setHashTagEnable(true)
                .setChannel(TinAppInfo.channel())
                .setDebugMode(false)
                .setTestMode(false)
                .setDeeplinkCallback(new DeeplinkCallback() {
                    @Override
                    public void onReceive(Map<String, String> map, int errorCode) {
                        // The deep-link callback only logs the received map; errorCode is not
                        // checked.
                        Log.d("Deeplink", "onReceive:" + map.toString());
                    }
                });
        GrowingIO.startWithConfiguration(this, configuration);

        // doInit is empty here; a subclass can override it to add its own setup at this point in
        // the sequence.
        doInit();


        //推送
        TinPushMessage.shareInstance().register(this);
        // 注册小米推送
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

        //StrictMode
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        LinkedME.getInstance(this);
        LinkedME.getInstance().setImmediate(false);
        // LinkedME starts with immediate mode off and hands links to MiddleActivity;
        // TinGameActivity turns immediate mode on in onResume.
        LinkedME.getInstance().setHandleActivity(MiddleActivity.class.getName());

        TinMeiQia.init();

        //监控相关，仅在主进程中启动
        int pid = android.os.Process.myPid();

        // An empty name never equals the bundle id, so the main-process setup is skipped when no
        // running process matches this pid.
        String processName = "";
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, and then the method returns here without
        // starting monitoring or Sensors.
        if (activityManager.getRunningAppProcesses() == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid && !TextUtils.isEmpty(processInfo.processName)) {
                processName = processInfo.processName;
            }
        }
        // Secondary processes carry a suffix, for example ":push", so only the main process
        // matches the bundle id exactly.
        if (processName.equals(TinAppInfo.bundleID())) {
            TinMonitorManager.lanuch(getApplicationContext(), this);
            TinSensors.setupSensors(getApplicationContext(), this);

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so classes in secondary dex files can load
        // before onCreate runs.
        MultiDex.install(this);
    }

    public void doInit()
    {}
}
