/*
 * Keeps one random UUID in the private preferences file user under key uuid. getUUID reads it, and
 * creates and commits one on first use. getUUIDPreviousVersion only reads and returns null when
 * nothing is stored, so TMDeviceInfo.udid() can try other identifiers first.
 */
package com.telrolin.diversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class TMUUIDCreater {
    private static final String TM_SHARED_PREFERENCES = "user";
    private static final String UUID_KEY = "uuid";
    private static String TAG = "TMUUIDCreater";
    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TM_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if(sp != null) {
            String uuid = sp.getString(UUID_KEY, "");
            if(uuid.equals("")) {
                uuid = UUID.randomUUID().toString();
                // commit writes synchronously, so the value is on disk before it is returned and
                // later reads find it.
                saveUUID(sp, uuid);
            }
            return uuid;
        }
        return "000000000000000";
    }

    public static String getUUIDPreviousVersion(){
        SharedPreferences sp = TMDiversion.getContext().getSharedPreferences(TM_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if(sp != null) {
            String uuid=sp.getString(UUID_KEY, "");
            Log.i(TAG, uuid);
            if(!uuid.equals("")) {
                return uuid;
            }
        }
        return  null;
    }

    private static void saveUUID(SharedPreferences sp, String uuid) {
        SharedPreferences.Editor sharedata = sp.edit();
        sharedata.putString(UUID_KEY, uuid);
        sharedata.commit();
    }
}
