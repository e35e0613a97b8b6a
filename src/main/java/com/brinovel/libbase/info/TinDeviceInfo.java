/*
 * Static device queries: OS version, model, tablet check, network reachability, and udid, which
 * returns the first identifier found along an ordered fallback chain. It also connects
 * NetworkConnectChangedReceiver to native code. registNetWorkStatusCallback maps disabled, WiFi
 * and mobile to 0, 1 and 2, and onNetworkChangeCallbackMainThread passes that code through the
 * registered activity's UI thread to the native onNetworkChangeCallback. Creating the receiver
 * here does not register it with the system.
 */
package com.brinovel.libbase.info;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brinovel.libbase.TinBaseContextRegister;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class TinDeviceInfo {
    private static String TAG = "DeviceInfo_TinBaseLog";

    public static String osversion(){
        return Build.VERSION.RELEASE;
    }

    public static String name(){
        return Build.MODEL;
    }

    public static boolean isPad(){
        Resources re = TinBaseContextRegister.getContext().getResources();
        Configuration cfg = re.getConfiguration();
        int screenLayout = cfg.screenLayout;
        // Masks out the size bits and counts LARGE and XLARGE as a pad; a NORMAL screen (2) is
        // below LARGE (3) and yields false.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Tries identifiers in order: OAID, stored UUID, WiFi MAC, Android ID, SIM serial, IMEI, then
     * a new random UUID. The OAID is used only on vivo channels at API 29 or above, and only once
     * MiitHelper's callback has stored a value. The final step persists its UUID, so later calls
     * stop at the stored-UUID step and return the same value.
     */
    public static String udid(){


        //1 使用OAID
        if(TinAppInfo.channel().indexOf("vivo") > -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uuid = MiitHelper.getIntance().getUUID();
            if (uuid != null && !uuid.equals("")) {
                Log.d("TinDeviceInfo", "uuid: " + uuid);
                return uuid;
            }
        }

        //2 使用已存储的uuid
        String uuid = TinUUIDCreater.getUUIDPreviousVersion();
        if(uuid != null) {
            return uuid;
        }
        //3 使用mac地址
        String macAddress = getLocalMac();
        // getLocalMac yields an empty string when the read fails or prints nothing, which moves on
        // to the Android ID.
        if(!macAddress.isEmpty()) {
            Log.d("TinDeviceInfo", "macAddress: " + macAddress);
            return macAddress;
        }
        //4 使用androidId
        String androidId = Settings.Secure.getString(TinBaseContextRegister.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if(androidId != null && !androidId.isEmpty()) {
            Log.d("TinDeviceInfo", "androidId: " + androidId);
            return androidId;
        }

        // getSimSerialNumber and getDeviceId need phone-state permission; without it they throw
        // SecurityException instead of returning null.
        TelephonyManager tm = (TelephonyManager) TinBaseContextRegister.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        //6 使用sim卡的序列号
        String sn = tm.getSimSerialNumber();
        if(sn != null && !sn.isEmpty()) {
            Log.d("TinDeviceInfo", "sn: " + sn);
            return sn;
        }

        //7 使用设备的imei码
        String imei = tm.getDeviceId();
        if(imei != null && !imei.isEmpty()) {
            Log.d("TinDeviceInfo", "imei: " + imei);
            return imei;
        }

        //8 生成随机uuid
        return TinUUIDCreater.getUUID(TinBaseContextRegister.getContext());
    }

    /**
     * True only when an active network exists and reports connected; a missing ConnectivityManager
     * or no active network gives false.
     */
    public static boolean isNetworkable() {
        boolean ret = false;
        ConnectivityManager conn = (ConnectivityManager)TinBaseContextRegister.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if( conn != null ){
            NetworkInfo net_work_info = conn.getActiveNetworkInfo();
            if( net_work_info != null ){
                if(net_work_info.isConnected() && net_work_info.getState() == NetworkInfo.State.CONNECTED ){
                    ret = true;
                }
            }
        }
        return ret;
    }


    /**
     * 注册网络监听
     */
    public static void registNetWorkStatusCallback(){
        // Because getInstance builds the receiver only once, this listener is kept on the first
        // call only; later calls create a listener that is then discarded.
        NetworkConnectChangedReceiver.getInstance(new NetworkStatusChangeImpl() {
            @Override
            public void onNetworkStatusDisable() {
                Log.i(TAG,"Network-->Disable");
                onNetworkChangeCallbackMainThread(0);
            }

            @Override
            public void onNetworkStatusWiFi() {
                Log.i(TAG,"Network-->WiFi");
                onNetworkChangeCallbackMainThread(1);
            }

            @Override
            public void onNetworkStatusMOBILE() {
                Log.i(TAG,"Network-->MOBILE");
                onNetworkChangeCallbackMainThread(2);
            }
        });
    }

    public static void onNetworkChangeCallbackMainThread(final int net) {
        // The registered activity must be non-null; runOnUiThread runs the task at once on the UI
        // thread, otherwise it posts it there.
        TinBaseContextRegister.getActivity().runOnUiThread(new Runnable() {

            public void run() {
                TinDeviceInfo.onNetworkChangeCallback(net);
            }
        });
    }

    /**
     * Receives 0 for disabled, 1 for WiFi and 2 for mobile.
     */
    public static native void onNetworkChangeCallback(int net);

    /**
     * Runs cat on the wlan0 sysfs address file and returns the first output line trimmed, or an
     * empty string when there is no output or an IOException occurs.
     */
    private static String getLocalMac() {
        String macAddress = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir= new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (String str = input.readLine(); str != null;str = input.readLine()) {
                if (str != null) {
                    macAddress = str.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Destroying the process in finally also runs after an exception, so the child process
            // is not left running.
            if (process != null) process.destroy(); // also closes its streams
        }
        return macAddress;
    }


    /**
     * Same value that udid tries as its fourth fallback.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(TinBaseContextRegister.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
