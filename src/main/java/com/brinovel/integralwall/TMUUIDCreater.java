/*
 * Keeps one random UUID string under the key "uuid" in the private "user" preferences file.
 * getUUID creates and saves it on first use. getUUIDPreviousVersion only reads, and returns null
 * when nothing is stored, so TMDeviceInfo.udid can prefer a saved id over hardware ids.
 */
package com.brinovel.integralwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * UUID生成器
 */
public class TMUUIDCreater {

    private static String TAG = "TMUUIDCreater";
    private static final String TM_SHARED_PREFERENCES = "user";
    private static final String UUID_KEY = "uuid";

    /**
     * Uses the context passed in, while getUUIDPreviousVersion uses the one held by
     * TMIntegralWall. A stored empty string counts as absent and is replaced by a new UUID.
     */
    public static String getUUID(Context context) {
        // 获取SharedPreferences对象
        SharedPreferences sharedPre = context.getSharedPreferences(TM_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPre != null) {
            String uuid = sharedPre.getString(UUID_KEY, "");
            // 判断是否取出uuid
            if (uuid.equals("")) {
                // 获取uuid
                uuid = UUID.randomUUID().toString();
                // 保存到本地
                saveUUID(sharedPre, uuid);
            }
            return uuid;
        } else {
            return "000000000000000";
        }
    }

    public static String getUUIDPreviousVersion() {
        Context ctx = TMIntegralWall.getContext();
        SharedPreferences sharedPre = ctx.getSharedPreferences(TM_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPre != null) {
            String uuid = sharedPre.getString(UUID_KEY, "");
            // Logs the stored value, which is an empty string when nothing is saved.
            Log.i(TAG, uuid);
            // 判断是否取出uuid
            if (uuid.equals("")) {
                return null;
            } else {
                return uuid;
            }
        } else {
            return null;
        }
    }

    /**
     * 保存UUID
     */
    private static void saveUUID(SharedPreferences sharedPre, String uuid) {
        // 拿到Editor对象
        SharedPreferences.Editor editor = sharedPre.edit();
        // 保存数据
        editor.putString(UUID_KEY, uuid);
        // 提交
        editor.commit();
    }
}
