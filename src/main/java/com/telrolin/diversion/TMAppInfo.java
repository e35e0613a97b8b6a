/*
 * Read-only access to the host app's package data, all resolved through the context stored by
 * TMDiversion.init, so init must run first. The private helpers fetch ApplicationInfo (with
 * meta-data) and PackageInfo from the PackageManager on every call, and nothing is cached. Each
 * public getter reads one field from those results or hands back the product key and secret held
 * by TMDiversion.
 */
package com.telrolin.diversion;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息类（只读方式）
 */
public class TMAppInfo {

    /**
     * 应用application信息
     */
    private static ApplicationInfo appInfo() {
        Context context=TMDiversion.getContext();
        try {
            // The GET_META_DATA flag makes the system fill in metaData, which channel() reads.
            return packageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 应用package信息
     */
    private static PackageInfo packageInfo() {
        Context context=TMDiversion.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 应用packageManager
     */
    private static PackageManager packageManager() {
        Context context=TMDiversion.getContext();
        return context.getPackageManager();
    }

    /**
     * app应用名字
     */
    public static String name(){
        return packageManager().getApplicationLabel(appInfo()).toString();
    }

    /**
     * app包名
     */
    public static String bundleID(){
        String packagename=appInfo().packageName;
        // Only the last two characters are removed, e.g. com.example.apptv becomes
        // com.example.app; a name that has tv elsewhere but not at the end is returned unchanged.
        if (packagename.endsWith("tv")) {//包名以“tv”结尾时去掉该后缀
            return packagename.substring(0,packagename.length()-2);
        }
        return packagename;
    }

    /**
     * app版本号
     */
    public static String version(){
        return packageInfo().versionName;
    }

    /**
     * app开发版本号
     */
    public static int developVersion(){
        return packageInfo().versionCode;
    }

    /**
     * 获取用户传的渠道名字
     */
    public static String channel(){
        // Returns the empty string when the manifest has no UMENG_CHANNEL entry; TMDeviceInfo.os()
        // and the request builders read this value.
        return appInfo().metaData.getString("UMENG_CHANNEL", "");
    }

    /**
     * 读取产品主键 productKey
     */
    public static String productKey(){
        return TMDiversion.getAppProductKey();
    }

    /**
     * 读取产品密钥（秘钥） productSecretKey
     */
    public static String productSecretKey(){
        return TMDiversion.getAppProductSecret();
    }
}
