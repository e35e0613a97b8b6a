/*
 * Reads this app's own package data through the package manager of the context held by
 * TMIntegralWall, so setContext must be called first. The public methods give the app label, a
 * bundle id, the version name, the version code and a channel taken from manifest meta-data, and
 * each call looks the data up again. appInfo and packageInfo print the stack trace and return null
 * if the package lookup throws.
 */
package com.brinovel.integralwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class TMAppInfo {

    private static ApplicationInfo appInfo() {
        Context context = TMIntegralWall.getContext();
        try {
            PackageManager pm = packageManager();
            // GET_META_DATA is what fills metaData, which channel() reads.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info;
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PackageInfo packageInfo() {
        Context context = TMIntegralWall.getContext();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info;
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PackageManager packageManager() {
        Context context = TMIntegralWall.getContext();
        return context.getPackageManager();
    }


    public static String name() {
        return packageManager().getApplicationLabel(appInfo()).toString();
    }

    public static String bundleID() {
        // Drops the last two characters when the package name ends in "tv". For example,
        // "com.demo.gametv" becomes "com.demo.game", and any other name is returned unchanged.
        String packageName = appInfo().packageName;
        if (packageName.endsWith("tv")) {
            return packageName.substring(0,packageName.length() - 2);
        } else {
            return packageName;
        }
    }

    public static String version() {
        return packageInfo().versionName;
    }

    public static int developVersion() {
        return packageInfo().versionCode;
    }

    public static String channel() {
        // metaData is filled only because appInfo passes GET_META_DATA; it is null if the manifest
        // has no meta-data. A missing channel reads as "".
        return appInfo().metaData.getString("UMENG_CHANNEL", "");
    }
}
