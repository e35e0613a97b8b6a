/*
 * Builds device descriptors for request headers: a platform label, the OS release, the model, and
 * one identifier chosen by a fallback chain. udid tries a stored UUID first, then the wlan0 MAC
 * address read through a shell command, then the Android ID. Below Android Q it next tries the SIM
 * serial and the IMEI, and it finally generates and stores a random UUID. Every lookup uses the
 * context held by TMIntegralWall.
 */
package com.brinovel.integralwall;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

public class TMDeviceInfo {
    private static final String TAG = "TMDeviceInfo";
    /**
     * "android" or "TV"
     * @return
     */
    public static String os() {
        // The label depends only on the app channel, so a channel such as "store_tv" yields "TV".
        if (TMAppInfo.channel().contains("_tv")) {
            return "TV";
        }
        return "android";
    }

    public static String osversion() {
        return Build.VERSION.RELEASE;
    }

    public static String name() {
        return Build.MODEL;
    }

    public static String udid() {
        // Once the final step has stored a UUID, later calls return it here before any hardware id
        // is read.
        String uuid = TMUUIDCreater.getUUIDPreviousVersion();
        if (uuid != null) {
            return uuid;
        }
        String macAddress = TMDeviceInfo.getLocalMac();
        // getLocalMac returns "" when nothing is read, and that case falls through to the Android
        // ID.
        if (!macAddress.isEmpty()) {
            Log.d(TAG,"macAddress: " + macAddress);
            return macAddress;
        }
        String androidId = TMDeviceInfo.getAndroidId();
        if (androidId != null && !androidId.isEmpty()) {
            Log.d(TAG,"androidId: " + androidId);
            return androidId;
        }
        // The SIM serial and IMEI are tried only below Android Q. On Q and later the chain goes
        // straight to the generated UUID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager telephonyManager = (TelephonyManager) TMIntegralWall.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String sn = "";
            // Any exception here, such as a refused permission, is swallowed and leaves sn empty,
            // so the check below moves on to the IMEI.
            try {
                sn = telephonyManager.getSimSerialNumber();
            }catch(Exception e) {

            }
            if (sn != null && !sn.isEmpty()) {
                Log.d(TAG,"sn: " + sn);
                return sn;
            }
            Class<?> tm = telephonyManager.getClass();
            String imei = "";
            try {
                // Below Lollipop getDeviceId is called directly. Otherwise getImei(int) is looked
                // up by reflection on the runtime class and invoked for slot 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    imei = telephonyManager.getDeviceId();
                }else {
                    Method method = tm.getDeclaredMethod("getImei",int.class);//android版本大于21
                    method.setAccessible(true);
                    imei = (String)method.invoke(telephonyManager, 0);
                }
            } catch(Exception e) {

            }
            if (imei != null && !imei.isEmpty()) {
                Log.d(TAG,"imei: " + imei);
                return imei;
            }
        }
        return TMUUIDCreater.getUUID(TMIntegralWall.getContext());
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(TMIntegralWall.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" on Android Q and later and when any exception is thrown. Unlike the path in udid,
     * this uses the no-argument getImei and does not call setAccessible.
     */
    public static String getIMEI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) TMIntegralWall.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> tm = telephonyManager.getClass();
        String imei = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                imei = telephonyManager.getDeviceId();
            }else {
                Method method = tm.getDeclaredMethod("getImei");//android版本大于21
                imei = (String)method.invoke(telephonyManager);
            }
        }catch(Exception e) {

        }
        return imei;
    }

    /**
     * Runs cat on the wlan0 address file and keeps the first line read, trimmed. An IOException
     * while reading leaves the result as "".
     */
    private static String getLocalMac() {
        String result = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String str = "";
            // The loop stops after the first non-null line or at end of stream, so at most one
            // line is used.
            while (str != null) {
                str = input.readLine();
                if (str != null) {
                    result = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            process.destroy(); // also closes its streams
        }
        return result;
    }

}
