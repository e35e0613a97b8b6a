/*
 * Static accessors for app identity and configuration. Credentials and API roots come from native
 * code. Label, package name, version and channel are read through the PackageManager of the
 * context held by TinBaseContextRegister. Nothing is cached, so each call queries the package
 * manager again. The private helpers return null when the package lookup fails, and the public
 * methods dereference that result directly.
 */
package com.brinovel.libbase.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brinovel.libbase.TinBaseContextRegister;

public class TinAppInfo {

    /**
     * Native methods need their library loaded through System.loadLibrary before the first call,
     * or the call throws UnsatisfiedLinkError.
     */
    public static native String userAuthToken();

    public static native String productKey();

    public static native String productSecretKey();

    public static native String appCommApiRootHttps();

    public static native String appCommApiRoot();

    public static boolean isBuiltIn(){
        return false;
    }

    public static String name() {
        ApplicationInfo appInfo = appInfo();
        PackageManager pm = packageManager();
        return pm.getApplicationLabel(appInfo).toString();
    }

    public static String bundleID() {
        String packageName = appInfo().packageName;
        // TV builds share the bundle id of the regular build
        if (packageName.endsWith("tv")) {
            packageName = packageName.substring(0, packageName.length() - 2);
        }
        return packageName;
    }

    public static String version() {
        return packageInfo().versionName;
    }

    /**
     * versionCode is the integer build number, unlike the display string returned by version.
     */
    public static int developVersion(){
        return  packageInfo().versionCode;
    }

    /**
     * Requires the manifest to carry meta-data; getString returns null when the UMENG_CHANNEL key
     * is absent.
     */
    public static String channel() {
        return appInfo().metaData.getString("UMENG_CHANNEL");
    }

    /**
     * Substring match, so any channel name containing tv anywhere counts; the channel must be
     * non-null.
     */
    public static boolean isTV() {
        return TinAppInfo.channel().contains("tv");
    }

    private static PackageInfo packageInfo() {
        Context context = TinBaseContextRegister.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    private static PackageManager packageManager() {
        return TinBaseContextRegister.getContext().getPackageManager();
    }

    private static ApplicationInfo appInfo() {
        Context context = TinBaseContextRegister.getContext();
        try {
            return packageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

}
