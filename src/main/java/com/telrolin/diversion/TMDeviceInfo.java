/*
 * Reports device details and derives one identifier for the device, which is used in request
 * headers and mini program paths. udid() tries sources in a fixed order and returns the first
 * non-empty one: the stored UUID, the wlan0 MAC read through a shell command, the Android ID,
 * then, below Android 10 only, the SIM serial and IMEI, and last a newly generated UUID that
 * TMUUIDCreater persists. Only that last step writes anything, and because the first step reads
 * the same stored key, a generated UUID wins on every later call. All lookups use the context set
 * by TMDiversion.init.
 */
package com.telrolin.diversion;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

/**
 * 设备信息类
 */
public class TMDeviceInfo {
    private static final String TAG = "TMDeviceInfo";

    /**
     * 设备os信息
     */
    public static String os(){
        // A channel such as store_tv reports the OS as TV; any other channel, including an empty
        // one, reports android.
        if (TMAppInfo.channel().contains("_tv")) {
            return "TV";
        }
        return "android";
    }

    /**
     * 设备os版本信息
     */
    public static String osversion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备名字
     */
    public static String name(){
        return Build.MODEL;
    }

    /**
     * 获取设备UDID,使用来标识用户
     * 备选方案
     * 1。已保存的uuid
     * 2。mac地址
     * 3。AndroidID
     * 4。SN（sim序列号）
     * 5。IMEI
     * 6. 新生成的uuid
     */
    public static String udid() {
        String receiver;
        //1.uuid
        receiver = TMUUIDCreater.getUUIDPreviousVersion();
        if (receiver != null)
            return receiver;

        //2.mac地址
        receiver = getLocalMac();
        if (!receiver.isEmpty()) {
            Log.d(TAG, "macAddress: " + receiver);
            return receiver;
        }

        //3.AndroidID
        receiver = getAndroidId();
        if (receiver != null && !receiver.isEmpty()) {
            Log.d(TAG, "androidId: " + receiver);
            return receiver;
        }

        // From Android 10 (Q) ordinary apps can no longer read the SIM serial or IMEI, so both
        // steps are skipped there and control falls through to the generated UUID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            //4.SN（sim序列号）
            TelephonyManager tm = (TelephonyManager) TMDiversion.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            receiver = "";
            try {
                receiver = tm.getSimSerialNumber();
            } catch (Exception e) {
            }
            if (receiver != null && !receiver.isEmpty()) {
                Log.d(TAG, "sn: " + receiver);
                return receiver;
            }

            //5.IMEI
            Class<?> telephonyClass = tm.getClass();
            receiver = "";
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    receiver = tm.getDeviceId();
                } else {
                    // From Lollipop on, getImei(int) is reached by reflection with slot 0, the
                    // first SIM slot; any failure, such as a missing method or a permission error,
                    // is swallowed and the step falls through.
                    Method getImei = telephonyClass.getDeclaredMethod("getImei", int.class);
                    getImei.setAccessible(true);
                    receiver = (String) getImei.invoke(tm, 0);
                }
            } catch (Exception e) {
            }
            if (receiver != null && !receiver.isEmpty()) {
                Log.d(TAG, "imei: " + receiver);
                return receiver;
            }
        }
        return TMUUIDCreater.getUUID(TMDiversion.getContext());
    }

    /**
     * AndroidId
     */
    public static String getAndroidId(){
        return  Settings.Secure.getString(TMDiversion.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * imei
     */
    public static String getIMEI(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager tm = (TelephonyManager) TMDiversion.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei;
            Class<?> telephonyClass = tm.getClass();
            imei = "";
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    imei = tm.getDeviceId();
                } else {
                    // Unlike udid(), this looks up the no-argument getImei; any exception leaves
                    // the empty string, which is also the result on Android 10 and above.
                    Method getImei = telephonyClass.getDeclaredMethod("getImei");
                    imei = (String) getImei.invoke(tm);
                }
            } catch (Exception e) {
            }
            return imei;
        }
        return  "";
    }

    /**
     * macAddress
     */
    private static String getLocalMac() {
        String  str="";
        String  macSerial="";
        Process process = null;
        InputStreamReader ir;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Only the first output line is used, trimmed; if the command prints nothing the empty
            // string is returned, which udid() treats as no MAC.
            while (str!=null) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    return macSerial;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            process.destroy(); // also closes its streams
        }
        return  macSerial;
    }
}
