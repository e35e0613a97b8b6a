/*
 * Resolves the app's private files directory through the context held by TinBaseContextRegister,
 * and reports whether external storage is mounted right now.
 */
package com.brinovel.libbase;

import android.os.Environment;

/**
 * App folders. getWritablePath ends with "/", so callers append bare file names.
 */
public class TinDirectoryManager {

    public static String getWritablePath() {
        return TinBaseContextRegister.getContext().getFilesDir().getAbsolutePath() + "/";
    }

    public static boolean CheckHasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
