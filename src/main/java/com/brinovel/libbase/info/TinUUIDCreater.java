/*
 * Keeps one random UUID under the uuid key in the private user SharedPreferences file. getUUID
 * creates and commits it on first use and returns the stored value afterwards.
 * getUUIDPreviousVersion only reads, returning null when nothing is stored, which lets udid try
 * other identifiers before a new one is generated.
 */
package com.brinovel.libbase.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brinovel.libbase.TinBaseContextRegister;

import java.util.UUID;

public class TinUUIDCreater {
    private static String TAG = "UUIDCreater_TinBaseLog";

    private static final String UUID_KEY = "uuid";
    private static final String TIN_SHARED_PREFERENCES = "user";

    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        if(sp != null) {
            String uuid = sp.getString(UUID_KEY, "");

            // The empty default means both a missing key and a stored empty string cause a new
            // UUID to be generated and saved.
            if (uuid.equals("")) {
                uuid = UUID.randomUUID().toString();

                saveUUID(sp, uuid);
            }

            return uuid;
        } else {
            return "000000000000000";
        }

    }

    public static String getUUIDPreviousVersion() {
        Context context = TinBaseContextRegister.getContext();
        SharedPreferences sp = context.getSharedPreferences(TIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        if (sp != null) {
            String uuid = sp.getString(UUID_KEY, "");
            // Logs the stored value, which is an empty string when no UUID has been saved yet.
            Log.i(TAG,uuid);
            if (!uuid.equals("")) {
                return uuid;
            }
            return null;
        }
        return null;
    }

    private static void saveUUID(SharedPreferences sp, String uuid) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UUID_KEY, uuid);
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored, so a failed write goes unnoticed here.
        editor.commit();
    }
}
