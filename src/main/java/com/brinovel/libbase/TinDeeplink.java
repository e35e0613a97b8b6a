/*
 * Turns deep-link extras into a JSON string and passes it to the native onGetMessage.
 */
package com.brinovel.libbase;

import java.util.HashMap;

import org.json.JSONObject;

public class TinDeeplink {
    public static void receive(HashMap<String, String> extra) {
        onGetMessage(new JSONObject(extra).toString());

    }

    public static native void onGetMessage(String message);
}
