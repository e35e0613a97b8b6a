/*
 * Runtime permission helper for the game activity. It holds the context given by setContext and a
 * fixed set of three permissions: phone state, and external storage write and read.
 * requestPermission asks for the whole set when phone state is missing. hasPermission checks one
 * permission and answers with an int code. Both need setContext to have been called with an
 * Activity, because they cast the context for the request.
 */
package com.brinovel.libgame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsUtil {
    private static Context mContext;
    private static String[] permissions = new String[]{
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static native int onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    public static void setContext(Context context) {
        mContext = context;
    }

    public static void requestPermission() {
        // Runtime permissions exist only from Android 6.0 (M); earlier versions grant at install
        // time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Only READ_PHONE_STATE decides whether to ask; the storage permissions are asked for
        // together with it, never on their own.
        int checkResult = ContextCompat.checkSelfPermission(mContext, permissions[0]);
        if(checkResult != PackageManager.PERMISSION_GRANTED) {
            // 0x141 is the request code, and it comes back with the grant results in the
            // activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity)mContext, permissions, 0x141);
        }
    }


    /**
     * Returns 1 when the permission is granted or the device is older than M. Otherwise it starts
     * a request for the whole permission set, not only the argument, and returns 0 without waiting
     * for the answer.
     */
    public static int hasPermission(String permission) {
        int result = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ContextCompat.checkSelfPermission(mContext, permission);

            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity)mContext, permissions, 0x141);
                return 0;
            } else if (result == PackageManager.PERMISSION_DENIED) {
                return -1;
            } else if (result == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
        }
        return 1;
    }
}
